package com.obdeto.ide.cdev.launch;

import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * A contribution to extension point com.obdeto.ide.cdev.LaunchExtensionDelegate (attribute class):
 * it is called around each remote C launch, in registry order.
 */
public interface ITSLaunchExtensionDelegate {

    /** Called when the launch's process is made */
    public void init(ILaunchConfiguration configuration, ILaunch launch) throws CoreException;

    /** Called after the working directory is set, before the program is started */
    public void preRun(ITargetCallback callback) throws Exception;

    /** Called after the program has returned to the target's prompt */
    public void postRun(ITargetCallback callback) throws Exception;

    /** Called in debug mode once the debugger session is set up, before its debug target is made */
    public void preDebug(ICDISession session) throws Exception;
}
