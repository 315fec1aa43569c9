package ro.evvono.dvt.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Source viewer of the syntax-colouring previews (preference pages, theme previews, inspect view):
 * a viewer without a vertical ruler, whose presentation reconciler the previewer updaters reach to
 * recolour the preview when a colour setting changes.
 */
public class DVTPreviewSourceViewer extends SourceViewer {

	private IPreferenceStore preferenceStore;

	/**
	 * Repaints the preview whenever a setting of the store changes.
	 */
	private final IPropertyChangeListener preferenceListener = event -> invalidateTextPresentation();

	public DVTPreviewSourceViewer(Composite parent, int styles) {
		super(parent, null, styles);
	}

	/**
	 * @return the presentation reconciler the viewer was configured with, null before configure
	 */
	public IPresentationReconciler getReconciler() {
		return fPresentationReconciler;
	}

	/**
	 * Follows the given store: the preview is repainted on each change of its settings.
	 */
	public void setPreferenceStore(IPreferenceStore store) {
		if (preferenceStore != null) {
			preferenceStore.removePropertyChangeListener(preferenceListener);
		}
		preferenceStore = store;
		if (preferenceStore != null) {
			preferenceStore.addPropertyChangeListener(preferenceListener);
		}
	}

	@Override
	public void unconfigure() {
		setPreferenceStore(null);
		super.unconfigure();
	}
}
