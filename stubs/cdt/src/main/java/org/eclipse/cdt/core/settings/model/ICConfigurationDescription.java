/*
 * Stand-in for CDT's org.eclipse.cdt.core.settings.model.ICConfigurationDescription (a build
 * configuration of a project's settings). Here each managed build configuration is its own
 * description (see ManagedBuildManager.getConfigurationForDescription).
 */
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription
{
}
