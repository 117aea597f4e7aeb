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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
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

    private static String message(String key)
    {
        return CDevUIPlugin.getDefault().getMessage(key);
    }

    /** Runs the shortcut on the file, and returns the tab names of the launch dialog it opens */
    private static List<String> runShortcut(final IFile file) throws Exception
    {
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
        int n = 0;
        for (ILaunchConfiguration c : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type()))
            if (c.getName().equals(name))
                n++;
        return n;
    }

    /** Opens a dialog from a button of the tab, fills its texts, presses OK and waits until it closes */
    private static void dialog(final Composite tab, final String button, String title, final Consumer<List<Text>> fill)
            throws Exception
    {
        UI.async(() -> UI.press(tab, button));
        final Shell shell = UI.waitShell(title);
        UI.sync(() -> {
            fill.accept(UI.find(shell, Text.class));
            UI.press(shell, IDialogConstants.OK_LABEL);
        });
        for (int i = 0; i < 100 && !UI.sync(() -> shell.isDisposed()); i++)
            Thread.sleep(100);
    }

    private static void select(Table table, int row)
    {
        table.setSelection(row);
        table.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void tabsSetConfigurationAndShortcutFindsOrMakesIt() throws Exception
    {
        final IFile app = file("j25", "app");
        final String target = newTarget("127.0.0.1:1", "/tmp");
        final ILaunchConfigurationWorkingCopy wc = type().newInstance(null, "j25");
        UI.sync(() -> {
            // a new configuration starts from what the user launched
            IDE.openEditor(page(), app, "org.eclipse.ui.DefaultTextEditor");
            CTabMain main = new CTabMain();
            CTabDownloadFiles files = new CTabDownloadFiles();
            ILaunchConfigurationTab[] tabs = { main, new CTabArguments(), files };
            for (ILaunchConfigurationTab tab : tabs)
                tab.setDefaults(wc);
            page().closeAllEditors(false);
            assertEquals("j25", wc.getAttribute(PROJECT, ""));
            assertEquals("app", wc.getAttribute(PROGRAM, ""));
            assertEquals("./app", wc.getAttribute("com.obdeto.ide.EXEC_COMMAND", ""));
            assertFalse(main.isValid(wc));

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
            assertTrue(main.isValid(wc));
            // the Download Files tab finds the target the main tab wrote
            files.initializeFrom(wc);
            assertEquals("Will download using scp",
                    UI.find((Composite) files.getControl(), Label.class).get(0).getText());
            shell.dispose();
        });
        wc.doSave();

        // found: no new configuration; the dialog's tab group is behind the license check
        int all = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type()).length;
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
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        File log = new File(root.getParentFile(), root.getName() + ".log");
        Process board = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
                System.getProperty("obdeto.root") + "/stubs/target/target/obdeto-target-standin.jar",
                "--user", "board", "--password", "secret", "--root", root.getPath(),
                "--ssh-port", String.valueOf(port), "--ftp-port", "0", "--telnet-port", "0")
                .redirectErrorStream(true).redirectOutput(log).start();
        try
        {
            for (int i = 0; i < 300 && !new String(Files.readAllBytes(log.toPath())).contains("ready"); i++)
                Thread.sleep(100);
            file("j27", "app");
            file("j27", "data.txt");
            final ILaunchConfigurationWorkingCopy wc = type().newInstance(null, "j27");
            wc.setAttribute(PROJECT, "j27");
            wc.setAttribute(PROGRAM, "app");
            wc.setAttribute(LaunchConstants.ATTR_TARGET_ID, newTarget("127.0.0.1:" + port, root.getPath()));
            final CTabDownloadFiles tab = new CTabDownloadFiles();
            final Shell shell = UI.sync(() -> {
                Shell s = new Shell();
                tab.setDefaults(wc);
                tab.createControl(s);
                tab.initializeFrom(wc);
                return s;
            });
            final Composite control = (Composite) tab.getControl();
            final Table table = UI.sync(() -> UI.find(control, Table.class).get(0));
            assertEquals("[Target Program] (app)", UI.sync(() -> table.getItem(0).getText(0)));

            // add two files, edit the program's destination, remove the second file
            String add = message("DownloadFilesTab_Add_File..._5");
            for (final String source : new String[] { "[Workspace]/j27/data.txt", root.getPath() + ".log" })
                dialog(control, add, add, texts -> {
                    texts.get(0).setText(source);
                    texts.get(1).setText("home");
                });
            UI.sync(() -> select(table, 0));
            dialog(control, message("DownloadFilesTab_Edit..._7"), message("DownloadFilesTab_Edit_File_8"),
                    texts -> texts.get(texts.size() - 1).setText(" bin "));
            UI.sync(() -> {
                select(table, 2);
                UI.press(control, message("DownloadFilesTab_Remove_9"));
                tab.performApply(wc);
            });
            assertEquals(Arrays.asList("[Target Program]", "bin", "[Workspace]/j27/data.txt", "home"),
                    wc.getAttribute(FILES, (List<String>) null));

            // Download Now puts the files on the board
            UI.async(() -> UI.press(control, message("DownloadFilesTab_Download_Now_10")));
            final Shell progress = UI.waitShell("Target Communication");
            final Text text = UI.sync(() -> UI.find(progress, Text.class).get(0));
            for (int i = 0; i < 300 && !UI.sync(() -> text.getText()).contains("Download Files - "); i++)
                Thread.sleep(100);
            Thread.sleep(500);
            assertTrue(UI.sync(() -> text.getText()), UI.sync(() -> text.getText()).contains("Download Files - Completed"));
            UI.sync(() -> ((TargetCommProgressDialog) progress.getData()).okPressed());
            assertEquals("j27/app", new String(Files.readAllBytes(new File(root, "bin/app").toPath())));
            assertEquals("j27/data.txt", new String(Files.readAllBytes(new File(root, "home/data.txt").toPath())));
            UI.sync(() -> shell.dispose());
        }
        finally
        {
            board.destroy();
        }
    }
}
