package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * File name (without folders) of the file in the active editor.
 */
public class SSFilenameOfSelectedFileResonse {

	/**
	 * Only the last path segment, so files in different folders can share it.
	 */
	@SerializedName("fileName")
	public String fileName;

	public SSFilenameOfSelectedFileResonse() {
	}

}
