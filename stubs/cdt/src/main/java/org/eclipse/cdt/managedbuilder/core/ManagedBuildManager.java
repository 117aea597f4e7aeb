/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.ManagedBuildManager (entry to the managed
 * build model). Plain: a project's build info is kept in its C settings (.cproject, see
 * ManagedProject) and made by createManagedProject from a projectType of extension point
 * org.eclipse.cdt.managedbuilder.core.buildDefinitions; a configuration is its own configuration
 * description.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.ICDescriptorOperation;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.internal.core.BuildObject;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Element;

public class ManagedBuildManager
{
    private static final String BUILD_INFO = "org.eclipse.cdt.managedbuilder.core.buildInfo";

    private static final IBuildMacroProvider macroProvider = new BuildMacroProvider();

    /** The build info of the resource's project, or null if it is not a managed project */
    public static IManagedBuildInfo getBuildInfo(IResource resource)
    {
        try
        {
            ICDescriptor descriptor = CCorePlugin.getDefault().getCProjectDescription(resource.getProject(), false);
            if (descriptor == null)
                return null;
            Element data = descriptor.getProjectData(BUILD_INFO);
            if (BuildObject.getDefinition(data.getAttribute("projectType")) == null)
                return null;
            return new ManagedProject(resource.getProject(), data);
        }
        catch (CoreException e)
        {
            return null;
        }
    }

    public static IBuildMacroProvider getBuildMacroProvider()
    {
        return macroProvider;
    }

    /** Writes the project's build info to its .cproject file; false if that fails */
    public static boolean saveBuildInfo(IProject project, boolean force)
    {
        ICDescriptorOperation save = (descriptor, monitor) -> {
        };
        try
        {
            CCorePlugin.getDefault().getCDescriptorManager().runDescriptorOperation(project, save, null);
            return true;
        }
        catch (CoreException e)
        {
            return false;
        }
    }

    public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgd)
    {
        return (IConfiguration) cfgd;
    }

    /** The project type defined with that id, or null */
    public static IProjectType getExtensionProjectType(String id)
    {
        IConfigurationElement definition = BuildObject.getDefinition(id);
        return definition == null ? null : new ProjectType(definition);
    }

    /** Makes the owner's project a managed project of the type, and saves its build info */
    public static IManagedProject createManagedProject(IResource owner, IProjectType type) throws BuildException
    {
        try
        {
            IProject project = owner.getProject();
            CCorePlugin.getDefault().getCProjectDescription(project, true).getProjectData(BUILD_INFO)
                    .setAttribute("projectType", type.getId());
            saveBuildInfo(project, true);
            return getBuildInfo(project).getManagedProject();
        }
        catch (CoreException e)
        {
            throw new BuildException(e.getMessage());
        }
    }
}
