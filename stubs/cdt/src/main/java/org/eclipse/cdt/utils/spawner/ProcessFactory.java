/*
 * Stand-in for CDT's org.eclipse.cdt.utils.spawner.ProcessFactory (starts external processes).
 * Plain: hands the command on to java.lang.Runtime.
 */
package org.eclipse.cdt.utils.spawner;

import java.io.File;
import java.io.IOException;

public class ProcessFactory
{
    private static final ProcessFactory INSTANCE = new ProcessFactory();

    public static ProcessFactory getFactory()
    {
        return INSTANCE;
    }

    /** Starts cmdarray with the environment envp in the directory dir */
    public Process exec(String[] cmdarray, String[] envp, File dir) throws IOException
    {
        return Runtime.getRuntime().exec(cmdarray, envp, dir);
    }
}
