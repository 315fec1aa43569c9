/*
 * Records one problem found in code, with file path, line, message, severity and surrounding code,
 * mapped to JSON through Gson. toString renders it as a Markdown bullet that names the location
 * and type, with the surrounding code in a fenced block. Equality and hashing cover all five
 * fields.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Represents a problem detected in the code response.
 */
public class Problem {
	/**
	 * These are named severity strings. The constructor stores whatever severity it receives
	 * without comparing it to these.
	 */
	public static final String SEVERITY_ERROR = "error";
	public static final String SEVERITY_WARNING = "warning";

	@SerializedName("filePath")
	private String filePath;

	@SerializedName("line")
	private int line;

	@SerializedName("message")
	private String message;

	@SerializedName("severity")
	private String severity;

	@SerializedName("surroundingCode")
	private String surroundingCode;

	public Problem(String filePath, int line, String message, String severity, String surroundingCode) {
		this.filePath = filePath;
		this.line = line;
		this.message = message;
		this.severity = severity;
		this.surroundingCode = surroundingCode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(filePath, line, message, severity, surroundingCode);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Problem other = (Problem) obj;
		return Objects.equals(filePath, other.filePath) && line == other.line
				&& Objects.equals(message, other.message) && Objects.equals(severity, other.severity)
				&& Objects.equals(surroundingCode, other.surroundingCode);
	}

	public String getFilePath() {
		return filePath;
	}

	public int getLine() {
		return line;
	}

	public String getSeverity() {
		return severity;
	}

	@Override
	public String toString() {
		// Because the parts are joined by string concatenation, any null field is printed as the
		// text null.
		return "* " + message + "\n" +
				"Problem location: file `" + filePath + "`, line `" + line + "`\n" +
				"Problem type: " + severity + "\n" +
				"Surrounding code:\n```\n" + surroundingCode + "\n```";
	}
}
