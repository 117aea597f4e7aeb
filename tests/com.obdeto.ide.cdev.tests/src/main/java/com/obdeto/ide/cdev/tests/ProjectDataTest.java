/*
 * Exercises the C development plug-in's project helpers on real workspace projects. The first test
 * adds and removes the nature and builder, stores a toolchain id in the managed build
 * configuration, writes kernel settings through a descriptor operation, disables the indexer and
 * adds make targets. The second test links an application to a library project. It then checks
 * that the library paths and files resolve, that launch helpers map the program and the download
 * list to workspace locations, and that source lookup lists the application, an absolute-path
 * container and the library in that order. Projects.create deletes a project of the same name
 * first, so both tests can rerun in a used workspace.
 */
package com.obdeto.ide.cdev.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obdeto.ide.cdev.CDevPlugin;
import com.obdeto.ide.cdev.TimeStormCNature;
import com.obdeto.ide.cdev.launch.CLaunchUtil;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.debug.core.sourcelookup.AbsolutePathSourceContainer;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.junit.Test;

/**
 * J30 (nature and project data, CDevPlugin helpers) and J32 (source lookup), on a project whose
 * linker links libdemo.so from the workspace project cdevlib.
 */
public class ProjectDataTest
{
    @Test
    public void natureToolchainAndKernelData() throws Exception
    {
        // The project type supplies the managed build configuration that the toolchain and indexer
        // checks below read and write.
        IProject project = Projects.create("cdevdata", "com.obdeto.ide.cdev.target.exe");

        TimeStormCNature.addTimeStormCNature(project, null);
        assertTrue(project.hasNature("com.obdeto.ide.cdev.timestormCNature"));
        assertEquals(project, project.getNature(TimeStormCNature.NATURE_ID).getProject());
        TimeStormCNature.addTimeStormBuilder(project, null);
        // Index 0 checks that the builder was placed first; the empty spec after removal shows
        // that removal leaves no builder behind.
        assertEquals(TimeStormCNature.BUILDER_ID, project.getDescription().getBuildSpec()[0].getBuilderName());
        TimeStormCNature.removeTimeStormBuilder(project, null);
        assertEquals(0, project.getDescription().getBuildSpec().length);
        TimeStormCNature.removeTimeStormCNature(project, null);
        assertFalse(project.hasNature(TimeStormCNature.NATURE_ID));

        // toolchain id in the hidden option, kept in .cproject
        IConfiguration cfg = CDevPlugin.getConfiguration(project);
        // A fresh configuration has no toolchain id, so null is the starting point; saveBuildInfo
        // persists the new id, and the toolchain is then read from a freshly fetched
        // configuration.
        assertNull(TimeStormCNature.getToolchainId(cfg));
        TimeStormCNature.setToolchainId(cfg, "native");
        assertTrue(ManagedBuildManager.saveBuildInfo(project, true));
        assertEquals("native", TimeStormCNature.getToolchain(CDevPlugin.getConfiguration(project)).getStringId().getIdString());
        // These hold even though the nature was removed above.
        assertTrue(TimeStormCNature.isTimeStormProject(project));
        assertFalse(TimeStormCNature.isLKMProject(project));
        assertEquals(TimeStormCNature.EXE_TARGET_ID, TimeStormCNature.getTimeStormTargetId(project));

        // kernel data in the project data
        assertNull(TimeStormCNature.getKernelDir(project));
        // Kernel settings are written inside a descriptor operation so the changes are applied
        // together when the runnable returns; the getters then read them from the project.
        CCorePlugin.getDefault().getCDescriptorManager().runDescriptorOperation(project, (descriptor, monitor) -> {
            TimeStormCNature.setKernelDir(descriptor, "/opt/kernel");
            TimeStormCNature.setKernelArch(descriptor, "arm");
        }, null);
        assertEquals("/opt/kernel", TimeStormCNature.getKernelDir(project));
        assertEquals("arm", TimeStormCNature.getKernelArch(project));
        // No output directory was set, yet this getter yields an empty string, unlike
        // getKernelDir, which gave null before any value was stored.
        assertEquals("", TimeStormCNature.getKernelOutputDir(project));

        // indexer entry and make targets
        CDevPlugin.disableIndexing(project);
        // .cproject is read straight from disk, so disableIndexing must already have saved the
        // null indexer entry.
        String settings = new String(Files.readAllBytes(project.getFile(".cproject").getLocation().toFile().toPath()));
        assertTrue(settings, settings.contains("<extension id=\"org.eclipse.cdt.core.nullindexer\" point=\"org.eclipse.cdt.core.CIndexer\"/>"));
        // Adding a target under a name already in use yields a new object, and the lookup by that
        // name returns the second one.
        IMakeTarget first = CDevPlugin.addPersistentTarget(project, "Flash board", "flash");
        IMakeTarget second = CDevPlugin.addPersistentTarget(project, "Flash board", "flash");
        assertNotSame(first, second);
        assertSame(second, MakeCorePlugin.getDefault().getTargetManager().findTarget(project, "Flash board"));
    }

