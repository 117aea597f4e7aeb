package com.obdeto.core.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies files and directories, replacing what is at the destination.
 */
public class FileIOUtil
{
    /**
     * Copies a file to dest.
     * 
     * @param preserveAttributes
     *            also copy the permissions and the modification time
     */
    public static void copyFile(File src, File dest, boolean preserveAttributes)
            throws IOException
    {
        CopyOption[] options = preserveAttributes ? new CopyOption[] {
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES }
                : new CopyOption[] { StandardCopyOption.REPLACE_EXISTING };
        Files.copy(src.toPath(), dest.toPath(), options);
    }

    /**
     * Copies the directory srcDir with all its content to destDir, which is
     * the copy itself (not its parent).
     */
    public static void copyDirectory(File srcDir, File destDir,
            boolean preserveAttributes) throws IOException
    {
        if (!destDir.isDirectory() && !destDir.mkdirs())
            throw new IOException("Cannot create directory " + destDir); //$NON-NLS-1$
        File[] children = srcDir.listFiles();
        if (children == null)
            throw new IOException("Cannot list directory " + srcDir); //$NON-NLS-1$
        for (File child : children)
        {
            File target = new File(destDir, child.getName());
            if (child.isDirectory())
                copyDirectory(child, target, preserveAttributes);
            else
                copyFile(child, target, preserveAttributes);
        }
    }
}
