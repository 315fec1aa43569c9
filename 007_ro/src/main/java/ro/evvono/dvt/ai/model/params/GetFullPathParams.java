/*
 * Holds one file name or path. The explicit super() call only runs Object's constructor.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class GetFullPathParams {

	@SerializedName("fileNameOrPath")
	public String fileNameOrPath;

	public GetFullPathParams(String fileNameOrPath) {
		super();
		this.fileNameOrPath = fileNameOrPath;
	}
}
