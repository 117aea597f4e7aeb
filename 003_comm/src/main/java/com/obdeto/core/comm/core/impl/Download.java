/*
 * Shared connection settings that subclass constructors fill in, and a progress monitor that
 * starts as a NullProgressMonitor until addProgressMonitor replaces it.
 */
package com.obdeto.core.comm.core.impl;

import com.obdeto.core.comm.core.IDownload;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class Download implements IDownload {
    protected String ipAddress;
    protected String userName;
    protected String password;
    protected String destinationFolder;
    protected IProgressMonitor progressMonitor = new NullProgressMonitor();
    
    public void addProgressMonitor(IProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }
}
