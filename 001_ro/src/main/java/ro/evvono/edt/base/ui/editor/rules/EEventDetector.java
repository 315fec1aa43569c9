/*
 * Detects event words that start only with '@' and continue with Java identifier characters or
 * dots, as in "@ev.done".
 */
package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * An event word detector.
 * 
 */
public class EEventDetector implements IWordDetector {

	/*
	 * @see IWordDetector#isWordStart
	 */
	public boolean isWordStart(char c) {

		if (c == '@') {
			return true;
		}
		
		return false;
	}

	/*
	 * @see IWordDetector#isWordPart
	 */
	public boolean isWordPart(char c) {
		if (Character.isJavaIdentifierPart(c) || c == '.') {
			return true;
		}

		return false;
	}
}
