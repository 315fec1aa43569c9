package ro.evvono.dvt.ui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;

/**
 * Tells the user that a model task runs long and asks whether to keep reminding: shown by the
 * client as a warning with the actions "OK" and "Stop checking".
 */
public class RfGUIUtilsDialog {

	/**
	 * The labels double as the answers: open offers exactly these strings, so callers compare the
	 * result with them.
	 */
	public static final String OK = "OK";
	public static final String STOP_CHECKING = "Stop checking";

	private final String fTitle;
	private final String fMessage;

	public RfGUIUtilsDialog(String title, String message) {
		fTitle = title;
		fMessage = message;
	}

	/**
	 * @return the chosen action (null when none was chosen), once the user answers
	 */
	public CompletableFuture<String> open() {
		// A null title shows up as "null: " in front of the message.
		return LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Warning, fTitle + ": " + fMessage, OK, STOP_CHECKING);
	}
}
