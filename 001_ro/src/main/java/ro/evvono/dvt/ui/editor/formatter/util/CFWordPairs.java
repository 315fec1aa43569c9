package ro.evvono.dvt.ui.editor.formatter.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of pairs of words, each pair made of a set of first words and a set of second words (the
 * form of the formatting strategies' keyword pairs).
 */
public class CFWordPairs {

	protected final List<CFWordPair> pairs = new ArrayList<>();

	public static class CFWordPair {

		private final List<String> firstWords;

		private final List<String> secondWords;

		public CFWordPair(String[] firstWords, String[] secondWords) {
			// List.of copies the arrays into unmodifiable lists, so later changes to the arrays do
			// not change the pair; a null array or null word throws NullPointerException.
			this.firstWords = List.of(firstWords);
			this.secondWords = List.of(secondWords);
		}

		/**
		 * @return true if word1 is one of the first words and word2 one of the second words
		 */
		public boolean matches(String word1, String word2) {
			// Both words must match within the same pair, and order counts: word1 is looked up
			// only among the first words.
			return firstWords.contains(word1) && secondWords.contains(word2);
		}
	}
}
