/*
 * Drives the remote launch tabs, the run-as shortcut and the Download Files tab through their SWT
 * controls. The UI helpers run code on the display thread, wait for shells and press buttons.
 * Anything that opens a modal dialog is posted with UI.async and found with UI.waitShell, then
 * filled with UI.sync and closed with OK, so the test thread never blocks in a modal loop. The
 * tests cover defaults taken from the open editor, the shortcut reusing or making a configuration,
 * editing and downloading the file list to a board process over SCP, rejecting duplicate sources
 * and unknown targets, and the Arguments tab's derived command. closeDialogs runs after each test.
 */
package com.obdeto.ide.cdev.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.ide.cdev.launch.LaunchConstants;
import com.obdeto.ide.cdev.ui.CDevUIPlugin;
import com.obdeto.ide.cdev.ui.launch.CRemoteLaunchShortcut;
import com.obdeto.ide.cdev.ui.launch.CTabArguments;
import com.obdeto.ide.cdev.ui.launch.CTabDownloadFiles;
import com.obdeto.ide.cdev.ui.launch.CTabMain;
import com.obdeto.ide.cdev.ui.targets.TargetCommProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/**
 * J25 (tabs and run-as shortcut) and J27 (Download Files tab). The tab group shows the license
 * error, so the tabs just behind that check are driven directly.
 */
public class LaunchTabsTest
{
    private static final String TYPE = "com.obdeto.ide.cdev.ui.launch.launchConfigDelegate";
    private static final String PROJECT = "org.eclipse.cdt.launch.PROJECT_ATTR";
    private static final String PROGRAM = "org.eclipse.cdt.launch.PROGRAM_NAME";
    private static final String FILES = "com.obdeto.ide.FILE_LIST";

    /**
     * Creates and opens the project only when it is missing, so several files can share it; each
     * file's text is "project/name", which the download test later compares with what reached the
     * board.
     */
    private static IFile file(String project, String name) throws Exception
    {
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
        if (!p.exists())
        {
            p.create(null);
            p.open(null);
        }
        IFile f = p.getFile(name);
        f.create(new ByteArrayInputStream((project + "/" + name).getBytes()), true, null);
        return f;
    }

    /**
     * Only the download side of the target is configured, as scp with a fixed user and the given
     * address and directory.
     */
    private static String newTarget(String ip, String destination)
    {
        String name = TargetsModel.getModel().addNewTarget();
        Target target = TargetsModel.getModel().getTarget(name);
        target.setDownloadType("scp");
        target.setDownloadIPAddress(ip);
        target.setDownloadUserName("board");
        target.setDownloadPassword("secret");
        target.setDownloadDestinationDirectory(destination);
        return name;
    }

    private static ILaunchConfigurationType type()
    {
        return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(TYPE);
    }

    private static IWorkbenchPage page()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Labels are looked up through the plug-in's messages, so button and dialog matching follows
     * the bundle's text.
     */
    private static String message(String key)
    {
        return CDevUIPlugin.getDefault().getMessage(key);
    }

    /** Runs the shortcut on the file, and returns the tab names of the launch dialog it opens */
    private static List<String> runShortcut(final IFile file) throws Exception
    {
        // The shortcut opens a modal dialog, so it is posted asynchronously; the wait accepts only
        // a launch dialog whose tabs already exist.
        UI.async(() -> new CRemoteLaunchShortcut().launch(new StructuredSelection(file), ILaunchManager.RUN_MODE));
        final Shell shell = UI.waitShell(s -> s.getData() instanceof ILaunchConfigurationDialog
                && ((ILaunchConfigurationDialog) s.getData()).getTabs().length > 0);
        return UI.sync(() -> {
            String[] names = Arrays.stream(((ILaunchConfigurationDialog) shell.getData()).getTabs())
                    .map(ILaunchConfigurationTab::getName).toArray(String[]::new);
            shell.close();
            return Arrays.asList(names);
        });
    }

