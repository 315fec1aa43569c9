/*
 * Groups a retry flag, a blueprint name and a list of autocorrect argument sets under the
 * annotated JSON keys.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.params.VerissimoFailureAutocorrectArgs;

public class VACAISessionsParams {

	/**
	 * This flag is boxed, so it may be null; it has no getter in this class and is set only by the
	 * constructor.
	 */
	@SerializedName("isRetry")
	private Boolean isRetry;
	@SerializedName("blueprintName")
	private String blueprintName;
	@SerializedName("sessionsArgs")
	private List<VerissimoFailureAutocorrectArgs> sessionsArgs;

	public VACAISessionsParams(Boolean isRetry, String blueprintName,
			List<VerissimoFailureAutocorrectArgs> sessionsArgs) {
		this.isRetry = isRetry;
		this.blueprintName = blueprintName;
		this.sessionsArgs = sessionsArgs;
	}

	public String getBlueprintName() {
		return blueprintName;
	}

	public List<VerissimoFailureAutocorrectArgs> getSessionsArgs() {
		return sessionsArgs;
	}

}
