/*
 * Accumulates printed build log text in an in-memory buffer, which getText returns as one string.
 */
package ro.evvono.dvt.ls.build;

import java.io.IOException;

import org.eclipse.ui.console.MessageConsoleStream;

public class BuildReportOutputStream implements MessageConsoleStream {

	private StringBuilder buffer = new StringBuilder();

	@Override
	public void print(String buildLog) {
		buffer.append(buildLog);
	}

	@Override
	public void println() {
		buffer.append("\n");
	}

	@Override
	public void println(String buildLog) {
		// Text without a trailing newline is trimmed and then terminated, so " ok " becomes
		// "ok\n"; text already ending in "\n" is appended unchanged.
		if (!buildLog.endsWith("\n")) {
			buffer.append(buildLog.trim() + "\n");
			return;
		}
		buffer.append(buildLog);
	}

	@Override
	public void flush() throws IOException {
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	public String getText() {
		return buffer.toString();
	}
}
