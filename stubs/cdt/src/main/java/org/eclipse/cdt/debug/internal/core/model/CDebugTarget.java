/*
 * Stand-in for CDT's org.eclipse.cdt.debug.internal.core.model.CDebugTarget (the debug target of a
 * C/C++ launch in the Debug view). Plain: it shows the CDI target's state and passes resume,
 * suspend and terminate on to it; it has no threads and takes no breakpoints.
 */
package org.eclipse.cdt.debug.internal.core.model;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

public class CDebugTarget extends DebugElement implements IDebugTarget
{
    private final ILaunch launch;
    private final ICDITarget cdiTarget;
    private final String name;
    private final IProcess process;
    private final boolean allowTerminate;
    private final boolean allowDisconnect;

    public CDebugTarget(ILaunch launch, ICDITarget cdiTarget, String name, IProcess process, boolean allowTerminate,
            boolean allowDisconnect)
    {
        super(null);
        this.launch = launch;
        this.cdiTarget = cdiTarget;
        this.name = name;
        this.process = process;
        this.allowTerminate = allowTerminate;
        this.allowDisconnect = allowDisconnect;
        cdiTarget.setStateListener(() -> {
            if (isTerminated())
                fireTerminateEvent();
            else if (isSuspended())
                fireSuspendEvent(DebugEvent.UNSPECIFIED);
            else
                fireResumeEvent(DebugEvent.UNSPECIFIED);
        });
    }

    public String getModelIdentifier()
    {
        return "org.eclipse.cdt.debug.core";
    }

    public IDebugTarget getDebugTarget()
    {
        return this;
    }

    public ILaunch getLaunch()
    {
        return launch;
    }

    public IProcess getProcess()
    {
        return process;
    }

    public IThread[] getThreads()
    {
        return new IThread[0];
    }

    public boolean hasThreads()
    {
        return false;
    }

    public String getName()
    {
        return name;
    }

    public boolean supportsBreakpoint(IBreakpoint breakpoint)
    {
        return false;
    }

    public boolean canTerminate()
    {
        return allowTerminate && !isTerminated();
    }

    public boolean isTerminated()
    {
        return cdiTarget.isTerminated();
    }

    public void terminate() throws DebugException
    {
        run(() -> cdiTarget.terminate());
    }

    public boolean canResume()
    {
        return isSuspended();
    }

    public boolean canSuspend()
    {
        return !isSuspended() && !isTerminated();
    }

    public boolean isSuspended()
    {
        return cdiTarget.isSuspended();
    }

    public void resume() throws DebugException
    {
        run(() -> cdiTarget.resume());
    }

    public void suspend() throws DebugException
    {
        run(() -> cdiTarget.suspend());
    }

    public void breakpointAdded(IBreakpoint breakpoint)
    {
    }

    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
    {
    }

    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
    {
    }

    public boolean canDisconnect()
    {
        return allowDisconnect && !isTerminated();
    }

    public void disconnect() throws DebugException
    {
        terminate();
    }

    public boolean isDisconnected()
    {
        return false;
    }

    public boolean supportsStorageRetrieval()
    {
        return false;
    }

    public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException
    {
        notSupported("Memory blocks are not supported", null);
        return null;
    }

    private interface Control
    {
        void run() throws CDIException;
    }

    private void run(Control control) throws DebugException
    {
        try
        {
            control.run();
        }
        catch (CDIException e)
        {
            requestFailed(e.getMessage(), e);
        }
    }
}
