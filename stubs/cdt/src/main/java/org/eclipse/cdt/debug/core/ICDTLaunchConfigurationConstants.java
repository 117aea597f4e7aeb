/*
 * Stand-in for CDT's org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants (the launch
 * configuration attributes of C/C++ launches).
 */
package org.eclipse.cdt.debug.core;

public interface ICDTLaunchConfigurationConstants
{
    String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR";

    /** The program, relative to the project or absolute */
    String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";

    String ATTR_PROGRAM_ARGUMENTS = "org.eclipse.cdt.launch.PROGRAM_ARGUMENTS";

    String ATTR_WORKING_DIRECTORY = "org.eclipse.cdt.launch.WORKING_DIRECTORY";

    /** Id of the debugger (extension point org.eclipse.cdt.debug.core.CDebugger) */
    String ATTR_DEBUGGER_ID = "org.eclipse.cdt.launch.DEBUGGER_ID";

    /** How the debugger starts the program; the gdbserver debugger takes "run" */
    String ATTR_DEBUGGER_START_MODE = "org.eclipse.cdt.launch.DEBUGGER_START_MODE";

    String ATTR_DEBUGGER_STOP_AT_MAIN = "org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN";
}
