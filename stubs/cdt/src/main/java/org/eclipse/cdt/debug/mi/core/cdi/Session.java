/*
 * Stand-in for CDT's org.eclipse.cdt.debug.mi.core.cdi.Session (a gdb/MI debugger session). Plain:
 * a gdb process in MI mode; command() sends one MI command and waits for its result record, and
 * the asynchronous records (*running, *stopped) go to the session's one target.
 */
package org.eclipse.cdt.debug.mi.core.cdi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;

public class Session implements ICDISession
{
    private final Process gdb;
    private final Writer toGdb;
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private final Target target = new Target(this);
    private final SharedLibraryManager sharedLibraryManager = new SharedLibraryManager(this);

    /** Starts gdb in MI mode on the program */
    public Session(String gdbCommand, String program) throws IOException
    {
        gdb = new ProcessBuilder(gdbCommand, "--interpreter=mi2", "-q", "-nx", program).redirectErrorStream(true).start();
        toGdb = new OutputStreamWriter(gdb.getOutputStream());
        Thread reader = new Thread("gdb/MI " + program)
        {
            public void run()
            {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(gdb.getInputStream())))
                {
                    for (String line = in.readLine(); line != null; line = in.readLine())
                    {
                        if (line.startsWith("^"))
                            results.add(line);
                        else if (line.startsWith("*"))
                            target.handleAsyncRecord(line);
                    }
                }
                catch (IOException e)
                {
                    // gdb is gone
                }
                target.handleAsyncRecord("*stopped,reason=\"exited\"");
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends the MI command; returns its result record, or throws on ^error or no answer in 30 s */
    public synchronized String command(String command) throws CDIException
    {
        String result;
        try
        {
            toGdb.write(command + "\n");
            toGdb.flush();
            result = results.poll(30, TimeUnit.SECONDS);
        }
        catch (IOException | InterruptedException e)
        {
            throw new CDIException(command + ": " + e);
        }
        if (result == null)
            throw new CDIException(command + ": no answer from gdb");
        if (result.startsWith("^error"))
            throw new CDIException(command + ": " + result);
        return result;
    }

    /** Ends gdb */
    public void exit()
    {
        gdb.destroy();
    }

    public ICDITarget[] getTargets()
    {
        return new ICDITarget[] { target };
    }

    public SharedLibraryManager getSharedLibraryManager()
    {
        return sharedLibraryManager;
    }
}
