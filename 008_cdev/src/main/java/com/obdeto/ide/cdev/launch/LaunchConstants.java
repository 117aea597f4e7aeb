package com.obdeto.ide.cdev.launch;

import org.eclipse.cdt.debug.mi.core.IGDBServerMILaunchConfigurationConstants;

/**
 * Launch configuration attributes of the remote C launch. The debugger attributes are the ones
 * CDT's gdbserver debugger reads, so gdbserver on the target and gdb on the host use the same
 * port, device and speed.
 */
public class LaunchConstants {

    /** Name of the target (TargetsModel) the program runs on; spelled as CTabDownloadFiles reads it */
    public static final String ATTR_TARGET_ID = "com.obdeto.ideTARGET_ID";

    /** true: gdbserver listens on TCP ATTR_PORT; false: on the serial device */
    public static final String ATTR_REMOTE_TCP = IGDBServerMILaunchConfigurationConstants.ATTR_REMOTE_TCP;

    public static final String ATTR_PORT = IGDBServerMILaunchConfigurationConstants.ATTR_PORT;

    public static final String ATTR_DEV_SPEED = IGDBServerMILaunchConfigurationConstants.ATTR_DEV_SPEED;

    /** The gdb the host runs */
    public static final String ATTR_DEBUG_NAME = IGDBServerMILaunchConfigurationConstants.ATTR_DEBUG_NAME;
}
