/*
 * Immutable Gson payload stating whether a log file is associated with a named project; fields are
 * set once in the constructor and read through getters.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerUpdateProjectAssociationParams {
    @SerializedName("filePath")
    private final String filePath;

    @SerializedName("projectName")
    private final String projectName;

    /**
     * Primitive boolean, so a JSON message lacking this key deserializes to false.
     */
    @SerializedName("associated")
    private final boolean associated;

    public LogViewerUpdateProjectAssociationParams(String filePath, String projectName, boolean associated) {
        this.filePath = filePath;
        this.projectName = projectName;
        this.associated = associated;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getProjectName() {
        return projectName;
    }

    public boolean isAssociated() {
        return associated;
    }
}
