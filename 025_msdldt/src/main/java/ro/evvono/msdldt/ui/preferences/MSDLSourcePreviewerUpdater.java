package ro.evvono.msdldt.ui.preferences;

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
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

/**
 * Utility class to manage updating of a SourceViewer.
 */
public class MSDLSourcePreviewerUpdater {

	/**
	 * Only static helpers; no instances.
	 */
	private MSDLSourcePreviewerUpdater() {
	}

	/**
	 * Registers a source viewer configuration to receive update events from the
	 * given preference store and keeps the viewer font in sync with the text
	 * font. The listeners are removed when the viewer's text widget is
	 * disposed.
	 * 
	 * @param viewer the source viewer to manage, may not be null
	 * @param configuration the configuration of the viewer, may not be null
	 * @param preferenceStore the preference store, may not be null
	 * @throws org.eclipse.core.runtime.AssertionFailedException if any of the
	 *             parameters is null
	 */
	public static void registerPreviewer(final SourceViewer viewer,
			final MSDLSourceViewerConfiguration configuration,
			IPreferenceStore preferenceStore) {
		Assert.isNotNull(viewer);
		Assert.isNotNull(configuration);
		Assert.isNotNull(preferenceStore);

		// Keeps the preview font equal to the workbench text font when the user changes it.
		IPropertyChangeListener fontChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(
						"org.eclipse.jface.textfont")) {
					Font font = JFaceResources.getTextFont();
					viewer.getTextWidget().setFont(font);
				}
			}
		};

		JFaceResources.getFontRegistry().addListener(fontChangeListener);
		// The viewer must be a DVTPreviewSourceViewer, or the cast throws ClassCastException on
		// the first preference change.
		final IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Update configuration based on preference change
				configuration.adaptToPreferenceChange(event);
				// Update preview text style
				MSDLSourceViewerConfiguration
						.updatePresentationReconciler(((DVTPreviewSourceViewer) viewer)
								.getReconciler());
				// update everything
				viewer.invalidateTextPresentation();
			}
		};

		// Add a listener which gets trigerred when a preference change event
		// takes place
		preferenceStore.addPropertyChangeListener(propertyChangeListener);
		// observers are forced to be unregistered
		viewer.getTextWidget().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				preferenceStore.removePropertyChangeListener(propertyChangeListener);
				JFaceResources.getFontRegistry().removeListener(fontChangeListener);
			}
		});
	}

}
