package ro.evvono.dvt.utils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;

/**
 * ByteBufferInputStream is an input stream for reading data from a memory
 * mapped file channel. It implements the DataInput interface.
 */
public final class ByteBufferInputStream extends InputStream implements DataInput {

	/**
	 * Maps buffer underflow to EOFException and the null buffer left by close() to
	 * ClosedChannelException; other exceptions are returned for the caller to throw.
	 */
	private static RuntimeException translateException(RuntimeException ex) throws IOException {
		if (ex instanceof BufferUnderflowException) {
			IOException throwable = new EOFException();
			throwable.initCause(ex);
			throw throwable;
		}
		if (ex instanceof NullPointerException) {
			throw new ClosedChannelException();
		}

		return ex;
	}

	private RandomAccessFile file;

	private FileChannel channel;

	private ByteBuffer buffer;

	/**
	 * Class constructor.
	 * 
	 * @param file
	 *            the file to read.
	 */
	public ByteBufferInputStream(File file) throws IOException {
		this.file = new RandomAccessFile(file, "r");
		this.channel = this.file.getChannel();
		// Maps the whole file read-only; a file over Integer.MAX_VALUE bytes cannot be mapped this
		// way.
		this.buffer = this.channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
	}

	/**
	 * Answers amount of data remaining in stream.
	 * 
	 * @return number of bytes of data in the stream.
	 * @exception IOException
	 *                if an IO error occurs
	 */
	@Override
	public int available() throws IOException {
		try {
			return this.buffer.remaining();
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	@Override
	public void close() throws IOException {
		// The buffer is nulled so later reads hit a NullPointerException, which is reported as a
		// closed channel.
		this.buffer.clear();
		this.buffer = null;
		this.file.close();
		this.channel.close();
	}

	public ByteBuffer getBuffer() {
		return this.buffer;
	}

	/**
	 * Reads one byte.
	 * 
	 * @return the byte of data read, or -1 for EOF.
	 * @exception IOException
	 *                if an IO error occurs
	 */
	@Override
	public int read() throws IOException {
		try {
			if (this.buffer.remaining() == 0) {
				return -1;
			} else {
				// Masking turns the signed byte into 0 to 255, keeping -1 free to mean end of
				// data.
				return this.buffer.get() & 0xff;
			}
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * Reads into a byte array.
	 * 
	 * @param targetBytes
	 *            the byte array to read into.
	 * @param start
	 *            the offset in <code>targetBytes</code> to where bytes are
	 *            copied.
	 * @param nbytes
	 *            the maximum number of bytes to read.
	 * @return int the number of bytes read, or -1 for EOF.
	 * @exception IOException
	 *                if an IO error occurs
	 */
	@Override
	public int read(byte[] targetBytes, int start, int nbytes) throws IOException {
		try {
			int available = this.buffer.remaining();
			if (available == 0) {
				return -1;
			} else {
				// Reads are capped at what remains, so a short read returns fewer bytes, not an
				// underflow.
				nbytes = Math.min(nbytes, available);
				this.buffer.get(targetBytes, start, nbytes);
				return nbytes;
			}
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readBoolean()
	 */
	@Override
	public boolean readBoolean() throws IOException {
		try {
			return this.buffer.get() != 0;
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readByte()
	 */
	@Override
	public byte readByte() throws IOException {
		try {
			return this.buffer.get();
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readChar()
	 */
	@Override
	public char readChar() throws IOException {
		try {
			// Multi-byte reads use the buffer's byte order, which is big-endian by default as
			// DataInput expects.
			return this.buffer.getChar();
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readDouble()
	 */
	@Override
	public double readDouble() throws IOException {
		try {
			return this.buffer.getDouble();
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readFloat()
	 */
	@Override
	public float readFloat() throws IOException {
		try {
			return this.buffer.getFloat();
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readFully(byte[])
	 */
	@Override
	public void readFully(byte[] targetBytes) throws IOException {
		try {
			this.buffer.get(targetBytes);
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readFully(byte[], int, int)
	 */
	@Override
	public void readFully(byte[] targetBytes, int start, int nbytes) throws IOException {
		try {
			this.buffer.get(targetBytes, start, nbytes);
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readInt()
	 */
	@Override
	public int readInt() throws IOException {
		try {
			return this.buffer.getInt();
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readLine()
	 */
	@Override
	public String readLine() throws IOException {
		byte c = 0;
		StringBuilder line = null;

		try {
			if (this.buffer.hasRemaining()) {
				line = new StringBuilder();
			}
			// Each byte becomes one char, so only single-byte text decodes correctly; carriage
			// returns are dropped.
			while ((c = this.buffer.get()) != '\n') {
				if (c != '\r') {
					line.append((char) c);
				}
			}
		} catch (BufferUnderflowException ex) {
			// end-of-file
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}

		// Only end of data with no bytes left gives null; an empty line gives an empty string.
		return (line != null) ? line.toString() : null;
	}

	/**
	 * @see DataInputStream#readLong()
	 */
	@Override
	public long readLong() throws IOException {
		try {
			return this.buffer.getLong();
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readShort()
	 */
	@Override
	public short readShort() throws IOException {
		try {
			return this.buffer.getShort();
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readUnsignedByte()
	 */
	@Override
	public int readUnsignedByte() throws IOException {
		try {
			return this.buffer.get() & 0xff;
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readUnsignedShort()
	 */
	@Override
	public int readUnsignedShort() throws IOException {
		try {
			return this.buffer.getShort() & 0xffff;
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#readUTF()
	 */
	@Override
	public String readUTF() throws IOException {
		// Reads through this stream, so a short input raises EOFException.
		return DataInputStream.readUTF(this);
	}

	/**
	 * Skips up to n bytes, bounded by the remaining data.
	 */
	@Override
	public long skip(long n) throws IOException {
		try {
			// A negative n moves the position backwards, and the buffer rejects a position below
			// 0.
			int nbytes = (int) Math.min(n, this.buffer.remaining());
			this.buffer.position(this.buffer.position() + nbytes);
			return nbytes;
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}

	/**
	 * @see DataInputStream#skipBytes(int)
	 */
	@Override
	public int skipBytes(int n) throws IOException {
		try {
			int limit = this.buffer.limit();
			int pos = this.buffer.position();

			// Limited to the bytes left, so skipping past the end stops at the limit.
			n = Math.min(limit - pos, n);
			this.buffer.position(pos + n);
			return n;
		} catch (RuntimeException ex) {
			throw translateException(ex);
		}
	}
}
