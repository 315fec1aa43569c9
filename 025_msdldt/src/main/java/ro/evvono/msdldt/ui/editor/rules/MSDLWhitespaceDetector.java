/*
 * Treats any character Java considers whitespace as scanner whitespace.
 */
package ro.evvono.msdldt.ui.editor.rules;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class MSDLWhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}

}
