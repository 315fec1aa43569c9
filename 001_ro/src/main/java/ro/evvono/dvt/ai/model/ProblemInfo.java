/*
 * Mutable description of a problem over a line range, with message, path, surrounding code and
 * severity, serialized by Gson under those names. ProblemExplainArgs and ProblemAutocorrectArgs
 * extend it. Both subclasses can copy-construct from an instance through its getters.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class ProblemInfo {

    @SerializedName("message")
    private String message;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("startLine")
    private int startLine;

    @SerializedName("endLine")
    private int endLine;

    @SerializedName("surroundingCode")
    private String surroundingCode;

    /**
     * A free-form string. Nothing ties it to the severity constants in Problem.
     */
    @SerializedName("severity")
    private String severity;

    /**
     * Leaves every field null or 0. It is used by the subclass constructor that sets only its own
     * field.
     */
    public ProblemInfo() {

    }

    public ProblemInfo(String message, String filePath, int startLine, int endLine, String surroundingCode,
            String severity) {
        this.message = message;
        this.filePath = filePath;
        this.startLine = startLine;
        this.endLine = endLine;
        this.surroundingCode = surroundingCode;
        this.severity = severity;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getSurroundingCode() {
        return surroundingCode;
    }

    public void setSurroundingCode(String surroundingCode) {
        this.surroundingCode = surroundingCode;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

}
