package com.obdeto.core.process;

import com.obdeto.core.OSInfo;

import java.io.IOException;

/**
 * Starts programs and scripts given by their unix path.
 */
public class ScriptUtil
{
    /**
     * Starts the command. Its first element is the unix path of a program or
     * script; on Windows it is started through the Cygwin shell, which
     * understands that path.
     */
    public static Process exec(String[] cmd) throws IOException
    {
        if (!OSInfo.isWindows())
            return Runtime.getRuntime().exec(cmd);

        String[] shellCmd = new String[cmd.length + 3];
        shellCmd[0] = "sh"; //$NON-NLS-1$
        shellCmd[1] = "-c"; //$NON-NLS-1$
        shellCmd[2] = "exec \"$0\" \"$@\""; //$NON-NLS-1$
        System.arraycopy(cmd, 0, shellCmd, 3, cmd.length);
        return Runtime.getRuntime().exec(shellCmd);
    }
}
