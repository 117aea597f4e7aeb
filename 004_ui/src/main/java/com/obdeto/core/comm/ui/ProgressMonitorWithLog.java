package com.obdeto.core.comm.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * A <code>ProgressMonitor</code> class that also displays log messages to the
 * subclass
 * </p>
 */
public abstract class ProgressMonitorWithLog implements IProgressMonitor {

    /**
     * A <code>ProgressMonitor</code> instance
     */
    public IProgressMonitor progressMonitor;

    /**
     * @param monitor
     *            The monitor to which calls are relayed
     */
    public ProgressMonitorWithLog(IProgressMonitor monitor) {
        progressMonitor = monitor;
    }

    /**
     * <p>
     * Must be implemented by subclasses to capture the log messages
     * </p>
     * 
     * @param message
     */

    public abstract void rawLog(String message);

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#beginTask(java.lang.String,
     *      int)
     */
    public void beginTask(final String name, final int totalWork) {
        // UI-facing calls run synchronously on the display thread, so the wrapped monitor and
        // rawLog are only touched there and the caller blocks until both finish. Called from the
        // display thread itself, syncExec runs the runnable directly.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                progressMonitor.beginTask(name, totalWork);
                // The name is forwarded to the monitor first, then the same text is passed to
                // rawLog.
                rawLog(name);
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#done()
     */
    public void done() {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                progressMonitor.done();
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#internalWorked(double)
     */
    public void internalWorked(final double work) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                progressMonitor.internalWorked(work);
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#isCanceled()
     */
    public boolean isCanceled() {
        // Cancellation is read and set directly on the calling thread, without syncExec, so these
        // two calls never wait for the display thread.
        return progressMonitor.isCanceled();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#setCanceled(boolean)
     */
    public void setCanceled(boolean value) {
        progressMonitor.setCanceled(value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#setTaskName(java.lang.String)
     */
    public void setTaskName(final String name) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                progressMonitor.setTaskName(name);
                rawLog(name);
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#subTask(java.lang.String)
     */
    public void subTask(final String name) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                progressMonitor.subTask(name);
                rawLog(name);
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IProgressMonitor#worked(int)
     */
    public void worked(final int work) {
        // Work amounts are relayed without logging; only task and subtask names reach rawLog.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                progressMonitor.worked(work);
            }
        });
    }

}
