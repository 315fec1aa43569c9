/*
 * Test-only static helper. It reports whether the server suite is enabled, which requires the
 * environment variable to parse as true (case-insensitive) and the plugin path to be set, and it
 * holds the latest entries update.
 */
package ro.evvono.dvt.logviewer;

import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateEntriesParams;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.TestHelperCommon;

@ForTestingOrDebuggingOnly
public class LogViewerTestHelper {

	private LogViewerTestHelper() {
		// hidden constructor
	}

	private static final String SUITE_ENV_NAME = "LOG_VIEWER_SERVER_SUITE";

	public static boolean isServerSuiteEnabled() {
		return Boolean.parseBoolean(System.getenv(SUITE_ENV_NAME)) && TestHelperCommon.isPluginPathSet();
	}

	// the most recent set of log entries issued by any of the log files
	private static LogViewerUpdateEntriesParams entriesParams;

	/**
	 * Static and unsynchronised, so it is shared by all log files and the last write wins.
	 */
	public static void setEntriesParams(LogViewerUpdateEntriesParams params) {
		entriesParams = params;
	}

	public static LogViewerUpdateEntriesParams getEntriesParams() {
		return entriesParams;
	}
}
