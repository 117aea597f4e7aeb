/*
 * Stand-in for CDT's org.eclipse.cdt.debug.mi.core.cdi.model.Target (the program of a gdb/MI
 * session). Plain: its controls are MI commands; it is suspended from connection until *running,
 * and terminated when gdb reports the program exited (gdb is then ended) or gdb ends.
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
    private volatile boolean suspended = true;
    private volatile boolean terminated;
    private Runnable stateListener;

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

    public void suspend() throws CDIException
    {
        session.command("-exec-interrupt");
    }

    public void terminate()
    {
        session.exit();
    }

    public boolean isSuspended()
    {
        return suspended && !terminated;
    }

    public boolean isTerminated()
    {
        return terminated;
    }

    public synchronized void setStateListener(Runnable listener)
    {
        stateListener = listener;
    }

    /** Follows an asynchronous MI record such as *running or *stopped,reason="exited-normally" */
    public synchronized void handleAsyncRecord(String record)
    {
        if (terminated)
            return;
        if (record.startsWith("*running"))
            suspended = false;
        else if (record.startsWith("*stopped,reason=\"exited"))
        {
            terminated = true;
            session.exit();
        }
        else if (record.startsWith("*stopped"))
            suspended = true;
        else
            return;
        if (stateListener != null)
            stateListener.run();
    }
}
