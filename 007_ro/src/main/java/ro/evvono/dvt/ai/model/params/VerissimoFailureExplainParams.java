/*
 * Wraps one VerissimoFailureExplainArgs so that it is serialized nested under the key "args"; the
 * class has no getter.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.VerissimoFailureExplainArgs;

public class VerissimoFailureExplainParams {
		
	@SerializedName("args")
	private VerissimoFailureExplainArgs args;
	
	public VerissimoFailureExplainParams(VerissimoFailureExplainArgs args) {
		this.args = args;
	}	
}