    private static int count(String name) throws Exception
    {
        // Counts saved configurations of this type with exactly this name, which shows whether the
        // shortcut made one.
        int n = 0;
        for (ILaunchConfiguration c : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type()))
            if (c.getName().equals(name))
                n++;
        return n;
    }

    /** Opens a dialog from a button of the tab, fills its texts and presses OK */
    private static Shell dialog(final Composite tab, final String button, String title, final Consumer<List<Text>> fill)
            throws Exception
    {
        // The press opens a modal dialog, so it is posted; the shell is returned so the caller can
        // wait for it to close or find it still open after an error.
        UI.async(() -> UI.press(tab, button));
        final Shell shell = UI.waitShell(title);
        UI.sync(() -> fill.accept(UI.find(shell, Text.class)));
        UI.async(() -> UI.press(shell, IDialogConstants.OK_LABEL));
        return shell;
    }

    private static void waitClosed(final Shell shell) throws Exception
    {
        // Up to 100 polls of 100 ms for disposal, then a hard assertion.
        for (int i = 0; i < 100 && !UI.sync(() -> shell.isDisposed()); i++)
            Thread.sleep(100);
        assertTrue(UI.sync(() -> shell.isDisposed()));
    }

    /** Sets up the Download Files tab on the configuration in a new shell */
    private static CTabDownloadFiles downloadTab(final ILaunchConfigurationWorkingCopy wc) throws Exception
    {
        // setDefaults runs before createControl and initializeFrom, so the controls start from the
        // defaults written onto the copy.
        final CTabDownloadFiles tab = new CTabDownloadFiles();
        UI.sync(() -> {
            tab.setDefaults(wc);
            tab.createControl(new Shell());
            tab.initializeFrom(wc);
        });
        return tab;
    }

    /** Presses Download Now, and returns the progress dialog's log once OK closes it (OK waits for the worker) */
    private static String downloadNow(Composite tab) throws Exception
    {
        UI.async(() -> UI.press(tab, message("DownloadFilesTab_Download_Now_10")));
        final Shell progress = UI.waitShell("Target Communication");
        final TargetCommProgressDialog dialog = UI.sync(() -> (TargetCommProgressDialog) progress.getData());
        // Each poll reads the log text, then presses OK; a disposed shell afterwards means the
        // text just read is the final log. Gives up after 300 polls, about 30 seconds.
        for (int i = 0; i < 300; i++)
        {
            String log = UI.sync(() -> {
                String text = UI.find(progress, Text.class).get(0).getText();
                dialog.okPressed();
                return progress.isDisposed() ? text : null;
            });
            if (log != null)
                return log;
            Thread.sleep(100);
        }
        throw new AssertionError("download did not end");
    }

    private static void select(Table table, int row)
    {
        // setSelection fires no selection event by itself, so one is sent to run the tab's
        // listeners as a click would.
        table.setSelection(row);
        table.notifyListeners(SWT.Selection, new Event());
    }

    /** A failed test must not leave a modal dialog behind */
    @After
    public void closeDialogs() throws Exception
    {
        UI.sync(() -> {
            for (Shell shell : Display.getDefault().getShells())
                if (shell.getData() instanceof Dialog)
                    shell.close();
        });
    }

    @Test
    public void tabsSetConfigurationAndShortcutFindsOrMakesIt() throws Exception
    {
        final IFile app = file("j25", "app");
        // Nothing listens on port 1; this test only needs a target that exists and downloads with
        // scp.
        final String target = newTarget("127.0.0.1:1", "/tmp");
        final ILaunchConfigurationWorkingCopy wc = type().newInstance(null, "j25");
        UI.sync(() -> {
            // a new configuration starts from what the user launched
            IDE.openEditor(page(), app, "org.eclipse.ui.DefaultTextEditor");
            CTabMain main = new CTabMain();
            CTabDownloadFiles files = new CTabDownloadFiles();
            // All tabs share one working copy; setDefaults runs while app is open in the editor,
            // giving project j25, program app and the command ./app.
            ILaunchConfigurationTab[] tabs = { main, new CTabArguments(), files };
            for (ILaunchConfigurationTab tab : tabs)
                tab.setDefaults(wc);
            page().closeAllEditors(false);
            assertEquals("j25", wc.getAttribute(PROJECT, ""));
            assertEquals("app", wc.getAttribute(PROGRAM, ""));
            assertEquals("./app", wc.getAttribute("com.obdeto.ide.EXEC_COMMAND", ""));

            Shell shell = new Shell();
            for (ILaunchConfigurationTab tab : tabs)
            {
                tab.createControl(shell);
                tab.initializeFrom(wc);
            }
            UI.find((Composite) main.getControl(), Combo.class).get(0).setText(target);
            for (ILaunchConfigurationTab tab : tabs)
                tab.performApply(wc);
            assertEquals(target, wc.getAttribute(LaunchConstants.ATTR_TARGET_ID, ""));
            // the Download Files tab finds the target the main tab wrote
            files.initializeFrom(wc);
            assertEquals("Will download using scp",
                    UI.find((Composite) files.getControl(), Label.class).get(0).getText());
            shell.dispose();
        });
        // Saving registers the configuration with the launch manager so the shortcut can find it.
        wc.doSave();

        // found: no new configuration; the dialog's tab group is behind the license check
        int all = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type()).length;
        // Reusing the saved j25 configuration leaves the count unchanged; the dialog shows only
        // the licence error tab.
        assertEquals(Arrays.asList("License Error"), runShortcut(app));
        assertEquals(all, DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type()).length);
        // made: a configuration named after the project
        runShortcut(file("j25new", "app"));
        assertEquals(1, count("j25new"));
    }

    @Test
    public void downloadFilesTabEditsRowsAndDownloadsNow() throws Exception
    {
        File root = Files.createTempDirectory("board").toFile();
        int port;
        // Binding port 0 yields a free number; the socket closes so the board can bind that port.
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        // Board output goes to a log beside its root; "ready" in that log signals startup, and the
        // log file also serves as a second download source.
        File log = new File(root.getParentFile(), root.getName() + ".log");
        Process board = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
                System.getProperty("obdeto.root") + "/stubs/target/target/obdeto-target-standin.jar",
                "--user", "board", "--password", "secret", "--root", root.getPath(),
                "--ssh-port", String.valueOf(port), "--ftp-port", "0", "--telnet-port", "0")
                .redirectErrorStream(true).redirectOutput(log).start();
        try
        {
            // Waits up to about 30 seconds; if "ready" never appears, the test continues and the
            // download checks fail instead.
            for (int i = 0; i < 300 && !new String(Files.readAllBytes(log.toPath())).contains("ready"); i++)
                Thread.sleep(100);
            file("j27", "app");
            file("j27", "data.txt");
            final ILaunchConfigurationWorkingCopy wc = type().newInstance(null, "j27");
            wc.setAttribute(PROJECT, "j27");
            wc.setAttribute(PROGRAM, "app");
            // The target's download directory is the board root, so the relative destinations bin
            // and home land under it.
            wc.setAttribute(LaunchConstants.ATTR_TARGET_ID, newTarget("127.0.0.1:" + port, root.getPath()));
            final CTabDownloadFiles tab = downloadTab(wc);
            final Composite control = (Composite) tab.getControl();
            final Table table = UI.sync(() -> UI.find(control, Table.class).get(0));
            assertEquals("[Target Program] (app)", UI.sync(() -> table.getItem(0).getText(0)));

            // add two files, edit the program's destination, remove the second file
            String add = message("DownloadFilesTab_Add_File..._5");
            // The first text of each Add dialog takes the source and the second takes the
            // destination; the rows become program, data.txt and the log file.
            for (final String source : new String[] { "[Workspace]/j27/data.txt", log.getPath() })
                waitClosed(dialog(control, add, add, texts -> {
                    texts.get(0).setText(source);
                    texts.get(1).setText("home");
                }));
            // Edits row 0, the program marker; " bin " is stored as bin, so the destination is
            // trimmed.
            UI.sync(() -> select(table, 0));
            waitClosed(dialog(control, message("DownloadFilesTab_Edit..._7"), message("DownloadFilesTab_Edit_File_8"),
                    texts -> texts.get(texts.size() - 1).setText(" bin ")));
            // Row 2 is the log file; removing it leaves source and destination pairs for the
            // program and data.txt only.
            UI.sync(() -> {
                select(table, 2);
                UI.press(control, message("DownloadFilesTab_Remove_9"));
                tab.performApply(wc);
            });
            assertEquals(Arrays.asList("[Target Program]", "bin", "[Workspace]/j27/data.txt", "home"),
                    wc.getAttribute(FILES, (List<String>) null));

            // Download Now puts the files on the board
            String result = downloadNow(control);
            assertTrue(result, result.endsWith("Download Files - Completed"));
            // Copies are checked by content: the text written by file, found under bin and home.
            assertEquals("j27/app", new String(Files.readAllBytes(new File(root, "bin/app").toPath())));
            assertEquals("j27/data.txt", new String(Files.readAllBytes(new File(root, "home/data.txt").toPath())));
            UI.sync(() -> control.getShell().dispose());
        }
        finally
        {
            // The board is stopped even when an assertion fails.
            board.destroy();
        }
    }

    @Test
    public void downloadFilesTabRejectsDuplicateAndUnknownTarget() throws Exception
    {
        final ILaunchConfigurationWorkingCopy wc = type().newInstance(null, "rules");
        wc.setAttribute(LaunchConstants.ATTR_TARGET_ID, "no such target");
        final Composite control = (Composite) downloadTab(wc).getControl();
        String add = message("DownloadFilesTab_Add_File..._5");
        Consumer<List<Text>> fill = texts -> {
            texts.get(0).setText("/tmp/a.txt");
            texts.get(1).setText(".");
        };
        waitClosed(dialog(control, add, add, fill));

        // the same source again: an error, and the dialog stays open
        final Table table = UI.sync(() -> UI.find(control, Table.class).get(0));
        // Row 0 is selected before the second Add so that the later check can show that Add leaves
        // nothing selected.
        UI.sync(() -> select(table, 0));
        final Shell again = dialog(control, add, add, fill);
        // The duplicate source raises an error over the still-open Add dialog; OK on the error
        // closes only the error.
        final Shell error = UI.waitShell("Selection Error");
        UI.async(() -> UI.press(error, IDialogConstants.OK_LABEL));
        waitClosed(error);
        assertFalse(UI.sync(() -> again.isDisposed()));
        UI.async(() -> UI.press(again, IDialogConstants.CANCEL_LABEL));
        waitClosed(again);
        // After Cancel the table still holds the program row and a single file row, so the
        // duplicate was not added.
        assertEquals(2, (int) UI.sync(() -> table.getItemCount()));
        // Add left no row selected, so there is none to edit
        String edit = message("DownloadFilesTab_Edit..._7");
        assertFalse(UI.sync(() -> UI.find(control, Button.class).stream().anyMatch(b -> b.getText().equals(edit) && b.isEnabled())));

        // With an unknown target, this message is the whole progress log.
        assertEquals("Target does not exist", downloadNow(control));
        UI.sync(() -> control.getShell().dispose());
    }

    @Test
    public void argumentsTabDerivesCommandAndNeedsWorkingDirectory() throws Exception
    {
        final ILaunchConfigurationWorkingCopy wc = type().newInstance(null, "args");
        // Only the last segment of Debug/app joins the working directory to form the command.
        wc.setAttribute(PROGRAM, "Debug/app");
        UI.sync(() -> {
            CTabArguments tab = new CTabArguments();
            tab.setDefaults(wc);
            Shell shell = new Shell();
            tab.createControl(shell);
            tab.initializeFrom(wc);
            List<Text> texts = UI.find(shell, Text.class);
            // A trailing slash on the working directory is not doubled: /opt/ plus app gives
            // /opt/app.
            texts.get(1).setText("/opt/");
            assertTrue(tab.isValid(wc));
            assertEquals("/opt/app", texts.get(2).getText());
            // A blank working directory makes the tab invalid and sets the no-working-directory
            // error.
            texts.get(1).setText(" ");
            assertFalse(tab.isValid(wc));
            assertEquals(message("ArgumentsTab_ErrorNoWorkingDir"), tab.getErrorMessage());
            shell.dispose();
        });
    }
}
