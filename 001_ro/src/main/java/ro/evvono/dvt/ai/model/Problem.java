/*
 * One diagnostic at a single line of a file, with a message, a severity and the surrounding code.
 * Gson serializes it, and toString renders it as a Markdown item. Value equality covers all five
 * fields.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Problem {

    /**
     * The two severity strings named here are not enforced: the constructor accepts any string, so
     * severity is not limited to them.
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

    /**
     * Immutable once built: there are no setters, and the getters expose only the path, line and
     * severity.
     */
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
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Problem other = (Problem)obj;
        return Objects.equals(filePath, other.filePath)
                && line == other.line
                && Objects.equals(message, other.message)
                && Objects.equals(severity, other.severity)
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
        // Layout is the message, then a location line with path and line, then the severity as
        // Problem type, then the surrounding code in a fence. Null fields print as the text null,
        // because string concatenation converts them.
        return "* "
                + message
                + "\n"
                + "Problem location: file "
                + "`"
                + filePath
                + "`, line "
                + "`"
                + line
                + "`"
                + "\n"
                + "Problem type: "
                + severity
                + "\n"
                + "Surrounding code:"
                + "\n"
                + "```\n"
                + surroundingCode
                + "\n"
                + "```";
    }

}
