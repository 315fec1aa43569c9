package ro.evvono.dvt.ui.reportissue;

import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;

/**
 * Shows the messages of the
 * "ro.evvono.dvt.ui.reportissue.DVTHeapHistogramCollector" class as info
 * popups.
 */

public class DVTHeapHistogramCollectorDelegate {

	/**
	 * Sends the message to the language client as an info-level popup.
	 */
	public static void showInfoPopup(String message) {
		LClient.INSTANCE.showPopupMessage(MessageType.Info, message);
	}
}
