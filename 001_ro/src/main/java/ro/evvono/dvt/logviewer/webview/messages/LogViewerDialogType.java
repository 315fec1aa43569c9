/*
 * Maps each dialog kind to an int image type; the declaration order differs from these numbers, so
 * use getDialogImageType rather than ordinal.
 */
package ro.evvono.dvt.logviewer.webview.messages;

/**
 * Types of dialog modes that are available.
 *
 */
public enum LogViewerDialogType {
    QUESTION(3),
    INFO(2),
    WARNING(4),
    ERROR(1);

    private final int dialogImageType;

    LogViewerDialogType(int dialogImageType) {
        this.dialogImageType = dialogImageType;
    }

    public int getDialogImageType() {
        return dialogImageType;
    }
}
