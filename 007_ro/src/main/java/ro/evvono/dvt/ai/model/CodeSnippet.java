/*
 * Models a run of source lines with its file path and 1-based inclusive line range as a
 * Gson-mapped object that can also be rendered as Markdown text. The constructor and setCode strip
 * carriage returns, so stored code has only '\n' line ends. setCodeNoCRRemoval keeps the text
 * exactly as given. equals and hashCode cover all four fields. The shared comparator orders
 * snippets by path, then by start line, then by code.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Objects;

/**
 * Represents a set of consecutive lines of code from a file.
 */
public class CodeSnippet {
	@SerializedName("code")
	private String code;

	@SerializedName("filePath")
	private String filePath;

	@SerializedName("startLine")
	private int startLine; // first line number, starting from 1

	@SerializedName("endLine")
	private int endLine; // last line number (included), starting from 1

	public CodeSnippet() {
	}

	public CodeSnippet(String code, String filePath, int startLine, int endLine) {
		this.code = removeCRCharsFromCode(code);
		this.filePath = filePath;
		this.startLine = startLine;
		this.endLine = endLine;
	}

	/**
	 * Two different non-null paths are ordered by path. Equal paths are ordered by start line
	 * only, so two snippets of one file that start on the same line compare as 0 even when their
	 * ends differ. When either path is null and the paths are not equal, the code strings decide
	 * the order.
	 */
	public static final Comparator<CodeSnippet> DEFAULT_CODE_SNIPPETS_COMPARATOR = (CodeSnippet codeSnippet1, CodeSnippet codeSnippet2) -> {
		if (codeSnippet1.filePath != null && codeSnippet2.filePath != null && !codeSnippet1.filePath.equals(codeSnippet2.filePath)) {
			// first compare the file paths
			return codeSnippet1.filePath.compareTo(codeSnippet2.filePath);
		} else if (codeSnippet1.filePath != null && codeSnippet1.filePath.equals(codeSnippet2.filePath)) {
			// if the file paths are equal, compare the starting lines
			return Integer.compare(codeSnippet1.startLine, codeSnippet2.startLine);
		} else {
			// otherwise compare the code
			return codeSnippet1.code.compareTo(codeSnippet2.code);
		}
	};

	@Override
	public int hashCode() {
		return Objects.hash(code, endLine, filePath, startLine);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CodeSnippet other = (CodeSnippet) obj;
		return Objects.equals(code, other.code) && endLine == other.endLine && Objects.equals(filePath, other.filePath)
				&& startLine == other.startLine;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = removeCRCharsFromCode(code);
	}

	public void setCodeNoCRRemoval(String code) {
		this.code = code;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	/**
	 * Removes all carriage return '\r' chars from the 'code'.
	 */
	private String removeCRCharsFromCode(String code) {
		if (code == null) {
			return null;
		}
		return code.replace("\r", "");
	}

	@Override
	public String toString() {
		if (filePath == null) {
			return code;
		}
		// The line part appears only for a valid range. Start 5 and end 5 give ", line `5`", and
		// start 5 and end 9 give ", lines `5-9`". A start of 0, or an end below the start, adds
		// nothing. The code then follows in a fenced block.
		return "* File `" + filePath + "`"
				+ (startLine > 0 && endLine >= startLine ?
				(startLine == endLine ?
						", line `" + startLine + "`" :
						", lines `" + startLine + "-" + endLine + "`") :
				"")
				+ ":\n```\n" + code + "\n```";
	}

	public String getLocationString() {
		if (filePath == null) {
			return null;
		}
		return "* File `" + filePath + "`"
				+ (startLine > 0 && endLine >= startLine ?
				(startLine == endLine ?
						", line `" + startLine + "`" :
						", lines `" + startLine + "-" + endLine + "`") :
				"");
	}
}
