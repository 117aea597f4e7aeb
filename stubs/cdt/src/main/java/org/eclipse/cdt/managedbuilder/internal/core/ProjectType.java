/*
 * Stand-in for CDT's project type (an IProjectType): a projectType definition whose configuration
 * children are the configurations a new project of the type gets.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.runtime.IConfigurationElement;

public class ProjectType extends BuildObject implements IProjectType
{
    public ProjectType(IConfigurationElement element)
    {
        super(null, element);
    }
}
