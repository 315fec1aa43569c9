/*
 * Wraps a list of search response entries for a reply; Gson writes the list under the JSON key
 * incrementalSearchEntries.
 */
package ro.evvono.dvt.ls.extendedDataTypes.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents the IncrementalSearchResponse extended data type.
 * 
 *
 */
public class IncrementalSearchResponse {
	
	@SerializedName("incrementalSearchEntries")
	private List<SearchResponseEntry> entries;
	
	/**
	 * Keeps the given list reference as passed, so a null list stays null.
	 */
	public IncrementalSearchResponse(List<SearchResponseEntry> entries) {
		this.entries = entries;
	}

	public List<SearchResponseEntry> getEntries() {
		return entries;
	}
}
