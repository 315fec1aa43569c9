/*
 * Carries a file path and whether the first-line message preview is enabled, read and written by
 * Gson under the annotated keys.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerUpdateFirstLineMessagePreviewParams {

    @SerializedName("filePath")
    private final String filePath;
    /**
     * The JSON key repeats the field name in full, so the JSON must spell
     * enabledFirstLineMessagePreview exactly; by default Gson ignores a key that differs in
     * spelling or case.
     */
    @SerializedName("enabledFirstLineMessagePreview")
    private final boolean enabledFirstLineMessagePreview;

    public LogViewerUpdateFirstLineMessagePreviewParams(String filePath, boolean enabledFirstLineMessagePreview) {
        this.filePath = filePath;
        this.enabledFirstLineMessagePreview = enabledFirstLineMessagePreview;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isEnabledFirstLineMessagePreview() {
        return enabledFirstLineMessagePreview;
    }
}
