/*
 * A failure over a line range with message, path, surrounding code and severity. These are the
 * same six fields and JSON keys as ProblemInfo, but the two types are not related. toString
 * renders it as a Markdown item laid out like the one in Problem.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class VerissimoFailureInfo {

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

    @SerializedName("severity")
    private String severity;

    /**
     * Leaves every field null or 0, for callers that use the setters.
     */
    public VerissimoFailureInfo() {

    }

    public VerissimoFailureInfo(String message, String filePath, int startLine, int endLine, String surroundingCode,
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

    @Override
    public String toString() {
        // Only startLine appears in the location; endLine is left out of the text. Null fields
        // print as null. For example, message Bad width, path top.sv, startLine 12 and severity
        // error give a block that starts with Bad width. It continues with a location line naming
        // top.sv and 12, then Problem type: error, then the code in a fence.
        return "* "
                + message
                + "\n"
                + "Problem location: file "
                + "`"
                + filePath
                + "`, line "
                + "`"
                + startLine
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
