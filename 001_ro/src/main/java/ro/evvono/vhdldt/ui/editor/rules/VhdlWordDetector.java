package ro.evvono.vhdldt.ui.editor.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * A VHDL word detector: a word starts with a letter and goes on with letters, digits and '_'.
 */
public class VhdlWordDetector implements IWordDetector {

	@Override
	public boolean isWordStart(char c) {
		// Character.isLetter accepts any Unicode letter, not only ASCII letters.
		return Character.isLetter(c);
	}

	@Override
	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
