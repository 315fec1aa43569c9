/*
 * Adds to the ANTLR CommonToken an integer index that callers set and read, zero until set.
 */
package ro.evvono.vlogdt.exploratory;

import antlr.CommonToken;

public class XPLCustomToken extends CommonToken {

	private int tokenIndex;

	public void setTokenIndex(int tokenIndex) {
		this.tokenIndex = tokenIndex;
	}

	public int getTokenIndex() {
		return tokenIndex;
	}

}
