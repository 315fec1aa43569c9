package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class MSDLPartitionScanner extends BufferedRuleBasedScanner implements
		IPartitionTokenScanner {

	public final static int ML_COMMENT = 0;
	public final static int SL_COMMENT = 1;
	public final static int LITERAL = 2;
	public final static int EXPANSION_LITERAL = 4;
	public final static int CODE = 5;
	public final static int ESCAPED_ID = 6;

	// variable to hold current state in the parsing
	private int fState = CODE;

	// holds the length of the current token parsed
	private int fTokenLength = 0;

	/**
	 * True when the previous character was a backslash that escapes the next one, so a quote right
	 * after it does not close a literal.
	 */
	private boolean fBackslash = false;
	private int fChar = 'a';

	/**
	 * When true, a code partition is cut at the first line break after 2000 characters.
	 */
	private boolean fLimitPartitionLength;

	/**
	 * Depth of parentheses opened inside a '$(' interpolation, so an inner 'f(x)' does not end the
	 * interpolation.
	 */
	private int fNested = 0;

	public MSDLPartitionScanner() {
		super();

		fLimitPartitionLength = true;
	}

	public MSDLPartitionScanner(boolean limitPartitionLength) {
		super();

		fLimitPartitionLength = limitPartitionLength;
	}

	public IToken nextToken() {
		fBackslash = false;
		IToken fToken = internalNextToken();
		return fToken;
	}

	public int read() {
		// Counts every read, including the one that returns EOF; internalNextToken takes that
		// extra count off at the end.
		fTokenLength++;
		return super.read();
	}

	public void unread() {
		fTokenLength--;
		super.unread();
	}

	private final IToken internalNextToken() {
		int nested = 0;
		// The new token starts right after the previous one.
		fTokenOffset += fTokenLength;
		fTokenLength = 0;

		while ((fChar = read()) != ICharacterScanner.EOF) {
			switch (fState) {
			case ML_COMMENT:
				// sequence ... / *
				if (fChar == '/') {
					int ch = read();
					if (ch == '*') {
						nested++;
					} else {
						unread();
					}
				} else if (fChar == '*') {
					// sequence ... * /
					int ch = read();
					if (ch == '/') {
						if (nested > 0) {
							nested--;
						}
						if (nested == 0) {
							fState = CODE;
							return new Token("__msdl_ml_comment"); //$NON-NLS-1$
						}
					} else {
						unread();
					}
				}
				break;
			case SL_COMMENT:
				// found end of line after a single line comment
				if (fChar == '\r' || fChar == '\n') {

					// A CR LF pair counts as one line end, so both characters belong to the
					// comment token.
					if (fChar == '\r') {
						if (read() != '\n') {
							unread();
						}
					}
					fState = CODE;
					return new Token("__msdl_sl_comment"); //$NON-NLS-1$

				}
				break;
			case LITERAL:
				if (fChar == '"' && !fBackslash) {
					// The opening quote is read at length 1, so only a later quote closes the
					// literal; for "ab" the closing quote is read at length 4 and the token is 4
					// long.
					if (fTokenLength > 1) {
						fState = CODE;
						return new Token("__msdl_literal"); //$NON-NLS-1$
					}
				} else if (fChar == '$') {
					int ch = read();
					if (ch == '(') {
						fState = EXPANSION_LITERAL;
						// The literal token includes '$(' and scanning continues in the
						// interpolation state.
						return new Token("__msdl_literal"); //$NON-NLS-1$
					} else {
						unread();
					}
				}
				break;
			case EXPANSION_LITERAL:
				if (fChar == '(') {
					fNested++;
				} else if (fNested == 0 && fChar == ')') {
					// The closing parenthesis is pushed back, so it starts the next literal token
					// instead of ending the interpolation token.
					unread();
					fState = LITERAL;
					return new Token("__msdl_literal_interpol");//$NON-NLS-1$				
				} else if (fChar == ')') {
					fNested--;
				}

				break;
			case CODE:
				// The line break stays in the code token that is cut here.
				if (fLimitPartitionLength && fTokenLength > 2000
						&& (fChar == '\r' || fChar == '\n')) {
					fBackslash = false;
					return new Token("__dftl_partition_content_type"); //$NON-NLS-1$
				} else if (fChar == '#') {
					fState = SL_COMMENT;
					if (fTokenLength > 1) {
						unread();
						return new Token("__dftl_partition_content_type");//$NON-NLS-1$
					}
				} else if (fChar == '/') {
					int ch = read();
					unread();
					if (ch == '*') {
						unread();
						fState = ML_COMMENT;
						if (fTokenLength > 1) {
							return new Token("__dftl_partition_content_type");//$NON-NLS-1$
						}

					}
				} else if (fChar == '"') {
					fState = LITERAL;
					if (fTokenLength > 1) {
						unread();
						return new Token("__dftl_partition_content_type"); //$NON-NLS-1$
					}
					break;
				}
				break;
			}

			// A backslash escapes only the next character: after two backslashes in a row the flag
			// is false again, so a quote that follows does close the literal.
			fBackslash = fBackslash ? false : fChar == '\\';
		}

		// A length of 1 means only the EOF read happened and no characters remain; otherwise the
		// EOF read is taken off the length and the rest is returned with the type of the current
		// state.
		if (fTokenLength > 1) {
			fTokenLength--;
			switch (fState) {
			case ML_COMMENT:
				return new Token("__msdl_ml_comment");//$NON-NLS-1$
			case LITERAL:
				return new Token("__msdl_literal"); //$NON-NLS-1$
			case EXPANSION_LITERAL:
				return new Token("__msdl_literal_interpol");//$NON-NLS-1$
			case CODE:
			case ESCAPED_ID:
				return new Token("__dftl_partition_content_type"); //$NON-NLS-1$
			default:
				return new Token("__msdl_sl_comment"); //$NON-NLS-1$
			}

		} else
			return Token.EOF;

	}

	/**
	 * Resumes scanning inside a partition of the given content type; null or the default type
	 * starts in code, and any type not listed here, such as the multi-line comment type, starts in
	 * the comment state.
	 */
	public void setPartialRange(IDocument document, int offset, int length,
			String contentType, int partitionOffset) {
		super.setRange(document, offset, length);
		fTokenOffset = offset;
		fTokenLength = 0;
		fNested = 0;
		if (contentType == null) {
			fState = CODE;
		} else if (contentType.equals("__dftl_partition_content_type")) { //$NON-NLS-1$
			fState = CODE;
		} else if (contentType.equals("__msdl_literal") //$NON-NLS-1$
		) {
			fState = LITERAL;
		} else if (contentType.equals("__msdl_literal_interpol") //$NON-NLS-1$
		) {
			fState = EXPANSION_LITERAL;
		} else if (contentType.equals("__msdl_sl_comment")//$NON-NLS-1$
		) {
			fState = SL_COMMENT;
		} else {
			fState = ML_COMMENT;
		}

	}

	@Override
	public void setRange(IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
		fTokenOffset = offset;
		fTokenLength = 0;
		fNested = 0;
		fState = CODE;
	}

	@Override
	public int getTokenLength() {
		return this.fTokenLength;
	}

	@Override
	public int getTokenOffset() {
		return this.fTokenOffset;
	}
}
