/*
 * Asks for a search match in a file, given as a file path, a search direction and an anchor log
 * line.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerGetSearchMatchParams {

    @SerializedName("filePath")
    private final String filePath;
    /**
     * Boxed Boolean and Integer may hold null; unboxing isForward() or getAnchorLogLine() into a
     * primitive then throws NullPointerException, so callers must check first.
     */
    @SerializedName("forward")
    private final Boolean forward;
    @SerializedName("anchorLogLine")
    private final Integer anchorLogLine;

    public LogViewerGetSearchMatchParams(String filePath, Boolean forward, Integer anchorLogLine) {
        this.filePath = filePath;
        this.forward = forward;
        this.anchorLogLine = anchorLogLine;
    }

    public String getFilePath() {
        return filePath;
    }

    public Boolean isForward() {
        return forward;
    }

    public Integer getAnchorLogLine() {
        return anchorLogLine;
    }
}
