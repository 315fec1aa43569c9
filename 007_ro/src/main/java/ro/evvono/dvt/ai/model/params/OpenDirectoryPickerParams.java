/*
 * Holds one directory string, serialized under the key defaultDir.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class OpenDirectoryPickerParams {

	@SerializedName("defaultDir")
	public String defaultDir;
}
