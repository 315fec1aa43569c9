/*
 * Holds a display name and a confirmation message, set only through the constructor. With no
 * getters, the values are reachable only by serializing the object.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class PrepareInvokeToolResponse {

	@SerializedName("displayName")
	private String displayName;
	@SerializedName("confirmationMessage")
	private String confirmationMessage;

	public PrepareInvokeToolResponse(String displayName, String confirmationMessage) {
		this.displayName = displayName;
		this.confirmationMessage = confirmationMessage;		
	}	
}
