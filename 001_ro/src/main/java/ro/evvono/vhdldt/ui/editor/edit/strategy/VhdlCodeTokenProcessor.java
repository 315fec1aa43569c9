/*
 * Splits a line of text into tokens with a small state machine. One state object at a time
 * consumes characters; when a character belongs to another class, the processor closes the current
 * token and switches state. Each token is therefore a maximal run of word characters, whitespace
 * or other symbols, while every bracket stands alone. tokenize drives the machine over the
 * document's partitions: it feeds only default-partition text as characters, turns any other
 * partition into a single blank and stops at a single-line comment. Completed tokens collect in
 * one deque in text order.
 */
package ro.evvono.vhdldt.ui.editor.edit.strategy;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;

public class VhdlCodeTokenProcessor
{
	/**
	 * State holding and processing of characters
	 * 
	 */
	private abstract class State
	{
		/**
		 * Type codes passed to switchState; the switch there decides which state each code enters,
		 * and that is not always the state the name suggests.
		 */
		public static final int TYPE_CHAR_GROUP = 1;
		public static final int TYPE_WORD = 2;
		public static final int TYPE_WHITESPACE = 3;
		public static final int TYPE_BRACKET = 4;

		/**
		 * Token being built; each subclass constructor creates it, and reset clears it once
		 * finishToken has taken it.
		 */
		protected Token token;
		protected final VhdlCodeTokenProcessor processor;

		public State(VhdlCodeTokenProcessor processor)
		{
			this.processor = processor;
		}
		
		public void reset()
		{
			token = null;
		}

		public Token getToken()
		{
			return token;
		}
		
		/**
		 * Needs a live token, so it only works between a state's construction and its reset.
		 */
		protected void append(char c)
		{
			token.text.append(c);
		}

		protected abstract void consume(char c, int offset);

	}
	
	/**
	 * Current state; it is replaced by a fresh object on every change of character class.
	 */
	private State state;
	
	/**
	 * Finished tokens, added at the tail in text order, so the last token of the line is at the
	 * tail.
	 */
	private final Deque<VhdlCodeTokenProcessor.Token> tokens = new ArrayDeque<VhdlCodeTokenProcessor.Token>();
	
	/**
	 * A token keeps its text, the document offset of its first character and the type given by the
	 * state that built it.
	 */
	public static class Token
	{
		public static final int TYPE_CHAR_GROUP = 1;
		public static final int TYPE_WORD = 2;
		public static final int TYPE_WHITESPACE = 3;
		public static final int TYPE_BRACKET = 4;

		private final StringBuilder text = new StringBuilder("");
		private final int offset;
		private final int type;

		public Token(int type, int offset)
		{
			this.type = type;
			this.offset = offset;
		}

		public int getOffset()
		{
			return offset;
		}

		public String getText()
		{
			return text.toString();
		}

		public int getType()
		{
			return type;
		}

		@Override
		public String toString()
		{
			return text.toString();
		}
	}

	/**
	 * Flushes the pending token and returns the processor's own deque, not a copy.
	 */
	public Deque<Token> takeTokens(){
		finishToken();
		return tokens;
	}

	/**
	 * Starts with an empty whitespace token at the given offset, so leading blanks join it; if the
	 * line starts with another character, finishToken drops that empty token.
	 */
	private VhdlCodeTokenProcessor(int offset)
	{
		state = new WhitespacesState(this, offset);
	}


	/**
	 * Empty tokens are skipped, so a state that never received a character leaves nothing behind.
	 */
	public void finishToken()
	{
		State state = this.state;
		Token t = state.getToken();
		if (t != null && !t.getText().isEmpty())
			tokens.add(t);
		state.reset();
	}

	/**
	 * Code to state mapping, as the cases read: CHAR_GROUP enters whitespace, WORD enters char
	 * group, WHITESPACE enters word, BRACKET enters bracket. For example, WordState passes
	 * CHAR_GROUP on a blank to start a whitespace token.
	 */
	public void switchState(int type, int offset)
	{
		finishToken();

		switch (type)
		{
		case State.TYPE_CHAR_GROUP:
			enterWhitespaceState(offset);
			break;
		case State.TYPE_WORD:
			enterCharGroupState(offset);
			break;
		case State.TYPE_WHITESPACE:
			enterWordState(offset);
			break;
		case State.TYPE_BRACKET:
			enterBracketState(offset);
			break;
		}
	}

	public void enterWordState(int offset)
	{
		state = new WordState(this, offset);
	}

	public void enterCharGroupState(int offset)
	{
		state = new CharGroupState(this, offset);
	}

	public void enterBracketState(int offset)
	{
		state = new BracketState(this, offset);
	}

	public void enterWhitespaceState(int offset)
	{
		state = new WhitespacesState(this, offset);
	}

	public void consume(char c, int offset)
	{
		state.consume(c, offset);
	}


	/**
	 * Adds to the new state's token without classifying the character, which is why each state
	 * calls it right after switchState with the character that caused the switch.
	 */
	public void appendChar(char c)
	{
		state.append(c);
	}

	/**
	 * Extends the token while word characters arrive; any other character closes it.
	 */
	private class WordState extends State
	{
		public WordState(VhdlCodeTokenProcessor processor, int offset)
		{
			super(processor);
			token = new Token(Token.TYPE_WORD, offset);
		}

		@Override
		protected void consume(char c, int offset)
		{
			if (Character.isWhitespace(c))
			{
				processor.switchState(State.TYPE_CHAR_GROUP, offset);
				processor.appendChar(c);
			}
			else if (isWordChar(c))
				append(c);
			else if (isBracketChar(c)) {
				processor.switchState(State.TYPE_BRACKET, offset);
				processor.appendChar(c);
			}
			else
			{
				processor.switchState(State.TYPE_WORD, offset);
				processor.appendChar(c);
			}
		}
	}

