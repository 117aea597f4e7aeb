/*
 * Runs and debugs a gcc-built program on a board process started from a jar, which serves SSH and
 * SCP on a free loopback port over a temporary root directory. A target in the targets model
 * points both download and execution at that board. The run test builds its configuration from
 * attributes, while the debug test fills it through the debug mode's tabs. Both check the exit
 * value, the console text and the ordered calls in RecordingLaunchExtension's shared list, so each
 * test clears that list first. A third test expects an unknown target to be refused with a
 * CoreException.
 */
package com.obdeto.ide.cdev.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.ide.cdev.launch.LaunchConstants;
import com.obdeto.ide.cdev.ui.launch.CTabArguments;
import com.obdeto.ide.cdev.ui.launch.CTabDownloadFiles;
import com.obdeto.ide.cdev.ui.launch.CTabMain;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.launch.ui.CDebuggerTab;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.ide.IDE;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J25 and J26: a remote launch configuration runs (made in code) and debugs (made in the debug
 * mode's tabs, just behind the tab group's licence check) a program built with this machine's gcc
 * on the target stand-in over SSH and SCP.
 */
public class RemoteLaunchTest
{
    /**
     * Board process, its registered target name and the compiled project, set up once in
     * startBoard and shared by all tests.
     */
    private static Process board;
    private static String targetName;
    private static IProject project;

    @BeforeClass
    public static void startBoard() throws Exception
    {
        // The temporary directory becomes the board's root; its home subdirectory is both the
        // download and the execution directory.
        File root = Files.createTempDirectory("board").toFile();
        int port = freePort();
        board = new ProcessBuilder("java", "-jar",
                System.getProperty("obdeto.root") + "/stubs/target/target/obdeto-target-standin.jar",
                "--user", "dev", "--password", "secret", "--root", root.getPath(),
                "--ssh-port", "" + port).inheritIO().start();
        // Polls up to 100 times at 200 ms, about 20 seconds, until a connection succeeds; failing
        // here stops setup before any target is registered.
        for (int i = 0; !listening(port); i++)
        {
            if (i == 100)
                fail("the target stand-in does not listen");
            Thread.sleep(200);
        }
        // addNewTarget returns a generated name, which is kept so the configurations can name the
        // target and stopBoard can delete it.
        TargetsModel model = TargetsModel.getModel();
        targetName = model.addNewTarget();
        Target target = model.getTarget(targetName);
        String home = root.getPath() + "/home";
        target.setDownloadType("scp");
        // Download and execution use the same host, port and user, so SCP copies land in the
        // directory where the SSH commands run.
        target.setDownloadIPAddress("localhost:" + port);
        target.setDownloadUserName("dev");
        target.setDownloadPassword("secret");
        target.setDownloadDestinationDirectory(home);
        target.setExecutionType("ssh");
        target.setExecutionIPAddress("localhost:" + port);
        target.setExecutionUserName("dev");
        target.setExecutionPassword("secret");
        target.setExecutionDestinationDirectory(home);

        project = Projects.create("cdevremote", "com.obdeto.ide.cdev.target.exe");
        // The program prints its first argument, so passing world must put "greetings from world"
        // on the console.
        Projects.compile(project, "hello",
                "#include <stdio.h>\nint main(int argc, char **argv) { printf(\"greetings from %s\\n\", argv[1]); return 0; }\n");
    }

    @AfterClass
    public static void stopBoard()
    {
        TargetsModel.getModel().deleteTarget(targetName);
        board.destroy();
    }

