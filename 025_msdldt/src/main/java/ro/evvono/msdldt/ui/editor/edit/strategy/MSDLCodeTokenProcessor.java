/*
 * Splits one line of text into word, bracket, whitespace and punctuation-run tokens, each with its
 * absolute document offset, using only characters that the "__msdl_partitioning" partitioner marks
 * as default or interpolated-literal content. getTokensFromString walks the characters, looks up
 * each character's partition (cached until that partition ends), and feeds the chosen characters
 * to a small state machine. The processor holds one current State, which either appends the
 * character to its own Token or calls setNextState. setNextState stores the finished token and
 * installs a fresh State whose token starts at that character's offset, and the character is then
 * appended to the new token. getTokens adds the last pending token and returns the deque in
 * left-to-right order, which DocumentLineAccessor reads from the end with pollLast.
 */
package ro.evvono.msdldt.ui.editor.edit.strategy;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;

/**
 * Processes a string extracting all its tokens.
 * 
 * 
 */
public class MSDLCodeTokenProcessor {

	/**
	 * One lexeme: its kind (one of the *_TOKEN constants), the absolute offset of its first
	 * character, and a text that grows only through State.appendChar while it is the current
	 * token.
	 */
	public static class Token {

		public static final int CHAR_GROUP_TOKEN = 1;
		public static final int WORD_TOKEN = 2;
		public static final int WS_TOKEN = 3;
		public static final int BRACKET_TOKEN = 4;

		private final StringBuilder value = new StringBuilder("");
		private final int startOffset;
		private final int type;

		public Token(int type, int offset) {
			this.type = type;
			this.startOffset = offset;
		}

		public int getStartOffset() {
			return startOffset;
		}

		public String getValue() {
			return value.toString();
		}

		public int getType() {
			return type;
		}

		@Override
		public String toString() {
			return value.toString();
		}
	}

	/**
	 * Base of the four lexer states; each concrete state creates its own Token in its constructor,
	 * so a state and its token begin at the same offset, and the *_STATE constants select which
	 * state setNextState installs.
	 */
	private abstract class State {

		public static final int WS_STATE = 1;
		public static final int CHAR_GROUP_STATE = 2;
		public static final int WORD_STATE = 3;
		public static final int BRACKET_STATE = 4;

		protected Token token;
		protected final MSDLCodeTokenProcessor processor;

		public State(MSDLCodeTokenProcessor proc) {
			this.processor = proc;
		}

		public void clearToken() {
			this.token = null;
		}

		public Token getToken() {
			return token;
		}

		/**
		 * Appends a character to the current token
		 * 
		 * @param c
		 */
		protected void appendChar(char c) {
			// Requires a non-null token, which holds until addCurrentToken clears it; setNextState
			// installs a new state right after that clear.
			token.value.append(c);
		}

		/**
		 * Main processing method for each state
		 * 
		 * @param c
		 * @param offset
		 */
		protected abstract void processChar(char c, int offset);
	}

	/**
	 * Constructor.
	 */
	private MSDLCodeTokenProcessor(int startOffset) {
		// Starting in the whitespace state with an empty token lets the first character go through
		// a normal transition; the empty token is then dropped by addCurrentToken.
		currentState = new WhitespacesState(this, startOffset);
	}

	/**
	 * Adds the current token to the list
	 */
	public void addCurrentToken() {
		Token token = currentState.getToken();
		// Empty tokens are skipped, such as the initial whitespace token when the line begins with
		// a non-space character.
		if (token != null && !token.getValue().isEmpty()) {
			tokens.add(token);
		}
		// Clearing makes a second flush, such as a repeated getTokens call, add nothing.
		currentState.clearToken();
	}

	/**
	 * Sets the new state
	 * 
	 * @param type
	 * @param startOffset
	 */
	public void setNextState(int type, int startOffset) {
		// set a new token and add the current one
		addCurrentToken();

		// Any other type keeps the current state, whose token was just cleared.
		switch (type) {
		case State.WS_STATE:
			setWhiteSpacesState(startOffset);
			break;
		case State.WORD_STATE:
			setWordState(startOffset);
			break;
		case State.CHAR_GROUP_STATE:
			setCharGroupState(startOffset);
			break;
		case State.BRACKET_STATE:
			setBracketState(startOffset);
			break;
		default:
			break;
		}
	}

	public void setWordState(int offset) {
		currentState = new WordState(this, offset);
	}

	public void setCharGroupState(int offset) {
		currentState = new CharGroupState(this, offset);
	}

	public void setBracketState(int offset) {
		currentState = new BracketState(this, offset);
	}

	public void setWhiteSpacesState(int offset) {
		currentState = new WhitespacesState(this, offset);
	}

	public void processChar(char c, int offset) {
		currentState.processChar(c, offset);
	}

	public void appendChar(char c) {
		currentState.appendChar(c);
	}

	private class WordState extends State {

		public WordState(MSDLCodeTokenProcessor proc, int offset) {
			super(proc);
			this.token = new Token(Token.WORD_TOKEN, offset);
		}

		@Override
		protected void processChar(char c, int offset) {
			// Example: "foo(" at offset 20 gives the word "foo" at 20, and then the '(' opens a
			// bracket token at 23.
			if (Character.isWhitespace(c)) {
				processor.setNextState(State.WS_STATE, offset);
				processor.appendChar(c);
			} else if (isWordPart(c)) {
				appendChar(c);
			} else if (isBracket(c)) {
				processor.setNextState(State.BRACKET_STATE, offset);
				processor.appendChar(c);
			} else {
				processor.setNextState(State.CHAR_GROUP_STATE, offset);
				processor.appendChar(c);
			}
		}

	}

	private class CharGroupState extends State {

