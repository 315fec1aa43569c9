/*
 * Holds one commit message string, filled by direct assignment or by Gson.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class InsertCommitMessageParams {

	@SerializedName("commitMessage")
	public String commitMessage;
}
