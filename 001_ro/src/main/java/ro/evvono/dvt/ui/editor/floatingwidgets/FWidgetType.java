package ro.evvono.dvt.ui.editor.floatingwidgets;

/**
 * The kinds of floating widget shown over the editors.
 */
public enum FWidgetType {
    /** The database does not match the sources any more and should be updated. */
    DB_OUT_OF_SYNC,
}
