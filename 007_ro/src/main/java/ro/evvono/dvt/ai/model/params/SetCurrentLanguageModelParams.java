package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ModelRef;

/**
 * The language model the user chose.
 */
public class SetCurrentLanguageModelParams {

	@SerializedName("modelRef")
	public ModelRef modelRef;

	/**
	 * The ModelRef is kept as passed, not copied.
	 */
	public SetCurrentLanguageModelParams(ModelRef modelRef) {
		this.modelRef = modelRef;
	}

}
