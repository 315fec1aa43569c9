package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Read from the client; workspaceFileUri is null and the folder count 0 when absent.
 */
public class WorkspaceStateChangeParams {

    @SerializedName("workspaceFileUri")
    private String workspaceFileUri;

    @SerializedName("nofWorkspaceFolders")
    private int nofWorkspaceFolders;

    public String getWorkspaceFileUri() {
        return workspaceFileUri;
    }

    public int getNofWorkspaceFolders() {
        return nofWorkspaceFolders;
    }
}
