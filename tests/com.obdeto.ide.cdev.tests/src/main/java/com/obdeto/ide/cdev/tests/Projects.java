package com.obdeto.ide.cdev.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Workspace projects for the tests.
 */
class Projects
{
    /** A new open project; a managed project of the project type if typeId is not null */
    static IProject create(String name, String typeId) throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project.exists())
            project.delete(true, true, null);
        project.create(null);
        project.open(null);
        if (typeId != null)
            ManagedBuildManager.createManagedProject(project, ManagedBuildManager.getExtensionProjectType(typeId));
        return project;
    }

    static IFile write(IProject project, String name, String text) throws Exception
    {
        IFile file = project.getFile(name);
        file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
        return file;
    }

    /** Builds the C source into the program file with this machine's gcc (with debug info) */
    static IFile compile(IProject project, String program, String source) throws Exception
    {
        IFile c = write(project, program + ".c", source);
        Process gcc = new ProcessBuilder("gcc", "-g", "-o", program, c.getName())
                .directory(project.getLocation().toFile()).inheritIO().start();
        if (gcc.waitFor() != 0)
            throw new IllegalStateException("gcc failed");
        project.refreshLocal(IResource.DEPTH_ONE, null);
        return project.getFile(program);
    }
}
