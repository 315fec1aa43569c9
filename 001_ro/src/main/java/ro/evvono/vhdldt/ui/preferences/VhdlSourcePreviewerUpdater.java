/*
 * Keeps a preview source viewer in step with the text font and with one preference store.
 * registerPreviewer adds one listener to the JFace font registry and one to the store. It removes
 * both when the viewer's text widget is disposed, so the listeners from each call live only as
 * long as that widget.
 */
package ro.evvono.vhdldt.ui.preferences;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

public class VhdlSourcePreviewerUpdater {

	/**
	 * The private constructor leaves the static registerPreviewer as the only entry point.
	 */
	private VhdlSourcePreviewerUpdater() {
	};

	public static void registerPreviewer(final SourceViewer viewer, final VhdlSourceViewerConfiguration config, IPreferenceStore store) {
		Assert.isNotNull(viewer);
		Assert.isNotNull(config);
		Assert.isNotNull(store);

		// Update font
		IPropertyChangeListener fontChangeListener = new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Changes to other font registry keys are ignored; only the text font is copied to
				// the widget.
				if (event.getProperty().equals(JFaceResources.TEXT_FONT)) {
					Font font = JFaceResources.getTextFont();
					viewer.getTextWidget().setFont(font);
				}
			}
		};
		JFaceResources.getFontRegistry().addListener(fontChangeListener);

		IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				config.handlePropertyChange(event);
				// Any store change triggers this full refresh. The viewer must be a
				// DVTPreviewSourceViewer, or this cast throws ClassCastException on the first
				// change.
				VhdlSourceViewerConfiguration.updatePresentationReconciler(((DVTPreviewSourceViewer) viewer).getReconciler());
				viewer.invalidateTextPresentation();
			}
		};
		store.addPropertyChangeListener(propertyChangeListener);

		viewer.getTextWidget().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				store.removePropertyChangeListener(propertyChangeListener);
				JFaceResources.getFontRegistry().removeListener(fontChangeListener);
			}
		});
	}
}
