package ro.evvono.dvt.logviewer.webview;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

/**
 * Singleton used to connect the project code with the code from tests,
 * so tests can access the Log Viewer Plugin instance.
 *
 */
@ForTestingOrDebuggingOnly
public enum TestLogViewerPluginServer {

    INSTANCE;

    /**
     * Stays null until setPlugin is called, so tests that read the plugin before registration get
     * null back.
     */
    private LogViewerPlugin logViewerPlugin;

    /**
     * Protected and final on an enum constant, so only code in this package can register the
     * plugin; a later call replaces the earlier one.
     */
    protected final void setPlugin(LogViewerPlugin plugin) {
        logViewerPlugin = plugin;
    }

    public LogViewerPlugin getPlugin() {
        return logViewerPlugin;
    }
}