    @Test
    public void librariesDownloadsAndSourceLookup() throws Exception
    {
        // cdevlib is a plain project without managed build; it only holds the library file that
        // the application's linker settings point at.
        IProject lib = Projects.create("cdevlib", null);
        IFile libdemo = Projects.write(lib, "libdemo.so", "");
        IProject app = Projects.create("cdevapp", "com.obdeto.ide.cdev.tests.target.exe");
        // The program and notes files are empty because only their workspace locations matter to
        // the path and download checks.
        IFile program = Projects.write(app, "app", "");
        Projects.write(app, "notes.txt", "");

        IConfiguration cfg = CDevPlugin.getConfiguration(program);
        // a macro that resolves to nothing gives an empty path
        assertEquals(Arrays.asList(lib.getLocation().toString(), ""), CDevPlugin.getLibraryPaths(cfg));
        assertEquals(Collections.singletonList(libdemo.getLocation().toFile()), CDevPlugin.getLibraryFiles(cfg));
        // The library project counts as required by the program, which later brings it into source
        // lookup.
        assertEquals(Collections.singletonList(lib), CDevPlugin.getRequiredProjects(program));

        ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType("com.obdeto.ide.cdev.ui.launch.launchConfigDelegate").newInstance(null, "cdevapp");
        config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "cdevapp");
        config.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "app");
        assertEquals(program, CLaunchUtil.getBestResource(config));

        // the program marker brings the linked libraries; workspace and file system entries as named
        config.setAttribute("com.obdeto.ide.FILE_LIST",
                Arrays.asList("[Target Program]", "bin", "[Workspace]/cdevapp/notes.txt", "/tmp", "/etc/hosts", "."));
        // Traced mapping: the program marker sends the program and the linked libdemo.so to bin,
        // the workspace entry sends notes.txt's full location to /tmp, and /etc/hosts goes to '.'.
        // Keys keep list order, so the values pair up index by index.
        Map<String, String> files = CLaunchUtil.getDownloadFiles(config);
        assertEquals(Arrays.asList(program.getLocation().toString(), libdemo.getLocation().toString(),
                app.getLocation().append("notes.txt").toString(), "/etc/hosts"), new ArrayList<String>(files.keySet()));
        assertEquals(Arrays.asList("bin", "bin", "/tmp", "."), new ArrayList<String>(files.values()));

        // J32: the launch type's source path computer
        ISourceContainer[] containers = DebugPlugin.getDefault().getLaunchManager().getSourcePathComputer(config)
                .computeSourceContainers(config, null);
        // Project containers reduce to their project and all others to their class, so the list
        // compares by kind rather than by container equality.
        List<Object> kinds = new ArrayList<Object>();
        for (ISourceContainer container : containers)
            kinds.add(container instanceof ProjectSourceContainer ? ((ProjectSourceContainer) container).getProject()
                    : container.getClass());
        assertEquals(Arrays.asList(app, AbsolutePathSourceContainer.class, lib), kinds);
    }
}
