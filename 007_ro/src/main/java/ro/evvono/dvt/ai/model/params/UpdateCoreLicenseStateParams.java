package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Name of the licence state the host is now in.
 */
public class UpdateCoreLicenseStateParams {

	/**
	 * The state travels as a free string, not an enum, so any name is accepted here.
	 */
	@SerializedName("state")
	public String state;

	public UpdateCoreLicenseStateParams(String state) {
		this.state = state;
	}

}
