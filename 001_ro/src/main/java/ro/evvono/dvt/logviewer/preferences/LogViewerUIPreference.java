package ro.evvono.dvt.logviewer.preferences;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.logviewer.webview.LogViewerRequestsManager;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateAutoDetectSimulatorPrefParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateFirstLineMessagePreviewParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateTabSizeParams;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Defines the preferences whose changes are forwarded to the Log Viewer.
 */
public enum LogViewerUIPreference {

    /**
     * The id is the preference-store node name that from() matches against on a change event.
     */
    TAB_SIZE("tabWidth") {
        @Override
        protected Object getPreferenceValue() {
            // Read at notification time, so the Log Viewer receives the current store value, not a
            // cached one.
            return Utils.getIndentSize(DVTPlugin.getInstance().getPreferenceStore());
        }

        @Override
        protected void notifyPreferenceChange(String filePath, Object prefValue) {
            // A value of any other type is ignored and nothing is sent.
            if (!(prefValue instanceof Integer)) return;
            LogViewerRequestsManager.INSTANCE.updateTabSize(new LogViewerUpdateTabSizeParams(filePath, (Integer) prefValue));
        }
    },
    PREVIEW_MESSAGE_AS_FIRST_LINE("logViewer.display.previewMessageAttributeAsFirstLine") {
        @Override
        protected Object getPreferenceValue() {
            return PrefConst.getLogViewerPreviewMessageAttributeAsFirstLine();
        }

        @Override
        protected void notifyPreferenceChange(String filePath, Object prefValue) {
            // Only a Boolean value is forwarded; anything else is dropped without notice.
            if (!(prefValue instanceof Boolean)) return;
            LogViewerRequestsManager.INSTANCE.updateFirstLineMessagePreview(new LogViewerUpdateFirstLineMessagePreviewParams(filePath, (Boolean) prefValue));
        }
    },
    /**
     * This id equals the field-editor key used by the preference page, so the stored and forwarded
     * value stay in step.
     */
    AUTO_DETECT_SIMULATOR_ENABLE("logViewer.auto-DetectSimulator") {
        @Override
        protected Object getPreferenceValue() {
            return PrefConst.isLogViewerAutoDetectSimulatorEnabled();
        }

        @Override
        protected void notifyPreferenceChange(String filePath, Object prefValue) {
            // Non-Boolean values are ignored, so a null value sends no update.
            if (!(prefValue instanceof Boolean)) return;
            LogViewerRequestsManager.INSTANCE.updateAutoDetectSimulatorPref(new LogViewerUpdateAutoDetectSimulatorPrefParams(filePath, (Boolean) prefValue));
        }
    };

    /**
     * Must equal the preference-store key exactly, since from() compares with equals().
     */
    private final String preferenceId;

    private LogViewerUIPreference(String preferenceId) {
        this.preferenceId = preferenceId;
    }

    /**
     * Return the preference of type {@link LogViewerUIPreference} using the node name as identifier.
     *
     * @param preferenceId the node name in the preference store
     * @return the preference or null
     */
    protected static LogViewerUIPreference from(String preferenceId) {
        // A null id matches no preference.
        if (preferenceId == null) return null;
        for (LogViewerUIPreference pref : values()) {
            if (preferenceId.equals(pref.preferenceId)) return pref;
        }
        return null;
    }

    /**
     * Return the current value of the preference. The type of the value depends on the actual preference.
     *
     * @return the value
     */
    protected abstract Object getPreferenceValue();

    /**
     * Notifies the Log Viewer about the change of the preference.
     *
     * @param filePath the path to the file involved in the preference change
     * @param prefValue the actual value of the preference
     */
    protected abstract void notifyPreferenceChange(String filePath, Object prefValue);

}
