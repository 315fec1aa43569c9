/*
 * Carries the name of one preference under the JSON key preferenceName; it has the same shape as
 * the get-preference message but is a separate type.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerGoToPreferenceParams {

    @SerializedName("preferenceName")
    private final String preferenceName;

    public LogViewerGoToPreferenceParams(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    public String getPreferenceName() {
        return preferenceName;
    }
}
