/*
 * Carries a file path and a boolean preference value, under the JSON keys filePath and prefValue.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerUpdateAutoDetectSimulatorPrefParams {

    @SerializedName("filePath")
    private final String filePath;
    /**
     * Primitive boolean, so it always holds true or false and never null.
     */
    @SerializedName("prefValue")
    private final boolean prefValue;

    public LogViewerUpdateAutoDetectSimulatorPrefParams(String filePath, boolean prefValue) {
        this.filePath = filePath;
        this.prefValue = prefValue;
    }

    public String getFilePath() {
        return filePath;
    }
}
