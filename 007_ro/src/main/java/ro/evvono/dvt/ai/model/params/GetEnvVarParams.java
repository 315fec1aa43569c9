package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Names the environment variable whose value is asked for.
 */
public class GetEnvVarParams {

	/**
	 * Sent under the key "variable", whatever the field is called.
	 */
	@SerializedName("variable")
	public String variable;

	public GetEnvVarParams(String variable) {
		this.variable = variable;
	}

}
