/*
 * Runs Expect against a local shell from HostExecution. A sent command's output is matched by a
 * pattern, an exception string turns a match into an exception carrying its message, and a lowered
 * timeout ends in TimedOutException. It then checks RepeatCommand's logout expect strings, and the
 * ANSI escape input filter and special-character output filter on in-memory streams.
 */
package com.obdeto.core.comm.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdeto.core.comm.core.impl.HostExecution;
import com.obdeto.core.comm.core.impl.RepeatCommand;
import com.obdeto.core.comm.expect.Expect;
import com.obdeto.core.comm.expect.ExpectString;
import com.obdeto.core.comm.expect.ExpectStrings;
import com.obdeto.core.comm.expect.TimedOutException;
import com.obdeto.core.comm.filters.AnsiEscFilterInputStream;
import com.obdeto.core.comm.filters.SplCharFilterOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/** J18: expect scripting on a host shell, and the stream filters. */
public class ExpectTest
{
    private static ExpectStrings strings(ExpectString... strings)
    {
        return new ExpectStrings(Arrays.asList(strings));
    }

    private static void assertThrows(String message, Expect expect, ExpectStrings strings) throws Exception
    {
        try
        {
            expect.expect(strings);
            fail(message);
        } catch (Exception e)
        {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void expectSendsAndMatchesOnAHostShell() throws Exception
    {
        HostExecution host = new HostExecution();
        try
        {
            Expect expect = new Expect(host.getInputStream(), host.getOutputStream());
            expect.addProgressMonitor(new NullProgressMonitor());
            // The command text holds "ready$" and no digit, so ready\d can only match the expanded
            // output "ready2".
            expect.send("echo ready$((1+1))");
            expect.expect(strings(new ExpectString("ready\\d", null)));

            // An exception string throws its message; case is ignored
            expect.send("ls /j18-missing");
            // ls reports "No such file or directory". The second field of the ExpectString is the
            // message the thrown exception must carry.
            assertThrows("No such file or directory", expect,
                    strings(new ExpectString("no such file", "No such file or directory")));

            expect.setTimeout(500);
            expect.send("true");
            try
            {
                // "never" is printed by nothing. Only TimedOutException is caught, so any other
                // failure still ends the test.
                expect.expect(strings(new ExpectString("never", null)));
                fail("no time out");
            } catch (TimedOutException e)
            {
                assertEquals("Timed Out", e.getMessage());
            }
        } finally
        {
            host.close();
        }

        // logout repeats while a prompt or password shows, and stops at a login prompt
        ExpectStrings logout = new RepeatCommand().getExpectStrings();
        // A login prompt makes match return true. A shell prompt is signalled by an exception
        // carrying "Continue logout" rather than by a false return.
        assertTrue(logout.match("Debian login:"));
        try
        {
            logout.match("$ ");
            fail("no repeat");
        } catch (Exception e)
        {
            assertEquals("Continue logout", e.getMessage());
        }
    }

    @Test
    public void filtersDropAnsiEscapesAndSendControlCharacters() throws Exception
    {
        InputStream in = new AnsiEscFilterInputStream(
                new ByteArrayInputStream("\033[1;32mgreen\033[0m plain \033[31mred\033[0m\n".getBytes()));
        byte[] buffer = new byte[4096];
        int count = in.read(buffer, 0, buffer.length);
        // One read removes all three colour sequences and keeps the plain text and the newline.
        assertEquals("green plain red\n", new String(buffer, 0, count));
        // an escape cut off by the end of a full read
        in = new AnsiEscFilterInputStream(new ByteArrayInputStream("abc\033[1mB".getBytes()));
        // With room for 4 bytes, only "abc" comes back: the escape that would fill the fourth slot
        // is not handed out as data.
        assertEquals(3, in.read(buffer, 0, 4));
        // a read of escapes alone reads on
        in = new AnsiEscFilterInputStream(new ByteArrayInputStream("\033[1mabc".getBytes()));
        // The leading 4-byte escape is skipped inside the same call, which then returns "abc"
        // rather than 0 bytes.
        assertEquals(3, in.read(buffer, 0, 4));

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        OutputStream out = new SplCharFilterOutputStream(sent);
        out.write("CTRL+C\n".getBytes());
        out.write("ESC\n".getBytes());
        out.write("ls\n".getBytes());
        // The words CTRL+C and ESC are each sent as one control byte, 3 and 27, with their
        // newlines dropped, while "ls\n" passes unchanged.
        assertArrayEquals(new byte[] { 3, 27, 'l', 's', '\n' }, sent.toByteArray());
    }
}
