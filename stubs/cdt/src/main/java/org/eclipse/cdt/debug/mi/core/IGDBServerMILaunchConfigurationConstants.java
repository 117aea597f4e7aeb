/*
 * Stand-in for CDT's launch configuration attributes of the gdb/MI debugger for gdbserver
 * (IGDBServerMILaunchConfigurationConstants with IMILaunchConfigurationConstants' DEBUG_NAME).
 */
package org.eclipse.cdt.debug.mi.core;

public interface IGDBServerMILaunchConfigurationConstants
{
    /** The gdb program the host runs */
    String ATTR_DEBUG_NAME = "org.eclipse.cdt.debug.mi.core.DEBUG_NAME";

    /** true: gdbserver is reached over TCP at HOST:PORT; false: over the serial device DEV */
    String ATTR_REMOTE_TCP = "org.eclipse.cdt.debug.mi.core.REMOTE_TCP";

    String ATTR_HOST = "org.eclipse.cdt.debug.mi.core.HOST";

    String ATTR_PORT = "org.eclipse.cdt.debug.mi.core.PORT";

    String ATTR_DEV = "org.eclipse.cdt.debug.mi.core.DEV";

    String ATTR_DEV_SPEED = "org.eclipse.cdt.debug.mi.core.DEV_SPEED";
}
