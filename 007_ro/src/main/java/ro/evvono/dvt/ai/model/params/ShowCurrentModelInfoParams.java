/*
 * Wraps one model information object under the key modelInfo.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ModelUIInfo;

public class ShowCurrentModelInfoParams {

	@SerializedName("modelInfo")
	public ModelUIInfo modelInfo;
}
