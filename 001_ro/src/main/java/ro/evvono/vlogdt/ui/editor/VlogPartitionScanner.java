package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Partition scanner
 */
public class VlogPartitionScanner extends BufferedRuleBasedScanner implements
		IPartitionTokenScanner {

	public static final int STATE_ML_COMMENT = 0;
	public static final int STATE_SL_COMMENT = 1;
	public static final int STATE_LITERAL = 2;
	public static final int STATE_CONTENT = 3;
	public static final int STATE_SLASH = 4;
	public static final int STATE_ML_COMMENT_STAR = 5;
	public static final int STATE_ESCAPED_ID = 6;

	/**
	 * Persists across tokens: the state a token ends in is the state the next token starts in.
	 */
	private int state = STATE_CONTENT;

	private int length = 0;

	/**
	 * Characters already read that belong to the next token; scanToken counts them into the new
	 * token's length rather than re-reading them.
	 */
	private int rewind = 0;

	/**
	 * True after an unpaired backslash; cleared at each nextToken.
	 */
	private boolean escaped = false;

	/**
	 * Lets a backslash followed by "\r\n" continue a literal: the escaped \r is skipped and the \n
	 * after it is not taken as a line end.
	 */
	private boolean lastWasCr = false;

	private int ch = 97;

	/**
	 * When true, comments, literals and content longer than 2000 characters are cut at the next
	 * line break.
	 */
	private boolean splitLongLines;

	public VlogPartitionScanner() {
		splitLongLines = true;
	}

	public VlogPartitionScanner(boolean splitLongLines) {
		this.splitLongLines = splitLongLines;
	}

	@Override
	public IToken nextToken() {
		escaped = false;
		return scanToken();
	}

	private final IToken scanToken() {
		// Example: for content ab"c, reading the quote gives length 3, cut to 2 with rewind 1; the
		// next call moves the offset by 2 and starts the literal with length 1. With a negative
		// offset, the rewound characters are skipped instead of counted.
		if (fTokenOffset >= 0) {
			fTokenOffset += length;
			length = rewind;
			rewind = 0;
		} else {
			fTokenOffset += length + rewind;
			length = 0;
			rewind = 0;
		}

		while ((ch = read()) != -1) { // EOF
			length++;

			boolean wasEscaped = false;
			switch (state) {
			case STATE_ML_COMMENT:
				// The line break is given back through rewind and the state stays the same, so the
				// next token continues the same comment.
				if (splitLongLines && length > 2000
						&& (ch == '\r' || ch == '\n')) {
					// Split long continuous lines
					if (length - 1 > 0) {
						length--;
						rewind = 1;
						return new Token("__vlog_ml_comment");
					}
				} else if (ch == '*') {
					state = STATE_ML_COMMENT_STAR;
				}
				break;
			case STATE_ML_COMMENT_STAR:
				if (ch == '*') {
					// cannot leave STATE_ML_COMMENT_STAR state until a '/' or
					// other non '*' symbol
				} else if (ch == '/') {
					state = STATE_CONTENT;
					if (length > 0) {
						return new Token("__vlog_ml_comment");
					}
				} else {
					state = STATE_ML_COMMENT;
				}
				break;
			case STATE_SL_COMMENT:
				// A "\r\n" pair is consumed together, so the comment token ends after both
				// characters.
				if (ch == '\r' || ch == '\n') {
					if (ch == '\r') {
						int c = read();
						if (c == '\n') { // Windows line end
							length++;
						} else {
							unread();
						}
					}

					state = STATE_CONTENT;
					if (length > 0)
						return new Token("__vlog_sl_comment");
				}
				break;
			case STATE_LITERAL:
				if (splitLongLines && length > 2000
						&& (ch == '\r' || ch == '\n')) {
					// Split long continuous lines
					if (length - 1 > 0) {
						length--;
						rewind = 1;
						return new Token("__vlog_literal");
					}
				} else if (escaped) {
					// Whitespace other than line breaks after a backslash keeps the escape
					// pending, so in a literal a quote after a backslash and spaces does not close
					// it.
					if (Character.isWhitespace(ch) && ch != '\r'
							&& ch != '\n') {
						wasEscaped = true;
					}
				} else if (ch == '\r' || (!lastWasCr && ch == '\n')) {
					state = STATE_CONTENT;
					if (length > 0)
						return new Token("__vlog_literal");
				} else if (ch == '\"') {
					if ((length - 1) > 0) {
						state = STATE_CONTENT;
						return new Token("__vlog_literal");
					}
				}
				break;
			case STATE_CONTENT:

				if (splitLongLines && length > 2000
						&& (ch == '\r' || ch == '\n')) {
					// Split long continuous lines
					if (length - 1 > 0) {
						escaped = false;
						length--;
						rewind = 1;
						return new Token("__dftl_partition_content_type");
					}
				} else if (ch == '/') {
					state = STATE_SLASH;
				} else if (escaped && !Character.isWhitespace(ch)) {
					escaped = false;
					state = STATE_ESCAPED_ID;
					if ((length - 2) > 0) {
						length -= 2;
						rewind = 2;
						return new Token("__dftl_partition_content_type");
					}
				} else if (ch == '\"') {
					// Content before the quote is returned, and the quote becomes the literal's
					// first character.
					state = STATE_LITERAL;

					if ((length - 1) > 0) {
						length--;
						rewind = 1;
						return new Token("__dftl_partition_content_type");
					}
				}
				break;
			case STATE_SLASH:
				// Both slash characters are handed to the comment token through rewind.
				if (ch == '*') {
					state = STATE_ML_COMMENT;
					if ((length - 2) > 0) {
						length -= 2;
						rewind = 2;
						return new Token("__dftl_partition_content_type");
					}
				} else if (ch == '/') {
					state = STATE_SL_COMMENT;
					if ((length - 2) > 0) {
						length -= 2;
						rewind = 2;
						return new Token("__dftl_partition_content_type");
					}
				} else {
					state = STATE_CONTENT;
				}
				break;
			case STATE_ESCAPED_ID:
				if (Character.isWhitespace(ch)) {
					state = STATE_CONTENT;
					return new Token("__vlog_escaped_id");
				}
				break;
			}

			// A backslash arms the escape only when it is not escaped itself, so a doubled
			// backslash leaves escaped false.
			escaped = (!escaped && ch == '\\') || wasEscaped;
			lastWasCr = (ch == '\r');
		}

		// Characters left at the range end form a last token typed by the current state; an
		// unterminated comment or literal runs to the end of the range.
		if (length > 0) {
			switch (state) {
			case STATE_SLASH:
				return new Token("__dftl_partition_content_type");
			case STATE_ML_COMMENT:
			case STATE_ML_COMMENT_STAR:
				return new Token("__vlog_ml_comment");
			case STATE_LITERAL:
				return new Token("__vlog_literal");
			case STATE_ESCAPED_ID:
			case STATE_CONTENT:
				return new Token("__dftl_partition_content_type");
			case STATE_SL_COMMENT:
				return new Token("__vlog_sl_comment");
			}
		}

		return Token.EOF;
	}

	@Override
	public void setPartialRange(IDocument document, int offset, int length,
			String contentType, int partitionOffset) {
		// Reading starts at offset, but the token offset is pulled back to the partition start and
		// rewind covers the gap: a partition at 100 rescanned from 130 starts its first token at
		// 100 with length 30.
		super.setRange(document, offset, length);

		this.fTokenOffset = partitionOffset;

		this.length = 0;
		this.rewind = offset - partitionOffset;

		// The state resumes from the partition's type; any type not matched here, including null
		// handled above aside, resumes as a multi-line comment.
		if (contentType == null)
			state = STATE_CONTENT;
		else {
			if (contentType
					.equals("__dftl_partition_content_type")) {
				state = STATE_CONTENT;
			} else if (contentType.equals("__vlog_literal")) {
				state = STATE_LITERAL;
			} else if (contentType
					.equals("__vlog_escaped_id")) {
				state = STATE_ESCAPED_ID;
			} else if (contentType
					.equals("__vlog_sl_comment")) {
				state = STATE_SL_COMMENT;
			} else {
				state = STATE_ML_COMMENT;
			}
		}
	}

	@Override
	public void setRange(IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
		// A full-range scan always starts in content state with nothing pending.
		this.fTokenOffset = offset;
		this.rewind = 0;
		this.length = 0;
		this.state = STATE_CONTENT;
	}

	@Override
	public int getTokenLength() {
		return length;
	}

	@Override
	public int getTokenOffset() {
		return fTokenOffset;
	}
}
