package ro.evvono.dvt.ai.model.exceptions;

import com.google.gson.annotations.SerializedName;

/**
 * Error data of a protected file access; also carries the line of the protect rule that matched.
 */
public class AIProtectExceptionData extends AIExceptionData {

	/**
	 * Sent under "line" and read through getProtectFileLine.
	 */
	@SerializedName("line")
	private final int line;

	/**
	 * Name of the protected file, for the notification the IDE shows; not sent to the client.
	 */
	private final transient String protectedFileName;

	public AIProtectExceptionData(int kind, String message, int severity, int line) {
		// With no file name given, getProtectedFileName returns null.
		this(kind, message, severity, line, null);
	}

	public AIProtectExceptionData(int kind, String message, int severity, int line, String protectedFileName) {
		super(kind, message, severity);
		this.line = line;
		this.protectedFileName = protectedFileName;
	}

	public int getProtectFileLine() {
		return line;
	}

	public String getProtectedFileName() {
		return protectedFileName;
	}
}
