/*
 * Runs ln, chmod and cp as external commands. Each public method builds an argument array and
 * passes it to run, which executes the command through ProcessRunner, logs any output or a nonzero
 * exit, and throws IOException with the caller's message only when the exit is nonzero. The
 * one-argument convenience forms default to a symbolic link and a non-recursive chmod.
 */
package com.obdeto.core.io;

import com.obdeto.core.CorePlugin;
import com.obdeto.core.process.ProcessRunner;

import java.io.IOException;

public class UnixFileUtil {

    public static void ln(String target, String linkName) throws IOException {
        ln(true, target, linkName);
    }

    public static void ln(boolean symbolic, String target, String linkName)
            throws IOException {
        String runme[];
        if (symbolic) {
            // The argument order is target first, then the link name, as ln expects.
            runme = new String[] { "ln", "-s", target, linkName };
        } else {
            runme = new String[] { "ln", target, linkName };
        }
        run(runme, "Link creation failed");
    }

    public static void chmod(String mode, String file) throws IOException {
        chmod(false, mode, file);
    }

    public static void chmod(boolean recursive, String mode, String file)
            throws IOException {
        String runme[];
        if (recursive) {
            runme = new String[] { "chmod", "-R", mode, file };
        } else {
            // The mode string is passed through unchecked, so both octal forms such as 755 and
            // symbolic forms such as u+x reach chmod as given.
            runme = new String[] { "chmod", mode, file };
        }
        run(runme, "Mode change failed");
    }

    public static void cp(boolean recursive, String source, String destination)
            throws IOException {
        String[] runme;
        if (recursive) {
            runme = new String[] {"cp", "-R", source, destination};
        } else {
            runme = new String[] {"cp", source, destination};
        }
        // Like ln and chmod: the output is drained and logged, a nonzero exit throws, and an
        // interrupt stops the copy and throws InterruptedIOException.
        run(runme, "Copy failed");
    }

    private static void run(String runme[], String msg) throws IOException {
        // If the command cannot be started, exec throws IOException before any output is read.
        Process p = Runtime.getRuntime().exec(runme);
        ProcessRunner processRunner = new ProcessRunner(runme[0], p);
        /* Output is not really important. Those that are just print
         * it. Those that require results check it themselve */
        if (processRunner.getExitValue() != 0
                || processRunner.getStderr().length() != 0
                || processRunner.getStdout().length() != 0) {
            // A command that exits 0 but still prints, for example a warning on stderr, is logged
            // and returns normally.
            CorePlugin.getDefault().log(processRunner.dumpOutput(runme, 0));
            if (processRunner.getExitValue() != 0) {
                throw new IOException(msg);
            }
        }
    }
}
