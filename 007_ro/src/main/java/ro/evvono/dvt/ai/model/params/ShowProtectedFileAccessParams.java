package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * A protected file that was accessed and the line of the protect file that protects it.
 */
public class ShowProtectedFileAccessParams {

	@SerializedName("fileName")
	public String fileName;

	/**
	 * A line of the protect file, not of the accessed file named by fileName.
	 */
	@SerializedName("protectFileLine")
	public int protectFileLine;

	public ShowProtectedFileAccessParams(String fileName, int protectFileLine) {
		this.fileName = fileName;
		this.protectFileLine = protectFileLine;
	}

}
