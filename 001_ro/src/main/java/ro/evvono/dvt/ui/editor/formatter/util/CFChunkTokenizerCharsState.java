package ro.evvono.dvt.ui.editor.formatter.util;

/**
 * Helper class for tokenizing a chunk. State in which only chars are allowed.
 * 
 * handle chars like this:
 * 
 * - whitespace: switch to whitespace state. the whitespace is part of the
 * separator.
 * 
 * - single char: switch to single char state. that character becomes the first
 * char.
 * 
 * - anything else: add char to buffer.
 * 
 * gotchas:
 * 
 * the text contained in this state is returned whenever the state is switched.
 * so, switchState() can be called before appendChar().
 * 
 * 
 */
class CFChunkTokenizerCharsState extends CFChunkTokenizerBaseState {

	public CFChunkTokenizerCharsState(CFChunkTokenizer tokenizer,
			int startOffset) {
		super(tokenizer, TYPE_CHARS, startOffset);
	}

	@Override
	void handleChar(char ch, int offset) {

		// Tests run in order, so a char that is both a separator and whitespace starts a word, and
		// the word takes the char.
		if (tokenizer.isWhitespaceSeparator(ch)) {
			tokenizer.switchState(3, offset);
			// The char goes through the tokenizer, not this state, because after switchState the
			// new state is current.
			tokenizer.appendChar(ch);

		} else if (tokenizer.isSingleCharToken(ch)) {
			tokenizer.switchState(4, offset);
			tokenizer.appendChar(ch);

		} else if (Character.isWhitespace(ch)) {
			tokenizer.switchState(1, offset);
			tokenizer.appendChar(ch);

		} else {
			appendChar(ch);

		}

	}


}
