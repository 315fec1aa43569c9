package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An output stream with a byte array as its backbone
 */
public class ByteArrayOutputStream extends OutputStream {
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;
	
	/** Outputed data */
	protected byte[] buffer;

	/** Number of data bytes already used */
	protected int size;
	
	/** Create a new output stream with default size */
	public ByteArrayOutputStream() {
		this(1024);
	}

	/**
	 * Create a new output stream with requested size
	 * 
	 * @param size Initial buffer size 
	 */
	public ByteArrayOutputStream(int size) {
		this.buffer = new byte[size];
	}

    private void ensureCapacity(int minCapacity) {
        // overflow-conscious code
        int oldCapacity = buffer.length;
        // Comparisons use subtraction so that they stay correct when int arithmetic overflows.
        if (minCapacity - oldCapacity > 0) {
            // Doubles the capacity, e.g. 1024 grows to 2048; if doubling still falls short, it
            // grows to exactly minCapacity.
            int newCapacity = oldCapacity << 1;
            if (newCapacity - minCapacity < 0) {
                newCapacity = minCapacity;
            }
            if (newCapacity - MAX_ARRAY_SIZE > 0) {
                newCapacity = hugeCapacity(minCapacity);
            }
            buffer = Arrays.copyOf(buffer, newCapacity);
        }
	}
    
    private static int hugeCapacity(int minCapacity) {
        // A negative minCapacity means size + length overflowed int.
        if (minCapacity < 0){ // overflow
            throw new OutOfMemoryError();
        }
        // Stays at MAX_ARRAY_SIZE unless more is strictly needed, since some VMs reject arrays
        // close to Integer.MAX_VALUE.
        return (minCapacity > MAX_ARRAY_SIZE) ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
    }
	
	/**
	 * Write one byte to the end of the stream
	 * 
	 * @param dataByte The byte
	 */
	public void write(int dataByte) {
		ensureCapacity(size+1);
		buffer[size] = (byte)dataByte;
		size++;
	}
	
	/**
	 * Write a part of the provided data buffer to the end of this stream
	 * @param dataBytes The buffer to write from
	 * @param offset Offset of first byte to write
	 * @param length Number of bytes to write
	 */
	public void write(byte[] dataBytes, int offset, int length) {
		// The last test is written as a subtraction so an overflowing offset + length is still
		// caught.
		if (offset < 0 || offset > dataBytes.length || length < 0 || offset + length - dataBytes.length > 0)
			throw new IndexOutOfBoundsException();
		ensureCapacity(size + length);
		System.arraycopy(dataBytes, offset, buffer, size, length);
		size += length;
	}
	
	/**
	 * Returns the backing buffer; only the first getSize() bytes are valid.
	 */
	public byte[] getByteArray() {
		return buffer;
	}
	
	/**
	 * returns the number of valid bytes that this stream holds in buffer
	 */
	public int getSize() {
		return size;
	}
	
	public String toString() {
		// Decodes with the platform default charset.
		return new String(buffer, 0, size);
	}

    /**
     * Does nothing; the stream stays writable after close.
     */
    public void close() throws IOException {
    }
}
