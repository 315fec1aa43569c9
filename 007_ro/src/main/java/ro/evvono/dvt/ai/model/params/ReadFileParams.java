/*
 * Holds a file name or path and a project path, both public fields.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ReadFileParams {

	@SerializedName("fileNameOrPath")
	public String fileNameOrPath;

	@SerializedName("projectPath")
	public String projectPath;
}
