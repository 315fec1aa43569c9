package ro.evvono.dvt.ui.preferences;

/**
 * Marker interface for preview source viewers.
 */
public interface DVTPreviewSourceViewer {
}
