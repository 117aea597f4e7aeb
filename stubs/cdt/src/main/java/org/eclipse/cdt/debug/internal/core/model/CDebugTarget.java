/*
 * Stand-in for CDT's org.eclipse.cdt.debug.internal.core.model.CDebugTarget (the debug target of a
 * C/C++ launch in the Debug view). Plain: it passes terminate on to the CDI target; it can't
 * suspend or resume, has no threads and takes no breakpoints.
 */
package org.eclipse.cdt.debug.internal.core.model;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.core.resources.IMarkerDelta;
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

    /**
     * Always empty in this stub, whereas CDT's target lists the program's threads.
     */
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

    /**
     * Every breakpoint is refused here, whereas CDT's target accepts the C/C++ breakpoints of its
     * own debug model.
     */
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
        try
        {
            cdiTarget.terminate();
        }
        catch (CDIException e)
        {
            requestFailed(e.getMessage(), e);
        }
        fireTerminateEvent();
    }

    public boolean canResume()
    {
        return false;
    }

    public boolean canSuspend()
    {
        return false;
    }

    public boolean isSuspended()
    {
        return false;
    }

    public void resume() throws DebugException
    {
        notSupported("Resume is not supported", null);
    }

    public void suspend() throws DebugException
    {
        notSupported("Suspend is not supported", null);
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

    /**
     * Ends the program in this stub, whereas CDT's target detaches the debugger and leaves the
     * program running.
     */
    public void disconnect() throws DebugException
    {
        terminate();
    }

    public boolean isDisconnected()
    {
        return false;
    }

    /**
     * Memory retrieval is off here, whereas CDT's target supports it.
     */
    public boolean supportsStorageRetrieval()
    {
        return false;
    }

    public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException
    {
        notSupported("Memory blocks are not supported", null);
        return null;
    }
}
