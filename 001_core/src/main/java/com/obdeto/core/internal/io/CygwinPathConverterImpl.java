package com.obdeto.core.internal.io;

import com.obdeto.core.CorePlugin;
import com.obdeto.core.process.ProcessRunner;

import java.io.IOException;

/**
 * Converts paths between Windows and Cygwin with Cygwin's cygpath.
 */
public class CygwinPathConverterImpl implements IPathConverterSpi
{
    public String getUnixPath(String nativePath)
    {
        return cygpath("-u", nativePath); //$NON-NLS-1$
    }

    public String getNativePath(String unixPath)
    {
        return cygpath("-w", unixPath); //$NON-NLS-1$
    }

    /** Runs cygpath; gives the path unchanged if that fails */
    private static String cygpath(String option, String path)
    {
        String[] cmd = new String[] { "cygpath", option, path }; //$NON-NLS-1$
        try
        {
            ProcessRunner runner = new ProcessRunner("cygpath", Runtime.getRuntime().exec(cmd)); //$NON-NLS-1$
            if (runner.getExitValue() == 0)
                return runner.getStdout().trim();
            CorePlugin.getDefault().log(runner.dumpOutput(cmd, 0));
        }
        catch (IOException ex)
        {
            CorePlugin.getDefault().log(ex);
        }
        return path;
    }
}
