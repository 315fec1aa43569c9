/*
 * Recognises user folding markers inside comments: runs of two or three braces, '#region' and
 * '#endregion'. When enabled, each one is recorded as a one-character DVTFoldingPosition with a
 * START or END subtype in the document's '__dvt_folding_position' category. Only documents with
 * fewer lines than fNofLines are scanned, and a limit of zero also turns off adding positions.
 * When no marker matches, every character read is pushed back and UNDEFINED is returned, so other
 * rules can try the same text.
 */
package ro.evvono.msdldt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.msdldt.ui.editor.MSDLCommentScanner;

/**
 * Rule used to compute the user defined folding regions for MSDL language
 */
public class MSDLCommentUserFoldingRule implements IRule {
	private IToken fDefaultToken;
	private StringBuilder fBuffer = new StringBuilder();
	/**
	 * Line-count limit that also acts as the enable flag, since evaluate(ICharacterScanner) passes
	 * fNofLines != 0.
	 */
	private int fNofLines;

	/**
	 *
	 * @param token : default token
	 * @param nofLines : folding is done only for documents with fewer lines
	 */
	public MSDLCommentUserFoldingRule(IToken token, int nofLines) {
		Assert.isNotNull(token);
		fDefaultToken = token;
		fNofLines = nofLines;
	}

	/**
	 * Evaluates the rule
	 *
	 * @param scanner : the scanner used to parse document
	 * @param enable : if true, folding positions are added for user defined
	 *            regions
	 * @return the evaluated token
	 */
	public IToken evaluate(MSDLCommentScanner scanner, boolean enable) {
		try {
			IDocument document = scanner.getDocument();
			// For larger documents nothing is read from the scanner.
			if (document.getNumberOfLines() < fNofLines) {
				int c = scanner.read();
				if ((char) c == '{' || (char) c == '}') {
					fBuffer.setLength(0);
					// Collects the whole run of braces, so '{{{{' is read as four characters and
					// matches neither opener.
					do {
						fBuffer.append((char) c);
						c = scanner.read();
					} while (c != ICharacterScanner.EOF
							&& ((char) c == '{' || (char) c == '}'));
					// The loop read one character past the run (or EOF), so that one is pushed
					// back.
					scanner.unread();
					String text = fBuffer.toString();
					boolean open = text.equals("{{{") || text.equals("{{"); //$NON-NLS-1$ //$NON-NLS-2$
					boolean close = text.equals("}}}") || text.equals("}}"); //$NON-NLS-1$ //$NON-NLS-2$
					if (enable && (open || close)) {
						// Offset of the last marker character: a '{{' at 10 leaves the scanner at
						// 12 after unread, giving 11.
						int offset = scanner.getOffset() - 1;
						if (document
								.containsPositionCategory("__dvt_folding_position")) {
							// Skips a position already recorded at this offset, so scanning the
							// same text again adds no duplicate.
							if (!document.containsPosition(
									"__dvt_folding_position", offset, 1)) {
								document.addPosition(
										"__dvt_folding_position",
										new DVTFoldingPosition(
												offset,
												1,
												DVTFoldingPosition.Type.USERDEF_BRACKET,
												(open) ? DVTFoldingPosition.SubType.START
														: DVTFoldingPosition.SubType.END));
							}
						}
						// The token is returned even when the category is absent and no position
						// is added.
						return fDefaultToken;
					} else {
						// Not a marker, or folding is off: every character is pushed back so the
						// scanner is where it began.
						scanner.unreadChars(fBuffer.length());
						return Token.UNDEFINED;
					}
				} else if (c == '#') {
					fBuffer.setLength(0);
					// Accepts only letters found in 'region' and 'endregion', so '#regions' stops
					// after '#region' and still matches.
					do {
						fBuffer.append((char) c);
						c = scanner.read();
					} while (c != ICharacterScanner.EOF
							&& (c == 'e' || c == 'g' || c == 'i' || c == 'o'
									|| c == 'n' || c == 'd' || c == 'r'));
					scanner.unread();
					String text = fBuffer.toString();
					boolean open = text.equals("#region"); //$NON-NLS-1$
					boolean close = text.equals("#endregion"); //$NON-NLS-1$
					if (enable && (open || close)) {
						int offset = scanner.getOffset() - 1;
						if (document
								.containsPositionCategory("__dvt_folding_position")) {
							if (!document.containsPosition(
									"__dvt_folding_position", offset, 1)) {
								document.addPosition(
										"__dvt_folding_position",
										new DVTFoldingPosition(
												offset,
												1,
												DVTFoldingPosition.Type.USERDEF_REGION,
												(open) ? DVTFoldingPosition.SubType.START
														: DVTFoldingPosition.SubType.END));
							}
						}
						return fDefaultToken;
					} else {
						scanner.unreadChars(fBuffer.length());
						return Token.UNDEFINED;
					}
				} else {
					// The single character that starts no marker is pushed back.
					scanner.unread();
				}
			}
		} catch (Exception exc) {
			// Any failure while scanning or adding positions is swallowed and ends in UNDEFINED.
			;
		}
		return Token.UNDEFINED;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.
	 * ICharacterScanner)
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate((MSDLCommentScanner) scanner, fNofLines != 0);
	}

	/**
	 * Sets the line count below which folding is done
	 *
	 * @param nofLines
	 */
	public void setNofLinesFolding(int nofLines) {
		// Takes effect on the next evaluate; zero turns folding off.
		fNofLines = nofLines;
	}
}
