/*
 * Holds the result of comparing two expression types: a match code from the constants below, plus
 * free-text details for the left and right sides.
 */
package ro.evvono.vlogdt.linter.utils;

public class LintExprTypeCompareResult{
	public static final int EQUAL = 0;
	public static final int TYPE_MISMATCH = 1;
	public static final int WIDTH_MISMATCH = 2;
	public static final int PACKED_DIMENSION_MISMATCH = 3;
	public static final int UNPACKED_DIMENSION_MISMATCH = 4;
	
	/**
	 * The constructor stores the code without checking it, so any int is accepted, not only the
	 * five constants above.
	 */
	public int fMatch;
	public String fLeftInfo;
	public String fRightInfo;
	public LintExprTypeCompareResult(int aMatch,String aLeftInfo,String aRightInfo) {
		fMatch = aMatch;
		fLeftInfo = aLeftInfo;
		fRightInfo = aRightInfo;
	}
}
