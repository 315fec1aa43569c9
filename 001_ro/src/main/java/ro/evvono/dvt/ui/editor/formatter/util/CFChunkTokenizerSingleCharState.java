package ro.evvono.dvt.ui.editor.formatter.util;

/**
 * Helper class for tokenizing a chunk. State in which only a single char is
 * allowed/expected.
 * 
 * handle chars like this:
 * 
 * - whitespace: switch to whitespace state. the whitespace is part of the
 * separator.
 * 
 * - single char: switch to itself. (means that only a single char will be
 * generated for this state.). the single char is part of separator.
 * 
 * - anything else: switch to chars state. this char becomes the first char.
 * 
 * gotchas:
 * 
 * the text contained in this state is returned whenever the state is switched.
 * so, switchState() can be called before appendChar().
 * 
 * 
 */
public class CFChunkTokenizerSingleCharState extends CFChunkTokenizerBaseState {


	public CFChunkTokenizerSingleCharState(CFChunkTokenizer tokenizer,
			int startOffset) {
		super(tokenizer, TYPE_SINGLE_CHAR, startOffset);

	}


	@Override
	void handleChar(char ch, int offset) {

		if (tokenizer.isWhitespaceSeparator(ch)) {
			tokenizer.switchState(3, offset);
			tokenizer.appendChar(ch);

		} else if (tokenizer.isSingleCharToken(ch)) {
			tokenizer.switchState(4, offset);
			tokenizer.appendChar(ch);

		} else if (Character.isWhitespace(ch)) {
			tokenizer.switchState(1, offset);
			tokenizer.appendChar(ch);

		} else {
			// switchState(2) starts a chars state, so ordinary text after a single char starts a
			// run of chars.
			tokenizer.switchState(2, offset);
			tokenizer.appendChar(ch);

		}

	}
}
