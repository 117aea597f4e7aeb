/*
 * Exposes the live internal buffer and byte count of a ByteArrayOutputStream without the copy that
 * toByteArray makes; only the first getCount() bytes of getArray() are meaningful.
 */
package com.obdeto.core.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SharedByteArrayOutputStream extends ByteArrayOutputStream{
    
    public SharedByteArrayOutputStream(){
        super();
    }
    
    public SharedByteArrayOutputStream(int size){
        super(size);
    }
    
    public byte[] getArray(){
        return this.buf;
    }
    
    public int getCount(){
        return this.count;
    }
    
    public InputStream getInputStream(){
        return new ByteArrayInputStream(buf, 0, count);
    }
}
