/*
 * Stand-in for CDT's
 * org.eclipse.cdt.managedbuilder.makegen.gnu.DefaultGCCDependencyCalculator2Commands. Plain: gcc
 * writes <object>.d beside the object file (-MMD -MP -MF -MT, in make's terms of the rule's
 * target $@); the source's dependency file is its project path with extension .d.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyCommands;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class DefaultGCCDependencyCalculator2Commands implements IManagedDependencyCommands
{
    private final IPath source;
    private final IResource resource;
    private final IBuildObject buildContext;
    private final ITool tool;
    private final IPath topBuildDirectory;

    public DefaultGCCDependencyCalculator2Commands(IPath source, IResource resource, IBuildObject buildContext,
            ITool tool, IPath topBuildDirectory)
    {
        this.source = source;
        this.resource = resource;
        this.buildContext = buildContext;
        this.tool = tool;
        this.topBuildDirectory = topBuildDirectory;
    }

    public String[] getDependencyCommandOptions()
    {
        return new String[] { "-MMD", "-MP", "-MF\"$(@:%.o=%.d)\"", "-MT\"$(@)\"" };
    }

    public IPath[] getDependencyFiles()
    {
        IPath path = resource == null ? source : resource.getProjectRelativePath();
        return new IPath[] { path.removeFileExtension().addFileExtension("d") };
    }

    public IPath getSource()
    {
        return source;
    }

    public IBuildObject getBuildContext()
    {
        return buildContext;
    }

    public ITool getTool()
    {
        return tool;
    }

    public IPath getTopBuildDirectory()
    {
        return topBuildDirectory;
    }
}
