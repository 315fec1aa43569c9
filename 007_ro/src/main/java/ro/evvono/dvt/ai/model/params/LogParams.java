package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;

/**
 * A message for the AI console; popup, when set, is also shown to the user.
 */
public class LogParams {

	@SerializedName("target")
	public LogTarget target;

	@SerializedName("message")
	public String message;

	@SerializedName("severity")
	public LogSeverity severity;

	/**
	 * popup holds text of its own, not a flag. A null popup shows nothing to the user.
	 */
	@SerializedName("popup")
	public String popup;

	public LogParams(LogTarget target, String message, LogSeverity severity, String popup) {
		this.target = target;
		this.message = message;
		this.severity = severity;
		this.popup = popup;
	}

}
