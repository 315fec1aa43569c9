/*
 * Treats any character that Character.isWhitespace accepts as whitespace, including tabs and line
 * breaks.
 */
package ro.evvono.pssdt.ui.editor.rules;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class PSSWhitespaceDetector implements IWhitespaceDetector {
    /**
     * Constructs a whitespace detector.
     */
    public PSSWhitespaceDetector() {
    }

    /**
     * @see org.eclipse.jface.text.rules.IWhitespaceDetector#isWhitespace(char)
     */
    public boolean isWhitespace(char c) {
        return Character.isWhitespace(c);
    }
}
