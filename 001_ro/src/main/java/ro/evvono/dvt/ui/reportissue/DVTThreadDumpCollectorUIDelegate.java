/*
 * Singleton UI delegate for the thread dump collector in which every dialog and file-opening hook
 * does nothing. Its only visible effect is a fixed info popup sent through LClient when a status
 * update is flagged, and it reports the batch project as the current project.
 */
package ro.evvono.dvt.ui.reportissue;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

public enum DVTThreadDumpCollectorUIDelegate {
	INSTANCE;

	private static final String completionMessage = "Thread Dump Collector generated a log file.";

	public void showPopUpDialog(boolean yesNo) {
	}

	public boolean isDialogOpen() {
		return false;
	}

	public void enableDialog() {
	}

	public void openRecordingFile(String path) {
	}

	/**
	 * msg and append are ignored, so yesNo alone decides whether the fixed completion popup
	 * appears.
	 */
	public void updateStatusBar(String msg, boolean append, boolean yesNo) {
		if (yesNo)
			LClient.INSTANCE.showPopupMessage(MessageType.Info, completionMessage);
		else
			return;
	}

	public static IProject getCurrentProject() {
		return RfMixedLangManager.BATCH_PROJECT;
	}

}
