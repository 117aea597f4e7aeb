/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.IProjectType (a kind of managed project,
 * defined by extension point org.eclipse.cdt.managedbuilder.core.buildDefinitions).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IProjectType extends IBuildObject
{
}
