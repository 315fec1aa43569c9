package ro.evvono.vlogdt.builders;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Holds a reader together with the offset, column and line where its text starts; the byte-reading methods always
 * throw, so callers must use the getters and read from the wrapped Reader.
 */
public class InputStreamReaderWrapper extends InputStream {
	private int index;
	private Reader reader;
	private int limit;
	private int length;

	public InputStreamReaderWrapper(int index, int limit, int length,
			Reader reader) {
		this.index = index;
		this.limit = limit;
		this.length = length;
		this.reader = reader;

	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Byte-level reads are unsupported; consumers must take the Reader through getReader().
		throw new UnsupportedOperationException();
	}

	@Override
	public int read() throws IOException {
		throw new UnsupportedOperationException();
	}

	/** the offset in the file where the wrapped text starts */
	public int getOffset() {
		return index;
	}

	public Reader getReader() {
		return reader;
	}

	/** the line where the wrapped text starts */
	public int getLine() {
		return length;
	}

	/** the second value given at construction (the start token's virtual offset) */
	public int getColumn() {
		return limit;
	}
}
