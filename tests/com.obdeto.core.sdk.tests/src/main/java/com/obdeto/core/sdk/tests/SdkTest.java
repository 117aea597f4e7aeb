/*
 * Drives the sdk bundles in the running workbench against a fixture that setUp builds in a
 * temporary folder: a toolchain folder of x-prefixed links to /usr/bin tools, a kernel tree, an
 * RFS folder, and a rewritten /etc/obdeto.conf that names them. All tests share the static
 * manager, so state flows from one test to the next; they run in name order, j19 to j24, then r1
 * to r4, and z19 last because it restarts the bundles. Widget work goes through ui(), which runs
 * on the display thread and passes results and failures back. Files added to written and shells
 * added to shells are removed in tearDown, which also restores the saved conf file.
 */
package com.obdeto.core.sdk.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdeto.core.alpha.licensing.TimeStormLicense;
import com.obdeto.core.data.StringId;
import com.obdeto.core.io.ConfigFileUtil;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IBsp;
import com.obdeto.core.sdk.core.IMutableToolchain;
import com.obdeto.core.sdk.core.ITool;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.core.IToolchainDetector.IDetectedToolchain;
import com.obdeto.core.sdk.core.IToolchainManager;
import com.obdeto.core.sdk.core.TransientToolchainFactory;
import com.obdeto.core.sdk.internal.GDBLinkCreator;
import com.obdeto.core.sdk.internal.GnuToolScanner;
import com.obdeto.core.sdk.internal.IniFile;
import com.obdeto.core.sdk.internal.ToolchainDetector;
import com.obdeto.core.sdk.internal.ui.ChooseDetectedDialog;
import com.obdeto.core.sdk.internal.ui.InstallLocationPage;
import com.obdeto.core.sdk.internal.ui.NewToolchainWizard;
import com.obdeto.core.sdk.internal.ui.ToolInfoHelper;
import com.obdeto.core.sdk.internal.ui.ToolchainEditorDialog;
import com.obdeto.core.sdk.internal.ui.ToolchainGeneralInfoPage;
import com.obdeto.core.sdk.internal.ui.ToolchainPreferencePage;
import com.obdeto.core.sdk.ui.BspComboHelper;
import com.obdeto.core.sdk.ui.BuildUtil;
import com.obdeto.core.sdk.ui.SdkUIPlugin;
import com.obdeto.core.sdk.ui.ToolchainComboHelper;
import com.obdeto.core.ui.validation.ValidationState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;

