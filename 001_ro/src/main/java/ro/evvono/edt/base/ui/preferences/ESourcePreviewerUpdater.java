package ro.evvono.edt.base.ui.preferences;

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
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;

/**
 * Source previewer update mechanism.
 * 
 */
public class ESourcePreviewerUpdater {
    
    private ESourcePreviewerUpdater() {
        
    }
    
    /**
     * Do whatever necessary to keep the previewer uptodate.
     * 
     * @param projectConfig
     *            The plugin configuration used to update the presentation reconciler.
     * @param viewer
     *            The source previewer. Must not be <b>null</b>.
     * @param configuration
     *            The configuration for the previewer. Must not be <b>null</b>.
     * @param preferenceStore
     *            The preference store used to configure the previewer. Must not be <b>null</b>.
     */
    public static void registerPreviewer(final IEPluginConfig projectConfig, final SourceViewer viewer, final ESourceViewerConfiguration configuration, final IPreferenceStore preferenceStore) {
        // Checked up front so a missing argument fails here rather than later inside a listener
        // callback.
        Assert.isNotNull(viewer);
        Assert.isNotNull(configuration);
        Assert.isNotNull(preferenceStore);
        
        final IPropertyChangeListener fontChangeListener = new IPropertyChangeListener() {
            @Override
			public void propertyChange(final PropertyChangeEvent event) {
                // The font registry reports every font change, so only the text font is applied to
                // the previewer.
                if (event.getProperty().equals(JFaceResources.TEXT_FONT)){
                    final Font font = JFaceResources.getTextFont();
                    viewer.getTextWidget().setFont(font);
                }
            }
        };
        
        JFaceResources.getFontRegistry().addListener(fontChangeListener);
        
        final IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
            @Override
			public void propertyChange(final PropertyChangeEvent event) {
                configuration.adaptToPreferenceChange(event);
                // The cast assumes the viewer is a DVTPreviewSourceViewer; any other SourceViewer
                // makes each preference change throw ClassCastException.
                ESourceViewerConfiguration.updatePresentationReconciler(projectConfig, ((DVTPreviewSourceViewer) viewer).getReconciler());
                // Invalidation comes after the reconciler update so the repaint uses the new
                // colors and styles.
                viewer.invalidateTextPresentation();
            }
        };
        preferenceStore.addPropertyChangeListener(propertyChangeListener);
        
        // Both listeners live in long-lived registries and hold the viewer, so they are removed
        // when its widget is disposed.
        viewer.getTextWidget().addDisposeListener(new DisposeListener() {
            @Override
			public void widgetDisposed(final DisposeEvent e) {
                preferenceStore.removePropertyChangeListener(propertyChangeListener);
                JFaceResources.getFontRegistry().removeListener(fontChangeListener);
                
            }
        });
        
    }
    

}
