package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Names a language model by its provider and its model name.
 */
public class ModelRef {

	/**
	 * The JSON keys are fixed by the annotations, so renaming a field keeps its key.
	 */
	@SerializedName("provider")
	public String provider;

	@SerializedName("model")
	public String model;

	public ModelRef(String provider, String model) {
		this.provider = provider;
		this.model = model;
	}

	public String getProvider() {
		return provider;
	}

	public String getModel() {
		return model;
	}
}
