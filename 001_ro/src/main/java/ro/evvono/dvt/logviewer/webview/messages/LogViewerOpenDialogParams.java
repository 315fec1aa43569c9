/*
 * Describes a dialog to show by its type, title, message and the labels of its buttons, each under
 * its annotated JSON key.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerOpenDialogParams {

    /**
     * By default Gson writes an enum by its constant name, such as ERROR, and not by the int that
     * getDialogImageType returns.
     */
    @SerializedName("dialogType")
    private final LogViewerDialogType dialogType;
    @SerializedName("title")
    private final String title;
    @SerializedName("message")
    private final String message;
    /**
     * The array is stored and returned by reference, so editing it after construction changes this
     * message.
     */
    @SerializedName("buttons")
    private final String[] buttons;

    public LogViewerOpenDialogParams(LogViewerDialogType dialogType, String title, String message, String[] buttons) {
        this.dialogType = dialogType;
        this.title = title;
        this.message = message;
        this.buttons = buttons;
    }

    public LogViewerDialogType getDialogType() {
        return dialogType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String[] getButtons() {
        return buttons;
    }
}
