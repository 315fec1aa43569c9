package ro.evvono.vlogdt.ui.refactor.scripts.editor;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Spaces, tabs and line ends are whitespace inside XML tags.
 */
public class XMLWhitespaceDetector implements IWhitespaceDetector {

	@Override
	public boolean isWhitespace(char c) {
		// Form feeds and other Unicode spaces count as text here.
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}
}
