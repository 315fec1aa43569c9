/*
 * Treats every character that Java's Character.isWhitespace accepts as whitespace for the editor's
 * rule-based scanning.
 */
package ro.evvono.vhdldt.ui.editor.rules;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class VhdlWhitespaceDetector implements IWhitespaceDetector {
    @Override
	public boolean isWhitespace(char c) {
        return Character.isWhitespace(c);
	}
}
