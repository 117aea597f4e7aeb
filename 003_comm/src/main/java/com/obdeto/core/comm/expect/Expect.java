package com.obdeto.core.comm.expect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provide expect processing for connection
 * 
 */
public class Expect {

  private BufferedReader reader;
  private BufferedWriter writer;
  private int timeout;
  private IProgressMonitor progressMonitor;

  /**
   * Creates an Expect processor 
   * @param dataInput input connection
   * @param dataOutput output connection
   * @throws Exception
   */
  public Expect(InputStream dataInput, OutputStream dataOutput) throws Exception {
    if ((dataInput == null) || (dataOutput == null)) {
      throw new Exception("Invalid connection to target");
    } else {
      reader = new BufferedReader(new InputStreamReader(dataInput));
      writer = new BufferedWriter(new OutputStreamWriter(dataOutput));
      // The default is 10000 ms (10 seconds). A value of 0 or less turns off the timeout check in
      // expect.
      timeout = 10000;
    }
  }

  /**
   * Set the timeout for expect
   * @param timeout milliseconds to time out
   * @throws Exception
   */
  public void setTimeout(int timeout) throws Exception {
    this.timeout = timeout;
  }

  /**
   * Add a progress monitor that can be used for user feedback and can cancel
   * the action
   * @param progressMonitor progress monitor for feedback and canceling
   */
  public void addProgressMonitor(IProgressMonitor progressMonitor) {
    this.progressMonitor = progressMonitor;
  }
  
  /**
   * Send a string
   * @param string string to send
   * @throws Exception
   */
  public void send(String string) throws Exception {
	  if (string != null) {
	    // Unread input is discarded first, so the next expect only sees output that arrives after
	    // this send.
	    clearBuffer();
	    writer.write(string);
	    writer.flush();
	    // The platform line separator is written after the string, which has already been flushed.
	    writer.newLine();
	    writer.flush();
	  }
  }

  /**
   * Read input data looking for the strings set in expectStrings
   * @param expectStrings list of strings to expect
   * @throws Exception
   */
  public void expect(ExpectStrings expectStrings) throws Exception {
    StringBuffer readBuffer = new StringBuffer();
    String str = null;
    char[] readBytes = new char[32768];
    long start = System.currentTimeMillis();

    try {
	    // With null expectStrings the loop can only end by timeout or cancel, and a timeout then
	    // returns normally.
	    do {
	      // Everything up to the last newline is dropped before each read. For example, "abc\nlog"
	      // becomes "log", so a pattern is matched only against the last partial line plus new
	      // data.
	      readBuffer = trimBuffer(readBuffer);
	      // progressMonitor is used without a null check, so addProgressMonitor must be called
	      // before expect.
	      while (!reader.ready() && !progressMonitor.isCanceled()) {
	        // Elapsed time is measured from the start of the call, not from the last data
	        // received.
	        if (timeout > 0 && ((System.currentTimeMillis() - start) > timeout)) {
	          if (expectStrings != null) {
	            throw new TimedOutException();
	          } else {
	            return;
	          }
	        }
	        try {
	          Thread.sleep(10);
	        } catch (InterruptedException e) {
	          // An interrupt ends the wait early. The read below then blocks until input arrives.
	          break;
	        }
	      }
	      if (progressMonitor.isCanceled())
	        return;
	      int readCount = reader.read(readBytes);
	      str = new String(readBytes, 0, readCount);
	      progressMonitor.subTask(str);
	      readBuffer.append(str);
	      
	    } while (!progressMonitor.isCanceled() && (str == null || expectStrings == null || !expectStrings.match(readBuffer.toString())));
    } finally {
    	// Output that follows the match is discarded, so it never reaches the next expect.
    	clearBuffer();
    }
  }

  /**
   * Clears the input buffer
   * @throws Exception
   */
  public void clearBuffer() throws Exception {
    Thread.sleep(1);
    char[] buffer = new char[32768];
    while (reader.ready())
      reader.read(buffer);
  }

  /**
   * Trim the buffer. Get rid of all data up to the last new line
   * @param buffer The buffer to trim
   * @return The trimed buffer
   */
  private StringBuffer trimBuffer(StringBuffer buffer) {
    // The buffer is changed in place, and the same instance is returned.
    if (buffer.length() == 0)
      return buffer;
    
    int index = buffer.lastIndexOf("\n");
    if (index == -1)
      return buffer;
    
    return buffer.delete(0, index + 1);
  }

}
