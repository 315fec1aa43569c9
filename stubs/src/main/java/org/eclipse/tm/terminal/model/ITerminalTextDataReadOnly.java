package org.eclipse.tm.terminal.model;

/**
 * Stand-in for the TM terminal model's read-only text (org.eclipse.tm.terminal.control, not on
 * Maven Central): the rows of the terminal, and whether a row runs on into the next one because it
 * was wrapped.
 */
public interface ITerminalTextDataReadOnly
	{
	/** The number of rows. */
	int getHeight();

	/** The characters of the row, or null when the row holds none. */
	char[] getChars(int line);

	/** True when the row was wrapped, so its text goes on in the next row. */
	boolean isWrappedLine(int line);
	}
