package com.obdeto.core.comm.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdeto.core.comm.targets.Target;

import org.junit.BeforeClass;
import org.junit.Test;

/** J16: execution on the board stand-in over Telnet, SSH and Serial. */
public class ExecutionTest
{
    @BeforeClass
    public static void board() throws Exception
    {
        Board.start();
    }

    private static Target ssh(String name)
    {
        Target target = Board.target(name);
        target.setExecutionType("ssh");
        target.setExecutionIPAddress("127.0.0.1:" + Board.sshPort);
        return target;
    }

    /** Sends the command and gathers the output up to the next prompt */
    private static String run(Target target, String command) throws Exception
    {
        target.send(command + "\n");
        StringBuilder out = new StringBuilder();
        // The loop polls up to 100 times, 100 ms apart (about 10 seconds), until the output ends
        // with the prompt and a space. If the prompt never comes, the partial output is returned
        // and shows up in the failing assertion's message.
        for (int i = 0; i < 100 && !out.toString().endsWith(target.getPrompt() + " "); i++)
        {
            Thread.sleep(100);
            out.append(target.receive());
        }
        return out.toString();
    }

    @Test
    public void commandsRunInTheWorkingDirectoryOverTelnetSshAndSerial() throws Exception
    {
        Target serial = Board.target("serial");
        serial.setExecutionType("Serial");
        // Board.start sets up the serial console with no login step, so this target skips the
        // login.
        serial.setExecutionNoLogin(true);
        for (Target target : new Target[] { Board.target("telnet"), ssh("ssh"), serial })
        {
            target.connect();
            try
            {
                // The prompt is expected without its trailing space; run() adds the space itself
                // when looking for it.
                assertEquals(target.getExecutionDescription(), "$", target.getPrompt());
                // The shell expands both parts, so "42 in <home>" proves the arithmetic ran and
                // that the session changed to the destination directory.
                String out = run(target, "echo $((6*7)) in `pwd`");
                assertTrue(out, out.contains("42 in " + Board.home.getPath()));
            } finally
            {
                target.disConnect();
            }
        }
    }

    private static void assertFails(String message, Target target) throws Exception
    {
        try
        {
            target.connect();
            // The AssertionError from fail is not caught below, so a connection that succeeds
            // fails the test.
            fail("connected to " + target.getExecutionDescription());
        } catch (Exception e)
        {
            assertEquals(message, e.getMessage());
        } finally
        {
            target.disConnect();
        }
    }

    @Test
    public void wrongLoginsAndFoldersFailClearly() throws Exception
    {
        Target telnet = Board.target("badPassword");
        telnet.setExecutionPassword("wrong");
        assertFails("login incorrect", telnet);

        Target ssh = ssh("badSsh");
        ssh.setExecutionPassword("wrong");
        assertFails("SSH authentication failed", ssh);

        Target skip = Board.target("skipLogin");
        skip.setExecutionNoLogin(true);
        assertFails("Encountered unexpected login prompt (may need to uncheck skip login)", skip);

        Target folder = Board.target("badFolder");
        folder.setExecutionDestinationDirectory(Board.home + "/missing");
        assertFails("Can't cd to directory: " + Board.home + "/missing", folder);
    }
}
