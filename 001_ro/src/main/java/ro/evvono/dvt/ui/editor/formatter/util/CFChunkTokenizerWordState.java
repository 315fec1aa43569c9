package ro.evvono.dvt.ui.editor.formatter.util;

/**
 * Helper class for tokenizing a chunk. State in which more than one char is expected.
 * 
 * handle chars like this:
 * 
 * - whitespace separator: add char to buffer. whitespace is not significant anymore.
 * 
 * - whitespace: switch to whitespace state. the whitespace is part of the separator.
 * 
 * - single char: switch to single char state. that character becomes the first char.
 * 
 * - anything else: switch to chars state. this char becomes the first char.
 * 
 * gotchas:
 * 
 * the text contained in this state is returned whenever the state is switched. so, switchState()
 * can be called before appendChar().
 * 
 * 
 */
public class CFChunkTokenizerWordState extends CFChunkTokenizerBaseState {

	public CFChunkTokenizerWordState(CFChunkTokenizer tokenizer,
			int startOffset) {
		super(tokenizer, TYPE_WORD, startOffset);

	}

	@Override
	void handleChar(char ch, int offset) {

		// Separators keep extending the same word; any other char ends it.
		if (tokenizer.isWhitespaceSeparator(ch)) {
			// words ending in a whitespace separator contain the separator

			appendChar(ch);

		} else if (tokenizer.isSingleCharToken(ch)) {
			tokenizer.switchState(4, offset);
			tokenizer.appendChar(ch);

		} else if (Character.isWhitespace(ch)) {
			tokenizer.switchState(1, offset);
			tokenizer.appendChar(ch);

		} else {
			// switchState(2) starts a chars state.
			tokenizer.switchState(2, offset);
			tokenizer.appendChar(ch);

		}

	}

}
