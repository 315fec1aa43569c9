package ro.evvono.dvt.ui.preferences;

/**
 * Implemented by viewers that show a preview, so they can be recognized by type.
 */
public interface DVTPreviewSourceViewer
{
  // Marker interface for preview source viewers.
}
