package ro.evvono.vlogdt.ui.editor.rules;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Whitespace detector, will detect whitespaces in the editor.
 */
public class VlogWhitespaceDetector implements IWhitespaceDetector {

	public VlogWhitespaceDetector() {
	}

	@Override
	public boolean isWhitespace(char c) {
		// Uses Unicode whitespace, so tabs, newlines and form feeds all count.
		return(Character.isWhitespace(c));
	}
}