    /**
     * A configuration for hello in cdevremote with the argument world, aimed at the given target
     * id; the id need not exist, which unknownTargetIsRefused relies on.
     */
    private static ILaunchConfigurationWorkingCopy configuration(String target) throws CoreException
    {
        ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType("com.obdeto.ide.cdev.ui.launch.launchConfigDelegate").newInstance(null, "cdevremote");
        config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "cdevremote");
        config.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "hello");
        config.setAttribute("org.eclipse.cdt.launch.PROGRAM_ARGUMENTS", "world");
        // as the Arguments tab's defaults: the command that is made executable and run
        config.setAttribute("com.obdeto.ide.EXEC_COMMAND", "./hello");
        config.setAttribute(LaunchConstants.ATTR_TARGET_ID, target);
        return config;
    }

    @Test
    public void runsTheProgramOnTheTarget() throws Exception
    {
        RecordingLaunchExtension.calls.clear();
        // The process is taken as soon as launch returns, so the launch must already have created
        // it; waitForTermination then waits out the remote run.
        ILaunch launch = configuration(targetName).launch(ILaunchManager.RUN_MODE, null);
        IProcess process = launch.getProcesses()[0];
        waitForTermination(launch);
        assertEquals(0, process.getExitValue());
        assertConsoleShows(process, "greetings from world");
        // "preRun true" means the extension's pwd on the target printed a path containing /home,
        // the execution directory set in startBoard.
        assertEquals(Arrays.asList("init cdevremote", "preRun true", "postRun"), RecordingLaunchExtension.calls);
    }

    @Test
    public void debugsTheProgramUnderGdbserver() throws Exception
    {
        RecordingLaunchExtension.calls.clear();
        final ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType("com.obdeto.ide.cdev.ui.launch.launchConfigDelegate").newInstance(null, "cdevremote");
        final String port = "" + freePort();
        // Tab controls must be built and changed on the UI thread, so the whole setup runs in
        // syncExec, and the launch starts only after it returns.
        Display.getDefault().syncExec(() -> {
            // the debug mode's tabs: defaults from the program the user launched, then what is typed
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try
            {
                // With hello open in an editor, the tabs' setDefaults take the project and program
                // from it; the editors are closed once the defaults are written.
                IDE.openEditor(page, project.getFile("hello"), "org.eclipse.ui.DefaultTextEditor");
            }
            catch (PartInitException e)
            {
                throw new IllegalStateException(e);
            }
            ILaunchConfigurationTab[] tabs = { new CTabMain(), new CDebuggerTab(false), new CTabArguments(),
                    new CTabDownloadFiles() };
            for (ILaunchConfigurationTab tab : tabs)
                tab.setDefaults(config);
            page.closeAllEditors(false);
            Shell shell = new Shell();
            for (ILaunchConfigurationTab tab : tabs)
            {
                tab.createControl(shell);
                tab.initializeFrom(config);
            }
            // Controls are picked by type and position among each tab's direct children: the main
            // tab's first combo takes the target, the debugger tab's third text takes the port,
            // and the arguments tab's first text takes the argument.
            control(tabs[0], Combo.class, 0).setText(targetName);
            control(tabs[1], Text.class, 2).setText(port);
            control(tabs[2], Text.class, 0).setText("world");
            for (ILaunchConfigurationTab tab : tabs)
                tab.performApply(config);
            shell.dispose();
        });
        ILaunch launch = config.launch(ILaunchManager.DEBUG_MODE, null);
        IProcess process = launch.getProcesses()[0];
        waitForTermination(launch);
        assertConsoleShows(process, "Process ./hello created");
        assertConsoleShows(process, "greetings from world");
        assertEquals(0, process.getExitValue());
        assertEquals(1, launch.getDebugTargets().length);
        // "preDebug 1" shows that the extension received a session with one target between preRun
        // and postRun.
        assertEquals(Arrays.asList("init cdevremote", "preRun true", "preDebug 1", "postRun"), RecordingLaunchExtension.calls);
    }

    @Test
    public void unknownTargetIsRefused() throws Exception
    {
        try
        {
            configuration("no-such-board").launch(ILaunchManager.RUN_MODE, null);
            fail("launched without a target");
        }
        catch (CoreException e)
        {
            assertEquals("Target \"no-such-board\" does not exist", e.getMessage());
        }
    }

    /**
     * Polls every 100 ms and fails after 600 polls, about a minute.
     */
    private static void waitForTermination(ILaunch launch) throws InterruptedException
    {
        for (int i = 0; !launch.isTerminated(); i++)
        {
            if (i == 600)
                fail("the launch does not end");
            Thread.sleep(100);
        }
    }

    /** Waits for the text in the process's console */
    private static void assertConsoleShows(IProcess process, String text) throws InterruptedException
    {
        String shown = "";
        for (int i = 0; i < 100; i++)
        {
            // Right after a launch the console may not exist yet, so null reads as empty and
            // polling goes on for about 10 seconds.
            TextConsole console = (TextConsole) DebugUITools.getConsole(process);
            shown = console == null ? "" : console.getDocument().get();
            if (shown.contains(text))
                return;
            Thread.sleep(100);
        }
        fail("console lacks \"" + text + "\":\n" + shown);
    }

    /** The n-th control of the type on the tab */
    private static <T> T control(ILaunchConfigurationTab tab, Class<T> type, int n)
    {
        List<T> found = new ArrayList<T>();
        // Only direct children are searched, so a control in a nested composite is not counted; n
        // counts from 0 among matches.
        for (Control control : ((Composite) tab.getControl()).getChildren())
            if (type.isInstance(control))
                found.add(type.cast(control));
        return found.get(n);
    }

    private static int freePort() throws Exception
    {
        // Port 0 lets the system choose a free loopback port; the socket closes on return so the
        // caller can hand that port on.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            return socket.getLocalPort();
        }
    }

    private static boolean listening(int port)
    {
        // A successful connect means the board is accepting connections; any exception, such as a
        // refusal, means it is not listening yet.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
        {
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
