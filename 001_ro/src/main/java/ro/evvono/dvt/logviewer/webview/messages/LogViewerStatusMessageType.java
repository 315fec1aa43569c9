package ro.evvono.dvt.logviewer.webview.messages;

/**
 * Types of Status Message modes that are available.
 *
 */
public enum LogViewerStatusMessageType {
    /**
     * toString returns these labels, and LogViewerFilterStatus sends them, so changing one changes
     * the JSON.
     */
    INFO("Info"),
    WARNING("Warning"),
    ERROR("Error");

    private final String value;
    
    LogViewerStatusMessageType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
