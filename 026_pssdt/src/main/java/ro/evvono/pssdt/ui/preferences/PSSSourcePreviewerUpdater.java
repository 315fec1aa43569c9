package ro.evvono.pssdt.ui.preferences;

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
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

/**
 * Utility class that updates a source previewer based on PSS source code
 * when preferences or the text font change.
 * 
 */
public class PSSSourcePreviewerUpdater
{
	private PSSSourcePreviewerUpdater()
	{
	}

	/**
	 * Registers the given viewer to be updated when the properties in store
	 * change.
	 * 
	 * @param viewer
	 *            the source viewer to be updated
	 * @param configuration
	 *            the configuration of the source viewer
	 * @param preferenceStore
	 *            the preference store to listen to
	 */
	public static void registerPreviewer(final SourceViewer viewer, final PSSSourceViewerConfiguration configuration,
			final IPreferenceStore preferenceStore)
	{
		Assert.isNotNull(viewer);
		Assert.isNotNull(configuration);
		Assert.isNotNull(preferenceStore);

		final IPropertyChangeListener fontChangeListener = new IPropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				// Only the workbench text font changes are handled; other font registry entries
				// are ignored.
				if (event.getProperty().equals(JFaceResources.TEXT_FONT))
				{
					Font font = JFaceResources.getTextFont();
					viewer.getTextWidget().setFont(font);
				}
			}
		};

		JFaceResources.getFontRegistry().addListener(fontChangeListener);

		final IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent event)
			{
				configuration.adaptToPreferenceChange(event);
				// Casts unconditionally, so the viewer passed in must be a DVTPreviewSourceViewer
				// or every preference change throws ClassCastException.
				PSSSourceViewerConfiguration.updatePresentationReconciler(((DVTPreviewSourceViewer) viewer).getReconciler());
				viewer.invalidateTextPresentation();
			}
		};

		preferenceStore.addPropertyChangeListener(propertyChangeListener);

		// unregister the listeners when the viewer's widget is disposed
		viewer.getTextWidget().addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				preferenceStore.removePropertyChangeListener(propertyChangeListener);
				JFaceResources.getFontRegistry().removeListener(fontChangeListener);
			}
		});
	}
}
