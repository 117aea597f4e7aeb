package com.obdeto.ide.cdev.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.ide.cdev.launch.LaunchConstants;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.console.TextConsole;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J25 and J26: a remote launch configuration (made in code, as the gated tabs would make it) runs
 * and debugs a program built with this machine's gcc on the target stand-in over SSH and SCP, and
 * runs it over Telnet and FTP.
 */
public class RemoteLaunchTest
{
    private static Process board;
    private static String targetName;
    private static String telnetTargetName;
    private static IProject project;

    @BeforeClass
    public static void startBoard() throws Exception
    {
        File root = Files.createTempDirectory("board").toFile();
        int port = freePort();
        board = new ProcessBuilder("java", "-jar",
                System.getProperty("obdeto.root") + "/stubs/target/target/obdeto-target-standin.jar",
                "--user", "dev", "--password", "secret", "--root", root.getPath(),
                "--ssh-port", "" + port).inheritIO().start();
        for (int i = 0; !listening(port); i++)
        {
            if (i == 100)
                fail("the target stand-in does not listen");
            Thread.sleep(200);
        }
        TargetsModel model = TargetsModel.getModel();
        targetName = model.addNewTarget();
        Target target = model.getTarget(targetName);
        String home = root.getPath() + "/home";
        target.setDownloadType("scp");
        target.setDownloadIPAddress("localhost:" + port);
        target.setDownloadUserName("dev");
        target.setDownloadPassword("secret");
        target.setDownloadDestinationDirectory(home);
        target.setExecutionType("ssh");
        target.setExecutionIPAddress("localhost:" + port);
        target.setExecutionUserName("dev");
        target.setExecutionPassword("secret");
        target.setExecutionDestinationDirectory(home);
        telnetTargetName = model.addNewTarget();
        Target telnet = model.getTarget(telnetTargetName);
        telnet.setDownloadType("FTP");
        telnet.setDownloadIPAddress("127.0.0.1");
        telnet.setDownloadUserName("dev");
        telnet.setDownloadPassword("secret");
        telnet.setDownloadDestinationDirectory(home);
        telnet.setExecutionType("Telnet");
        telnet.setExecutionIPAddress("127.0.0.1");
        telnet.setExecutionUserName("dev");
        telnet.setExecutionPassword("secret");
        telnet.setExecutionDestinationDirectory(home);

        project = Projects.create("cdevremote", "com.obdeto.ide.cdev.target.exe");
        Projects.compile(project, "hello",
                "#include <stdio.h>\nint main(int argc, char **argv) { printf(\"greetings from %s\\n\", argv[1]); return 0; }\n");
    }

    @AfterClass
    public static void stopBoard()
    {
        TargetsModel.getModel().deleteTarget(targetName);
        TargetsModel.getModel().deleteTarget(telnetTargetName);
        board.destroy();
    }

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
        for (String target : new String[] { targetName, telnetTargetName })
        {
            RecordingLaunchExtension.calls.clear();
            ILaunch launch = configuration(target).launch(ILaunchManager.RUN_MODE, null);
            IProcess process = launch.getProcesses()[0];
            waitForTermination(launch);
            assertEquals(0, process.getExitValue());
            assertConsoleShows(process, "greetings from world");
            assertEquals(Arrays.asList("init cdevremote", "preRun true", "postRun"), RecordingLaunchExtension.calls);
        }
    }

    @Test
    public void debugsTheProgramUnderGdbserver() throws Exception
    {
        RecordingLaunchExtension.calls.clear();
        ILaunchConfigurationWorkingCopy config = configuration(targetName);
        config.setAttribute(LaunchConstants.ATTR_REMOTE_TCP, true);
        config.setAttribute("org.eclipse.cdt.debug.mi.core.HOST", "localhost");
        config.setAttribute(LaunchConstants.ATTR_PORT, "" + freePort());
        config.setAttribute(LaunchConstants.ATTR_DEBUG_NAME, "gdb");
        config.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "org.eclipse.cdt.debug.mi.core.GDBServerCDebugger");
        ILaunch launch = config.launch(ILaunchManager.DEBUG_MODE, null);
        IProcess process = launch.getProcesses()[0];
        waitForTermination(launch);
        assertConsoleShows(process, "Process ./hello created");
        assertConsoleShows(process, "greetings from world");
        assertEquals(0, process.getExitValue());
        assertEquals(1, launch.getDebugTargets().length);
        assertTrue(launch.getDebugTargets()[0].getName().startsWith("gdbserver Debugger"));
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
            TextConsole console = (TextConsole) DebugUITools.getConsole(process);
            shown = console == null ? "" : console.getDocument().get();
            if (shown.contains(text))
                return;
            Thread.sleep(100);
        }
        fail("console lacks \"" + text + "\":\n" + shown);
    }

    private static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            return socket.getLocalPort();
        }
    }

    private static boolean listening(int port)
    {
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
