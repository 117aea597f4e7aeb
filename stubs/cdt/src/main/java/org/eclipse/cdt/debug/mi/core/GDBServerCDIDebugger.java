/*
 * Stand-in for CDT's gdb/MI debugger for programs run by gdbserver (registered with extension point
 * org.eclipse.cdt.debug.core.CDebugger as org.eclipse.cdt.debug.mi.core.GDBServerCDebugger). Plain:
 * runs the configured gdb on the program in MI mode and connects it to gdbserver, at HOST:PORT
 * (default localhost:10002) over TCP or at the serial device DEV.
 */
package org.eclipse.cdt.debug.mi.core;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.ICDIDebugger;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GDBServerCDIDebugger implements ICDIDebugger, IGDBServerMILaunchConfigurationConstants
{
    public ICDISession createDebuggerSession(ILaunch launch, IBinaryObject exe, IProgressMonitor monitor)
            throws CoreException
    {
        ILaunchConfiguration config = launch.getLaunchConfiguration();
        String remote = config.getAttribute(ATTR_REMOTE_TCP, false)
                ? config.getAttribute(ATTR_HOST, "localhost") + ":" + config.getAttribute(ATTR_PORT, "10002")
                : config.getAttribute(ATTR_DEV, "/dev/ttyS1");
        Session session = null;
        try
        {
            session = new Session(config.getAttribute(ATTR_DEBUG_NAME, "gdb"), exe.getPath().toOSString());
            session.command("-target-select remote " + remote);
            return session;
        }
        catch (Exception e)
        {
            if (session != null)
                session.exit();
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.mi.core",
                    "Cannot debug with gdbserver at " + remote + ": " + e.getMessage(), e));
        }
    }
}
