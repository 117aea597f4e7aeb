/*
 * Stand-in for CDT's org.eclipse.cdt.core.ConsoleOutputStream (the stream of a CDT build
 * console). Plain: every byte goes on to the process's current standard output.
 */
package org.eclipse.cdt.core;

import java.io.IOException;
import java.io.OutputStream;

public class ConsoleOutputStream extends OutputStream
{
    public void write(int b) throws IOException
    {
        System.out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        System.out.write(b, off, len);
    }

    public void flush() throws IOException
    {
        System.out.flush();
    }
}
