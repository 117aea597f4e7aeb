/*
 * Checks the file helpers against real files in temporary directories. A shell script is written,
 * and its mode is changed, parsed and formatted. The script is then linked, copied recursively,
 * looked up on the search path, measured for free space and classified by content. The second test
 * gives chmod and cp a path that does not exist and expects an IOException with a fixed message.
 * Both tests need a POSIX file system and a sh binary on the search path.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdeto.core.io.FileMode;
import com.obdeto.core.io.FileTypeUtil;
import com.obdeto.core.io.SpaceUtil;
import com.obdeto.core.io.UnixFileUtil;
import com.obdeto.core.io.Which;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** J5: the unix helpers, run through ProcessRunner on this machine's commands. */
public class UnixToolsTest
{
    @Test
    public void unixCommandsActOnRealFiles() throws Exception
    {
        File dir = Files.createTempDirectory("j5").toFile();
        File script = new File(dir, "run.sh");
        Files.write(script.toPath(), "#!/bin/sh\necho hi\n".getBytes());

        UnixFileUtil.chmod("750", script.getPath());
        // Octal 750 gives the owner rwx, the group r-x and others nothing, so the POSIX permission
        // string is rwxr-x---.
        assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(script.toPath())));
        int mode = FileMode.modeFromString("-rwxr-x---");
        // The leading "-" marks a regular file, so the parsed mode is the regular-file type bits
        // ORed with the octal permission 0750.
        assertEquals(FileMode.S_IFREG | 0750, mode);
        assertEquals("-rwxr-x---", FileMode.modeToString(mode));
        // Lowercase s and t stand where the execute bit is also set, so this round trip checks
        // that setuid, setgid and sticky survive both parse and format.
        assertEquals("drwsr-sr-t", FileMode.modeToString(FileMode.modeFromString("drwsr-sr-t")));
        // A minor of 300 is above 255, so getting 300 back shows that the packed device number
        // keeps more than one byte for the minor.
        assertEquals(8, FileMode.getMajor(FileMode.getDeviceNumber(8, 300)));
        assertEquals(300, FileMode.getMinor(FileMode.getDeviceNumber(8, 300)));

        File link = new File(dir, "link.sh");
        UnixFileUtil.ln(script.getPath(), link.getPath());
        assertTrue(Files.isSymbolicLink(link.toPath()));
        File copy = new File(Files.createTempDirectory("j5copy").toFile(), "copy");
        // The true flag makes the copy recursive. The target does not exist yet inside a fresh
        // temporary directory, so run.sh is expected directly under copy.
        UnixFileUtil.cp(true, dir.getPath(), copy.getPath());
        assertEquals("#!/bin/sh\necho hi\n", new String(Files.readAllBytes(new File(copy, "run.sh").toPath())));

        String sh = Which.which("sh");
        assertTrue(new File(sh).canExecute());
        // The search is limited to the temporary directory, which holds no sh, so the lookup gives
        // null.
        assertNull(Which.which("sh", dir.getPath()));

        // None of the path's parents exist, yet the result must match the directory's usable
        // space. The tolerance is 1% of the disk plus 64 MiB (64 << 20 bytes), because other
        // processes can change free space between the two reads. On a 100 GB disk that allows
        // about 1 GB plus 64 MiB.
        long free = SpaceUtil.getAvailableSpace(new File(dir, "not/yet/there"));
        assertTrue(Math.abs(free - dir.getUsableSpace()) < dir.getTotalSpace() / 100 + (64 << 20));

        File gz = new File(dir, "a.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz)))
        {
            out.write("data".getBytes());
        }
        // The canonical path resolves any symlink, so the check sees the real shell binary.
        assertTrue(FileTypeUtil.isExecutable(new File(sh).getCanonicalPath()));
        assertTrue(FileTypeUtil.isText(script));
        // The script has execute bits from chmod 750 but is still not reported as executable, so
        // the check goes beyond permission bits.
        assertFalse(FileTypeUtil.isExecutable(script));
        assertTrue(FileTypeUtil.isCompressed(gz));
        assertFalse(FileTypeUtil.isArchive(script));
        assertFalse(FileTypeUtil.isFileFromFuture(script.getPath()));
        // Setting the time 3600000 ms ahead puts the modification time one hour after now.
        script.setLastModified(System.currentTimeMillis() + 3600000);
        assertTrue(FileTypeUtil.isFileFromFuture(script.getPath()));
    }

    @Test
    public void failedCommandThrows()
    {
        try
        {
            UnixFileUtil.chmod("755", "/nonexistent/obdeto/file");
            fail();
        }
        catch (IOException ex)
        {
            // The message is fixed text, not the command's error output, so it can be compared
            // exactly.
            assertEquals("Mode change failed", ex.getMessage());
        }
        try
        {
            UnixFileUtil.cp(false, "/nonexistent/obdeto/file", System.getProperty("java.io.tmpdir"));
            fail();
        }
        catch (IOException ex)
        {
            assertEquals("Copy failed", ex.getMessage());
        }
    }
}
