package ro.evvono.dvt.ui.editor.formatter.util;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * Scans a chunk to create a list of tokens.
 * 
 * Words are split by spaces.
 * 
 * Created tokens are not cached; tokenizing again creates new ones.
 */
public class CFChunkTokenizer {
	/** used for some strategy decisions */
	private DVTBaseFormattingStrategy strategy;
	/** chunk to be tokenized */
	private CFChunk chunk;
	/** current state of scanner */
	private CFChunkTokenizerBaseState state;
	/** list of tokens for current chunk */
	private List<CFToken> tokens;

	// helper vars

	/**
	 * true while the next non-whitespace token still has to be marked as requiring a new page.
	 */
	private boolean firstToken;

	/**
	 * Neighbouring chars, with (char) 0 meaning none, are passed to the strategy so a char can be
	 * classified by its context.
	 */
	private char previousChar;
	private char nextChar;

	public CFChunkTokenizer(DVTBaseFormattingStrategy strategy,
			 CFChunk chunk) {
		super();

		this.strategy = strategy;

		this.chunk = chunk;
		this.tokens = new ArrayList<CFToken>();
		// The first state is whitespace at offset 0, so leading spaces form their own token.
		this.state = new CFChunkTokenizerWhitespaceState(this, 0);
		// Only an expandable chunk marks its first non-whitespace token as needing a new page.
		firstToken = chunk.isExpandable();
	}

	public CFChunk getChunk() {
		return chunk;
	}

	/**
	 * Returns null, not an empty list, when the chunk's line is closed. Each call appends to the
	 * same token list, so a second call on one tokenizer adds to the earlier tokens.
	 */
	public List<CFToken> tokenize(String text) {
		if (chunk != null) {
			CFLineInfo lineInfo = chunk.getLineInfo();
			if (lineInfo != null && lineInfo.isClosed()) {
				return null;
			}

		}

		char[] chs = text.toCharArray();

		previousChar = (char) 0;
		nextChar = (char) 0;
		int i;
		char ch;

		for (i = 0; i < chs.length; i++) {

			ch = chs[i];

			if (i + 1 < chs.length) {
				nextChar = chs[i + 1];
			} else {
				nextChar = (char) 0;
			}

			feedChar(ch, i);

			previousChar = ch;

		}

		// The last state is never ended by a switch, so it has to be flushed here or the final
		// token is lost.
		flushState();

		return tokens;

	}

	public void flushState() {

		CFToken token = createToken(state.getType(), state.getText(), state
				.getStartOffset());
		// Empty states, such as the starting whitespace state when text begins with a non-space,
		// produce no token. createToken still runs first, so an empty non-whitespace state can use
		// up the new-page flag.
		if (token != null && !token.getText().isEmpty()) {
			tokens.add(token);

		}

	}

	/**
	 * Flushes the current state and starts a new one: 1 whitespace, 2 chars, 3 word, 4 single char.
	 */
	public void switchState(int type, int offset) {
		flushState();

		// The case numbers here do not match the TYPE_ constants. Case 3 starts a word state
		// (TYPE_WORD is 2) and case 2 starts a chars state (TYPE_CHARS is 1). An unknown number
		// flushes and keeps the old state, which is then flushed again later.
		switch (type) {

			case 2:
				startCharsState(offset);
				break;

			case 4:
				startSingleCharState(offset);
				break;

			case 3:
				startWordState(offset);
				break;

			case 1:
				startWhitespaceState(offset);
				break;
		}

	}

	public void startWordState(int offset) {
		state = new CFChunkTokenizerWordState(this, offset);
	}

	public void startCharsState(int offset) {
		state = new CFChunkTokenizerCharsState(this, offset);
	}

	public void startSingleCharState(int offset) {
		state = new CFChunkTokenizerSingleCharState(this, offset);
	}

	public void startWhitespaceState(int offset) {
		state = new CFChunkTokenizerWhitespaceState(this, offset);
	}

	public void feedChar(char ch, int offset) {

		state.handleChar(ch, offset);

	}

	public void appendChar(char ch) {

		state.appendChar(ch);

	}

	public boolean isSingleCharToken(char ch) {

		return strategy.isDelimiter(ch, previousChar, nextChar);

	}

	public boolean isWhitespaceSeparator(char ch) {

		return strategy.isWordChar(ch, previousChar, nextChar,
				state.getType() == CFChunkTokenizerBaseState.TYPE_WORD
						? state.getBuffer() : null);

	}

	public CFToken createToken(int type, String text, int offset) {

		boolean requireNewPage = false;

		// The new-page flag goes to the first token that is not whitespace and is then cleared.
		if (firstToken && type != CFChunkTokenizerBaseState.TYPE_WHITESPACE) {

			requireNewPage = true;
			firstToken = false;
		}

		return new CFToken(chunk, type, text, offset, requireNewPage);
	}

}
