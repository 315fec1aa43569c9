/*
 * Holds one error entry: a blueprint name, a set of autocorrect arguments and a list of earlier
 * attempt infos, serialized under the annotated keys and exposed only through getters.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.VerissimoFailureAutocorrectPreviousAttemptInfo;
import ro.evvono.dvt.ai.model.params.VerissimoFailureAutocorrectArgs;

public class VACAIError {
	
	@SerializedName ("blueprintName")
	private String blueprintName;
	@SerializedName ("autocorrectArgs")
	private VerissimoFailureAutocorrectArgs autocorrectArgs;
	@SerializedName("previousAttemptInfos")
	private List<VerissimoFailureAutocorrectPreviousAttemptInfo> previousAttemptInfos;
	
	
	
	/**
	 * The constructor is private and nothing in the class calls it, so other classes cannot use
	 * new; the fields can still be filled reflectively, as Gson does when parsing JSON.
	 */
	private VACAIError(String blueprintName, VerissimoFailureAutocorrectArgs autocorrectArgs,
			List<VerissimoFailureAutocorrectPreviousAttemptInfo> previousAttemptInfos) {
		this.blueprintName = blueprintName;
		this.autocorrectArgs = autocorrectArgs;
		this.previousAttemptInfos = previousAttemptInfos;
	}
	
	public String getBlueprintName() {
		return blueprintName;
	}
	public VerissimoFailureAutocorrectArgs getAutocorrectArgs() {
		return autocorrectArgs;
	}
	public List<VerissimoFailureAutocorrectPreviousAttemptInfo> getPreviousAttemptInfos() {
		return previousAttemptInfos;
	}

}
