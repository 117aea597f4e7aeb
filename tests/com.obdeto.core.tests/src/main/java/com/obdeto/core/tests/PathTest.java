/*
 * Checks that the path converters leave a Unix path with a space, a backslash and parentheses
 * unchanged on this host. The shell-escaped form is then given to sh, which has to print the
 * original path back. The make, DOS and exec escapes are checked on short samples.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdeto.core.io.PathConverter;
import com.obdeto.core.io.PathEscaper;
import com.obdeto.core.io.ShortcutHelper;
import com.obdeto.core.process.ProcessRunner;

import org.junit.Test;

/** J4: host and unix paths, and escaping for the shell, make and exec. */
public class PathTest
{
    @Test
    public void pathsConvertAndEscapeForTheShell() throws Exception
    {
        // Each of the space, the backslash and the parentheses needs escaping for sh.
        String path = "/tmp/my dir/a\\b(1).c";
        assertEquals(path, PathConverter.getUnixPath(path));
        assertEquals(path, PathConverter.getNativePath(path));
        assertEquals(path, ShortcutHelper.resolveShortCut(path));
        assertTrue(PathConverter.isValidUnixPath("/opt/x"));
        assertFalse(PathConverter.isValidUnixPath("C:\\x"));

        // The shell must read the escaped form back as the original path.
        String[] cmd = { "sh", "-c", "printf %s " + PathEscaper.shellEscape(path) };
        ProcessRunner runner = new ProcessRunner("sh", Runtime.getRuntime().exec(cmd));
        assertEquals(path, runner.getStdout());

        assertEquals("my\\ dir/x\\(1\\)", PathEscaper.makefileEscape("my dir/x(1)"));
        // The DOS escape wraps braces in double quotes, while the exec escape leaves them as they
        // are.
        assertEquals("\"a{b}\"", PathEscaper.dosEscape("a{b}"));
        assertEquals("a{b}", PathEscaper.execEscape("a{b}"));
    }
}
