/*
 * Notification payload with three public final fields; data is typed Object, so it can carry any
 * value, and the fields cannot be reassigned after construction.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class WebviewNotificationParams {

	@SerializedName("viewID")
	public final String viewID;

	@SerializedName("notificationType")
	public final String notificationType;

	@SerializedName("data")
	public final Object data;

	public WebviewNotificationParams(String viewID, String notificationType, Object data) {
		this.viewID = viewID;
		this.notificationType = notificationType;
		this.data = data;
	}

}
