/*
 * Holds the name of a single preference to read, which Gson reads and writes under the annotated
 * key preferenceName rather than the field name.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerGetPreferenceParams {

    @SerializedName("preferenceName")
    private final String preferenceName;

    public LogViewerGetPreferenceParams(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    public String getPreferenceName() {
        return preferenceName;
    }
}
