package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.LangId;

/**
 * Names the language whose information is asked for.
 */
public class GetLanguageInfoParams {

	/**
	 * Holds a LangId constant, not the id string itself.
	 */
	@SerializedName("langId")
	public LangId langId;

	public GetLanguageInfoParams(LangId langId) {
		this.langId = langId;
	}

}
