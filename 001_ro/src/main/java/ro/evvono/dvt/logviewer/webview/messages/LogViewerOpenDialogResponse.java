/*
 * Reports the pressed button's label under the JSON key pressedButton; with no getter, the value
 * is reached only through Gson.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerOpenDialogResponse {

    @SerializedName("pressedButton")
    private final String pressedButton;

    public LogViewerOpenDialogResponse(String pressedButton) {
        this.pressedButton = pressedButton;
    }
}
