/*
 * Writes each byte to the wrapped stream and copies it into a line buffer. On every newline, the
 * buffered line is trimmed and sent to the logger as a timestamped tag header followed by the
 * text.
 */
package ro.evvono.dvt.ai.mcp;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

public class LoggingOutputStream extends FilterOutputStream {
    private final Consumer<String> logger;
    private final String tag;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public LoggingOutputStream(OutputStream out, Consumer<String> logger, String tag) {
        super(out);
        this.logger = logger;
        this.tag = tag;
    }

    @Override
    public void write(int b) throws IOException {
        // FilterOutputStream's array writes call this method once per byte, so every write path
        // reaches the buffer.
        super.write(b);
        buffer.write(b);
        if (b == '\n') { // flush when line ends
            flushLine();
        }
    }

    @Override
    public void flush() throws IOException {
        super.flush();
    }

    private void flushLine() {
        if (buffer.size() > 0) {
            // Unlike the input-side stream, this one logs a line even when it trims to empty, as a
            // header and an empty string.
            String line = buffer.toString().trim();
            String ts = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss-SSSSSSSSS"));

            logger.accept(ts + " [" + tag + "]");
            logger.accept(line);

            // reset buffer
            buffer.reset();
        }
    }

}
