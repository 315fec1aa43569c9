/*
 * Immutable Gson payload carrying the number of search results for one log file, keyed by its
 * path.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerUpdateResultsNumberParams {
    @SerializedName("filePath")
    private final String filePath;
    @SerializedName("resultsNumber")
    private final int resultsNumber;

    public LogViewerUpdateResultsNumberParams(String filePath, int resultsNumber) {
        this.filePath = filePath;
        this.resultsNumber = resultsNumber;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getResultsNumber() {
        return resultsNumber;
    }
}
