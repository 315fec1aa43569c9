/*
 * Immutable Gson payload reporting indexing progress for one log file: its path with indexed and
 * total sizes.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerUpdateIndexingProgressParams {
    @SerializedName("filePath")
    private final String filePath;
    @SerializedName("indexedSize")
    private final Long indexedSize;
    @SerializedName("totalSize")
    private final Long totalSize;

    public LogViewerUpdateIndexingProgressParams(String filePath, Long indexedSize, Long totalSize) {
        this.filePath = filePath;
        this.indexedSize = indexedSize;
        this.totalSize = totalSize;
    }

    public String getFilePath() {
        return filePath;
    }
}
