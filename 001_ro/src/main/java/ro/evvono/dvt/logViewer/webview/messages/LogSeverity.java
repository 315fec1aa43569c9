package ro.evvono.dvt.logViewer.webview.messages;

/**
 * This enum type is used to specify the severity of the messages written to the output console.
 */
public enum LogSeverity {
	/**
	 * The constant names are sent as strings by LogViewerLogToConsoleParams.
	 */
	INFO, WARNING, ERROR, DEBUG
}
