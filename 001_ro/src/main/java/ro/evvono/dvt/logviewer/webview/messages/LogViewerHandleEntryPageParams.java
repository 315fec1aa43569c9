/*
 * Points to one page of entries in a file by path and page index, mapped by Gson to the keys
 * filePath and pageIndex.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerHandleEntryPageParams {

    @SerializedName("filePath")
    private final String filePath;
    /**
     * Primitive int, so it never holds null.
     */
    @SerializedName("pageIndex")
    private final int pageIndex;

    public LogViewerHandleEntryPageParams(String filePath, int pageIndex) {
        this.filePath = filePath;
        this.pageIndex = pageIndex;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
