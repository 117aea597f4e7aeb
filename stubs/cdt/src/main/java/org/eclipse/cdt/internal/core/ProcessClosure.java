/*
 * Stand-in for CDT's org.eclipse.cdt.internal.core.ProcessClosure (copies a process's output
 * into streams). Plain: one thread per output stream.
 */
package org.eclipse.cdt.internal.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProcessClosure
{
    private final Process process;
    private final OutputStream out;
    private final OutputStream err;

    public ProcessClosure(Process process, OutputStream out, OutputStream err)
    {
        this.process = process;
        this.out = out;
        this.err = err;
    }

    /**
     * Copies the process's stdout and stderr into the streams and returns once the process has
     * exited and both outputs are drained.
     */
    public void runBlocking()
    {
        Thread outPump = pump(process.getInputStream(), out);
        Thread errPump = pump(process.getErrorStream(), err);
        try
        {
            process.waitFor();
            outPump.join();
            errPump.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private static Thread pump(final InputStream in, final OutputStream dest)
    {
        Thread t = new Thread("ProcessClosure")
        {
            public void run()
            {
                byte[] buf = new byte[4096];
                try
                {
                    for (int n; (n = in.read(buf)) != -1;)
                    {
                        dest.write(buf, 0, n);
                    }
                }
                catch (IOException e)
                {
                    // The process closed its end; nothing more to copy.
                }
            }
        };
        t.start();
        return t;
    }
}
