/*
 * Tokenizer state that gathers consecutive whitespace. The first other character flushes the run
 * through switchState and starts a word, single-char or chars state holding that character, tested
 * in that order.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

/**
 * Helper class for tokenizing a chunk. State collecting whitespace.
 */
public class CFChunkTokenizerWhitespaceState extends
		CFChunkTokenizerBaseState {

	public CFChunkTokenizerWhitespaceState(CFChunkTokenizer tokenizer,
			int startIndex) {
		super(tokenizer, TYPE_WHITESPACE, startIndex);

	}


	@Override
	void handleChar(char ch, int offset) {

		if (Character.isWhitespace(ch)) {
			appendChar(ch);

		} else if (tokenizer.isWhitespaceSeparator(ch)) {
			// switchState codes differ from the TYPE_ constants: 3 here starts a word state, while
			// TYPE_WORD is 2.
			tokenizer.switchState(3, offset);
			tokenizer.appendChar(ch);

		} else if (tokenizer.isSingleCharToken(ch)) {
			tokenizer.switchState(4, offset);
			tokenizer.appendChar(ch);

		} else {
			tokenizer.switchState(2, offset);
			tokenizer.appendChar(ch);

		}

	}
}
