/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature (the managed build
 * nature). Plain: only its helpers, which edit the project's nature list.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ManagedCProjectNature
{
    /** Adds the nature to the project unless it has it */
    public static void addNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException
    {
        IProjectDescription description = project.getDescription();
        List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
        if (!natures.contains(natureId))
        {
            natures.add(natureId);
            description.setNatureIds(natures.toArray(new String[natures.size()]));
            project.setDescription(description, monitor);
        }
    }

    /** Removes the nature from the project if it has it */
    public static void removeNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException
    {
        IProjectDescription description = project.getDescription();
        List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
        if (natures.remove(natureId))
        {
            description.setNatureIds(natures.toArray(new String[natures.size()]));
            project.setDescription(description, monitor);
        }
    }
}
