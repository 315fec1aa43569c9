/*
 * Holds one message string, which the constructor sets.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class LogAIToolsConsoleParams {

	@SerializedName("message")
	public String message;

	public LogAIToolsConsoleParams(String message) {
		this.message = message;
	}
}
