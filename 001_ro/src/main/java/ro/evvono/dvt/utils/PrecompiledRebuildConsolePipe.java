/*
 * Turns bytes written to this stream into lines on the rebuild console, holding each partial line
 * in a buffer until a newline arrives.
 */
package ro.evvono.dvt.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ro.evvono.dvt.builders.DVTPrecompiledDatabaseRebuildConsole;

public class PrecompiledRebuildConsolePipe extends OutputStream {
	
	private DVTPrecompiledDatabaseRebuildConsole console;
	

	public PrecompiledRebuildConsolePipe(DVTPrecompiledDatabaseRebuildConsole console) {
		super();
		this.console = console;
	}

	ByteArrayOutputStream	buffer	= new ByteArrayOutputStream();

	@Override
	public void write(int value) throws IOException {
		// The newline is not kept, and the buffered bytes are decoded with the default charset.
		if (value == '\n') {
			console.printLine(buffer.toString());
			buffer.reset();
		} else {
			buffer.write(value);
		}

	}

	
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		super.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		// A trailing partial line goes out without a line break.
		console.print(buffer.toString());
		buffer.close();
		super.close();
	}
}
