/*
 * Immutable Gson payload giving the tab size for one log file, identified by its path.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerUpdateTabSizeParams {
    @SerializedName("filePath")
    private final String filePath;

    @SerializedName("tabSize")
    private final int tabSize;

    public LogViewerUpdateTabSizeParams(String filePath, int tabSize) {
        this.filePath = filePath;
        this.tabSize = tabSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getTabSize() {
        return tabSize;
    }
}
