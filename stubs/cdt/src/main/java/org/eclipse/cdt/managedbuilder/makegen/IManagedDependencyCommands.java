/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyCommands (how the
 * compile command of a source also writes its dependency file).
 */
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.core.runtime.IPath;

public interface IManagedDependencyCommands extends IManagedDependencyInfo
{
    /** Options added to the compile command */
    String[] getDependencyCommandOptions();

    /** The dependency files the command writes, relative to the top build directory */
    IPath[] getDependencyFiles();
}
