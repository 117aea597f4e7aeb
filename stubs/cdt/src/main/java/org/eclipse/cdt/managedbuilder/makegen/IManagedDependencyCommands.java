/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyCommands (how the
 * compile command of a source also writes its dependency file). The project calls none of its
 * members.
 */
package org.eclipse.cdt.managedbuilder.makegen;

public interface IManagedDependencyCommands extends IManagedDependencyInfo
{
}
