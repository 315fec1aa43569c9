/*
 * Log request carrying a target, severity, message, popup text and a list of action strings, each
 * serialized by Gson under its field name.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;

public class LogWithActionsParams {
	
	@SerializedName("target")
	public LogTarget target;
	@SerializedName("severity")
	public LogSeverity severity;
	@SerializedName("message")
	public String message;
	@SerializedName("popup")
	public String popup;
	@SerializedName("actions")
	public List<String> actions;
	
	/**
	 * Parameter order differs from field order. message and popup are both String, at positions
	 * two and four, so swapping them still compiles.
	 */
	public LogWithActionsParams(LogTarget target, String message, LogSeverity severity, String popup, List<String> actions) {
		this.target = target;
		this.message = message;
		this.severity = severity;
		this.popup = popup;
		this.actions = actions;
	}
	
}
