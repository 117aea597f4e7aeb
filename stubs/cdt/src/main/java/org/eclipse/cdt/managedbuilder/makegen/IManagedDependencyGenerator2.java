/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGenerator2 (the class
 * an input type names in dependencyCalculator).
 */
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IManagedDependencyGenerator2
{
    IManagedDependencyInfo getDependencySourceInfo(IPath source, IResource resource, IBuildObject buildContext,
            ITool tool, IPath topBuildDirectory);
}
