/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.makegen.gnu.DefaultGCCDependencyCalculator2
 * (dependency files written by gcc itself while compiling).
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGenerator2;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyInfo;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class DefaultGCCDependencyCalculator2 implements IManagedDependencyGenerator2
{
    public IManagedDependencyInfo getDependencySourceInfo(IPath source, IResource resource, IBuildObject buildContext,
            ITool tool, IPath topBuildDirectory)
    {
        // The commands object built here keeps none of these arguments in this stub, unlike CDT's,
        // whose constructor stores them for the dependency commands it gives.
        return new DefaultGCCDependencyCalculator2Commands(source, resource, buildContext, tool, topBuildDirectory);
    }
}
