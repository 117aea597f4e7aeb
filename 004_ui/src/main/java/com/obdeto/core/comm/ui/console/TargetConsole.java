package com.obdeto.core.comm.ui.console;

import com.obdeto.core.comm.filters.AnsiEscFilterInputStream;
import com.obdeto.core.comm.filters.SplCharFilterOutputStream;
import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.ui.CommUIPlugin;
import com.obdeto.core.comm.ui.ProgressMonitorWithLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.console.ConsoleColorProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;

/**
 * <p>
 * A console for a remote target
 * </p>
 */
public class TargetConsole extends IOConsole {

    /**
     * <p>
     * A thread that reads from an input stream continuously and writes it to an
     * output stream
     */

    public class StreamReadingThread extends Thread {

        /**
         * The stream reading from which is to be piped to the output
         */
        private InputStream is;

        /**
         * Pipes the input fro the input stream to this output stream
         */
        private OutputStream os;

        /**
         * whether this thread is stopped
         */
        private boolean isStopped = false;

        /**
         * temporary move buffer
         */
        private byte[] buffer;

        /**
         * @param is
         *            The stream reading from which has to be piped to the output
         * @param os
         *            The resultant stream piped out of the input stream
         */
        public StreamReadingThread(InputStream is, OutputStream os) {
            this.is = is;
            this.os = os;
            // One read forwards at most 4096 bytes.
            buffer = new byte[4096];
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        public void run() {
            try {
                // Each pass reads once, forwards any bytes, then sleeps 100 ms. The end of the
                // stream (the target closed the connection) ends the loop like an exception.
                while (!isStopped) {
                    int readLen = read();
                    if ( readLen > 0 ) {
                        write(readLen);
                    } else if ( readLen < 0 ) {
                        throw new EOFException();
                    }
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, ends this thread and disconnects
                // the whole console, not just this direction.
                try {
                    disconnect();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * <p>
         * Reads available data from stream
         * </p>
         * 
         * @return The amount of data read from the stream
         * @throws IOException
         */
        private int read() throws IOException {
            return is.read(buffer);
        }

        /**
         * <p>
         * Writes data read previously to the output stream
         * </p>
         * 
         * @param amount
         *            The length of the data to be written
         * @throws IOException
         */
        private void write(int amount) throws IOException {
            // With a null output stream the bytes read are discarded.
            if ( os != null) {
                os.write(buffer, 0, amount);
                // Flushing after every chunk lets the receiver see data without waiting for a
                // buffer to fill.
                os.flush();
            }
        }
    }

    /**
     * A progress monitor whose log messages are printed to the console
     */
    private class ConsoleLog extends ProgressMonitorWithLog {

        /**
         * Constructor
         */
        public ConsoleLog() {
            // The wrapped monitor is a NullProgressMonitor, so the user only sees the rawLog text
            // in the console.
            super(new NullProgressMonitor());
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.obdeto.core.comm.ui.ProgressMonitorWithLog#rawLog(java.lang.String)
         */
        public void rawLog(String message) {
            try {
                // Messages are written as given, with no line separator added; write failures are
                // dropped.
                outputStream.write(message);
            } catch (IOException e) {}
        }

    }

    /**
     * The target to which this console is connected
     */
    private Target target;

    /**
     * The output stream which receives messages from the target and writes it
     * to console output
     */
    private IOConsoleOutputStream outputStream;

    /**
     * The input stream which receives messages from the console input and
     * writes it to the target
     */
    private IOConsoleInputStream inputStream;

    /**
     * <p>
     * Constructor
     * </p>
     * 
     * @param target
     *            The target to which this console is connected to
     */
    public TargetConsole(Target target) {
        super(target.getExecutionDescription(), CommUIPlugin.getDefault().getImageDescriptor("icons/targets.gif"));
        this.target = target;
        this.outputStream = newOutputStream();
        this.inputStream = getInputStream();

        ConsoleColorProvider color = new ConsoleColorProvider();
        outputStream.setColor(color.getColor(IDebugUIConstants.ID_STANDARD_OUTPUT_STREAM));
        inputStream.setColor(color.getColor(IDebugUIConstants.ID_STANDARD_INPUT_STREAM));

        // The console log is registered before connecting, so messages produced while connecting
        // appear in the console.
        target.addProgressMonitor(new ConsoleLog());
        connect();
    }

    /**
     * <p>
     * Opens the connection to the target and starts data exchange roitnes to
     * and from the target to this console
     * </p>
     */
    public void connect() {
        // Connecting runs on a background thread, so the constructor does not block while the
        // target connects.
        Thread t = new Thread() {

            /*
             * (non-Javadoc)
             * 
             * @see java.lang.Runnable#run()
             */
            public void run() {

                try {
                    target.connect(false);
                    target.addProgressMonitor(new NullProgressMonitor());
                    // Console input reaches the target through the special-character filter, and
                    // target output reaches the console through the ANSI escape filter. Each
                    // direction has its own thread.
                    new StreamReadingThread(inputStream, new SplCharFilterOutputStream(target.getOutputStream())).start();
                    new StreamReadingThread(new AnsiEscFilterInputStream(target.getInputStream()), outputStream).start();
                    // The newline is sent only after both pumps are running, so anything the
                    // target prints in response is already being read.
                    target.send("\n");
                } catch (Exception e) {
                    try {
                        // A connect failure appears as console text; if that write also fails, it
                        // is dropped.
                        outputStream.write(e.getMessage() == null ? e.toString() : e.getMessage());
                    } catch (Exception e1) {
                    }
                }
            }
        };
        t.start();
    }

    /**
     * <p>
     * Disconnects from the target without closing the console. Therefore,
     * displays can be read after the comm session has been disconnected.
     * </p>
     * 
     * @throws Exception
     */
    public void disconnect() throws Exception {
        target.disConnect();
        // The console is renamed and marked output-complete but stays open, so earlier output can
        // still be read. The reading thread disconnects too, so this runs on the UI thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                setName(target.getExecutionDescription() + ": terminated");
                firePropertyChange(TargetConsole.this, IConsoleConstants.P_CONSOLE_OUTPUT_COMPLETE, null, null);
            }
        });
    }

    /**
     * @return The target associated with this console
     */
    public Target getTarget() {
        return target;
    }
}
