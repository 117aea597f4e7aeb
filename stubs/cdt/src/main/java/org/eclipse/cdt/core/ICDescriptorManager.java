/*
 * Stand-in for CDT's org.eclipse.cdt.core.ICDescriptorManager (keeper of the projects' C
 * settings).
 */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICDescriptorManager
{
    /** Runs the operation on the project's settings, then saves them */
    void runDescriptorOperation(IProject project, ICDescriptorOperation op, IProgressMonitor monitor)
            throws CoreException;
}
