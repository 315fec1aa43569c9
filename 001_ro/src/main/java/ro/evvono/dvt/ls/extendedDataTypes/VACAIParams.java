/*
 * Pairs an AutocorrectVerissimoFailureParams object with a check name; both are set once in the
 * constructor and afterwards only read through the getters.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.params.AutocorrectVerissimoFailureParams;

public class VACAIParams {
	@SerializedName ("params")
	private AutocorrectVerissimoFailureParams params;
	@SerializedName ("checkName")
	private String checkName;
	
	public VACAIParams (AutocorrectVerissimoFailureParams params, String checkName) {
		this.params = params;
		this.checkName = checkName;
	}

	public AutocorrectVerissimoFailureParams getParams() {
		return params;
	}

	public String getCheckName() {
		return checkName;
	}

}
