package org.eclipse.ui.console;

import java.io.Closeable;
import java.io.IOException;

import org.eclipse.swt.graphics.Color;

/**
 * A stream that console text is printed to (the program has no console view: each implementation
 * decides where the text goes).
 */
public interface MessageConsoleStream extends Closeable {

	public void print(String message);

	public void println();

	public void println(String message);

	/**
	 * Only flush is declared to throw; print and println have no way to report a failed write.
	 */
	public void flush() throws IOException;

	public boolean isClosed();

	/**
	 * The colour of the text printed from now on; a stream that keeps plain text ignores it.
	 */
	public default void setColor(Color color) {
	}

	/**
	 * Whether writing brings the console to the front; a stream with no console view ignores it.
	 */
	public default void setActivateOnWrite(boolean activateOnWrite) {
	}

	/**
	 * A stream that holds no resource has nothing to release.
	 */
	@Override
	public default void close() throws IOException {
	}
}
