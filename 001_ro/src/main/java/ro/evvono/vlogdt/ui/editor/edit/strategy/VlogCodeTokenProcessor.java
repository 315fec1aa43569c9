package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;

/**
 * This class implements a finite automaton for "tokenizing" the document. This process is the core of several features
 * which need an usable structure of tokens, such as auto-indenting and auto-closing. Only characters from the default
 * document partition are tokenized; other partitions count as whitespace and a single-line comment ends the scan.
 * 
 */
public class VlogCodeTokenProcessor {
	/**
	 * Starts in whitespace state, so a leading whitespace run becomes the first token only if it
	 * is non-empty.
	 */
	private State state;
	/** buffer of resulting tokens */
	private final Deque<Token> tokens = new ArrayDeque<Token>();

	/**
	 * Token objects are purely wrap-ups: setting its data is only allowed inside the VlogCodeTokenProcessor
	 */
	public static class Token {
		public static final int TYPE_CHAR_GROUP = 1;
		public static final int TYPE_WORD = 2;
		public static final int TYPE_WHITESPACE = 3;
		public static final int TYPE_BRACKET = 4;

		/**
		 * Tokens come out of tokenize() already complete; only the processor appends to this
		 * builder.
		 */
		private final StringBuilder text = new StringBuilder("");
		private final int offset;
		private final int type;

		public Token(int type, int offset) {
			this.type = type;
			this.offset = offset;
		}

		public int getOffset() {
			return offset;
		}

		public String getText() {
			return text.toString();
		}

		public int getType() {
			return type;
		}

		/**
		 * Useful for printing the contents in debugging mode
		 */
		@Override
		public String toString() {
			return text.toString();
		}
	}

	abstract private class State {
		public static final int STATE_WHITESPACE = 1;
		public static final int STATE_CHAR_GROUP = 2;
		public static final int STATE_WORD = 3;
		public static final int STATE_BRACKET = 4;

		protected Token token;
		protected final VlogCodeTokenProcessor processor;

		public State(VlogCodeTokenProcessor processor) {
			this.processor = processor;
		}

		public void reset() {
			token = null;
		}

		public Token getToken() {
			return token;
		}

		protected void appendChar(char ch) {
			token.text.append(ch);
		}

		/**
		 * Consume one character and decide if a token is finished. Note that the actual token chars should be appended
		 * in the consume call
		 * 
		 * @param ch
		 * @param offset
		 */
		protected abstract void consume(char ch, int offset);
	}
	
	/**
	 * Finishes the current token and returns all collected tokens
	 * @return
	 */
	public Deque<Token> takeTokens() {
		finishToken();
		return tokens;
	}

	/**
	 * Private constructor; instances are created by tokenize()
	 */
	private VlogCodeTokenProcessor(int startOffset) {
		state = new WhitespacesState(this, startOffset);
	}

	/**
	 * Ends the current token processing
	 */
	public void finishToken() {
		Token token = state.getToken();
		// Empty tokens are dropped, for example the empty whitespace token the processor starts
		// with.
		if (token != null && !token.getText().isEmpty()) {
			tokens.add(token);
		}
		state.reset();
	}

	/**
	 * Force switching the token processing to a different type. This is a public method, supposed to be used from the
	 * state itself
	 * 
	 * @param newState
	 * @param offset
	 */
	public void switchState(int newState, int offset) {
		finishToken();
		switch (newState) {
		case State.STATE_WHITESPACE:
			startWhitespace(offset);
			break;
		case State.STATE_CHAR_GROUP:
			startCharGroup(offset);
			break;
		case State.STATE_WORD:
			startWord(offset);
			break;
		case State.STATE_BRACKET:
			startBracket(offset);
			break;
		}
	}

	public void startWord(int offset) {
		state = new WordState(this, offset);
	}

	public void startCharGroup(int offset) {
		state = new CharGroupState(this, offset);
	}

	public void startBracket(int offset) {
		state = new BracketState(this, offset);
	}

	public void startWhitespace(int offset) {
		state = new WhitespacesState(this, offset);
	}

	public void consume(char ch, int offset) {
		state.consume(ch, offset);
	}

	public void append(char ch) {
		state.appendChar(ch);
	}

	private class WordState extends State {
		public WordState(VlogCodeTokenProcessor processor, int offset) {
			super(processor);
			token = new Token(Token.TYPE_WORD, offset);
		}

		@Override
		protected void consume(char ch, int offset) {
			if (Character.isWhitespace(ch)) {
				// The new state's token starts at this char's offset, so the char must be appended
				// only after the switch.
				processor.switchState(State.STATE_WHITESPACE, offset);
				processor.append(ch);
			} else if (isWordChar(ch)) {
				appendChar(ch);
			} else if (isBracketChar(ch)) {
				processor.switchState(State.STATE_BRACKET, offset);
				processor.append(ch);
			} else {
				processor.switchState(State.STATE_CHAR_GROUP, offset);
				processor.append(ch);
			}
		}
	}

	private class WhitespacesState extends State {
		public WhitespacesState(VlogCodeTokenProcessor processor, int offset) {
			super(processor);
			token = new Token(Token.TYPE_WHITESPACE, offset);
		}

