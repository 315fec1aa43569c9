package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the file or text was opened in an editor.
 */
public class OpenFileResponse {

	/**
	 * When the reply omits it, success keeps the default false.
	 */
	@SerializedName("success")
	public boolean success;

	public OpenFileResponse() {
	}

}
