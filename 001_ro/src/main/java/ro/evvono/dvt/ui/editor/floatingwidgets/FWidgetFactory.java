package ro.evvono.dvt.ui.editor.floatingwidgets;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.DBOutOfSyncParams;
import ro.evvono.dvt.ls.extendedDataTypes.DBSyncActionPriority;

/**
 * Shows the floating widgets; in the language server a widget is the matching notification sent to
 * the client.
 */
public enum FWidgetFactory {
    INSTANCE;

    /**
     * Shows the widget of the given type.
     *
     * @param replace whether a widget already shown is taken down first
     * @param type    the widget to show
     */
    public void paint(boolean replace, FWidgetType type) {
        switch (type) {
        case DB_OUT_OF_SYNC:
            // The message is the out-of-date text followed by the note on changed files; the
            // action offered is analysing the changed files.
            DBOutOfSyncParams params = new DBOutOfSyncParams(
                    FIncrementalNotificationConstantsCommon.outOfDateMessage + FIncrementalNotificationConstantsCommon.analyseChangedFilesNote,
                    DBSyncActionPriority.ANALYZE_CHANGED_FILES);
            // Clear and send run in the same client call, so with replace the old issue is taken
            // down before the new one is sent.
            LClient.INSTANCE.run(extension -> {
                if (replace) {
                    extension.clearDBOutOfSyncIssue();
                }
                extension.sendDBOutOfSyncIssue(params);
            });
            break;
        // Any other type shows nothing.
        default:
            break;
        }
    }
}
