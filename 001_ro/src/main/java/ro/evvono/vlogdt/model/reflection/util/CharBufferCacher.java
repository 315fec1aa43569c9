/*
 * Keeps one ANTLR character buffer open for the file opened most recently, shared through a lazily
 * created singleton. Opening the same path again rewinds and returns the existing buffer instead
 * of re-reading the file. Opening any other path first closes the current reader, then builds a
 * fresh buffer over a new file reader.
 */
package ro.evvono.vlogdt.model.reflection.util;

import antlr.CharBuffer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

import ro.evvono.dvt.utils.DVTUtilsCommon;

public class CharBufferCacher {
    private CharBuffer charBuffer;
    private Reader reader;
    private String filePath;
    private int mark;
    
    /**
     * Marked volatile so the double-checked test in getInstance sees a fully constructed object
     * without taking the lock.
     */
    private static volatile CharBufferCacher instance = null;
    private static final Object lock = new Object();
    
    public static CharBufferCacher getInstance(){
        if (instance == null)
        {
            synchronized (lock) {
                if (instance == null)
                    instance = new CharBufferCacher();
                }
        }
        return instance;
    }
    
    public CharBuffer open(String filePath) throws FileNotFoundException {
        if (this.filePath != null && this.filePath.equals(filePath)) {
            // Returns to the position marked when this file was opened, so the caller reads from
            // there again.
            charBuffer.rewind(mark);
            mark = charBuffer.mark();
            return charBuffer;
        } else {
            close();
            reader = new BufferedReader(new FileReader(filePath));
            charBuffer = new CharBuffer(reader);
            this.filePath = filePath;
            mark = charBuffer.mark();
            return charBuffer;
        }
    }
    
    public void close() {
        if(reader != null) {
            DVTUtilsCommon.INSTANCE.closeClosable(reader);
        }
        // Clearing the path makes the next open of any file build a new reader.
        filePath = null;
        charBuffer = null;
        reader = null;
    }
}
