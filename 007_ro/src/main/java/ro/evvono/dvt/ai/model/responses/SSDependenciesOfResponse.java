package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.Dependency;

/**
 * Dependencies found for the selected element or symbol.
 */
public class SSDependenciesOfResponse {

	@SerializedName("results")
	public List<Dependency> results;

	/**
	 * Gson fills results; an absent field leaves it null, not empty.
	 */
	public SSDependenciesOfResponse() {
	}

}
