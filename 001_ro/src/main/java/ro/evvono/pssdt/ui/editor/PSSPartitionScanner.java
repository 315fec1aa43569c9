package ro.evvono.pssdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * The PSSPartitionScanner segments a document into PSS comments, literals, expansions, escaped ids and general content.
 * Operates as a state machine, with current state given by STATE_* constants.
 */
public class PSSPartitionScanner extends BufferedRuleBasedScanner implements IPartitionTokenScanner {
	// Partition States
	public static final int STATE_ML_COMMENT      = 0; // Multi-line comment
	public static final int STATE_SL_COMMENT      = 1; // Single-line comment
	public static final int STATE_LITERAL         = 2;
	public static final int STATE_EXPANSION_START = 3;
	public static final int STATE_EXPANSION       = 4;
	public static final int STATE_CONTENT         = 5; // Scanning default content
	public static final int STATE_ESCAPED_ID      = 6;

	/* Flag used when STATE_LITERAL is needed to distinguish escaped " from the termination
	 * " of a string literal. True when current char was escaped.
	 */
	private boolean isCurCharEscaped;

	// Used to distinguish LF from CRLF.
	private boolean wasLastCharCR;

	/**
	 * The state carries across tokens: each case both ends the current partition and chooses how
	 * the next one starts.
	 */
	private int state = STATE_CONTENT; // initialize state
	private int tokLen;

	/** If true then stop scanning if the maximum partition size is exceeded.
	 */
	private boolean checkSize;

	/** Character currently being scanned.
	 */
	private int currentChar = 'a';

	/** Default constructor.
	 */
	public PSSPartitionScanner() {
		this.checkSize = true;
	}

	/** Constructor that specifies if the scanner should be size limited.
	 *
	 * @param limitSize If true the scanner will stop searching forward for
	 * a token if the partition size is getting too large.
	 */
	public PSSPartitionScanner(boolean limitSize) {
		this.checkSize = limitSize;
	}

	@Override
	public IToken nextToken() {
		isCurCharEscaped = false;
		return scanToken();
	}

	@Override
	public int read() {
		tokLen++;
		return super.read();
	}

	@Override
	public void unread() {
		tokLen--;
		super.unread();
	}

