package ro.evvono.dvt.ai.model.exceptions;

import com.google.gson.annotations.SerializedName;

/**
 * Error data of a protected file access; also carries the line of the protect rule that matched.
 */
public class AIProtectExceptionData extends AIExceptionData {

	@SerializedName("line")
	private final int line;

	public AIProtectExceptionData(int kind, String message, int severity, int line) {
		super(kind, message, severity);
		this.line = line;
	}
}
