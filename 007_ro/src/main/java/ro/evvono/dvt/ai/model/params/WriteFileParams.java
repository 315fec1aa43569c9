/*
 * Gson-mapped request giving a project path, a file name or path, the text to write, and a boolean
 * flag.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class WriteFileParams {

    @SerializedName("projectPath")
    public String projectPath;

    @SerializedName("fileNameOrPath")
    public String fileNameOrPath;

    @SerializedName("content")
    public String content;

    /**
     * Stays false when the JSON omits this key.
     */
    @SerializedName("writeInDocument")
    public boolean writeInDocument;

}
