package ro.evvono.vhdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Partition scanner class for VHDL.
 */
public class VhdlPartitionScanner extends BufferedRuleBasedScanner implements IPartitionTokenScanner {

	/** Enum for the different states. */
	public enum STATE {
		/** Multi line comment. */
		ML_COMMENT,
		/** Single line comment. */
		SL_COMMENT,
		/** Literal. */
		LITERAL,
		/** Character literal. */
		LITERAL_CHAR,
		/** Code. */
		CODE,
		/** Minus character in code. */
		CODE_MINUS,
		/** Star in a multi-line comment. */
		ML_COMMENT_STAR,
		/** Slash character. */
		CODE_SLASH,
		/** PSL fragment. */
		SL_COMMENT_PSL,
		/** One of comment/psl. */
		SL_COMMENT_OR_PSL,
		/** Literal in a PSL fragment. */
		LITERAL_PSL,
	}

	/** Current state. */
	private STATE state = STATE.CODE;
	/** Length of the current token. */
	private int tokenLength = 0;
	/** Length carried over to the next token. */
	private int pendingLength = 0;
	/** True if character escaped. */
	private boolean escaped = false;
	/** True if last character was a carriage return. */
	private boolean lastWasCarriageReturn = false;
	/**
	 * Value of the current character (-1 if at the end of the buffer).
	 */
	private int current = 'a';

	/** Last VHDL code character. */
	private int lastCodeChar = 'a';

	/**
	 * True if the partitioner should split long lines (longer than 2000
	 * characters).
	 */
	private boolean splitLongLines = true;

	/**
	 * Creates a VHDLPartitionScanner.
	 */
	public VhdlPartitionScanner() {
	}

	/**
	 * Creates a VHDLPartitionScanner.
	 * 
	 * @param splitLongLines
	 *            Split long lines flag.
	 */
	public VhdlPartitionScanner(boolean splitLongLines) {
		this.splitLongLines = splitLongLines;
	}

