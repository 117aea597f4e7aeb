/*
 * Runs ModelCache on a workspace file with a builder that counts builds and updates and returns
 * the file's text. It checks that a repeated lookup reuses the model, a change to the content
 * causes one update, and deleting the file drops the model. LinkedResourceUtil is then checked to
 * link a file and a folder through path variables named after a base name; when a name is already
 * taken, the next one gets a number. project reuses and opens an existing project, and read
 * returns a file's contents as a string.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdeto.core.io.LinkedResourceUtil;
import com.obdeto.core.resources.IModelBuilder;
import com.obdeto.core.resources.ModelCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/** J7: per-resource models and linked resources in the real workspace. */
public class ResourcesTest
{
    private static IProject project(String name) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // A project left over in the workspace is reused instead of created again.
        if (!project.exists())
            project.create(null);
        project.open(null);
        return project;
    }

    private static String read(IResource resource) throws CoreException
    {
        try
        {
            // Callers pass only files, so the cast holds.
            return new String(((IFile) resource).getContents().readAllBytes());
        }
        catch (java.io.IOException ex)
        {
            // read declares only CoreException, so an IOException fails the test as an
            // AssertionError.
            throw new AssertionError(ex);
        }
    }

    @Test
    public void modelCacheFollowsTheWorkspace() throws Exception
    {
        // builds[0] counts buildModel calls and builds[1] counts updateModel calls.
        final int[] builds = new int[2];
        ModelCache cache = new ModelCache(new IModelBuilder()
        {
            public Object buildModel(IResource resource) throws CoreException
            {
                builds[0]++;
                return read(resource);
            }

            public Object updateModel(IResource resource, Object oldModel) throws CoreException
            {
                builds[1]++;
                return read(resource);
            }
        }, false, true);
        IFile file = project("j7").getFile("model.txt");
        file.create(new ByteArrayInputStream("one".getBytes()), true, null);
        try
        {
            assertEquals("one", cache.getModel(file));
            // The second lookup is expected to reuse the cached model, so the build count stays at
            // 1.
            assertEquals("one", cache.getModel(file));
            file.setContents(new ByteArrayInputStream("two".getBytes()), true, false, null);
            // After the content changes, checkModel is expected to call updateModel once and
            // return the new text.
            assertEquals("two", cache.checkModel(file));
            assertEquals(1, builds[0]);
            assertEquals(1, builds[1]);
            file.delete(true, null);
            // Once the file is deleted, checkModel gives no model.
            assertNull(cache.checkModel(file));
        }
        finally
        {
            // Disposed in finally so the cache is released even when an assertion fails.
            cache.dispose();
        }
    }

    @Test
    public void linksThroughPathVariables() throws Exception
    {
        // The space in the temporary directory's name tests link targets whose paths contain
        // spaces.
        File outside = Files.createTempDirectory("j7 link").toFile();
        Files.write(new File(outside, "lib.txt").toPath(), "linked".getBytes());
        new File(outside, "sub").mkdir();
        IProject project = project("j7links");
        IFile file = project.getFile("lib-link.txt");
        // The base name "7 sdk-base" is expected to become the variable "_7_sdk_base": the space
        // and the hyphen turn into underscores and an underscore goes before the leading digit.
        assertTrue(LinkedResourceUtil.createLink(file, "lib.txt", "7 sdk-base", outside.getPath()));
        assertTrue(file.isLinked());
        assertEquals("linked", read(file));
        assertEquals(new Path(outside.getPath()),
                ResourcesPlugin.getWorkspace().getPathVariableManager().getValue("_7_sdk_base"));

        // The same base name with another value gets the next free name
        File other = Files.createTempDirectory("j7 other").toFile();
        IFolder folder = project.getFolder("sub-link");
        // "." links the folder to the variable's directory itself. The name "_7_sdk_base" already
        // holds another path, so "_7_sdk_base_1" is expected.
        assertTrue(LinkedResourceUtil.createSymLink(folder, ".", "7 sdk-base", new Path(other.getPath())));
        // Both sides are made canonical because the temporary path may run through symbolic links.
        assertEquals(other.getCanonicalFile(), folder.getLocation().toFile().getCanonicalFile());
        assertEquals(new Path(other.getPath()),
                ResourcesPlugin.getWorkspace().getPathVariableManager().getValue("_7_sdk_base_1"));
    }
}
