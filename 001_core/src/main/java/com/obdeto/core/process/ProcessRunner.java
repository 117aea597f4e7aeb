package com.obdeto.core.process;

import com.obdeto.core.CorePlugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Runs a started process to its end. Its standard output and error are read
 * in two threads while waiting, so the process cannot block on a full pipe.
 * The results are ready when the constructor returns.
 */
public class ProcessRunner
{
    private final String name;

    private final int exitValue;

    private final ByteArrayOutputStream stdout = new ByteArrayOutputStream();

    private final ByteArrayOutputStream stderr = new ByteArrayOutputStream();

    /**
     * Waits for the process to end, keeping what it prints.
     * 
     * @param name
     *            the name of the process, used in thread names and dumps
     * @throws IOException
     *             if reading fails, or InterruptedIOException if the thread
     *             is interrupted while waiting (the process is then
     *             destroyed and the thread stays interrupted)
     */
    public ProcessRunner(String name, Process process) throws IOException
    {
        this.name = name;
        Thread out = drain(process.getInputStream(), stdout, "stdout"); //$NON-NLS-1$
        Thread err = drain(process.getErrorStream(), stderr, "stderr"); //$NON-NLS-1$
        try
        {
            exitValue = process.waitFor();
            out.join();
            err.join();
        }
        catch (InterruptedException ex)
        {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException(name + " interrupted"); //$NON-NLS-1$
        }
    }

    private Thread drain(final InputStream in, final ByteArrayOutputStream buffer, String what)
    {
        Thread thread = new Thread(name + " " + what) //$NON-NLS-1$
        {
            public void run()
            {
                byte[] bytes = new byte[4096];
                try
                {
                    for (int n; (n = in.read(bytes)) > 0;)
                        buffer.write(bytes, 0, n);
                    in.close();
                }
                catch (IOException ex)
                {
                    CorePlugin.getDefault().log(ex);
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public int getExitValue()
    {
        return exitValue;
    }

    /** What the process printed on its standard output; never null */
    public String getStdout()
    {
        return stdout.toString();
    }

    /** What the process printed on its standard error; never null */
    public String getStderr()
    {
        return stderr.toString();
    }

    /**
     * Describes the run for a log: the command, the exit value and the
     * output, which is also traced.
     * 
     * @param maxLines
     *            the most lines of each output to include, 0 for all
     */
    public String dumpOutput(String[] cmd, int maxLines)
    {
        StringBuffer dump = new StringBuffer(name + ":"); //$NON-NLS-1$
        for (String arg : cmd)
            dump.append(' ').append(arg);
        dump.append("\nexit value: ").append(exitValue); //$NON-NLS-1$
        dump.append("\nstdout:\n").append(lines(getStdout(), maxLines)); //$NON-NLS-1$
        dump.append("\nstderr:\n").append(lines(getStderr(), maxLines)); //$NON-NLS-1$
        CorePlugin.getDefault().trace(dump.toString());
        return dump.toString();
    }

    private static String lines(String text, int maxLines)
    {
        if (maxLines <= 0)
            return text;
        String[] all = text.split("\n", maxLines + 1); //$NON-NLS-1$
        if (all.length <= maxLines)
            return text;
        return text.substring(0, text.length() - all[maxLines].length());
    }
}
