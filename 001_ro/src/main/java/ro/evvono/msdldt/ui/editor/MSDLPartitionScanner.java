package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Class for partitioning an M-SDL source file and detecting comment and string
 * sections.
 * 
 *
 */
public class MSDLPartitionScanner extends BufferedRuleBasedScanner implements IPartitionTokenScanner {

	/**
	 * A default content partition.  This is used whenever we're not
	 * inside a comment or a literal.
	 */
	public static final int STATE_DEFAULT = 5;

	/**
	 * State indicating we're within a multi-line comment.
	 */
	public static final int STATE_ML_COMMENT = 0;
	/**
	 * State indicating we're within a single-line comment.
	 */
	public static final int STATE_SL_COMMENT = 1;
	/**
	 * State indicating we're within a literal.
	 */
	public static final int STATE_LITERAL = 2;

	/**
	 * State indicating we're within an interpolated literal.
	 */
	public static final int STATE_LITERAL_INTERPOL = 4;

	/**
	 * Further default content state; pending text in it is returned as
	 * default content.
	 */
	public static final int STATE_DEFAULT_CONTENT = 6;
	
	/**
	 * The current state. This will be one of the STATE_ constants.
	 */
	private int state = STATE_DEFAULT;
	/**
	 * Accumulates the length of the text that was scanned for this part of the
	 * partition.
	 */
	private int tokenLength = 0;
	/**
	 * Set to true if we're currently effected by an escape character '\'.
	 */
	private boolean escaped = false;

	/**
	 * The current scanned character.
	 */
	private int currentChar = 'a';
	/**
	 * When true, default content is cut into a new token at a line break once
	 * the token grows beyond 2000 characters.
	 */
	private boolean partialMode;
	
	/**
	 * Parenthesis nesting depth inside an interpolated literal.
	 */
	private int nestingDepth = 0;

	/**
	 * Partial mode is on by default, so long default runs are split at line breaks.
	 */
	public MSDLPartitionScanner() {
		partialMode = true;
	}

	public MSDLPartitionScanner(boolean partialMode) {
		this.partialMode = partialMode;
	}

	/**
	 * Returns the next token.  Note, since we just partition here, any
	 * <code>read()</code> will have already advanced us past the end
	 * of the token.
	 */
	@Override
	public IToken nextToken() {
		// Reset the escape state for each token.
		escaped = false;
		// Each token begins at the end of the previous one, tracked through fOffset and
		// tokenLength.
		IToken result = scanToken();

		return result;
	}

	@Override
	public int read() {
		// Every read and unread adjusts tokenLength so it always equals the characters consumed
		// for the current token.
		tokenLength++;
		return super.read();
	}

	/**
	 * Since we're just calling unread(), we always decrement the length of the
	 * token.
	 */
	@Override
	public void unread() {
		tokenLength--;
		super.unread();
	}