	/**
	 * Collects runs of characters that are neither whitespace, word characters nor brackets, so
	 * ":=" becomes one token.
	 */
	private class CharGroupState extends State
	{
		public CharGroupState(VhdlCodeTokenProcessor processor, int offset)
		{
			super(processor);
			token = new Token(Token.TYPE_CHAR_GROUP, offset);
		}

		@Override
		protected void consume(char c, int offset)
		{
			if (Character.isWhitespace(c))
			{
				processor.switchState(State.TYPE_CHAR_GROUP, offset);
				processor.appendChar(c);
			}
			else if (isBracketChar(c)) {
				processor.switchState(State.TYPE_BRACKET, offset);
				processor.appendChar(c);
			}
			else if (isWordChar(c))
			{
				processor.switchState(State.TYPE_WHITESPACE, offset);
				processor.appendChar(c);
			}
			else
				append(c);
		}
	}

	/**
	 * A bracket always starts a new bracket state, so "((" yields two tokens.
	 */
	private class BracketState extends State
	{
		public BracketState(VhdlCodeTokenProcessor processor, int offset)
		{
			super(processor);
			token = new Token(Token.TYPE_BRACKET, offset);
		}

		@Override
		protected void consume(char c, int offset)
		{
			if (Character.isWhitespace(c))
			{
				processor.switchState(State.TYPE_CHAR_GROUP, offset);
				processor.appendChar(c);
			}
			else if (isWordChar(c))
			{
				processor.switchState(State.TYPE_WHITESPACE, offset);
				processor.appendChar(c);
			}
			else if(isBracketChar(c)){
				processor.switchState(State.TYPE_BRACKET, offset);
				processor.appendChar(c);
			}
			else
			{
				processor.switchState(State.TYPE_WORD, offset);
				processor.appendChar(c);
			}
		}
	}

	/**
	 * Accumulates consecutive whitespace into one token.
	 */
	private class WhitespacesState extends State
	{
		public WhitespacesState(VhdlCodeTokenProcessor processor, int offset)
		{
			super(processor);
			token = new Token(Token.TYPE_WHITESPACE, offset);
		}

		@Override
		protected void consume(char c, int offset)
		{
			if (Character.isWhitespace(c))
				append(c);
			else if (isWordChar(c))
			{
				processor.switchState(State.TYPE_WHITESPACE, offset);
				processor.appendChar(c);
			}
			else if(isBracketChar(c)){
				processor.switchState(State.TYPE_BRACKET, offset);
				processor.appendChar(c);
			}
			else
			{
				processor.switchState(State.TYPE_WORD, offset);
				processor.appendChar(c);
			}
		}
	}

	/**
	 * Java identifier characters (letters, digits, underscore, dollar) or a backtick.
	 */
	protected boolean isWordChar(char c)
	{
		return Character.isJavaIdentifierPart(c) || c == '`';
	}
	
	protected boolean isBracketChar(char c){
		return c == '{' || c == '}' || c == '(' || c == ')' || c == '[' || c == ']';
	}
	
	/**
	 * Shared empty result, returned for null or empty input and for any failure.
	 */
	private static final Deque<Token> EMPTY_TOKENS = new ArrayDeque<VhdlCodeTokenProcessor.Token>(0);

	/**
	 * Tokenize the code iterating on each character in a string. Text outside the default partition is not tokenized
	 * and a single-line comment ends the scan.
	 */
	public static Deque<Token> tokenize(IDocument d, int offset, String line)
	{
		if (d == null || line == null || line.isEmpty())
			return EMPTY_TOKENS;

		VhdlCodeTokenProcessor p = new VhdlCodeTokenProcessor(offset);
		try
		{
			char[] text = line.toCharArray();
			ITypedRegion partition = null;
			int end = -1;
			String contentType = null;
			for (int i = 0; i < text.length; i++)
			{
				// Document offset of text[i], so the line text must start at the given document
				// offset.
				int partOffset = offset + i;

				// we reached the end of the current partition
				if (partition == null || partOffset >= end)
				{
					// The partition is looked up again only once the scan reaches its end; until
					// then the cached type is reused.
					partition = ((IDocumentExtension3) d).getPartition("__vhdl_partitioning", partOffset, false);
					// When no partition is found the character is skipped, and the lookup repeats
					// at the next offset.
					if(partition == null)
						continue;
					
					end = partition.getOffset() + partition.getLength();
					contentType = partition.getType();
				}

				// a partition other than the default one is consumed as a single blank
				if (!"__dftl_partition_content_type".equals(contentType))
				{
					// a single-line comment ends the scan
					if ("__vlog_sl_comment".equals(contentType))
						break;

					// A non-default partition becomes one blank at its first offset on the line,
					// and i jumps to its end. For example, if the partition ends at 20 and
					// partOffset is 15, i grows by 4, then by 1 in the loop, and the next offset
					// read is 20.
					p.consume(' ', partOffset);
					// jump as many characters as we left between our offset and the end of this partition
					i += Math.max(end - partOffset - 1, 0);
					continue;
				}
												
				// Only default-partition characters reach the state machine as they are.
				p.consume(text[i], partOffset);
			}

		}
		catch (Exception e)
		{
			// Any failure, such as a document without partitioning support, discards the partial
			// tokens.
			return EMPTY_TOKENS;
		}

		return p.takeTokens();
	}
	
}
