/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.IManagedProject (a project's managed
 * build model: its type and configurations).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject extends IBuildObject
{
    IConfiguration[] getConfigurations();

    IProjectType getProjectType();
}
