/*
 * Stand-in for CDT's org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin (the CDT launch UI
 * plug-in). Plain: only its error log, written to the stand-in bundle's log.
 */
package org.eclipse.cdt.launch.internal.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

public class LaunchUIPlugin
{
    public static void log(Throwable e)
    {
        Platform.getLog(LaunchUIPlugin.class).log(new Status(IStatus.ERROR,
                FrameworkUtil.getBundle(LaunchUIPlugin.class).getSymbolicName(), e.getMessage(), e));
    }
}
