/*
 * Stand-in for CDT's org.eclipse.cdt.core.settings.model.ICResourceDescription (the settings of a
 * resource in one build configuration).
 */
package org.eclipse.cdt.core.settings.model;

public interface ICResourceDescription
{
    ICConfigurationDescription getConfiguration();
}