/**
 * Toolchains and BSPs (J19-J24) through the sdk bundles in the running workbench. The code reads
 * its BSPs only from /etc/obdeto.conf, so the fixture writes that file (and puts the old one back
 * afterwards); a toolchain folder of links to this machine's GNU tools stands in for a cross
 * toolchain. The licence is never granted: the preference page shows its error, and the tests
 * drive the wizard, editor and manager that the page opens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkTest
{
    /**
     * The only source of BSPs; setUp overwrites it and tearDown restores or deletes it, so the run
     * needs write access to /etc.
     */
    private static final File CONF = new File("/etc/obdeto.conf");

    /**
     * The id the wizard should propose for the toolchain in tcDir/bin: this machine's gcc target
     * triple plus a suffix matching the VERSION=1.2 and BUILDNUM=7 that setUp writes to
     * tcDir/obdeto.txt. Computed during class initialisation, so a missing gcc fails the whole
     * class.
     */
    private static final String DETECTED_ID = dumpMachine() + "-obdeto-1.2-b7";

    /**
     * Canonical path of the temporary root, so that paths built from it compare equal to the
     * resolved paths the manager reports.
     */
    private static File base;

    private static File tcDir;

    /**
     * Bytes of the conf file as it was before the tests, or null when there was none; tearDown
     * deletes the file in the null case.
     */
    private static byte[] savedConf;

    private static IToolchainManager mgr;

    /**
     * Descriptor files the tests create; tearDown deletes each one, so a failing test does not
     * leave descriptors for the next load.
     */
    private static final List<File> written = new ArrayList<File>();

    /**
     * Parent shells made by shell(); tearDown disposes them on the display thread.
     */
    private static final List<Shell> shells = new ArrayList<Shell>();

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Everything the fixture creates lives under this one folder.
        base = Files.createTempDirectory("sdktest").toFile().getCanonicalFile();
        tcDir = new File(base, "tc");
        new File(tcDir, "bin").mkdirs();
        // The x- prefix gives the toolchain a cross compiler prefix ("x-") for the prefix queries
        // in j23, and the gdb link makes the debugger present for j21. Links are created even
        // where a target is missing from /usr/bin.
        for (String tool : new String[] { "gcc", "g++", "cpp", "ld", "ar", "as", "nm", "gdb" })
            Files.createSymbolicLink(new File(tcDir, "bin/x-" + tool).toPath(), Paths.get("/usr/bin", tool));
        write(new File(tcDir, "obdeto.txt"), "VERSION=1.2\nBUILDNUM=7\n");
        // Declares only CC and LD for id xtc; j19 expects the BSP's tools folder to resolve to
        // this toolchain.
        write(new File(tcDir, "toolchain.xml"), "<toolchains><toolchain id=\"xtc\" name=\"X board toolchain\"><tools>"
                + "<tool type=\"CC\" path=\"bin\" name=\"x-gcc\"/><tool type=\"LD\" path=\"bin\" name=\"x-ld\"/>"
                + "</tools></toolchain></toolchains>");
        // A kernel tree with mm, net and arch folders; j19 expects linux-2.6.1/kernel as the
        // kernel source path.
        for (String dir : new String[] { "mm", "net", "arch" })
            new File(base, "linux-2.6.1/kernel/" + dir).mkdirs();
        new File(base, "rfs").mkdirs();

        // Read before writing, so the machine's own file can be put back.
        savedConf = CONF.exists() ? Files.readAllBytes(CONF.toPath()) : null;
        // Three BSP sections share the board name "X board": 2.6.1 build 42 points at the real
        // fixture and takes its rfs from section [xrfs], while 2.6.1 build 43 and 2.6.2 (no build)
        // point at folders that do not exist. This mix yields the combo labels that j23 checks.
        write(CONF, "# BSPs of the SDK tests\n"
                + "[BSP-xboard-2.6.1]\nrelease=2.6.1\nbuild=42\nbsp=X board\ntools=" + tcDir
                + "\nkernel=" + base + "/linux-2.6.1\nrfs=xrfs\n"
                + "[xrfs]\nrfs=" + base + "/rfs\n"
                + "[BSP-yboard-2.6.1]\nrelease=2.6.1\nbuild=43\nbsp=X board\ntools=" + base + "/none\nkernel=" + base + "/k\n"
                + "[BSP-xboard-2.6.2]\nrelease=2.6.2\nbsp=X board\ntools=" + base + "/none\nkernel=" + base + "/k\n");
        // Fetched after the conf file is written; reload() then forces a fresh load in case the
        // manager loaded the old file earlier.
        mgr = SdkPlugin.getToolchainManager();
        reload();
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        // Runs before the conf file is restored, so the descriptors are gone from disk before any
        // later load.
        for (File f : written)
            f.delete();
        if (savedConf == null)
            CONF.delete();
        else
            Files.write(CONF.toPath(), savedConf);
        // SWT widgets may only be disposed on the display thread.
        ui(() -> {
            for (Shell shell : shells)
                shell.dispose();
            return null;
        });
    }

    // ------------------------------------------------------------------------

    @Test
    public void j19InventoryNativeConfAndBsps() throws Exception
    {
        // after the workbench's early start the default UI plug-in is the started one
        Job.getJobManager().join("earlyStartup", null); // the workbench's job family
        // The UI bundle is only expected to be active once the early-startup job family has
        // finished.
        assertEquals(Bundle.ACTIVE, Platform.getBundle("com.obdeto.core.sdk.ui").getState());

        // the native descriptor shipped in the sdk bundle, named after gcc -dumpmachine
        IToolchain nat = mgr.getToolchain(new StringId(IToolchainManager.NATIVE_TOOLCHAIN_ID));
        assertEquals(IToolchain.TYPE_NATIVE, nat.getType());
        assertEquals("Native (" + dumpMachine() + ")", nat.getName());
        assertTrue(nat.getTool(ITool.CC).exists());

        // /etc/obdeto.conf: BSPs, the toolchain of their tools folder, kernel tree and RFS
        assertEquals(3, mgr.getBsps().length);
        // The BSP id is the section name from the conf file.
        IBsp bsp = mgr.getBsp("BSP-xboard-2.6.1");
        assertEquals("X board", bsp.getName());
        assertEquals(new File(base, "linux-2.6.1/kernel").getPath(), bsp.getKernelSourcePath());
        assertEquals(base + "/rfs/lib/modules/linux-2.6.1.42/", bsp.getModulesDirPath());
        // Resolved through the manager from the BSP's tools folder, tcDir.
        IToolchain xtc = bsp.getToolchain(mgr);
        assertEquals("xtc", xtc.getStringId().getIdString());
        assertEquals(IToolchain.TYPE_OBDETO, xtc.getType());
        // Version and build come from the BSP (2.6.1 and 42), not from obdeto.txt (1.2 and 7).
        assertEquals("2.6.1 42", xtc.getVersion() + " " + xtc.getBuildNumber());
    }

    @Test
    public void j20DetectInGccFolderAndChooseOne() throws Exception
    {
        // Depends on this machine: /usr/bin must hold more than one compiler for the chooser to
        // matter.
        final File gcc = new File("/usr/bin/gcc");
        ToolchainDetector detector = new ToolchainDetector(TransientToolchainFactory.getInstance());
        final IDetectedToolchain[] found = detector.detectToolchains(gcc.getParentFile());
        assertTrue(found.length > 1);

        // the folder holds several compilers: the user picks one in the chooser
        final Map<Object, String> labels = new HashMap<Object, String>();
        // Each wrapper maps to the compiler path that the chooser shows as its combo entry.
        for (IDetectedToolchain d : found)
            labels.put(new ChooseDetectedDialog.ToolchainWrapper(d), d.getCompiler().getPath());
        // Non-blocking open returns at once, so the same UI-thread call can pick an entry and
        // press OK before the dialog is disposed.
        IDetectedToolchain chosen = ui(() -> {
            ChooseDetectedDialog dialog = new ChooseDetectedDialog(shell(), "Choose", "Compiler:", labels);
            dialog.setBlockOnOpen(false);
            dialog.open();
            // The chooser's only combo; the entry is selected by the gcc path stored in labels.
            CCombo combo = find(dialog.getShell(), CCombo.class).get(0);
            combo.select(combo.indexOf(gcc.getPath()));
            press(dialog.getShell(), IDialogConstants.OK_LABEL);
            return dialog.getChosenToolchain();
        });
        assertEquals(gcc, chosen.getCompiler());
        // A gcc compiler is expected to be handled by the GNU scanner.
        assertTrue(((ToolchainDetector.DetectedToolchain) chosen).getScanner() instanceof GnuToolScanner);

        // Both the name and the id come from the target triple.
        IMutableToolchain tc = detector.makeToolchain(chosen);
        assertEquals(dumpMachine(), tc.getName());
        assertEquals(dumpMachine(), tc.getStringId().getIdString());
        assertEquals("/usr/bin", tc.getPathString());
        assertEquals("gcc", tc.getTool(ITool.CC).getName());
        assertTrue(tc.getTool(ITool.LD).exists());
        // Native tools carry no prefix, so the absolute prefix is just the tool folder with a
        // trailing slash.
        assertEquals("", tc.getCrossCmplPrefix());
        assertEquals("/usr/bin/", tc.getAbsoluteCrossCmplPrefix());
    }

    @Test
    public void j21WizardEditorAndManagerBehindLicence() throws Exception
    {
        // The page is built as the preference dialog would build it, without opening the dialog.
        final ToolchainPreferencePage page = newPage();
        // the page itself shows the licence error and no toolchain table
        TimeStormLicense licence = SdkPlugin.getDefault().getLicense();
        // Precondition for this test: without a checked-out licence the page shows an error in
        // place of the toolchain table.
        assertFalse(licence.isCheckedOut(SdkPlugin.getDefault()));
        assertTrue(ui(() -> find(page.getControl(), Table.class).isEmpty()));
        assertTrue(ui(() -> {
            for (Label label : find(page.getControl(), Label.class))
                if (label.getText().contains(licence.getBriefErrorMessage()))
                    return true;
            return false;
        }));

        // Add: the wizard detects the toolchain in the folder typed on its first page
        final String nativeName = mgr.getToolchain(new StringId(IToolchainManager.NATIVE_TOOLCHAIN_ID)).getName();
        // Holds one entry per duplicate check, the error text or null when no error showed,
        // compared after the UI call.
        final List<String> messages = new ArrayList<String>();
        // The whole wizard run happens in one display-thread call; the dialog opens non-blocking
        // and is closed at the end.
        final IMutableToolchain added = ui(() -> {
            NewToolchainWizard wizard = new NewToolchainWizard(page);
            WizardDialog dialog = new WizardDialog(page.getShell(), wizard);
            dialog.setBlockOnOpen(false);
            dialog.open();
            InstallLocationPage location = (InstallLocationPage) wizard.getActualPage(InstallLocationPage.NAME);
            // The first text field on the location page holds the folder to scan.
            find(location.getControl(), Text.class).get(0).setText(new File(tcDir, "bin").getPath());
            // True only once the folder has been scanned and the wizard can go on to the general
            // page.
            assertTrue(location.nextPressed());
            ToolchainGeneralInfoPage general = (ToolchainGeneralInfoPage) wizard.getActualPage(ToolchainGeneralInfoPage.NAME);
            assertEquals(DETECTED_ID, general.getHelper().getId());
            // J22: the general page refuses a taken id or name
            String name = general.getHelper().getName();
            // The native id is taken, so the page must show an error.
            general.getHelper().setId(IToolchainManager.NATIVE_TOOLCHAIN_ID);
            messages.add(general.getMessageType() == IMessageProvider.ERROR ? general.getMessage() : null);
            // The id is restored before the name check, so that only the name can cause the second
            // error.
            general.getHelper().setId(DETECTED_ID);
            general.getHelper().setName(nativeName);
            messages.add(general.getMessageType() == IMessageProvider.ERROR ? general.getMessage() : null);
            // Puts the detected name back so the page is complete and finish can succeed.
            general.getHelper().setName(name);
            assertTrue(general.isPageComplete());
            assertTrue(wizard.performFinish());
            dialog.close();
            return (IMutableToolchain) wizard.getTransientToolchain();
        });
        // A null entry here would mean a duplicate check showed no error.
        assertEquals(Arrays.asList(msg("ToolchainGeneralInfoPage_DuplicateId"), msg("ToolchainGeneralInfoHelper_DuplicateName")),
                messages);
        // New descriptors go to the workspace descriptor folder, named after the id.
        File descriptor = new File(mgr.getDestinationDir(IToolchain.TYPE_WORKSPACE_DESCRIPTIVE), DETECTED_ID + ".xml");
        assertEquals(descriptor, added.getDescriptorFile());

        // OK on the page: the manager writes it, and the next load reads it back
        written.add(descriptor);
        mgr.writeToolchain(added);
        reload();
        final IToolchain back = mgr.getToolchain(new StringId(DETECTED_ID));
        // A different object shows that the toolchain was read back from disk, not kept in memory.
        assertNotSame(added, back);
        assertEquals(IToolchain.TYPE_WORKSPACE_DESCRIPTIVE, back.getType());
        assertEquals(added.getShortDescription(), back.getShortDescription());
        assertEquals(added.getTools().length, back.getTools().length);
        assertEquals("x-gcc", back.getTool(ITool.CC).getName());
        // The debugger was found by the wizard's scan of tcDir/bin, where setUp linked x-gdb.
        assertTrue(back.getTool(ITool.DEBUGGER).exists());

        // Edit: the editor dialog gives an edited copy, which the manager writes
        final ToolchainEditorDialog editor = ui(() -> {
            // Opened non-blocking on the display thread; the name field is found by its current
            // text.
            ToolchainEditorDialog dialog = new ToolchainEditorDialog(page);
            dialog.setToolchain(back);
            dialog.setBlockOnOpen(false);
            dialog.open();
            for (Text text : find(dialog.getShell(), Text.class))
                if (text.getText().equals(back.getName()))
                    text.setText("X cross");
            return dialog;
        });
        // Posted asynchronously so this thread is free to poll; a closed dialog reports a null
        // shell.
        display().asyncExec(() -> press(editor.getShell(), IDialogConstants.OK_LABEL));
        waitFor(() -> editor.getShell() == null, "the editor did not close on OK");
        // Writes the edited copy into the stored toolchain through the manager.
        ToolchainEditorDialog.updateToolchain((IMutableToolchain) back, editor.getTransientToolchain(), mgr);
        reload();
        assertEquals("X cross", mgr.getToolchain(new StringId(DETECTED_ID)).getName());

        // Remove
        assertTrue(mgr.removeToolchain(mgr.getToolchain(new StringId(DETECTED_ID))));
        assertFalse(descriptor.exists());
        assertNull(mgr.getToolchain(new StringId(DETECTED_ID)));
    }

    @Test
    public void j22DebuggerVersionAndMissingTools() throws Exception
    {
        script("old/gdb", "echo 'GNU gdb 5.0'");
        // CC and LD are never set; the debugger links to this machine's gdb; the archiver names a
        // file absent from tc/bin. Tool paths are relative to the toolchain path, base.
        final List<String> checks = ui(() -> {
            ToolInfoHelper helper = new ToolInfoHelper();
            helper.createContents(shell());
            IMutableToolchain tc = TransientToolchainFactory.getInstance().newToolchain();
            tc.setPathString(base.getPath());
            tc.newTool(ITool.DEBUGGER, "x-gdb", "tc/bin");
            tc.newTool(ITool.AR, "x-nothing", "tc/bin");
            List<String> ret = new ArrayList<String>();
            ret.add(validate(helper, tc));
            // Second run: the debugger switches to the old-version script.
            tc.newTool(ITool.DEBUGGER, "gdb", "old");
            ret.add(validate(helper, tc));
            return ret;
        });
        // The expected set is built from the same message keys the helper uses, with the tool
        // names filled in.
        String cc = msg("ToolInfoHelper_CC"), ld = msg("ToolInfoHelper_LD"), ar = msg("ToolInfoHelper_AR");
        String missing = new HashSet<String>(Arrays.asList(fmt("ToolInfoHelper_UnsetTool", cc), fmt("ToolInfoHelper_UnsetTool", ld),
                fmt("ToolInfoHelper_ToolNotExists", ar))).toString();
        // this machine's gdb passes the version check; CC and LD are unset, the archiver is missing
        assertEquals(missing, checks.get(0));
        // The failing message is shown when the old-version warning is missing.
        assertTrue(checks.get(1), checks.get(1).contains(msg("ToolInfoHelper_OldGdbVersion")));
    }

    @Test
    public void j23CombosAndManagerQueries() throws Exception
    {
        final IToolchain nat = mgr.getToolchain(new StringId(IToolchainManager.NATIVE_TOOLCHAIN_ID));
        final IToolchain xtc = mgr.getToolchain(new StringId("xtc"));
        final IBsp bsp = mgr.getBsp("BSP-xboard-2.6.1");
        List<String> got = ui(() -> {
            Shell shell = shell();
            // Items come straight from the manager's three BSPs; order is not checked.
            BspComboHelper bsps = new BspComboHelper(shell, SWT.NONE);
            bsps.setBsps(mgr.getBsps());
            List<String> ret = new ArrayList<String>(Arrays.asList(bsps.getCombo().getItems()));
            // Selecting by object must both show that BSP's label and return the same instance.
            bsps.setSelectedBsp(bsp);
            ret.add(bsps.getCombo().getText());
            assertSame(bsp, bsps.getSelectedBsp());
            ToolchainComboHelper tcs = new ToolchainComboHelper(shell, SWT.NONE);
            tcs.setToolchains(mgr.getToolchains());
            ret.add(tcs.getToolchainLabel(nat));
            tcs.setSelectedToolchain(xtc);
            assertSame(xtc, tcs.getSelectedToolchain());
            // A toolchain id the manager does not know; while it is selected, no real toolchain
            // is.
            tcs.addMissingToolchain("gone");
            tcs.selectMissingToolchain("gone");
            assertTrue(tcs.isMissingToolchainSelected());
            assertNull(tcs.getSelectedToolchain());
            return ret;
        });
        // one board name in three BSPs: labelled by release, and by build where releases agree
        assertEquals(new HashSet<String>(Arrays.asList("X board (2.6.1b42)", "X board (2.6.1b43)", "X board (2.6.2)")),
                new HashSet<String>(got.subList(0, 3)));
        // Board and release alone would tie the two 2.6.1 BSPs, so their labels add the build.
        assertEquals("X board (2.6.1b42)", got.get(3));
        assertEquals(nat.getName(), got.get(4));

        assertEquals("X board", mgr.getBspNameMap().get("BSP-xboard-2.6.1"));
        assertEquals(nat.getName(), mgr.getToolchainMap().get(nat.getId()));
        // Only xtc's tools carry the x- prefix; native's prefix is empty.
        assertEquals(Arrays.asList(xtc), Arrays.asList(mgr.getMatchingToolchainsByCrossCmplPrefix("x-")));
        // Absolute prefix is the tool folder plus the prefix, with no trailing slash:
        // tcDir/bin/x-.
        assertEquals(new File(tcDir, "bin/x-").getPath(), xtc.getAbsoluteCrossCmplPrefix());
        // The back-reference from toolchain to BSP returns the same instance that the manager
        // holds.
        assertSame(bsp, xtc.getBsp(mgr));
        // An empty string means the manager found no problems.
        assertEquals("", mgr.check());
    }

    @Test
    public void j24GdbLinkAndBuildUtil() throws Exception
    {
        // a cross gdb built for another root: that root becomes a link to the toolchain
        File prefix = new File(base, "buildroot");
        // A wrapper that runs the real gdb with a sysroot set, so the sysroot path is the one
        // expected to become the link.
        File gdb = script("cross/gdb", "exec /usr/bin/gdb -iex 'set sysroot " + prefix + "' \"$@\"");
        GDBLinkCreator.linkToBuildDirName(tcDir, gdb);
        // The sysroot path must now be a symbolic link to the toolchain folder.
        assertEquals(tcDir.toPath(), Files.readSymbolicLink(prefix.toPath()));

        // A throwaway project whose empty main.c carries the problem markers.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("sdkbuild");
        project.create(null);
        project.open(null);
        IFile file = project.getFile("main.c");
        file.create(new ByteArrayInputStream(new byte[0]), true, null);
        try
        {
            // the build console's stream, fetched on the UI thread
            assertNotNull(BuildUtil.getConsoleOutputStream(project));

            // a toolchain that fails its check: one marker per problem, and the build is cancelled
            IMutableToolchain broken = TransientToolchainFactory.getInstance().newToolchain();
            // The toolchain folder does not exist, so the CC tool cannot be found.
            broken.setPathString(base + "/gone");
            broken.newTool(ITool.CC, "gcc", "bin");
            IProgressMonitor monitor = new NullProgressMonitor();
            // A failed check cancels the monitor and marks the file.
            BuildUtil.confirmToolchain(file, broken, monitor);
            assertTrue(monitor.isCanceled());
            Set<String> markers = new HashSet<String>();
            for (IMarker marker : file.findMarkers(IMarker.PROBLEM, false, 0))
                markers.add((String) marker.getAttribute(IMarker.MESSAGE));
            // Each line of the toolchain's own check output must appear as exactly one marker
            // message.
            assertEquals(new HashSet<String>(Arrays.asList(broken.check().split("\n"))), markers);
            assertEquals(2, markers.size());
        }
        finally
        {
            // Runs even when an assertion fails, so the project does not linger in the workspace.
            project.delete(true, null);
        }
    }

    // ------------------------------------------------------------------------

    @Test
    public void r1NativeToolchainCannotBeRemoved() throws Exception
    {
        IToolchain nat = mgr.getToolchain(new StringId(IToolchainManager.NATIVE_TOOLCHAIN_ID));
        try
        {
            // The native toolchain is expected to be refused with an IllegalArgumentException.
            mgr.removeToolchain(nat);
            fail("removed the native toolchain");
        }
        catch (IllegalArgumentException expected)
        {
        }
        // Refusal must leave both the descriptor and the loaded instance untouched.
        assertTrue(nat.getDescriptorFile().exists());
        assertSame(nat, mgr.getToolchain(nat.getStringId()));
    }

    @Test
    public void r2DuplicateIdElsewhereIsIgnoredWithMessage() throws Exception
    {
        // A user-scope descriptor that claims the native id under another name.
        File dup = descriptor(ConfigFileUtil.getUserScopeFile("toolchains"), "dup",
                "<toolchains><toolchain id=\"native\" path=\"" + tcDir + "\" name=\"Other\"><tools>"
                + "<tool type=\"CC\" path=\"bin\" name=\"x-gcc\"/></tools></toolchain></toolchains>");
        // The reload's error text is kept before the file goes away.
        String errors = reload();
        // Deleted before the assertions, so a failure does not leave the duplicate for later
        // loads.
        dup.delete();
        assertTrue(errors, errors.contains("will be ignored as it has the same id"));
        assertEquals(IToolchain.TYPE_NATIVE, mgr.getToolchain(new StringId(IToolchainManager.NATIVE_TOOLCHAIN_ID)).getType());
        // Loads again without the duplicate, so later tests see a clean list.
        reload();
    }

    @Test
    public void r4SavedToolchainKeepsToolParameters() throws Exception
    {
        // One required parameter with separator and argument and one default parameter with only a
        // name.
        descriptor(mgr.getDestinationDir(IToolchain.TYPE_WORKSPACE_DESCRIPTIVE), "ptc",
                "<toolchains><toolchain id=\"ptc\" path=\"" + tcDir + "\" name=\"P\"><tools><tool type=\"CC\" path=\"bin\" name=\"x-gcc\">"
                + "<parameter type=\"required\" name=\"mcpu\" separator=\"=\" argument=\"arm9\"/><parameter name=\"g\"/>"
                + "</tool></tools></toolchain></toolchains>");
        reload();
        // Round trip: the loaded toolchain is written back and read again, so the parameters must
        // survive serialisation.
        mgr.writeToolchain((IMutableToolchain) mgr.getToolchain(new StringId("ptc")));
        reload();
        // Fetched before removal; the tool object stays usable once the toolchain is gone.
        ITool cc = mgr.getToolchain(new StringId("ptc")).getTool(ITool.CC);
        mgr.removeToolchain(mgr.getToolchain(new StringId("ptc")));
        // Each parameter is rendered with a leading dash: name mcpu, separator = and argument arm9
        // give -mcpu=arm9, and the bare g gives -g.
        assertEquals("-mcpu=arm9 -g", cc.getRequiredParameters()[0] + " " + cc.getDefaultParameters()[0]);
    }

    @Test
    public void r3MalformedConfLineIsReported() throws Exception
    {
        // The third line has no = sign.
        File conf = write(new File(base, "bad.conf"), "[BSP-a-1.0]\nbsp=A\nthis line has no value\nrelease=1.0\n");
        // The parser returns its problems as text instead of throwing.
        assertTrue(new IniFile().parse(conf.getPath()).contains("line did not match key=value format"));
    }

    /** Runs last: it restarts the sdk bundles, as the workbench starts them */
    @Test
    public void z19StartupDialogShowsLoadErrors() throws Exception
    {
        // Unclosed XML, so loading this descriptor must fail.
        File broken = descriptor(ConfigFileUtil.getUserScopeFile("toolchains"), "broken", "<toolchains>");
        Bundle core = SdkPlugin.getDefault().getBundle();
        Bundle ui = SdkUIPlugin.getDefault().getBundle();
        // The UI bundle stops before the core bundle and starts after it, matching the order in
        // which a workbench starts them.
        ui.stop();
        core.stop();
        core.start();
        ui.start();
        // Safe to delete now: the restart has already loaded and reported the file.
        broken.delete();
        boolean listed = false;
        for (IStatus status : SdkPlugin.getToolchainErrors())
            listed |= status.getMessage().contains(broken.getAbsolutePath());
        assertTrue(listed);

        // Waits up to about thirty seconds for the error dialog opened by the restarted UI bundle.
        final Shell dialog = waitForShell(SdkUIPlugin.getDefault().getMessage("ToolchainErrorDialog_Title"));
        List<String> rows = ui(() -> {
            // The table rows are read only after details are shown, then OK closes the dialog.
            press(dialog, IDialogConstants.SHOW_DETAILS_LABEL);
            List<String> ret = new ArrayList<String>();
            for (Table table : find(dialog, Table.class))
                for (TableItem item : table.getItems())
                    ret.add(item.getText());
            press(dialog, IDialogConstants.OK_LABEL);
            return ret;
        });
        assertTrue(rows.toString(), rows.toString().contains(broken.getAbsolutePath()));
    }

    // ------------------------------------------------------------------------

    private static Display display()
    {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /** A parent shell, disposed after the tests; call on the UI thread */
    private static Shell shell()
    {
        // Must run on the display thread; the shell stays alive until tearDown.
        Shell ret = new Shell(display());
        shells.add(ret);
        return ret;
    }

    /** Runs the code on the UI thread and gives back its result */
    @SuppressWarnings("unchecked")
    private static <T> T ui(final Callable<T> code) throws Exception
    {
        // Slot 0 holds the code's result, slot 1 anything it threw.
        final Object[] result = new Object[2];
        // syncExec blocks this thread until the code has run on the display thread.
        display().syncExec(() -> {
            try
            {
                result[0] = code.call();
            }
            catch (Throwable t)
            {
                result[1] = t;
            }
        });
        if (result[1] instanceof Exception)
            throw (Exception) result[1];
        if (result[1] instanceof Error)
            throw (Error) result[1];
        return (T) result[0];
    }

    /**
     * Polls every 100 ms for up to 300 tries, about thirty seconds, then fails with the given
     * text.
     */
    private static void waitFor(Callable<Boolean> condition, String failure) throws Exception
    {
        for (int i = 0; i < 300; i++)
        {
            // Each check runs on the display thread, so it may read widgets.
            if (ui(condition))
                return;
            Thread.sleep(100);
        }
        fail(failure);
    }

    private static Shell waitForShell(final String title) throws Exception
    {
        final Shell[] found = new Shell[1];
        waitFor(() -> {
            // If several visible shells share the title, the last one listed is kept.
            for (Shell shell : display().getShells())
                if (title.equals(shell.getText()) && shell.isVisible())
                    found[0] = shell;
            return found[0] != null;
        }, "no window " + title);
        return found[0];
    }

    /** The widgets of a type in and below a control, in creation order */
    private static <T> List<T> find(Control control, Class<T> type)
    {
        // Depth-first, with the control itself before its children, so element 0 is the first
        // match in creation order.
        List<T> ret = new ArrayList<T>();
        if (type.isInstance(control))
            ret.add(type.cast(control));
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                ret.addAll(find(child, type));
        return ret;
    }

    /** Clicks the button with the given label */
    private static void press(Control control, String label)
    {
        // Matches the exact button text, mnemonic ampersands included.
        for (Button button : find(control, Button.class))
        {
            if (label.equals(button.getText()))
            {
                // Fires the selection listeners directly, as a click would, without moving the
                // mouse.
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        fail("no button " + label);
    }

    /** The Toolchains page under the top ObdeTo page, built as the preference dialog builds it */
    private static ToolchainPreferencePage newPage() throws Exception
    {
        return ui(() -> {
            // The path puts the Toolchains page under the top ObdeTo page; a null node here means
            // the page is not registered.
            IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager()
                    .find("com.obdeto.core.ui.TopPreferencePage/com.obdeto.core.sdk.ui.ToolchainPreferencePage");
            node.createPage();
            ToolchainPreferencePage page = (ToolchainPreferencePage) node.getPage();
            // The page is given a fresh parent shell that tearDown disposes.
            page.createControl(shell());
            return page;
        });
    }

    /** The tool helper's warnings for the toolchain, as a set */
    private static String validate(ToolInfoHelper helper, IToolchain tc)
    {
        // Loads the toolchain into the helper, then validates its tools against base as the
        // toolchain folder.
        helper.populateData(tc);
        ValidationState state = new ValidationState();
        helper.validateTools(state, base.getPath());
        Set<String> ret = new HashSet<String>();
        // Only the additional messages are collected; a set ignores their order.
        for (Object status : state.getAdditionalMessages())
            ret.add(((IStatus) status).getMessage());
        return ret.toString();
    }

    private static String msg(String key)
    {
        // Texts come from the UI plug-in, so assertions compare against the same strings the pages
        // show.
        return SdkUIPlugin.getDefault().getMessage(key);
    }

    private static String fmt(String key, String arg)
    {
        return SdkUIPlugin.getDefault().getFormattedMessage(key, arg);
    }

    /** Makes the manager load again: it reloads when /etc/obdeto.conf changes */
    private static String reload()
    {
        // Moves the timestamp two seconds past its last value, so each call always differs from
        // the time the manager last saw, even right after the file was written.
        CONF.setLastModified(CONF.lastModified() + 2000);
        // Returns the load's error text, which r2 inspects.
        return mgr.refreshList();
    }

    private static File write(File file, String text) throws Exception
    {
        // Creates missing parent folders first; text is written in the platform's default charset.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static File descriptor(File dir, String id, String text) throws Exception
    {
        File ret = write(new File(dir, id + ".xml"), text);
        // Recorded so tearDown deletes it.
        written.add(ret);
        return ret;
    }

    private static File script(String path, String body) throws Exception
    {
        // A shell script; it must be executable to be run as a tool.
        File ret = write(new File(base, path), "#!/bin/sh\n" + body + "\n");
        ret.setExecutable(true);
        return ret;
    }

    private static String dumpMachine()
    {
        try
        {
            // Asks this machine's gcc for its target triple and trims the trailing newline.
            Process p = new ProcessBuilder("gcc", "-dumpmachine").start();
            return new String(p.getInputStream().readAllBytes()).trim();
        }
        catch (Exception e)
        {
            // Any failure, such as gcc missing, becomes an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
