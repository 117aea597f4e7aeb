/*
 * Creates a project of a given type, sets its default configuration's toolchain id to "native" and
 * checks each build hook that reads that id. The hooks are the makefile header and tool paths, the
 * Toolchain build macro (${Toolchain}/lib resolving to /usr/lib), the compiler found by the
 * scanner info provider, the command type from the dependency calculator and the base toolchain's
 * support check. The second test leaves the toolchain unset. It then expects makefile generation
 * to fail with a status, and expects no makefile, no compiler and an empty macro.
 */
package com.obdeto.ide.cdev.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdeto.ide.cdev.TimeStormCNature;
import com.obdeto.ide.cdev.managedbuilder.internal.TSGCCDependencyCalculatorCommands;
import com.obdeto.ide.cdev.managedbuilder.internal.TSMakefileGenerator;
import com.obdeto.ide.cdev.managedbuilder.internal.TSRunSIProvider;

import java.nio.file.Files;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedIsToolChainSupported;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGenerator2;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * J29: the managed build hooks of an ObdeTo project whose configuration uses the native SDK
 * toolchain (/usr).
 */
public class ManagedBuildHooksTest
{
    /** The scanner info provider on a project: its compiler, or null if it cannot run */
    static class Provider extends TSRunSIProvider
    {
        IPath init(IProject project)
        {
            // Points the provider's resource field at the project before initialize reads it.
            resource = project;
            // The compile command is returned only when initialize succeeds, and null otherwise.
            return initialize() ? fCompileCommand : null;
        }
    }

    private static IConfiguration nativeConfiguration(IProject project) throws Exception
    {
        IConfiguration cfg = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
        // The native toolchain is rooted at /usr, which explains the /usr/bin tool paths expected
        // below.
        TimeStormCNature.setToolchainId(cfg, "native");
        return cfg;
    }

    @Test
    public void hooksUseTheProjectsToolchain() throws Exception
    {
        IProject project = Projects.create("cdevhooks", "com.obdeto.ide.cdev.target.exe");
        IConfiguration cfg = nativeConfiguration(project);
        assertTrue(TimeStormCNature.isTimeStormConfig(cfg));

        // makefile: the generator's toolchain header at the top
        TSMakefileGenerator generator = new TSMakefileGenerator();
        generator.initialize(0, cfg, null, null);
        generator.regenerateMakefiles();
        // The makefile is generated in the Debug build folder of the configuration.
        IFile makefile = project.getFile("Debug/makefile");
        String text = new String(Files.readAllBytes(makefile.getLocation().toFile().toPath()));
        // The text is passed as the assertion message, so a failure prints the whole makefile.
        assertTrue(text, text.contains("# Toolchain native\n"));
        assertTrue(text, text.contains("\nCC=/usr/bin/gcc\n"));
        assertTrue(text, text.contains("\nDEBUGGER=/usr/bin/gdb\n"));

        // build macros through the tool-chain's registered supplier
        assertEquals("/usr/lib", ManagedBuildManager.getBuildMacroProvider().resolveValue("${Toolchain}/lib", "", ":", 3, cfg));

        // scanner info: the cross compiler instead of the host gcc
        assertEquals(new Path("/usr/bin/gcc"), new Provider().init(project));

        // dependency commands of the registered calculator: the project's own, per source
        IManagedDependencyGenerator2 calculator = (IManagedDependencyGenerator2) definition(
                "com.obdeto.ide.cdev.inputType.c").createExecutableExtension("dependencyCalculator");
        IFile source = Projects.write(project, "main.c", "int main() { return 0; }\n");
        // The calculator is asked for the source's command info with the C compiler tool and the
        // Debug folder as build location, and must return the project's own command type.
        assertTrue(calculator.getDependencySourceInfo(source.getLocation(), source, cfg,
                cfg.getToolsBySuperClassId("cdt.managedbuild.tool.gnu.c.compiler")[0],
                project.getFolder("Debug").getLocation()) instanceof TSGCCDependencyCalculatorCommands);

        // the base tool-chain is hidden
        IManagedIsToolChainSupported support = (IManagedIsToolChainSupported) definition(
                "com.obdeto.ide.cdev.toolchain.base").createExecutableExtension("isToolChainSupported");
        // The support check returns false for the configuration's toolchain.
        assertFalse(support.isSupported(cfg.getToolChain(), null, null));
    }

    @Test
    public void withoutToolchainNothingIsGenerated() throws Exception
    {
        IProject project = Projects.create("cdevnotc", "com.obdeto.ide.cdev.target.exe");
        IConfiguration cfg = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
        TSMakefileGenerator generator = new TSMakefileGenerator();
        generator.initialize(0, cfg, null, null);
        try
        {
            generator.regenerateMakefiles();
            fail("generated without a toolchain");
        }
        catch (CoreException e)
        {
            // The message sits in the first child of the status, not in the top-level status.
            assertEquals("Toolchain for project is missing, project cannot be built", e.getStatus().getChildren()[0].getMessage());
        }
        // The failed generation leaves no makefile behind.
        assertFalse(project.getFile("Debug/makefile").exists());
        assertNull(new Provider().init(project));
        // Without a toolchain, ${Toolchain} resolves to an empty string instead of failing.
        assertEquals("", ManagedBuildManager.getBuildMacroProvider().resolveValue("${Toolchain}", "", ":", 3, cfg));
    }

    /**
     * Searches the buildDefinitions extensions for the id, both on top-level elements and two
     * levels down, which covers input types under tools.
     */
    private static IConfigurationElement definition(String id)
    {
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(
                "org.eclipse.cdt.managedbuilder.core.buildDefinitions"))
        {
            if (id.equals(e.getAttribute("id")))
                return e;
            for (IConfigurationElement tool : e.getChildren())
                for (IConfigurationElement inputType : tool.getChildren())
                    if (id.equals(inputType.getAttribute("id")))
                        return inputType;
        }
        // Throwing with the id names the missing definition when the search finds nothing.
        throw new AssertionError(id);
    }
}
