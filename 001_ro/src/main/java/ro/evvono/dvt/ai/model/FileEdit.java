/*
 * A requested replacement of a line range in one file with new code. Gson serializes it under
 * filePath, startLine, endLine and code.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class FileEdit {

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("startLine")
    private int startLine;

    @SerializedName("endLine")
    private int endLine;

    @SerializedName("code")
    private String code;

    /**
     * Values are stored as given. Nothing here checks that startLine is at most endLine, or that
     * the path and code are non-null.
     */
    public FileEdit(String filePath, int startLine, int endLine, String code) {
        this.filePath = filePath;
        this.startLine = startLine;
        this.endLine = endLine;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
