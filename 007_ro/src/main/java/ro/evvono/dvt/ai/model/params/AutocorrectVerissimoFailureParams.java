/*
 * Pairs a blueprint name with failure arguments. Both private fields are set by the constructor
 * and exposed only through getters.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class AutocorrectVerissimoFailureParams {
		
	@SerializedName("blueprintName")
	private String blueprintName;
	
	@SerializedName("args")
	private VerissimoFailureAutocorrectArgs args;
	
	public AutocorrectVerissimoFailureParams(String blueprintName, VerissimoFailureAutocorrectArgs args) {
		this.blueprintName = blueprintName;		
		this.args = args;
	}	
	
	public String getBlueprintName() {
		return blueprintName;
	}
	
	/**
	 * Returns the object that is serialized under the key "args".
	 */
	public VerissimoFailureAutocorrectArgs getVerissimoFailureAutocorrectArgs() {
		return args;
	}			
}
