package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

/**
 * A section of code with the lines it spans.
 */
public class CodeAndLineRange {

	/**
	 * The JSON keys are fixed by these annotations, so renaming a field keeps its key.
	 */
	@SerializedName("code")
	public String code;

	@SerializedName("startLine")
	public int startLine;

	@SerializedName("endLine")
	public int endLine;

	public CodeAndLineRange(String code, int startLine, int endLine) {
		this.code = code;
		this.startLine = startLine;
		this.endLine = endLine;
	}
}
