/*
 * The constructor sets only the list of names or paths, so projectPath stays null until it is
 * assigned directly.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreFilesProtectedParams {

	@SerializedName("fileNamesOrPaths")
	public List<String> fileNamesOrPaths;

	@SerializedName("projectPath")
	public String projectPath;

	public AreFilesProtectedParams(List<String> fileNamesOrPaths) {
		this.fileNamesOrPaths = fileNamesOrPaths;
	}
}
