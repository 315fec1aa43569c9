package ro.evvono.dvt.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.MessageType;
import org.eclipse.swt.events.SelectionListener;

import ro.evvono.dvt.ls.LClient;

/**
 * An information popup with a message and a line that may hold a link (written as
 * {@literal <a>text</a>}). The client shows it as a warning message with the link as plain text;
 * link listeners are kept, but no link can be clicked there.
 */
public class DVTInfoPopup {

	private final String fMessage;
	private final String fLinkText;
	private final String fTitle;
	private final List<SelectionListener> fLinkListeners = new ArrayList<>();

	public DVTInfoPopup(String message, String linkText, String title) {
		fMessage = message;
		fLinkText = linkText;
		fTitle = title;
	}

	public void show() {
		StringBuilder text = new StringBuilder();
		if (fTitle != null) {
			text.append(fTitle).append(": ");
		}
		text.append(fMessage);
		if (fLinkText != null) {
			// Strips opening and closing anchor tags, so "see <a href=x>docs</a>" becomes "see
			// docs".
			text.append(" (").append(fLinkText.replaceAll("</?a[^>]*>", "")).append(")");
		}
		// The listeners in fLinkListeners are not called here.
		LClient.INSTANCE.showPopupMessage(MessageType.Warning, text.toString());
	}

	public void addLinkListener(SelectionListener listener) {
		fLinkListeners.add(listener);
	}
}
