/*
 * Finds the free bytes on the file system holding a path by running df on the nearest existing
 * ancestor and reading the fourth column of the second output line.
 */
package com.obdeto.core.io;

import com.obdeto.core.CorePlugin;
import com.obdeto.core.process.ProcessRunner;

import java.io.File;
import java.io.IOException;

public class SpaceUtil {
    
    /**
     * Returns the available space in bytes for the file system that
     * the specified directory resides on.
     * @throws IOException if there is an error in finding the file sizes
     */
    public static long getAvailableSpace(File file) throws IOException {
        // Walks up the parents until an existing path is found; when the parent becomes null,
        // nothing existed, and IllegalArgumentException is thrown.
        do {
            if (file.exists()) {
                // A block size of 1 makes df report bytes, and the path is given in unix form for
                // the df that runs on Windows.
                String[] runme = new String[] {"df", "--block-size=1", 
                        PathConverter.getUnixPath(file.getAbsolutePath()) };
                Process p = Runtime.getRuntime().exec(runme);
                ProcessRunner processRunner = new ProcessRunner("df", p);
                // Success needs both a zero exit and empty stderr; otherwise the output is dumped
                // and IOException is thrown.
                if (processRunner.getExitValue() == 0
                        && "".equals(processRunner.getStderr())) {
                    try {
                        String stdOut = processRunner.getStdout();
                        assert stdOut.split("\n").length == 2;
                        // For the output "Filesystem 1B-blocks Used Available Use%
                        // Mounted\n/dev/sda1 1000 400 600 40% /", the second line splits into six
                        // entries, and entries[3] is 600.
                        int startIndex = stdOut.indexOf('\n') + 1;
                        String[] entries = stdOut.substring(startIndex).split("\\s+");
                        assert entries.length == 6;
                        return Long.parseLong(entries[3]);
                    } catch (Exception ex) {
                        // A parse failure, such as a non-numeric column or too few entries, is
                        // logged and rethrown as IOException.
                        assert !(ex instanceof IOException);
                        CorePlugin.getDefault().log(ex);
                        processRunner.dumpOutput(runme, 0);
                        throw new IOException("Could not determine available size: "
                                + "could not parse output from df");
                    }
                } else {
                    processRunner.dumpOutput(runme, 0);
                    throw new IOException("Could not determine available size: "
                            + "df returned error");
                }
            } else {
                file = file.getParentFile();
            }
        } while (file != null);       
        throw new IllegalArgumentException();
    }
  
}
