package ro.evvono.pssdt.ui.editor.rules;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;

/**
 * Rule used in order to mark regions that should be folded
 */
public class PSSFoldingZoneMarker implements IRule {
	/**
	 * Documents with this many lines or more get no brace folding positions.
	 */
	private int fNofLines;

	/**
	 * @param nofLines : code folding is done only for documents with fewer lines
	 */
	public PSSFoldingZoneMarker(int nofLines) {
		fNofLines = nofLines;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.
	 * ICharacterScanner)
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		// A line limit of 0 turns off adding folding positions; the scanner must be a
		// DVTBaseScanner.
		return evaluate((DVTBaseScanner) scanner, fNofLines != 0);
	}

	/**
	 * Evaluates the rule
	 *
	 * @param scanner : scanner used to parse the document
	 * @param enable : if true, folding positions are added for braces
	 * @return the evaluated token
	 */
	public IToken evaluate(DVTBaseScanner scanner, boolean enable)  {
		try {
		IDocument document = scanner.getDocument();
		if (document.getNumberOfLines() < fNofLines) {
			if (enable) {
				// A character is read and always unread below, so this rule never consumes input
				// and only records braces as folding positions.
				char c = (char) scanner.read();
				if (c == '{' || c == '}') {
					// The brace's own offset, one behind the scanner after the read.
					int offset = scanner.getOffset() - 1;
					if (document
							.containsPositionCategory("__dvt_folding_position")) {
						// Skips braces already recorded so rescans do not duplicate positions.
						if (!document.containsPosition(
								"__dvt_folding_position", offset, 1)) {
							// The brace character itself is handed to the position.
							document.addPosition("__dvt_folding_position",
									new DVTFoldingPosition(offset, 1, c));
						}
					}
				}
				scanner.unread();
			}
			// The rule never returns a token, so the next rules still see and highlight the brace.
			return Token.UNDEFINED;
		}
		} catch (Exception exc) {;}
		// Also reached after a swallowed exception, such as a bad location from the document.
		return Token.UNDEFINED;
	}

	/**
	 * Sets the line count below which code folding is done
	 *
	 * @param nofLines
	 */
	public void setNofLinesFolding(int nofLines) {
		// The new limit applies from the next evaluation on.
		fNofLines = nofLines;
	}
}
