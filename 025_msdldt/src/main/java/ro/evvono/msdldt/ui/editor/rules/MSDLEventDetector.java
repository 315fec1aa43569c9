package ro.evvono.msdldt.ui.editor.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * An M-SDL event word detector: an event reference starts with '@' and goes on with identifier
 * characters and '.', so a dotted event name is one word.
 */
public class MSDLEventDetector implements IWordDetector {

	public boolean isWordStart(char c) {
		return c == '@';
	}

	public boolean isWordPart(char c) {
		// '.' counts as part of the word, so "@a.b.c" is read as one event.
		return Character.isJavaIdentifierPart(c) || c == '.';
	}
}