		@Override
		protected void consume(char ch, int offset) {
			if (Character.isWhitespace(ch)) {
				appendChar(ch);
			} else if (isWordChar(ch)) {
				processor.switchState(State.STATE_WORD, offset);
				processor.append(ch);
			} else if (isBracketChar(ch)) {
				processor.switchState(State.STATE_BRACKET, offset);
				processor.append(ch);
			} else {
				processor.switchState(State.STATE_CHAR_GROUP, offset);
				processor.append(ch);
			}
		}
	}

	private class BracketState extends State {
		public BracketState(VlogCodeTokenProcessor processor, int offset) {
			super(processor);
			token = new Token(Token.TYPE_BRACKET, offset);
		}

		@Override
		protected void consume(char ch, int offset) {
			if (Character.isWhitespace(ch)) {
				processor.switchState(State.STATE_WHITESPACE, offset);
				processor.append(ch);
			} else if (isWordChar(ch)) {
				processor.switchState(State.STATE_WORD, offset);
				processor.append(ch);
			} else if (isBracketChar(ch)) {
				// Each bracket switches to a fresh bracket state, so "((" gives two separate
				// one-character tokens.
				processor.switchState(State.STATE_BRACKET, offset);
				processor.append(ch);
			} else {
				processor.switchState(State.STATE_CHAR_GROUP, offset);
				processor.append(ch);
			}
		}
	}

	private class CharGroupState extends State {
		public CharGroupState(VlogCodeTokenProcessor processor, int offset) {
			super(processor);
			token = new Token(Token.TYPE_CHAR_GROUP, offset);
		}

		@Override
		protected void consume(char ch, int offset) {
			if (Character.isWhitespace(ch)) {
				processor.switchState(State.STATE_WHITESPACE, offset);
				processor.append(ch);
			} else if (isBracketChar(ch)) {
				processor.switchState(State.STATE_BRACKET, offset);
				processor.append(ch);
			} else if (isWordChar(ch)) {
				processor.switchState(State.STATE_WORD, offset);
				processor.append(ch);
			} else {
				appendChar(ch);
			}
		}
	}
	
	/**
	 * Used for identifying tokens of type word (i.e. 'ifx1' or '`else'), not other types (i.e. '{' or '', etc....)
	 * 
	 * @param ch
	 * @return
	 */
	protected boolean isWordChar(char ch) {
		// The backtick counts as a word character so directives like "`else" stay one token and
		// match the keyword sets.
		if ((Character.isJavaIdentifierPart(ch)) || (ch == '`')) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the character is one of the brackets '{', '}', '(', ')', '[' or ']'
	 * 
	 * @param ch
	 * @return
	 */
	protected boolean isBracketChar(char ch) {
		if ((ch == '{') || (ch == '}') || (ch == '(') || (ch == ')') || (ch == '[') || (ch == ']')) {
			return true;
		}
		return false;
	}

	/** shared empty result */
	private static final Deque<Token> EMPTY_TOKENS = new ArrayDeque<Token>(0);

	/**
	 * Tokenizes the text into code tokens.
	 * 
	 * @param document
	 *            The document the text belongs to
	 * 
	 * @param startOffset
	 *            document offset of the text
	 * @param text
	 *            the text
	 * @return the List of Tokens, may be empty, should never be <code>null</code>
	 */
	public static Deque<Token> tokenize(IDocument document, int startOffset, String text) {
		if (document == null || text == null || text.isEmpty()) {
			return EMPTY_TOKENS;
		}

		VlogCodeTokenProcessor processor = new VlogCodeTokenProcessor(startOffset);
		try {
			ITypedRegion partition = null;
			int partitionEnd = -1;
			String partitionType = null;
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; ++i) {
				int offset = startOffset + i;

				// get partition at offset
				if (partition == null || offset >= partitionEnd) {
					// The cast throws ClassCastException on documents without IDocumentExtension3,
					// and the catch below turns that into an empty result.
					partition = ((IDocumentExtension3) document).getPartition("__vlog_partitioning",
							offset, false);
					if (partition == null) {
						// Without a partition the character is skipped and the lookup is retried
						// at the next offset.
						continue;
					}
					partitionEnd = partition.getOffset() + partition.getLength();
					partitionType = partition.getType();
				}

				if (IDocument.DEFAULT_CONTENT_TYPE.equals(partitionType)) {
					processor.consume(chars[i], offset);
				} else if ("__vlog_sl_comment".equals(partitionType)) { // rest is comment
					break;
				} else {
					// A non-code partition becomes one space, so a string or block comment still
					// separates the tokens around it.
					processor.consume(' ', offset);
					// Jumps to the last character of the partition; the loop increment then moves
					// to the first offset past it. Example: partition ends at 20, offset 14, so i
					// moves on by 5.
					int partEnd = partitionEnd - offset - 1;
					// skip to partition end
					i += Math.max(partEnd, 0);
				}
			}
		} catch (Exception e) {
			return EMPTY_TOKENS;
		}
		// Tokens are returned in text order, first to last; accessors poll from the end to read
		// backwards.
		return processor.takeTokens();
	}
}
