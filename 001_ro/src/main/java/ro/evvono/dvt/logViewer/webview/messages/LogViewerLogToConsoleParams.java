package ro.evvono.dvt.logViewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * This type is used to send a message to the output console.
 */
public class LogViewerLogToConsoleParams {
	/**
	 * The specified message.
	 */
	@SerializedName("message")
	private final String message;

	/**
	 * The severity of the message: INFO, WARNING, ERROR or DEBUG.
	 */
	@SerializedName("logSeverity")
	private final String logSeverity;

	public LogViewerLogToConsoleParams(String message, LogSeverity logSeverity) {
		this.message = message;
		// Stores the enum name, e.g. WARNING becomes "WARNING"; a null severity stays null.
		this.logSeverity = logSeverity != null ? logSeverity.toString() : null;
	}
}
