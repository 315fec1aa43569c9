package org.eclipse.ui.console;

import java.io.IOException;

/**
 * A stream that console text is printed to (the program has no console view: each implementation
 * decides where the text goes).
 */
public interface MessageConsoleStream {

	public void print(String message);

	public void println();

	public void println(String message);

	public void flush() throws IOException;

	public boolean isClosed();
}
