package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Full path of a file the user saved.
 */
public class OnDidSaveUserFileParams {

	@SerializedName("path")
	public String path;

	/**
	 * The path is stored as given; nothing here checks or normalises it.
	 */
	public OnDidSaveUserFileParams(String path) {
		this.path = path;
	}

}
