/*
 * Immutable Gson payload pairing a log file path with search text to be validated for that file.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerValidateSearchParams {
    @SerializedName("filePath")
    private final String filePath;

    @SerializedName("searchText")
    private final String searchText;

    public LogViewerValidateSearchParams(String filePath, String searchText) {
        this.filePath = filePath;
        this.searchText = searchText;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSearchText() {
        return searchText;
    }
}
