/*
 * Carries a file path, the filter text and a cursor position as one immutable message, with the
 * JSON keys Gson uses given by the annotations.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerComputeFilterProposalsParams {

    @SerializedName("filePath")
    private final String filePath;
    @SerializedName("filterText")
    private final String filterText;
    /**
     * Primitive int, so unlike a boxed field it cannot use null to mark that no cursor position
     * was given.
     */
    @SerializedName("cursorPosition")
    private final int cursorPosition;

    public LogViewerComputeFilterProposalsParams(String filePath, String filterText, int cursorPosition) {
        this.filePath = filePath;
        this.filterText = filterText;
        this.cursorPosition = cursorPosition;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFilterText() {
        return filterText;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }
}
