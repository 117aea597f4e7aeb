/*
 * Stand-in for CDT's org.eclipse.cdt.core.ICDescriptorOperation (a change of a project's C
 * settings, run by ICDescriptorManager).
 */
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICDescriptorOperation
{
    void execute(ICDescriptor descriptor, IProgressMonitor monitor) throws CoreException;
}
