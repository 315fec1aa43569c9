package ro.evvono.dvt.utils;

/**
 * Similar to the Levenshtein distance (see StringUtils#getLevenshteinDistance in Apache Commons Lang),
 * but with more fine grained tuning of costs.
 * 
 * Works as follows: if there are any mismatches, tries alternative combinations of
 * edit operations: insert (insert one char in subject that is not there in pattern),
 * delete (remove one char from subject that is there in pattern), case (fix differences
 * in letter case), transpose (mismatch fixed by swaping two consecutive charachters).
 * These operations have a cost, and it tries to use the combination of cheapest
 * operations.
 *
 */
public final class DefaultPhoneticDistanceAlgorithm implements IPhoneticDistanceAlgorithm {
	
	public static final int caseCost = 10;			// cost to change case of one character
	public static final int insertCost = 95;		// cost to add one character to str
	public static final int deleteCost = 95;		// cost to delete one character from str
	public static final int mismatchCost = 100;		// cost to mismatch str and pttrn
	public static final int transposeCost = 90;		// cost to transpose two consecutive characters

	@Override
	public final int computeDistance(String str, String pttrn) {

		// A leading space makes row and column 0 of the cost table the empty prefix, so cost[i][j]
		// covers the first i and first j real characters.
		char[] s = new StringBuilder(" ").append(str).toString().toCharArray();
		char[] p = new StringBuilder(" ").append(pttrn).toString().toCharArray();
		int sl = s.length;
		int pl = p.length;
		int[][] cost = new int[sl][pl];		// 2D array which stores the costs of various transformations
		int i, j;							// iterator values

		// initialize base row
		for (j = 1; j < pl; j++) {
			cost[0][j] = cost[0][j-1] + insertCost;
		}

		// initialize base column
		for (i = 1; i < sl; i++) {
			cost[i][0] = cost[i-1][0] + deleteCost;
		}
		int costCandidate;				// perspective cost of the current transformation operation
		// Stays MAX_VALUE unless the characters differ only in case; the final minimum depends on
		// that value.
		int baseCost = Integer.MAX_VALUE;	// cost of the case fix, if one applies
		int costLimit = Integer.MAX_VALUE;	// cost of a neighbouring cell
		char ch_i, ch_j;				// characters in str and pttrn strings, respectively

		for (i = 1; i < sl; i++) {
			ch_i = s[i];
			for (j = 1; j < pl; j++) {
				ch_j = p[j];
				
				costLimit = cost[i-1][j-1];
				if (ch_i == ch_j) {		// characters are the same
					cost[i][j] = costLimit;
					continue;
				} else {				// characters are not the same
					baseCost = Integer.MAX_VALUE;
					if (Character.toLowerCase(ch_i) == Character.toLowerCase(ch_j)) {	// need case fix
						baseCost = costLimit + caseCost;
						costCandidate = baseCost;
					} else {							// mismatch
						costCandidate = Integer.MAX_VALUE;
					}
					
					// try swapping two consecutive characters if possible
					int dblBot = Integer.MAX_VALUE;
					// A transposition needs at least two characters on each side, with the current
					// and previous characters crossed between the strings. Otherwise the case-fix
					// cost, or MAX_VALUE, stands in.
					if (i == 1 || j == 1 || ch_i != p[j-1] || s[i-1] != ch_j)
						dblBot = baseCost;															// swap not possible
					else
						dblBot = cost[i-2][j-2] + transposeCost;									// swap
					// Candidate becomes the lower of the swap route and a plain mismatch. For
					// example, "ab" against "ba" costs 90 for the swap instead of 200 for two
					// mismatches.
					costCandidate = dblBot < (costCandidate = mismatchCost+costLimit) ? dblBot : costCandidate;
					
					// try deleting from pttrn or inserting in subj
					costCandidate = (costLimit = cost[i][j-1]) + insertCost < costCandidate ? costLimit+insertCost : costCandidate;
					costCandidate = (costLimit = cost[i-1][j]) + deleteCost < costCandidate ? costLimit+deleteCost : costCandidate;
					
					costCandidate = baseCost < costCandidate ? baseCost : costCandidate;	// a case fix might still be cheaper
					cost[i][j] = costCandidate;
				}
			}
		}

		return cost[sl-1][pl-1];
	}
}
