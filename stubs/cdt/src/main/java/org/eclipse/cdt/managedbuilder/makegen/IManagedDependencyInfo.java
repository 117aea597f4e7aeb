/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyInfo (what a
 * dependency calculator knows about one source file). The project calls none of its members.
 */
package org.eclipse.cdt.managedbuilder.makegen;

public interface IManagedDependencyInfo
{
}
