package ro.evvono.dvt.ui.utils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * TCP pipe utility class.
 *
 */
class Pipe extends Thread {

	private InputStream fInputStream;
	private OutputStream fOutputStream;

	private int fBufferSize;
	private boolean fDone;

	/**
	 * Default buffer size
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024;

	/**
	 * Default constructor, using the default buffer size
	 *
	 * @param in {@link InputStream} input stream
	 * @param out {@link OutputStream} output stream
	 */
	public Pipe(InputStream in, OutputStream out) {
		this(in, out, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Parametrized constructor
	 *
	 * @param in {@link InputStream} input stream
	 * @param out {@link OutputStream} output stream
	 * @param bufferSize
	 * 			int buffer size
	 */
	public Pipe(InputStream in, OutputStream out, int bufferSize) {
		// All pipe threads share this name, so both directions look the same in thread dumps.
		super("DVT InputStream -> OutputStream pipe");

		this.fInputStream = in;
		this.fOutputStream = out;
		this.fBufferSize = bufferSize;
	}

	/**
	 * This method returns true if the pipe is "done" (i.e. the source stream has ended or
	 * copying has failed) and false otherwise.
	 *
	 * @return boolean
	 * 				done flag
	 */
	public boolean isDone() {
		return this.fDone;
	}

	/**
	 * Pipe main method
	 */
	@Override
	public void run() {
		// The buffer is allocated per run, so each pipe thread has its own.
		byte[] buf = new byte[this.fBufferSize];
		try {
			int len;

			// read blocks until data arrives, and returns -1 only at end of stream. Only len bytes
			// are written, because the buffer may be partly filled.
			while((len = this.fInputStream.read(buf)) != -1) {
				this.fOutputStream.write(buf, 0, len);
			}
		}
		catch(Exception e) {
			// nothing to do here.
		}
		finally {
			// This flag is set on both normal end and exception. The streams are left open for
			// their owner to close.
			this.fDone = true;
		}
	}

}
