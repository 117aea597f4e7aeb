/*
 * Locates a program by running which and returns the trimmed path it prints, or logs the output
 * and returns null.
 */
package com.obdeto.core.io;

import com.obdeto.core.CorePlugin;
import com.obdeto.core.process.ProcessRunner;

import java.io.IOException;

public class Which {
    public static final String WHICH = "which";
    public static String which(String progname) throws IOException {
        return which(progname, null);
    }
    public static String which(String progname, String path)
    throws IOException {
        String runme[] = new String[2];
        runme[0] = WHICH;
        runme[1] = progname;
        String env[];
        if (path == null) {
            env = null;
        } else {
            // A non-null environment replaces the inherited one, so the child sees only this PATH.
            env = new String[1];
            env[0] = "PATH=" + path;
        }
        Process p = Runtime.getRuntime().exec(runme, env);
        ProcessRunner processRunner = new ProcessRunner("which", p);
        String out = processRunner.getStdout().trim();
        // Success needs empty stderr and non-empty output; for example, "/usr/bin/make\n" is
        // returned as "/usr/bin/make".
        if (processRunner.getStderr().equals("") && !out.equals("")) {
            return out;
        }
        CorePlugin.getDefault().log(processRunner.dumpOutput(runme, 0));
        return null;
    }
}
