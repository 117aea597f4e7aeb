/*
 * Stand-in for CDT's org.eclipse.cdt.debug.core.CDIDebugModel (makes the debug target of a CDI
 * debugger session). Plain: the target is added to the launch, stops at main if asked and is
 * resumed if asked.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;

public class CDIDebugModel
{
    public static IDebugTarget newDebugTarget(ILaunch launch, IProject project, ICDITarget cdiTarget, String name,
            IProcess debuggeeProcess, IBinaryObject file, boolean allowTerminate, boolean allowDisconnect,
            boolean stopInMain, boolean resumeTarget) throws DebugException
    {
        CDebugTarget target = new CDebugTarget(launch, cdiTarget, name, debuggeeProcess, allowTerminate, allowDisconnect);
        launch.addDebugTarget(target);
        target.fireCreationEvent();
        try
        {
            if (stopInMain)
                cdiTarget.setTemporaryBreakpoint("main");
            if (resumeTarget)
                cdiTarget.resume();
        }
        catch (CDIException e)
        {
            throw new DebugException(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.core", e.getMessage(), e));
        }
        return target;
    }
}
