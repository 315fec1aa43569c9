package ro.evvono.dvt.ui.editor.floatingwidgets;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;

/**
 * The "Report issue" notification: its button asks the client to run its report-an-issue command.
 */
public class FReportIssueNotification {

	private FReportIssueNotification() {
	}

	public static void executeReportIssueCommand() {
		LClient.INSTANCE.run(extension -> extension.executeCommand(LSConstants.DVTCommands.REPOR_AN_ISSUE.getId()));
	}
}
