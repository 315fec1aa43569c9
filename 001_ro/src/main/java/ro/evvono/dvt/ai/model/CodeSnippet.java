/*
 * A piece of source code with its file path and line range, moved to and from JSON by Gson and
 * rendered as a Markdown list item with a fenced block. The constructor and setCodeNormalized drop
 * every carriage return through stripCarriageReturns, while setCode stores text exactly as given.
 * ORDER_BY_LOCATION sorts snippets by path, then by start line. equals and hashCode use all four
 * fields.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Objects;

public class CodeSnippet {

    @SerializedName("code")
    private String code;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("startLine")
    private int startLine;

    @SerializedName("endLine")
    private int endLine;

    public CodeSnippet() {

    }

    public CodeSnippet(String code, String filePath, int startLine, int endLine) {
        this.code = stripCarriageReturns(code);
        this.filePath = filePath;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public static final Comparator<CodeSnippet> ORDER_BY_LOCATION = (s1, s2) -> {
        if (s1.filePath != null
                && s2.filePath != null
                && !s1.filePath.equals(s2.filePath)) {
            return s1.filePath.compareTo(s2.filePath);
        }
        if (s1.filePath != null
                && s1.filePath.equals(s2.filePath)) {
            return Integer.compare(s1.startLine, s2.startLine);
        }
        return s1.code.compareTo(s2.code);
    };

    @Override
    public int hashCode() {
        return Objects.hash(code, endLine, filePath, startLine);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CodeSnippet other = (CodeSnippet)obj;
        return Objects.equals(code, other.code)
                && endLine == other.endLine
                && Objects.equals(filePath, other.filePath)
                && startLine == other.startLine;
    }

    public String getCode() {
        return code;
    }

    /**
     * Unlike setCode, this removes carriage returns, so CRLF line endings become plain newlines
     * before the code is stored.
     */
    public void setCodeNormalized(String code) {
        this.code = stripCarriageReturns(code);
    }

    public void setCode(String code) {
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
     * A null snippet stays null, so an absent code value passes through without error.
     */
    private String stripCarriageReturns(String snippet) {
        if (snippet == null) {
            return null;
        }
        return snippet.replace("\r", "");
    }

    @Override
    public String toString() {
        // Without a path, the snippet renders as its raw code, with no header and no fence.
        if (filePath == null) {
            return code;
        }
        return "* "
                + "File "
                + "`"
                + filePath
                + "`"
                + (startLine <= 0 || endLine < startLine ? "" : (startLine == endLine)
                ? ", line "
                + "`"
                + startLine
                + "`" : ", lines "
                + "`"
                + startLine
                + "-"
                + endLine
                + "`")
                + ":"
                + "\n"
                + "```\n"
                + code
                + "\n"
                + "```";
    }

    /**
     * Builds the same header as toString but without the colon or the fenced code. It returns null
     * when there is no path.
     */
    public String formatHeader() {
        if (filePath == null) {
            return null;
        }
        return "* "
                + "File "
                + "`"
                + filePath
                + "`"
                + (startLine <= 0 || endLine < startLine ? "" : (startLine == endLine)
                ? ", line "
                + "`"
                + startLine
                + "`" : ", lines "
                + "`"
                + startLine
                + "-"
                + endLine
                + "`");
    }
}
