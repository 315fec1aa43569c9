/*
 * Carries one flag, written by Gson as isEarlyEnd, telling whether a search ended early.
 */
package ro.evvono.dvt.ls.extendedDataTypes.search;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the SearchEndParams extended data type.
 * 
 *
 */
public class SearchEndParams {
	
	@SerializedName("isEarlyEnd")
	private boolean earlyEnd;
	
	public SearchEndParams(boolean earlyEnd) {
		this.earlyEnd = earlyEnd;
	}
}
