package ro.evvono.dvt.builders;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Output of the command that rebuilds the precompiled database of one invocation. Lines go to the
 * build console, marked with the invocation number.
 */
public class DVTPrecompiledDatabaseRebuildConsole {

	private final int invocationNumber;
	private final StringBuilder text = new StringBuilder();

	public DVTPrecompiledDatabaseRebuildConsole(int invocationNumber) {
		this.invocationNumber = invocationNumber;
	}

	public int getInvocationNumber() {
		return invocationNumber;
	}

	public void activate() {
		DVTLogger.INSTANCE.logToBuildConsole("[invocation " + invocationNumber + "] precompiled database rebuild");
	}

	public synchronized void clear() {
		text.setLength(0);
	}

	public synchronized void print(String s) {
		// Null or empty text is dropped, so it neither reaches the build console nor adds a line
		// holding only the prefix.
		if (s == null || s.isEmpty())
			return;
		text.append(s);
		// Each piece is forwarded at once with the invocation prefix, for example "[invocation 2]
		// done". The buffer keeps the text without the prefix.
		DVTLogger.INSTANCE.logToBuildConsole("[invocation " + invocationNumber + "] " + s);
	}

	public void printLine(String line) {
		// Uses the platform's line separator.
		print(line + System.lineSeparator());
	}

	public void writeLine(String line) {
		printLine(line);
	}

	/**
	 * @return all the text written since the last clear
	 */
	public synchronized String getText() {
		return text.toString();
	}
}