	/**
	 * Scan the next token.
	 * 
	 * @return the token found, or Token.EOF if none left.
	 */
	private final IToken scanToken() {
		// Always advance past the token we last returned.
		fOffset += tokenLength;
		tokenLength = 0;

		// Depth restarts at zero for each token, so nesting inside a comment continued from a
		// partial range is not known.
		int mlCommentDepth = 0;

		// Main scanning loop.
		while ((currentChar = read()) != EOF) {
			switch (state) {
			case STATE_ML_COMMENT:
				if (currentChar == '/') {
					if (read() == '*') {
						mlCommentDepth++;
					} else {
						unread();
					}
				} else if (currentChar == '*') {
					if (read() == '/') {
						// Terminate the multi-line comment?
						if (mlCommentDepth > 0) {
							mlCommentDepth--;
						}
						if (mlCommentDepth == 0) {
							state = STATE_DEFAULT;
							return new Token("__msdl_ml_comment");
						}
					} else {
						unread();
					}
				}
				break;
			case STATE_SL_COMMENT:
				if (currentChar == '\r' || currentChar == '\n') {
					// Terminate the single-line comment?
					if (currentChar == '\r') {
						// A "\r\n" pair is consumed together so the line break belongs to the
						// comment token.
						if(read() != '\n') {
							unread();
						}
					}
					state = STATE_DEFAULT;

					return new Token("__msdl_sl_comment");
				}
				break;

			case STATE_LITERAL:
				// The length check skips the opening quote, which is the token's first character.
				if (currentChar == '"' && tokenLength > 1 && !escaped) {
					// Terminate the literal?
					state = STATE_DEFAULT;
					return new Token("__msdl_literal");
				} else if (currentChar == '$') {
					// Peek ahead to see if we have an interpolated string.
					if (read() == '(') {
						state = STATE_LITERAL_INTERPOL;
						return new Token("__msdl_literal");
					} else {
						unread();
					}
				} 
				break;

			case STATE_LITERAL_INTERPOL:
				if (currentChar == '(') {
					nestingDepth++;
				} else if (nestingDepth == 0 && currentChar == ')') {
					unread();
					state = STATE_LITERAL;
					return new Token("__msdl_literal_interpol");
				} else if (currentChar == ')') {
					nestingDepth--;
				}
				break;

			case STATE_DEFAULT:
				// In partial mode, we auto-terminate long tokens when we see a
				// newline.
				if (partialMode && tokenLength > 2000 && (currentChar == '\r' || currentChar == '\n')) {
					escaped = false;
					return new Token(IDocument.DEFAULT_CONTENT_TYPE);
				} else if (currentChar == '#') {
					// Let's see a new single-line comment?
					state = STATE_SL_COMMENT;
					// When the "#" is the token's first character, no split is needed and the
					// comment token includes it.
					if (tokenLength > 1) {
						// We've found a comment, but we've already seen text,
						// so start a new token.
						unread();
						return new Token(IDocument.DEFAULT_CONTENT_TYPE);
					}
				} else if (currentChar == '/') {
					// Handle the fact that multi-line comments nest.
					int next = read();
					unread();
					if (next == '*') {
						// Step back before the '/' so the comment is scanned
						// from its start.
						unread();
						state = STATE_ML_COMMENT;
						// Start a new token.
						if (tokenLength > 1) {
							return new Token(IDocument.DEFAULT_CONTENT_TYPE);
						}
					}
				} else if (currentChar == '"') {
					// Start a new string/literal, see if the length we've
					// found so far is non-zero.
					state = STATE_LITERAL;
					if (tokenLength > 1) {
						// Undo our read of the double-quote and return
						// a normal token.
						unread();
						return new Token(IDocument.DEFAULT_CONTENT_TYPE);
					}
				}
				break;
			}

			// We're starting or terminating an escape.
			if (escaped) {
				escaped = false;
				continue;
			} else if (currentChar == '\\') {
				escaped = true;
			}

		}

		// At end of input, the extra count from the EOF read is removed before returning the
		// pending text.
		if (tokenLength > 1) {
			/*
			 * There is a pending text or partial partition in the buffer that
			 * was not returned in previous calls.
			 */
			tokenLength--;
			switch (state) {
			case STATE_ML_COMMENT:
				return new Token("__msdl_ml_comment");
			case STATE_LITERAL:
				return new Token("__msdl_literal");
			case STATE_LITERAL_INTERPOL:
				return new Token("__msdl_literal_interpol");
			case STATE_DEFAULT:
			case STATE_DEFAULT_CONTENT:
				return new Token(IDocument.DEFAULT_CONTENT_TYPE);
			case STATE_SL_COMMENT:
			default:
				return new Token("__msdl_sl_comment");
			}
		}
		return Token.EOF;
	}

	@Override
	public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {
		// Restarts scanning at the given offset in the state matching the partition's content
		// type; any unknown type is treated as a multi-line comment.
		super.setRange(document, offset, length);

		fOffset = offset;
		tokenLength = 0;
		nestingDepth = 0;
		if (contentType == null) {
			state = STATE_DEFAULT;
		} else if (contentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
			state = STATE_DEFAULT;
		} else if (contentType.equals("__msdl_literal")) {
			state = STATE_LITERAL;
		} else if (contentType.equals("__msdl_literal_interpol")) {
			state = STATE_LITERAL_INTERPOL;
		} else if (contentType.equals("__msdl_sl_comment")) {
			state = STATE_SL_COMMENT;
		} else {
			state = STATE_ML_COMMENT;
		}
	}

	@Override
	public void setRange(IDocument document, int offset, int length) {
		// A full range always starts in default state with no pending token.
		super.setRange(document, offset, length);

		fOffset = offset;
		tokenLength = 0;
		nestingDepth = 0;

		state = STATE_DEFAULT;
	}

	@Override
	public int getTokenLength() {
		return tokenLength;
	}

	@Override
	public int getTokenOffset() {
		return fOffset;
	}

}