	@Override
	public IToken nextToken() {

		// A nonnegative offset moves past the previous token, and pendingLength characters already
		// read become the start of the new token.
		if (fTokenOffset >= 0) {
			fTokenOffset += tokenLength;
			tokenLength = pendingLength;
			pendingLength = 0;
		} else {
			// A negative offset means no token yet, so both lengths are added to reach the real
			// start position.
			fTokenOffset += tokenLength + pendingLength;
			tokenLength = 0;
			pendingLength = 0;
		}
		int pslBrackets = 0;

		while ((current = read()) != -1) {
			tokenLength++;
			switch (state) {
			case ML_COMMENT:
				// Tokens over 2000 characters are cut at a line break, which becomes the first
				// character of the next token (pendingLength = 1).
				if (splitLongLines && tokenLength > 2000 && (current == '\r' || current == '\n')) {
					if (tokenLength - 1 > 0) {
						tokenLength--;
						pendingLength = 1;
						return new Token("__vhdl_ml_comment"); //$NON-NLS-1$
					} else {
						break;
					}
				}
				if (current == '*') {
					state = STATE.ML_COMMENT_STAR;
				}
				break;
			case SL_COMMENT:
				if (current == '\r' || current == '\n') {
					if (current == '\r') {
						// A CR LF pair is kept inside the comment; a lone CR is ended by putting
						// back the character that was read.
						if (read() == '\n') {
							tokenLength++;
						} else {
							unread();
						}
					}
					state = STATE.CODE;
					if (tokenLength > 0) {
						return new Token("__vhdl_sl_comment"); //$NON-NLS-1$
					}
				}
				break;
			case LITERAL:
				if (splitLongLines && tokenLength > 2000 && (current == '\r' || current == '\n')) {
					if (tokenLength - 1 > 0) {
						tokenLength--;
						pendingLength = 1;
						return new Token("__vhdl_literal"); //$NON-NLS-1$
					} else {
						break;
					}
				}
				if (!escaped) {
					// A LF right after a CR does not end the literal again, so a CR LF pair ends
					// it only once.
					if (current == '\r' || (!lastWasCarriageReturn && current == '\n')) {
						state = STATE.CODE;
						if (tokenLength > 0) {
							return new Token("__vhdl_literal"); //$NON-NLS-1$
						}
					} else if (current == '"') {
						state = STATE.CODE;
						if (tokenLength > 0) {
							return new Token("__vhdl_literal"); //$NON-NLS-1$
						}
					}
				}
				break;
			case LITERAL_CHAR:
				if (current == '\r' || current == '\n') {
					state = STATE.CODE;
					if (tokenLength > 0) {
						return new Token("__vhdl_literal"); //$NON-NLS-1$
					}
				} else if (current == '\'') {
					state = STATE.CODE;
					if (tokenLength > 0) {
						return new Token("__vhdl_literal"); //$NON-NLS-1$
					}
				}
				break;
			case CODE:
				if (splitLongLines && tokenLength > 2000 && (current == '\r' || current == '\n')) {
					if (tokenLength - 1 > 0) {
						escaped = false;
						tokenLength--;
						pendingLength = 1;
						return new Token(IDocument.DEFAULT_CONTENT_TYPE);
					}
				} else if (current == '-') {
					state = STATE.CODE_MINUS;
				} else if (current == '/') {
					state = STATE.CODE_SLASH;
				} else if (!escaped) {
					if (current == '"') {
						state = STATE.LITERAL;
						// The quote belongs to the literal, so the code token ends just before it
						// and the quote is carried over.
						if (tokenLength - 1 > 0) {
							tokenLength--;
							pendingLength = 1;
							return new Token(IDocument.DEFAULT_CONTENT_TYPE);
						}
					} else if (current == '\'') {
						// an apostrophe followed by '(' after an identifier is an attribute, not a character literal
						if (read() != '(' || !Character.isJavaIdentifierPart(lastCodeChar)) {
							// This checks for a 'x' form: the apostrophe is followed by a
							// character and then another apostrophe.
							if (read() == '\'') {
								state = STATE.LITERAL_CHAR;
								if (tokenLength - 1 > 0) {
									// Both look-ahead characters are put back so the literal is
									// read again from its opening apostrophe.
									unread();
									unread();
									tokenLength--;
									pendingLength = 1;
									return new Token(IDocument.DEFAULT_CONTENT_TYPE);
								}
							}
							// These unreads undo the look-ahead reads, leaving the position right
							// after the apostrophe.
							unread();
						}
						unread();
					}
				}
				// update last code char
				if (state == STATE.CODE && !Character.isWhitespace(current)) {
					lastCodeChar = current;
				}
				break;
			case CODE_MINUS:
				if (current == '-') {
					state = STATE.SL_COMMENT_OR_PSL;
					// Both dashes move into the comment token; for example, "a --" ends a
					// 2-character code token "a " and carries 2 into the next token.
					if (tokenLength - 2 > 0) {
						tokenLength -= 2;
						pendingLength = 2;
						return new Token(IDocument.DEFAULT_CONTENT_TYPE);
					}
				} else {
					state = STATE.CODE;
				}
				break;
			case ML_COMMENT_STAR:
				if (current == '*') {
					// stay in the same state
				} else if (current == '/') {
					state = STATE.CODE;
					if (tokenLength > 0) {
						return new Token("__vhdl_ml_comment"); //$NON-NLS-1$
					}
				} else {
					state = STATE.ML_COMMENT;
				}
				break;
			case CODE_SLASH:
				if (current == '*') {
					state = STATE.ML_COMMENT;
					if (tokenLength - 2 > 0) {
						tokenLength -= 2;
						pendingLength = 2;
						return new Token(IDocument.DEFAULT_CONTENT_TYPE);
					}
				} else if (current == '/') {
					state = STATE.CODE_SLASH;
				} else if (current == '-') {
					state = STATE.CODE_MINUS;
				} else {
					state = STATE.CODE;
				}
				break;
			case SL_COMMENT_PSL:
				if (current == '(') {
					// The bracket depth lets a PSL fragment span lines; it ends at a newline only
					// when the depth is 0.
					pslBrackets++;
				} else if (current == '[') {
					pslBrackets++;
				} else if (current == ']') {
					pslBrackets = Math.max(0, pslBrackets - 1);
				} else if (current == '{') {
					pslBrackets++;
				} else if (current == ')') {
					pslBrackets = Math.max(0, pslBrackets - 1);
				} else if (current == '}') {
					pslBrackets = Math.max(0, pslBrackets - 1);
				} else if ((current == '\r' || current == '\n') && pslBrackets == 0) {
					// single-line PSL
					state = STATE.CODE;
					if (tokenLength > 0) {
						return new Token("__vhdl_psl_code"); //$NON-NLS-1$
					}
				} else if (tokenLength + fTokenOffset >= fRangeEnd) {
					// end of the scanned range reached
					state = STATE.CODE;
					if (tokenLength > 0) {
						return new Token("__vhdl_psl_code"); //$NON-NLS-1$
					}
				} else if (!escaped) {
					if (current == '"') {
						state = STATE.LITERAL_PSL;
					}
				}
				break;
			case SL_COMMENT_OR_PSL:
				if (current == '\r' || current == '\n') {
					// The newline is put back so the SL_COMMENT state reads it again and ends the
					// comment there.
					unread();
					tokenLength--;
					state = STATE.SL_COMMENT;
				} else if (current == 'p') {
					// Only "psl" followed by whitespace opens a PSL fragment; any mismatch returns
					// the last character and continues as a plain comment.
					int nc = read();
					tokenLength++;
					if (nc == 's') {
						nc = read();
						tokenLength++;
						if (nc == 'l') {
							nc = read();
							tokenLength++;
							if (Character.isWhitespace(nc)) {
								pslBrackets = 0;
								state = STATE.SL_COMMENT_PSL;
							} else {
								unread();
								tokenLength--;
								state = STATE.SL_COMMENT;
							}
						} else {
							unread();
							tokenLength--;
							state = STATE.SL_COMMENT;
						}
					} else {
						unread();
						tokenLength--;
						state = STATE.SL_COMMENT;
					}
				} else if (!Character.isWhitespace(current)) {
					state = STATE.SL_COMMENT;
				}
				break;
			case LITERAL_PSL:
				if (!escaped) {
					if (current == '\r' || (!lastWasCarriageReturn && current == '\n')) {
						state = STATE.SL_COMMENT_PSL;
					} else if (current == '"') {
						state = STATE.SL_COMMENT_PSL;
					}
				}
				break;
			default:
			}

			// A backslash escapes only the next character, so a doubled backslash does not escape
			// a third one.
			escaped = !escaped && current == '\\';
			lastWasCarriageReturn = current == '\r';
		}

		// At the end of the buffer, an open token is returned with the type of the state it was
		// in.
		if (tokenLength > 0) {
			switch (state) {
			case ML_COMMENT:
			case ML_COMMENT_STAR:
				return new Token("__vhdl_ml_comment"); //$NON-NLS-1$
			case SL_COMMENT:
				return new Token("__vhdl_sl_comment"); //$NON-NLS-1$
			case LITERAL:
				return new Token("__vhdl_literal"); //$NON-NLS-1$
			case CODE:
			case CODE_MINUS:
			case CODE_SLASH:
				return new Token(IDocument.DEFAULT_CONTENT_TYPE);
			case SL_COMMENT_PSL:
				return new Token("__vhdl_psl_code"); //$NON-NLS-1$
			default:
				// This covers SL_COMMENT_OR_PSL, LITERAL_CHAR and LITERAL_PSL, which are reported
				// as single-line comments.
				return new Token("__vhdl_sl_comment"); //$NON-NLS-1$
			}
		} else {
			return Token.EOF;
		}
	}

