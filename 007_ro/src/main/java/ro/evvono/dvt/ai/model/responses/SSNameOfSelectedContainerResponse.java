package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Name of the container around the editor selection.
 */
public class SSNameOfSelectedContainerResponse {

	@SerializedName("name")
	public String name;

	/**
	 * A null name is omitted from the JSON under Gson's defaults.
	 */
	public SSNameOfSelectedContainerResponse(String name) {
		this.name = name;
	}

}
