/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator (writes the
 * makefiles of a managed build). Plain: it writes only the top makefile,
 * <project>/<configuration name>/makefile, made of the top header (which subclasses extend) and an
 * empty "all" goal.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class GnuMakefileGenerator
{
    private IProject buildProject;
    private IConfiguration buildConfiguration;

    public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor)
    {
        buildProject = project;
        buildConfiguration = info.getDefaultConfiguration();
    }

    public void initialize(int buildKind, IConfiguration cfg, IBuilder builder, IProgressMonitor monitor)
    {
        buildProject = cfg.getOwner().getProject();
        buildConfiguration = cfg;
    }

    public MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException
    {
        return regenerateMakefiles();
    }

    public MultiStatus regenerateMakefiles() throws CoreException
    {
        IFolder buildDir = buildProject.getFolder(buildConfiguration.getName());
        if (!buildDir.exists())
            buildDir.create(true, true, null);
        StringBuffer buffer = addTopHeader().append("all:\n");
        ByteArrayInputStream contents = new ByteArrayInputStream(buffer.toString().getBytes(StandardCharsets.UTF_8));
        IFile makefile = buildDir.getFile("makefile");
        if (makefile.exists())
            makefile.setContents(contents, true, false, null);
        else
            makefile.create(contents, true, null);
        return new MultiStatus("org.eclipse.cdt.managedbuilder.core", IStatus.OK, "", null);
    }

    protected StringBuffer addTopHeader()
    {
        return new StringBuffer("# Automatically-generated file. Do not edit!\n\n");
    }
}
