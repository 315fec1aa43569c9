package ro.evvono.vlogdt.builders;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Holds a reader together with position, limit and length values; the byte-reading methods always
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

	public int getPosition() {
		return index;
	}

	public Reader getReader() {
		return reader;
	}

	public int getLength() {
		return length;
	}

	public int getLimit() {
		return limit;
	}
}
