/*
 * Splits written bytes into lines and prints each to the console.
 */
package ro.evvono.dvt.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ro.evvono.dvt.builders.DVTBuildConsole;

/**
 * Pipes written bytes to the build console, one line at a time
 */
public class BuildConsolePipe extends OutputStream {
	private DVTBuildConsole console;

	public BuildConsolePipe(DVTBuildConsole console) {
		this.console = console;
	}

	ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();

	@Override
	public void write(int b) throws IOException {
		// The newline itself is dropped, but a preceding carriage return is kept.
		if (b == '\n') {
			console.println(lineBuffer.toString());
			lineBuffer.reset();
		} else {
			lineBuffer.write(b);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The inherited version calls write(int) per byte, so array writes are split into lines.
		super.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		// Prints even an empty buffer, giving a blank line.
		console.println(lineBuffer.toString());
		lineBuffer.close();
		super.close();
	}

}
