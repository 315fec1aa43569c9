/*
 * Wraps explain arguments so that Gson nests them under the key args. The field is private and is
 * set only by the constructor.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ProblemExplainArgs;

public class ProblemExplainParams {

	@SerializedName("args")
	private ProblemExplainArgs args;
	
	public ProblemExplainParams(ProblemExplainArgs args) {
		this.args = args;
	}
	

}
