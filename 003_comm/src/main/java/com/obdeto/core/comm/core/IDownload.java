/*
 * Contract for file transfer with a target: initDownload opens the session, test checks it,
 * transfers and hasFile follow, and close ends it.
 */
package com.obdeto.core.comm.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDownload {
    void initDownload() throws Exception;

    void test() throws Exception;

    void download(String source, String destination, boolean recurse) throws Exception ;

    void upload(String source, String destination, boolean recurse) throws Exception ;

    boolean hasFile(String file) throws Exception ;
    
    void addProgressMonitor(IProgressMonitor progressMonitor);
    
    void close() throws Exception;
}
