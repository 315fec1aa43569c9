package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * An e word detector: a word starts with a letter or '_' and goes on with letters, digits and '_'.
 */
public class EWordDetector implements IWordDetector {

	/*
	 * @see IWordDetector#isWordStart
	 */
	public boolean isWordStart(char c) {
		// Character.isLetter accepts any Unicode letter, not just ASCII.
		return Character.isLetter(c) || c == '_';
	}

	/*
	 * @see IWordDetector#isWordPart
	 */
	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
