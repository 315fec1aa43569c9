package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

/**
 * One parameter of a Verissimo check: its name, description and the value in use.
 */
public class VerissimoParameterInfo {

	@SerializedName("name")
	private String name;

	@SerializedName("description")
	private String description;

	@SerializedName("value")
	private String value;

	/**
	 * There are no getters; the fields are only read when serialized under their annotated names.
	 */
	public VerissimoParameterInfo(String name, String description, String value) {
		this.name = name;
		this.description = description;
		this.value = value;
	}
}
