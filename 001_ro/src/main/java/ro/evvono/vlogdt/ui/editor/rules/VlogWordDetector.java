package ro.evvono.vlogdt.ui.editor.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * A Verilog word detector: an identifier starts with a letter or '_' and goes on with letters,
 * digits, '_' and '$'.
 */
public class VlogWordDetector implements IWordDetector {

	@Override
	public boolean isWordStart(char c) {
		// '$' may continue a word but never start one.
		return Character.isLetter(c) || c == '_';
	}

	@Override
	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}
}
