package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.source.projection.ProjectionViewer;

/**
 * An extension of {@link ProjectionViewer}
 */
public class DVTProjectionViewer extends ProjectionViewer {

	/**
	 * Get the editor associated with this viewer; this implementation has none
	 *
	 * @return DVTEditor
	 */
	public DVTEditor getEditor() {
		// Always null, so callers must handle a viewer with no editor.
		return null;
	}

}