		public CharGroupState(MSDLCodeTokenProcessor proc, int startOffset) {
			super(proc);
			this.token = new Token(Token.CHAR_GROUP_TOKEN, startOffset);
		}

		@Override
		protected void processChar(char c, int startOffset) {
			// Runs of other characters stay together, so "->=" is one char-group token, while a
			// letter, digit, bracket or space ends it.
			if (Character.isWhitespace(c)) {
				processor.setNextState(State.WS_STATE, startOffset);
				processor.appendChar(c);
			} else if (isBracket(c)) {
				processor.setNextState(State.BRACKET_STATE, startOffset);
				processor.appendChar(c);
			} else if (isWordPart(c)) {
				processor.setNextState(State.WORD_STATE, startOffset);
				processor.appendChar(c);
			} else {
				appendChar(c);
			}
		}

	}

	private class BracketState extends State {

		public BracketState(MSDLCodeTokenProcessor proc, int startOffset) {
			super(proc);
			this.token = new Token(Token.BRACKET_TOKEN, startOffset);
		}

		@Override
		protected void processChar(char c, int offset) {
			// A bracket always opens a new token, even after another bracket, so "((" yields two
			// one-character bracket tokens at consecutive offsets.
			if (Character.isWhitespace(c)) {
				processor.setNextState(State.WS_STATE, offset);
				processor.appendChar(c);
			} else if (isWordPart(c)) {
				processor.setNextState(State.WORD_STATE, offset);
				processor.appendChar(c);
			} else if (isBracket(c)) {
				processor.setNextState(State.BRACKET_STATE, offset);
				processor.appendChar(c);
			} else {
				processor.setNextState(State.CHAR_GROUP_STATE, offset);
				processor.appendChar(c);
			}
		}

	}

	private class WhitespacesState extends State {

		public WhitespacesState(MSDLCodeTokenProcessor proc, int startOffset) {
			super(proc);
			this.token = new Token(Token.WS_TOKEN, startOffset);
		}

		@Override
		protected void processChar(char c, int startOffset) {
			// Consecutive whitespace, tabs included, merges into one WS token.
			if (Character.isWhitespace(c)) {
				appendChar(c);
			} else if (isWordPart(c)) {
				processor.setNextState(State.WORD_STATE, startOffset);
				processor.appendChar(c);
			} else if (isBracket(c)) {
				processor.setNextState(State.BRACKET_STATE, startOffset);
				processor.appendChar(c);
			} else {
				processor.setNextState(State.CHAR_GROUP_STATE, startOffset);
				processor.appendChar(c);
			}
		}

	}

	protected boolean isWordPart(char c) {
		// Java identifier parts (letters, digits, underscore, dollar sign and others) plus the
		// backtick.
		return Character.isJavaIdentifierPart(c) || c == '`';
	}

	protected boolean isBracket(char c) {
		return c == '{' || c == '}' || c == '(' || c == ')' || c == '[' || c == ']';
	}

	/**
	 * Filled only by addCurrentToken, in the order tokens end, which is their order in the line.
	 */
	private final Deque<Token> tokens = new ArrayDeque<MSDLCodeTokenProcessor.Token>();

	private State currentState;

	/**
	 * Returns all the collected tokens.
	 */
	public Deque<Token> getTokens() {
		// add leftovers to the pending list
		addCurrentToken();
		return tokens;
	}

	/**
	 * Shared instance returned for null or empty input and when tokenizing throws; any tokens
	 * gathered before the failure are discarded.
	 */
	private static final Deque<Token> EMPTY_DEQUE = new ArrayDeque<>(0);

	public static Deque<Token> getTokensFromString(IDocument document, int beginOffset, String line) {
		if (document == null || line == null || line.isEmpty()) {
			return EMPTY_DEQUE;
		}

		MSDLCodeTokenProcessor processor = new MSDLCodeTokenProcessor(beginOffset);
		try {

			// maintain a cache to eliminate the calls to get the partition
			ITypedRegion region = null;
			int regionEndOffset = -1;
			String regionContent = null;

			// eliminate comments && string literals from the starting position
			char[] chars = line.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int currentOffset = beginOffset + i;
				// A new partition is fetched only when the offset leaves the cached one; a null
				// partition skips just this character and is looked up again at the next one.
				if (region == null || currentOffset >= regionEndOffset) {
					region = ((IDocumentExtension3) document).getPartition("__msdl_partitioning",
							currentOffset, false);

					if (region == null) {
						// skip characters without a partition
						continue;
					}

					regionEndOffset = region.getOffset() + region.getLength();
					regionContent = region.getType();
				}

				// Content from a literal or multi-line comment, including a piece of one that
				// began on an earlier line, becomes a single space at the first visited offset,
				// and i jumps to the partition end. Example: beginOffset 100 and a string
				// partition ending at 110, first met at i = 3, give one space at 103; i becomes 9,
				// and the loop increment makes it 10, offset 110. A single-line comment stops the
				// scan, since it runs to the end of the line.
				if (IDocument.DEFAULT_CONTENT_TYPE.equals(regionContent)
						|| "__msdl_literal_interpol".equals(regionContent)) {
					processor.processChar(chars[i], currentOffset);
				} else if ("__msdl_sl_comment".equals(regionContent)) {
					// for a single line comment all the rest is a comment so dont process it
					break;
				} else {
					// replace literal or comment with white spaces, this might also happen if we
					// intercept multi-line comment or string literal in the middle
					processor.processChar(' ', currentOffset);
					// special case: -> directly set the i at the end of the region
					i += Math.max((regionEndOffset - currentOffset) - 1, 0);
				}
			}
		} catch (Exception e) {
			// do nothing, return empty deque
			return EMPTY_DEQUE;
		}

		// Adds the pending last token before returning the deque.
		return processor.getTokens();
	}
}
