package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * A code action the core asks the host to carry out: actionType names the action
 * (insert-at-cursor, insert-at-cursor-and-compare, insert-in-new-file, copy-to-clipboard) and
 * content is the text it works on.
 */
public class ExecuteCodeActionHostParams {

	/**
	 * actionType is a plain string, so an action name outside the listed four still deserializes.
	 */
	@SerializedName("actionType")
	public String actionType;

	@SerializedName("content")
	public String content;

	public ExecuteCodeActionHostParams(String actionType, String content) {
		this.actionType = actionType;
		this.content = content;
	}

}
