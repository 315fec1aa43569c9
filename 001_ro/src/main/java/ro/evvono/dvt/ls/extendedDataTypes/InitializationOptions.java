/*
 * Immutable JSON-mapped bundle of startup settings: the single constructor sets every field once,
 * and only getters expose them, while @SerializedName fixes the wire keys for Gson. Equality and
 * hashing look at just three fields: openedFiles, preferences and visibleViews. Two instances that
 * differ only in client info, storage path, workspace state or the two flags therefore compare
 * equal and share a hash. toString renders the object as JSON through lsp4j's MessageJsonHandler.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.LSClientInfo;

/**
 * Custom data type to match the initialization options of verilog-ls.
 *
 */
public class InitializationOptions {

    @SerializedName("preferences")
    private JsonObject preferences;

    @SerializedName("visibleViews")
    private List<String> visibleViews;

    @SerializedName("openedFiles")
    private List<TextDocumentPositionParams> openedFiles;

    @SerializedName("clientInfo")
    private LSClientInfo clientInfo;

    @SerializedName("isClientLocalToServer")
    private boolean isClientLocalToServer;

    @SerializedName("isRemoteSSH")
    private boolean isRemoteSSH;

    @SerializedName("workspaceStateChangeParams")
    private WorkspaceStateChangeParams workspaceStateChangeParams;

    @SerializedName("globalStoragePath")
    private String globalStoragePath;

    /**
     * The argument order differs from the field order: workspaceStateChangeParams comes before
     * isRemoteSSH, so positional boolean arguments must follow this signature. The clientDetails
     * argument is stored in the clientInfo field. No argument is checked, and the lists are stored
     * by reference.
     */
    public InitializationOptions(JsonObject preferences, List<String> visibleViews, List<TextDocumentPositionParams> openedFiles,
                                 LSClientInfo clientDetails, boolean isClientLocalToServer, WorkspaceStateChangeParams workspaceStateChangeParams,
                                 boolean isRemoteSSH, String globalStoragePath) {
        super();
        this.preferences = preferences;
        this.visibleViews = visibleViews;
        this.openedFiles = openedFiles;
        this.clientInfo = clientDetails;
        this.isClientLocalToServer = isClientLocalToServer;
        this.workspaceStateChangeParams = workspaceStateChangeParams;
        this.isRemoteSSH = isRemoteSSH;
        this.globalStoragePath = globalStoragePath;
    }

    public boolean isClientLocalToServer() {
        return isClientLocalToServer;
    }

    public boolean isRemoteSSH() {
        return isRemoteSSH;
    }

    public JsonObject getPreferences() {
        return preferences;
    }

    public List<String> getVisibleViews() {
        return visibleViews;
    }

    public List<TextDocumentPositionParams> getOpenedFiles() {
        return openedFiles;
    }

    public LSClientInfo getClientInfo() {
        return clientInfo;
    }

    public WorkspaceStateChangeParams getWorkspaceStateChangeParams() {
        return workspaceStateChangeParams;
    }

    /**
     * A null path is returned as the empty string, so callers can concatenate it or test isEmpty
     * without a null check. The field itself stays null.
     */
    public String getGlobalStoragePath() {
        return globalStoragePath == null ? "" : globalStoragePath;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the usual multiply-by-31 fold over the same three fields that equals compares, with
        // null counted as 0, which keeps hashCode consistent with equals. For example, when all
        // three fields are null the result is 31*(31*(31*1+0)+0)+0 = 29791.
        result = prime * result + ((openedFiles == null) ? 0 : openedFiles.hashCode());
        result = prime * result + ((preferences == null) ? 0 : preferences.hashCode());
        result = prime * result + ((visibleViews == null) ? 0 : visibleViews.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Requires the exact same class rather than using instanceof, so a subclass instance never
        // equals a plain InitializationOptions.
        if (getClass() != obj.getClass()) {
            return false;
        }

        InitializationOptions initializationOptions = (InitializationOptions) obj;

        if (openedFiles == null) {
            if (initializationOptions.openedFiles != null) {
                return false;
            }
        } else if (!openedFiles.equals(initializationOptions.openedFiles)) {
            return false;
        }

        if (preferences == null) {
            if (initializationOptions.preferences != null) {
                return false;
            }
        } else if (!preferences.equals(initializationOptions.preferences)) {
            return false;
        }

        if (visibleViews == null) {
            if (initializationOptions.visibleViews != null) {
                return false;
            }
        } else if (!visibleViews.equals(initializationOptions.visibleViews)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return MessageJsonHandler.toString(this);
    }

}
