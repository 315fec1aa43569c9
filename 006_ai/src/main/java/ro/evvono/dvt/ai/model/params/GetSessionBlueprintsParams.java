/*
 * Serializes the given string list under the key targets. The constructor keeps the caller's list
 * rather than a copy.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSessionBlueprintsParams {

	@SerializedName("targets")
	private List<String> targets;

	public GetSessionBlueprintsParams(List<String> chatCommandPrefixes) {
		this.targets = chatCommandPrefixes;
	}
	
}
