/*
 * Enum singleton that sends log viewer messages to the IDE console. Each public method tags the
 * text with a severity and passes it to log.
 */
package ro.evvono.dvt.logviewer;

import ro.evvono.dvt.logViewer.webview.messages.LogSeverity;
import ro.evvono.dvt.logViewer.webview.messages.LogViewerLogToConsoleParams;
import ro.evvono.dvt.ls.LClient;

/**
 * Class used to print messages in LogViewer IDE console
 */
public enum LogViewerConsole {
    INSTANCE;

    public void logInfo(String text) {
        log(text, LogSeverity.INFO);
    }

    public void logWarning(String text) {
        log(text, LogSeverity.WARNING);
    }
    public void logError(String text) {
        log(text, LogSeverity.ERROR);
    }
    public void logDebug(String text) {
        log(text, LogSeverity.DEBUG);
    }

    /**
     * The message is wrapped in a parameter object and sent through the language client.
     */
    private void log(String text, LogSeverity severity) {
        LClient.INSTANCE.run(f -> {
            f.logViewerLogToConsole(new LogViewerLogToConsoleParams(text, severity));
        });
    }
}
