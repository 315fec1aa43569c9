package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of the container around the editor selection.
 */
public class SSKindOfSelectedContainerResponse {

	/**
	 * The kind travels as a free string under the JSON name type.
	 */
	@SerializedName("type")
	public String type;

	public SSKindOfSelectedContainerResponse(String type) {
		this.type = type;
	}

}
