/*
 * Wraps a single preference value, typed Object so one response fits preferences of any type; Gson
 * writes it by the value's runtime class.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerGetPreferenceResponse {

    @SerializedName("preferenceValue")
    private final Object preferenceValue;

    public LogViewerGetPreferenceResponse(Object preferenceValue) {
        this.preferenceValue = preferenceValue;
    }

    public Object getPreferenceValue() {
        return preferenceValue;
    }
}
