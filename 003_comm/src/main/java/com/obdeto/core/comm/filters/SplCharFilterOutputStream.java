/*
 * Turns a write whose trimmed text is exactly ESC or CTRL+C into the control byte 27 or 3, passes
 * other writes through unchanged, flushes after every write and never closes the wrapped stream.
 */
package com.obdeto.core.comm.filters;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * SplCharFilterOutputStream
 * Replaces the ESC and CTRL+C commands with their control characters
 * 
 */
public class SplCharFilterOutputStream extends FilterOutputStream {

	public final static String ESC   = "ESC";
	public final static String CTRLC = "CTRL+C";

	  public SplCharFilterOutputStream(OutputStream out) {
	    super(out);
	  }
	  
	  @Override
	  public void write(byte[] b, int off, int len) throws IOException {
		  String sent = new String(b, off, len);
	      // The match is made per write call: a write of "ESC\n" sends only byte 27 and drops the
	      // newline, while "run ESC" goes out as text.
	      if (sent.trim().equals(ESC)) {
	        byte[] control = {(byte) 27};
	        super.write(control, 0, control.length);
	      }
		  else if (sent.trim().equals(CTRLC)) {
			  	byte[] control = {(byte) 3};
		        super.write(control, 0, control.length);
		  }
		  else {
			  super.write(b, off, len);
		  }
	      flush();
	    }
	    
	  
	  @Override
	  public void close() throws IOException {
	    // Don't let the stream be closed
	  }

}
