/*
 * Passes bytes from the wrapped stream through unchanged while copying them into a line buffer.
 * Each completed line goes to the logger as a timestamped tag header, followed by the trimmed
 * text. close reports any trailing partial line.
 */
package ro.evvono.dvt.ai.mcp;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

public class LoggingInputStream extends FilterInputStream {

	private final Consumer<String> logger;
	private final String tag;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public LoggingInputStream(InputStream in, Consumer<String> logger, String tag) {
		super(in);
		this.logger = logger;
		this.tag = tag;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1) {
			buffer.write(b);
			if (b == '\n') { // flush when line ends
				flushLine();
			}
		}
		return b;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// FilterInputStream's ranged read goes straight to the wrapped stream rather than through
		// read() above, so each byte is buffered exactly once.
		int n = super.read(b, off, len);
		if (n > 0) {
			for (int i = off; i < off + n; i++) {
				buffer.write(b[i]);
				if (b[i] == '\n') {
					flushLine();
				}
			}
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		flushLine(); // ensure remaining partial line is logged
		super.close();
	}

	private void flushLine() {
		if (buffer.size() > 0) {
			// trim removes the ending "\n" or "\r\n". Bytes are decoded with the platform default
			// charset.
			String line = buffer.toString().trim();

			// A line that is blank after trimming logs nothing, but the buffer is still reset.
			if(!line.isEmpty()) {
				String ts = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss-SSSSSSSSS"));
				logger.accept(ts + " [" + tag + "]");
				logger.accept(line);
			}
			// reset buffer
			buffer.reset();
		}
	}
}
