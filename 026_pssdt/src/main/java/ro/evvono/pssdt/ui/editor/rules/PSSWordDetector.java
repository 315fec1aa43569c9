package ro.evvono.pssdt.ui.editor.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * A PSS word detector: a word starts with a letter or '_' and goes on with letters, digits and
 * '_'.
 */
public class PSSWordDetector implements IWordDetector {

	/**
	 * Unlike isWordPart, a digit cannot start a word: "a1" is a word, "1a" is not.
	 */
	public boolean isWordStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
