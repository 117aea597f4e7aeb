package com.obdeto.core.comm.filters;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * AnsiEscFilterInputStream
 * Filter out ANSI ESC characters (such as colored text) from the input stream.
 * 
 */
public class AnsiEscFilterInputStream extends FilterInputStream {

  private static final int ESC = 27;

  public AnsiEscFilterInputStream(InputStream in) {
    super(in);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // The scratch buffer is the same size as b, so the off..off+len range lines up in both.
    byte[] bb = new byte[b.length];
    int requested = len;
    len = super.read(bb, off, len);

    // If nothing was read return
    if (len < 0)
      return len;

    // Filter input
    List<Byte> list = new ArrayList<Byte>();
    for (int i = off; i < off + len; i++) {
      // Skips ESC '[', its numbers and ';' separators, and the final letter (by the loop's i++).
      // For example, ESC[31;40m is 8 bytes, all removed. An ESC that ends the read is dropped.
      if (bb[i] == ESC && (i + 1 == off + len || bb[i + 1] == '[')) {
        i += 2;

        // Skip the numbers and separators
        while (i < off + len && (Character.isDigit(bb[i]) || bb[i] == ';'))
          i++;
        
      } else if (bb[i] != 0) {
        list.add(bb[i]);
      }
    }

    // Move filtered bytes to result array
    len = list.size();
    Byte[] bytes = list.toArray(new Byte[len]);
    for (int i = 0; i < bytes.length; i++)
      b[off + i] = bytes[i];

    // The count returned can be smaller than the count read. A read that was all escape sequences
    // reads on, so that only the end of the stream gives less than 1.
    if (len == 0 && requested > 0)
      return read(b, off, requested);
    return len;
  }

  @Override
  public void close() throws IOException {
    // Don't let the stream be closed
  }

}