	/**
	 * {@inheritDoc}<br>
	 * Overridden to set information about length and offset of the found
	 * tokens.
	 * 
	 */
	@Override
	public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {

		// PSL regions are scanned again from their start, because bracket depth is not known
		// partway through.
		if (contentType != null && contentType.equals("__vhdl_psl_code")) { //$NON-NLS-1$

			// try to get the entire psl region; at its start offset the code partition ending
			// there must not be preferred, or the range and the token offsets disagree
			try {

				IDocumentExtension3 ext3 = (IDocumentExtension3) fDocument;
				ITypedRegion region = ext3.getPartition("__vhdl_partitioning", offset, false); //$NON-NLS-1$

				// The range is widened back to the start of the existing partition around the offset
				// and runs to the end of the requested range.
				super.setRange(document, region.getOffset(), offset + length - region.getOffset());

				this.fTokenOffset = partitionOffset;
				tokenLength = 0;
				pendingLength = 0;
				state = STATE.CODE;
			} catch (Exception e) {
				// fallback
				setPartialRange(document, offset, length, IDocument.DEFAULT_CONTENT_TYPE, partitionOffset);
			}
		} else {

			super.setRange(document, offset, length);

			this.fTokenOffset = partitionOffset;
			tokenLength = 0;
			// The text from partitionOffset to offset belongs to the resumed partition and is
			// carried into its first token.
			pendingLength = offset - partitionOffset;
			if (contentType == null) {
				state = STATE.CODE;
			} else if (contentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
				state = STATE.CODE;
			} else if (contentType.equals("__vhdl_literal")) { //$NON-NLS-1$
				state = STATE.LITERAL;
			} else if (contentType.equals("__vhdl_sl_comment")) { //$NON-NLS-1$
				state = STATE.SL_COMMENT;
			} else {
				// Any other content type, including PSL reached through the fallback, resumes as a
				// multi-line comment.
				state = STATE.ML_COMMENT;
			}
		}
	}

	/*
	 * Wraps standard {@link BufferedRuleBasedScanner#read()} method to
	 * encapsulate it over a {@link VhdlPartitionScanner}.
	 * 
	 */
	@Override
	public int read() {
		return super.read();
	}

	/*
	 * Wraps standard {@link BufferedRuleBasedScanner#unread()} method to
	 * encapsulate it over a {@link VhdlPartitionScanner}.
	 * 
	 */
	@Override
	public void unread() {
		super.unread();
	}

	@Override
	public void setRange(IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
		// A full range starts in CODE with no carried-over length.
		this.fTokenOffset = offset;
		pendingLength = 0;
		tokenLength = 0;
		state = STATE.CODE;
	}

	@Override
	public int getTokenLength() {
		return tokenLength;
	}

	@Override
	public int getTokenOffset() {
		return fTokenOffset;
	}

}
