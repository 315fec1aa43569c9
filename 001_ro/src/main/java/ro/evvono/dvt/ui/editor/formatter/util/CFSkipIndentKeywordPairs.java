package ro.evvono.dvt.ui.editor.formatter.util;

/**
 * Helper class used to keep a list of pairs of keywords which are skipped from indent.
 */
public class CFSkipIndentKeywordPairs extends CFWordPairs {


	/**
	 * Checks if any pair matches the given keywords.
	 * 
	 * @return true if any pair contains given keywords.
	 */
	public boolean matchesAnyPair(String word1, String word2) {

		// Pairs come from the parent class; with no pairs the result is false.
		for (CFWordPair pair : pairs) {
			if (pair.matches(word1, word2)) {
				return true;
			}
		}

		return false;
	}

}
