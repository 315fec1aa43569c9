package ro.evvono.vlogdt.ui.preferences;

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
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.editor.VlogStyle;

/**
 * A class to update the style preview viewer when changing preference
 * 
 */
public class VlogSourcePreviewerUpdater {

	/**
	 * Private constructor - this is an utility only class
	 */
	private VlogSourcePreviewerUpdater() {
	}
	
	/**
	 * Registers the configuration on the source viewer. A property change
	 * listener is added to the preference store and modifies the viewer
	 * presentation.
	 * 
	 * @param viewer
	 *            the source viewer to be configured by this configuration
	 * @param configuration
	 *            the source viewer configuration
	 * @param preferenceStore
	 *            the preference store to listen to for changes
	 */
	public static void registerPreviewer(SourceViewer viewer, VlogSourceViewerConfiguration configuration,
			IPreferenceStore preferenceStore) {
		Assert.isNotNull(viewer);
		Assert.isNotNull(configuration);
		Assert.isNotNull(preferenceStore);
		
		// The font registry is global, so this listener outlives the page unless it is removed
		// when the widget is disposed.
		IPropertyChangeListener fontChangeListener = new IPropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent event) {
				// Only a text font change is handled. Other registry changes are ignored.
				if (event.getProperty().equals(JFaceResources.TEXT_FONT)) {
					Font font = JFaceResources.getTextFont();
					viewer.getTextWidget().setFont(font);
				}
			}
		};
		JFaceResources.getFontRegistry().addListener(fontChangeListener);
		
		// On property change, update the preview
		final IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent event) {
				// The styles update first, so the presentation built below uses the new values.
				VlogStyle.getInstance().handlePropertyChange(event);

				// Ok to invalidate the complete text presentation directly:
				VlogSourceViewerConfiguration.updatePresentationReconciler(((DVTPreviewSourceViewer) viewer).getReconciler());
				viewer.invalidateTextPresentation();
			}
		};

		preferenceStore.addPropertyChangeListener(propertyChangeListener);
		// Both listeners are removed when the text widget is disposed. Otherwise the store and the
		// global font registry would keep calling into a disposed viewer.
		viewer.getTextWidget().addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				preferenceStore.removePropertyChangeListener(propertyChangeListener);
				JFaceResources.getFontRegistry().removeListener(fontChangeListener);
			}
		});
	}
}
