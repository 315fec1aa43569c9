package ro.evvono.edt.base.model.reflection;

import antlr.TreeParser;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Tree walker built on ANTLR 2 TreeParser; token type constants come from RfWalkerTokenTypes, so
 * the bit positions in the sets below must match those constants.
 */
public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {

	/**
	 * -1 in the index and position fields marks a value not yet set.
	 */
	private int clusterIndex = -1;
	private int moduleIndex = -1;
	private int endLine = -1;
	private int endColumn = -1;
	private boolean inTop = false;
	private ParserPath importedByTestPath;

	/**
	 * Each BitSet word holds 64 token types: bit n of word w stands for token type 64*w+n, so word
	 * 7 covers types 448 to 511.
	 */
	public static final BitSet _tokenSet_10 = new BitSet(tokenSet10Bits());
	private static final long[] tokenSet11Words() {
		long[] data = { 0L, 0L, -5656521131977342976L, 4071254063142928383L, -60131622919L, 562949953421327L, 13019119616L, 865254078408622080L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_11 = new BitSet(tokenSet11Words());
	private static final long[] tokenSet12Bits() {
		long[] data = { 0L, 0L, -5656521131977342976L, 1765411053929234431L, -60131622919L, 562949953421327L, 13019131904L, 865254078408622080L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_12 = new BitSet(tokenSet12Bits());
	private static final long[] tokenSet13Bits() {
		long[] data = { 0L, 0L, -5656521125534892032L, 1765411053929234431L, -60131622919L, 562949953421327L, 13019119616L, 865254078408622080L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_13 = new BitSet(tokenSet13Bits());
	private static final long[] tokenSet14Bits() {
		// Only bit 1 of word 1 is set here from the first two words, which is token type 65.
		long[] data = { 0L, 2L, 0L, 0L, 0L, 0L, 0L, 105825913798656L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_14 = new BitSet(tokenSet14Bits());
	private static final long[] tokenSet15Bits() {
		long[] data = { 0L, 0L, -5656521131977342976L, 1765411053929234431L, -60131622919L, 562949953421327L, 13019119616L, 865254216652881920L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_15 = new BitSet(tokenSet15Bits());
	}
