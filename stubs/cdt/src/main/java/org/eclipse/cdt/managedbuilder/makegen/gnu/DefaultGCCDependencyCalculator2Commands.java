/*
 * Stand-in for CDT's
 * org.eclipse.cdt.managedbuilder.makegen.gnu.DefaultGCCDependencyCalculator2Commands (gcc writes the
 * dependency file of a source while it compiles it). The project only extends it and calls none of
 * its members.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyCommands;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class DefaultGCCDependencyCalculator2Commands implements IManagedDependencyCommands
{
    public DefaultGCCDependencyCalculator2Commands(IPath source, IResource resource, IBuildObject buildContext,
            ITool tool, IPath topBuildDirectory)
    {
    }
}
