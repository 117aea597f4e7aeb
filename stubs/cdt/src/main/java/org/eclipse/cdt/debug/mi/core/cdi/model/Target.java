/*
 * Stand-in for CDT's org.eclipse.cdt.debug.mi.core.cdi.model.Target (the program of a gdb/MI
 * session). Plain: its controls are MI commands; it is terminated when it is ended, when gdb
 * reports the program exited (gdb is then ended) or when gdb ends.
 */
package org.eclipse.cdt.debug.mi.core.cdi.model;

import java.util.Properties;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.model.ICDIRuntimeOptions;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.cdi.Session;

public class Target implements ICDITarget, ICDIRuntimeOptions
{
    private final Session session;
    private volatile boolean terminated;

    public Target(Session session)
    {
        this.session = session;
    }

    public ICDIRuntimeOptions getRuntimeOptions()
    {
        return this;
    }

    public void setArguments(String[] args) throws CDIException
    {
        session.command("-exec-arguments " + String.join(" ", args));
    }

    public void setEnvironment(Properties props) throws CDIException
    {
        for (String name : props.stringPropertyNames())
            session.command("-gdb-set environment " + name + "=" + props.getProperty(name));
    }

    public void setTemporaryBreakpoint(String location) throws CDIException
    {
        session.command("-break-insert -t " + location);
    }

    public void resume() throws CDIException
    {
        session.command("-exec-continue");
    }

    public void terminate()
    {
        terminated = true;
        session.exit();
    }

    public boolean isTerminated()
    {
        return terminated;
    }

    /** Follows an asynchronous MI record: *stopped,reason="exited-normally" ends the session */
    public void handleAsyncRecord(String record)
    {
        if (record.startsWith("*stopped,reason=\"exited"))
            terminate();
    }
}
