package com.obdeto.core.comm.tests;

import com.obdeto.core.comm.targets.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Starts the target board stand-ins of stubs/target once for the test run: the jar (SSH/SCP on a
 * free port, FTP on 21, Telnet on 23, all on 127.0.0.1) and the serial console script. Both are
 * ended when the test JVM exits.
 */
public class Board
{
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    /** The board's root folder (bin, etc, lib, sbin, home) */
    public static File root;
    /** The board's home folder, the working and destination directory of the targets */
    public static File home;
    /** The serial port of the board's console */
    public static File serialPort;
    public static int sshPort;

    public static synchronized void start() throws Exception
    {
        if (root != null)
            return;
        File dir = Files.createTempDirectory("board").toFile().getCanonicalFile();
        String repo = System.getProperty("obdeto.root");
        try (ServerSocket socket = new ServerSocket(0))
        {
            sshPort = socket.getLocalPort();
        }
        final Process jar = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
                repo + "/stubs/target/target/obdeto-target-standin.jar", "--user", USER, "--password", PASSWORD,
                "--root", dir.getPath(), "--ssh-port", String.valueOf(sshPort)).redirectErrorStream(true).start();
        serialPort = new File(dir, "ttyBOARD");
        final Process serial = new ProcessBuilder("sh", repo + "/stubs/target/serial-board.sh", serialPort.getPath(),
                dir.getPath()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            jar.destroy();
            serial.destroy();
        }));
        BufferedReader out = new BufferedReader(new InputStreamReader(jar.getInputStream()));
        StringBuilder log = new StringBuilder();
        for (String line; (line = out.readLine()) != null && !line.contains("stand-in ready");)
            log.append(line).append('\n');
        if (!jar.isAlive())
            throw new IllegalStateException("target stand-in did not start:\n" + log);
        new Thread(() -> {
            try
            {
                while (out.readLine() != null)
                    ;
            } catch (Exception e)
            {
            }
        }).start();
        for (int i = 0; i < 50 && !serialPort.exists(); i++)
            Thread.sleep(100);
        root = dir;
        home = new File(dir, "home");
    }

    /** A target on the board: download over FTP, execution over Telnet, both logged in */
    public static Target target(String name)
    {
        Target target = new Target(name);
        target.setDownloadIPAddress("127.0.0.1");
        target.setDownloadUserName(USER);
        target.setDownloadPassword(PASSWORD);
        target.setDownloadDestinationDirectory(home.getPath());
        target.setDownloadNFSBaseDirectory(root.getPath());
        target.setDownloadNFSDestinationDirectory(home.getPath());
        target.setExecutionIPAddress("127.0.0.1");
        target.setExecutionUserName(USER);
        target.setExecutionPassword(PASSWORD);
        target.setExecutionDestinationDirectory(home.getPath());
        target.setExecutionSerialPort(serialPort.getPath());
        return target;
    }
}
