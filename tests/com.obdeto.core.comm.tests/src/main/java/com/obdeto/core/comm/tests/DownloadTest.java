package com.obdeto.core.comm.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdeto.core.comm.targets.Target;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/** J17: files to and from the board stand-in over FTP, SCP, NFS and None. */
public class DownloadTest
{
    @BeforeClass
    public static void board() throws Exception
    {
        Board.start();
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void filesGoToAndComeBackFromTheTarget() throws Exception
    {
        File local = File.createTempFile("j17", ".bin");
        Files.write(local.toPath(), "payload".getBytes());
        File onBoard = new File(Board.home, local.getName());
        Target scp = Board.target("scp");
        scp.setDownloadType("scp");
        scp.setDownloadIPAddress("127.0.0.1:" + Board.sshPort);
        Target nfs = Board.target("nfs");
        nfs.setDownloadType("NFS");
        for (Target target : new Target[] { Board.target("ftp"), scp, nfs })
        {
            // The board's copy is deleted before every type, so a file left by the previous
            // transfer cannot make this one pass.
            onBoard.delete();
            File back = Files.createTempDirectory("j17").toFile();
            target.initDownload();
            try
            {
                // The destination "." is relative, and the assertion below expects it to end up in
                // the board's home folder, the target's destination directory.
                target.download(Collections.singletonMap(local.getPath(), "."));
                assertEquals(target.getDownloadType(), "payload", read(onBoard));
                assertTrue(target.hasFile(local.getName()));
                assertFalse(target.hasFile("missing.bin"));
                assertFalse(target.hasFile("missing/" + local.getName()));
                target.upload(local.getName(), back.getPath(), false);
                assertEquals("payload", read(new File(back, local.getName())));
            } finally
            {
                // Closing in finally ends each type's session even when an assertion fails, so the
                // next type starts fresh.
                target.closeDownload();
            }
        }

        onBoard.delete();
        Target none = Board.target("none");
        none.setDownloadType("None");
        none.initDownload();
        none.download(Collections.singletonMap(local.getPath(), "."));
        assertFalse(onBoard.exists());
        assertFalse(none.hasFile(local.getName()));
    }

    private static void assertTestFails(String message, Target target)
    {
        try
        {
            target.testDownload();
            // fail throws an AssertionError, which is not an Exception. It therefore escapes the
            // catch below and fails the test when testDownload accepts the settings.
            fail(target.getDownloadType());
        } catch (Exception e)
        {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void downloadChecksRefuseBadSettings() throws Exception
    {
        Target nfs = Board.target("badNfs");
        nfs.setDownloadType("NFS");
        // The home folder is not the board's root, which holds bin, etc, lib, sbin and home, so
        // the base directory check must refuse it.
        nfs.setDownloadNFSBaseDirectory(Board.home.getPath());
        assertTestFails("Not a valid RFS base directory", nfs);
        nfs.setDownloadNFSBaseDirectory(Board.root.getPath());
        // The board root was created inside java.io.tmpdir, so tmpdir is the root's parent and
        // cannot be a sub-folder of it.
        nfs.setDownloadNFSDestinationDirectory(System.getProperty("java.io.tmpdir"));
        assertTestFails("Destination directory should be a sub-folder of the selected RFS Base directory", nfs);
    }
}
