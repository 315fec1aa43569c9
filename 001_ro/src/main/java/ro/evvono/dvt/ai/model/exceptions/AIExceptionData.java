package ro.evvono.dvt.ai.model.exceptions;

import com.google.gson.annotations.SerializedName;

/**
 * Data sent with an AI error response: the {@link AIExceptionKind} code, the message and a
 * severity (0 error, 1 warning, 2 information, e.g. a cancelled request).
 */
public class AIExceptionData {

	@SerializedName("kind")
	private final int kind;

	@SerializedName("message")
	private final String message;

	/**
	 * Sent as a plain int, so 0, 1 and 2 are what the client reads; the value is not checked here.
	 */
	@SerializedName("severity")
	private final int severity;

	public AIExceptionData(int kind, String message, int severity) {
		this.kind = kind;
		this.message = message;
		this.severity = severity;
	}

	public String getMessage() {
		return message;
	}
}
