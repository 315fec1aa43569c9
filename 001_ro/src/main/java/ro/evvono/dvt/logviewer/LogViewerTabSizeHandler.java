/*
 * Keeps open log viewers' tab size in step with the "tabWidth" preference. init registers a
 * listener on the plugin preference store that pushes each new value to every open log file, and
 * dispose removes that listener.
 */
package ro.evvono.dvt.logviewer;

import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.logviewer.webview.LogViewerRequestsManager;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateTabSizeParams;

/**
 * Handler for changes in the preferences for the tab size
 */
public enum LogViewerTabSizeHandler {

    INSTANCE;

    /**
     * Kept so dispose can remove the same instance that init added; it stays null if init found no
     * store.
     */
    private IPropertyChangeListener tabSizeListener;

    void init() {
        IPreferenceStore prefStore = DVTPlugin.getInstance().getPreferenceStore();
        if (prefStore == null) {
            return;
        }

        tabSizeListener = event -> {
            if (!"tabWidth".equals(event.getProperty())) {
                return;
            }

            // Reads the stored value rather than the event's value.
            updateTabSize(prefStore.getInt("tabWidth"));
        };

        prefStore.addPropertyChangeListener(tabSizeListener);
    }

    private void updateTabSize(int tabSize) {
        Set<String> openLogFilePaths = LogFileManager.INSTANCE.getOpenLogFilePaths();
        // With no open log files there is nothing to update.
        if (openLogFilePaths == null || openLogFilePaths.isEmpty()) {
            return;
        }

        for (String filePath : openLogFilePaths) {
            updateTabSize(filePath, tabSize);
        }
    }

    /**
     * Sends one update request per file path.
     */
    public void updateTabSize(String filePath, int tabSize) {
        LogViewerRequestsManager.INSTANCE.updateTabSize(new LogViewerUpdateTabSizeParams(filePath, tabSize));
    }

    void dispose() {
        IPreferenceStore prefStore = DVTPlugin.getInstance().getPreferenceStore();
        if (prefStore == null) {
            return;
        }

        prefStore.removePropertyChangeListener(tabSizeListener);
    }
}
