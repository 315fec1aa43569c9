/*
 * Wraps a list of file paths, which the constructor stores by reference as given.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForceIncrementalBuildParams {
	@SerializedName("filePaths")
	public List<String> filePaths;

	public ForceIncrementalBuildParams(List<String> filePaths) {
		this.filePaths = filePaths;
	}

}
