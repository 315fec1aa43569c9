package ro.evvono.dvt.core;

import java.text.MessageFormat;

/**
 * Fills the numbered placeholders ({0}, {1}, ...) of a message text, with '' standing for a single
 * quote.
 */
public class Messages {

	private Messages() {
	}

	public static String substitute(String text, Object... arguments) {
		if (text == null) {
			return null;
		}
		// A lone single quote starts quoted text. "{0} files" with 3 gives "3 files", and numbers
		// follow the default locale.
		return MessageFormat.format(text, arguments);
	}
}
