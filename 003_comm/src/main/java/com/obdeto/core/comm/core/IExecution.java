/*
 * Contract for a command session over streams: initExecute connects, send writes text, receive
 * returns what has arrived, and close ends it.
 */
package com.obdeto.core.comm.core;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IExecution {
    /**
     * Regular expression for a shell prompt: one of %, #, $ or > followed by a space at the end of
     * the received text.
     */
    final static String PROMPT = "[%#$>] $";

    void test() throws Exception;

    void initExecute() throws Exception;

    InputStream getInputStream() throws Exception;
    InputStream getErrorStream() throws Exception;
    OutputStream getOutputStream() throws Exception;
    

    //writes outputStream
    void send(String command) throws Exception;
    
    //reads inputStream
    String receive() throws Exception ;

    void close() throws Exception ;
    
    void addProgressMonitor(IProgressMonitor progressMonitor);
}
