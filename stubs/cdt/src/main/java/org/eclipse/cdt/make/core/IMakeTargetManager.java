/*
 * Stand-in for CDT's org.eclipse.cdt.make.core.IMakeTargetManager (the make targets of the
 * workspace's containers).
 */
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IMakeTargetManager
{
    /** The target of that name in the container, or null */
    IMakeTarget findTarget(IContainer container, String name) throws CoreException;

    void removeTarget(IMakeTarget target) throws CoreException;

    /** A new target for the project, not yet added to a container */
    IMakeTarget createTarget(IProject project, String name, String targetBuilderID) throws CoreException;

    void addTarget(IContainer container, IMakeTarget target) throws CoreException;
}
