/*
 * Scans this machine's C library and its sh binary with LibraryHelper. It checks that each scanned
 * file's provided names (SONAME) and required names (NEEDED) can be looked up by absolute path.
 * The helper is then reset and scans a temporary directory that holds a copy of libc and a text
 * file. findLibc searches a few standard roots, first one directory level down and then the root
 * itself.
 */
package com.obdeto.core.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdeto.core.io.LibraryHelper;
import com.obdeto.core.io.Which;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** J6: SONAME and NEEDED of the ELF files of this machine. */
public class LibraryHelperTest
{
    /** The C library of this machine, wherever its distribution keeps it */
    private static File findLibc()
    {
        // The roots are tried in order, and within a root its subdirectories come before the root;
        // the first libc.so.6 found wins.
        for (String base : new String[] { "/lib", "/lib64", "/usr/lib", "/usr/lib64" })
        {
            // listFiles returns null for a missing or unreadable root, which becomes an empty
            // array so the inner loop is skipped.
            File[] dirs = new File(base).listFiles();
            for (File dir : dirs == null ? new File[0] : dirs)
                if (new File(dir, "libc.so.6").isFile())
                    return new File(dir, "libc.so.6");
            if (new File(base, "libc.so.6").isFile())
                return new File(base, "libc.so.6");
        }
        // Fails the test outright instead of returning null.
        throw new AssertionError("no libc.so.6 on this machine");
    }

    @Test
    public void findsProvidedAndRequiredLibraries() throws Exception
    {
        File libc = findLibc();
        // The canonical file resolves links to the actual binary, and lookups below use that same
        // absolute path.
        File sh = new File(Which.which("sh")).getCanonicalFile();
        LibraryHelper helper = new LibraryHelper();
        helper.scanFile(libc);
        helper.scanFile(sh);
        assertArrayEquals(new String[] { "libc.so.6" }, helper.getProvides(libc.getAbsolutePath()));
        // An executable has no SONAME, so its provides are null rather than an empty array.
        assertNull(helper.getProvides(sh.getAbsolutePath()));
        assertTrue(Arrays.asList(helper.getRequires(sh.getAbsolutePath())).contains("libc.so.6"));
        List<String> libcNeeds = Arrays.asList(helper.getRequires(libc.getAbsolutePath()));
        // libc is expected to need exactly one library, the loader whose name starts with
        // ld-linux; the list itself serves as the failure message.
        assertTrue(libcNeeds.toString(), libcNeeds.size() == 1 && libcNeeds.get(0).startsWith("ld-linux"));

        // A directory scan skips files that are not ELF and names a library without SONAME by its file
        File dir = Files.createTempDirectory("j6").toFile();
        Files.copy(libc.toPath(), new File(dir, "libc.so.6").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(dir, "notes.txt").toPath(), "not elf".getBytes());
        // reset drops the earlier scans, so the no-argument getProvides lists only the directory's
        // library.
        helper.reset();
        helper.scanDirectory(dir);
        assertArrayEquals(new String[] { "libc.so.6" }, helper.getProvides());
        assertNull(helper.getRequires(new File(dir, "notes.txt").getAbsolutePath()));
        // The copy is recorded under its new path, so its requires are found there.
        assertNotNull(helper.getRequires(new File(dir, "libc.so.6").getAbsolutePath()));
    }
}
