/*
 * Pairs a blueprint name with autocorrect arguments. Gson nests the arguments under args, so the
 * problem fields and previousAttemptInfo appear inside that object.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ProblemAutocorrectArgs;

public class ProblemAutocorrectParams {

	@SerializedName("blueprintName")
	public String blueprintName;
	@SerializedName("args")
	public ProblemAutocorrectArgs args;
	
	public ProblemAutocorrectParams(String blueprintName, ProblemAutocorrectArgs args) {
		this.blueprintName = blueprintName;
		this.args = args;
	}
}
