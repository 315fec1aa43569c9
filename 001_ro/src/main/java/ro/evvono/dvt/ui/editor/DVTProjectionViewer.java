package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * An extension of {@link ProjectionViewer}
 */
public class DVTProjectionViewer extends ProjectionViewer {

	public DVTProjectionViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler,
			boolean showsAnnotationOverview, int styles) {
		super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
	}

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