	/** Get the next token character-by-character.
	 */
	private final IToken scanToken() {
		// Moves the start past the previous token; tokLen then counts characters already consumed
		// past the new start, for example after an unread that left fOffset ahead of fTokenOffset.
		fTokenOffset += tokLen;      // update token offset
		tokLen = fOffset - fTokenOffset;
		boolean peekFlag;

		while ((currentChar = read()) != ICharacterScanner.EOF) { // read current char
			peekFlag = false;

			switch (state) {
				// Handle a multi-line comment.
				case STATE_ML_COMMENT:
					// Over-long partitions are split only at a line end, so that incremental
					// reparsing stays bounded; 2000 is the limit used throughout.
					if (checkSize && (tokLen > 2000) && (currentChar == '\r' || currentChar == '\n')) { // Check if token is too big
						return new Token("__pss_ml_comment");
					}

					if (currentChar == '*') {
						if (read() == '/') {
							state = STATE_CONTENT; // Look for more PSS tokens

							return new Token("__pss_ml_comment");
						} else {
							unread(); // Character was consumed and need to be re-read unless * is multiply set
						}
					}
					break;

				// Handle a single-line comment.
				case STATE_SL_COMMENT:
					// TODO: check for max token size in this case
					if (currentChar == '\r' || currentChar == '\n') { // Found end of line.
						if (currentChar == '\r') {                 // CR was read, is next one an LF?
							// A CR followed by LF is consumed as a single line end.
							if (read() != '\n')
								unread();
						}

						state = STATE_CONTENT; // Look for more PSS tokens
						if (currentChar == '\r' || currentChar == '\n')
							return new Token("__pss_sl_comment");
					}
					break;

				// Handle a literal.
				case STATE_LITERAL:
					if (checkSize && (tokLen > 2000) && (currentChar == '\r' || currentChar == '\n')) {
						return new Token("__pss_literal"); // Return what is matched so far
					}

					if (isCurCharEscaped) { // Peek at next char unless white-space char is escaped.
						if (Character.isWhitespace(currentChar) && currentChar != '\r' && currentChar != '\n') // Peek only if escaped char is not a EOL char.
							peekFlag = true;
					} else if (currentChar == '\r' || (currentChar == '\n' && !wasLastCharCR)) { // CR, CRLF or LF encountered.
						state = STATE_CONTENT; // Look for more PSS tokens
						return new Token("__pss_literal");
					} else if (currentChar == '\"' && tokLen > 1) { // Unescaped ", possible ending of literal.
						state = STATE_CONTENT; // Look for more PSS tokens
						return new Token("__pss_literal");
					}
					break;

				// Handle first quote of an expansion
				case STATE_EXPANSION_START:
					// Skips the three opening quotes before looking for the closing triple.
					if (tokLen > 2)
						state = STATE_EXPANSION;
					break;
				// Wait for the last 3 of an ending of an expansion context """.
				case STATE_EXPANSION:
					if (currentChar == '\"') {
						int c1 = read(); // Tokens " visited here
						int c2 = read();
						if (c1 == '\"' && c2 == '\"') { // use triple-quote to end expansion
							state = STATE_CONTENT;

							return new Token("__pss_expansion");
						} else {
							// Both lookahead characters are pushed back, so a quote in the middle
							// of the expansion can still start a closing triple.
							unread();
							unread(); // Token minus triple " visited
						}
					}
					break;

				// Handle the normal data and whitespace areas.
				case STATE_CONTENT:
					if (checkSize && (tokLen > 2000) && (currentChar == '\r' || currentChar == '\n')) {
						isCurCharEscaped = false;
						return new Token(IDocument.DEFAULT_CONTENT_TYPE);
					}

					if (currentChar == '/') {
						int next = read();
						// Only a peek: the slash stays in the content token unless a comment
						// actually begins.
						unread(); // Possible start of a comment
						if (next == '*') { // Start of multi line comment found.
							state = STATE_ML_COMMENT;
							// If the content is not empty, the slash is pushed back so that it
							// starts the comment token; otherwise the comment begins at this token
							// start.
							if (tokLen > 1) {
								unread();
								return new Token(IDocument.DEFAULT_CONTENT_TYPE);
							}
						}
						if (next == '/') { // Start of single line comment found.
							state = STATE_SL_COMMENT;
							if (tokLen > 1) {
								unread();
								return new Token(IDocument.DEFAULT_CONTENT_TYPE);
							}
						}
					} else if (isCurCharEscaped && !Character.isWhitespace(currentChar)) { // Escaped id started.
						// Both the character and the backslash go back, so the escaped id token
						// starts at the backslash.
						unread(); // unread current char
						unread(); // unread the escaping backslash

						isCurCharEscaped = false;
						state = STATE_ESCAPED_ID; // Handle this token.
						return new Token(IDocument.DEFAULT_CONTENT_TYPE);
					} else if (currentChar == '\"') {
						int c1 = read();
						int c2 = read();
						unread();
						unread(); // Possible start of a literal or expansion

						if (c1 == '\"' && c2 == '\"') { // start of expansion
							state = STATE_EXPANSION_START;
						} else { // start of a literal
							state = STATE_LITERAL;
						}

						// Same split as for comments: pending content is returned first, and the
						// quote begins the next token.
						if (tokLen > 1) {
							unread();
							return new Token(IDocument.DEFAULT_CONTENT_TYPE);
						}
					}
					break;
				case STATE_ESCAPED_ID:
					if (Character.isWhitespace(currentChar)) { // until whitespace reached.
						state = STATE_CONTENT;
						return new Token("__pss_escaped_id");
					}
					break;
			}

			// A backslash escapes the next character unless it was itself escaped; an escaped
			// whitespace character keeps the escape state through peekFlag.
			isCurCharEscaped = !isCurCharEscaped && currentChar == '\\' ? true : peekFlag; // Handle escaped chars.

			wasLastCharCR = currentChar == '\r';
		}

		// Scanning finished!
		if (tokLen > 2) { // There is still some left over.
			// The EOF read incremented tokLen, so it is removed before the last token is reported.
			tokLen -= 1; // EOF has been read so remove it from the token size.
			switch (state) { // return current batch of partition characters
				case STATE_ML_COMMENT:
					return new Token("__pss_ml_comment");
				case STATE_LITERAL:
					return new Token("__pss_literal");
				case STATE_EXPANSION:
					return new Token("__pss_expansion");
				case STATE_CONTENT:
				case STATE_ESCAPED_ID:
					return new Token(IDocument.DEFAULT_CONTENT_TYPE);
				default:
					return new Token("__pss_sl_comment");
			}
		} else
			return Token.EOF; // There is no more work to do!
	}

	@Override
	public void setPartialRange(IDocument document, int offset, int length, String contentType, int partialOffset) {
		super.setRange(document, offset, length);
		// A resume point inside an existing partition continues in the state of that partition
		// type; expansions restart by skipping opening quotes.
		fTokenOffset = partialOffset < 0 ? 0 : partialOffset;
		tokLen = 0;

		if (contentType == null)
			this.state = STATE_CONTENT;
		else if (contentType.equals(IDocument.DEFAULT_CONTENT_TYPE))
			this.state = STATE_CONTENT;
		else if (contentType.equals("__pss_literal"))
			this.state = STATE_LITERAL;
		else if (contentType.equals("__pss_expansion"))
			this.state = STATE_EXPANSION_START;
		else if (contentType.equals("__pss_escaped_id"))
			this.state = STATE_ESCAPED_ID;
		else if (contentType.equals("__pss_sl_comment"))
			this.state = STATE_SL_COMMENT;
		else
			this.state = STATE_ML_COMMENT;
	}

	@Override
	public void setRange(IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
		fTokenOffset = offset;
		tokLen = 0;
		state = STATE_CONTENT;
	}

	@Override
	public int getTokenLength() {
		return tokLen;
	}

	@Override
	public int getTokenOffset() {
		return fTokenOffset;
	}

}
