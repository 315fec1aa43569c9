/*
 * Pairs a preference name with a new value of any type, under the JSON keys preferenceName and
 * preferenceValue.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerSetPreferenceParams {

    @SerializedName("preferenceName")
    private final String preferenceName;
    /**
     * Typed Object, so when Gson reads it from JSON a number arrives as a Double and an object as
     * a map, not as its original Java type.
     */
    @SerializedName("preferenceValue")
    private final Object preferenceValue;

    public LogViewerSetPreferenceParams(String preferenceName, Object preferenceValue) {
        this.preferenceName = preferenceName;
        this.preferenceValue = preferenceValue;
    }

    public String getPreferenceName() {
        return preferenceName;
    }

    public Object getPreferenceValue() {
        return preferenceValue;
    }
}
