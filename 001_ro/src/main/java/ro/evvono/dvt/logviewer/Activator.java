/*
 * Plug-in lifecycle hooks: initializes the current-log-file status bar indicator and preference
 * handler after the base plug-in starts, and disposes the handler on stop.
 */
package ro.evvono.dvt.logviewer;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.logviewer.preferences.LogViewerUIPreferenceHandler;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
	
	/** {@inheritDoc} */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		CurrentLogFileStatusBarIndicator.INSTANCE.init();
		LogViewerUIPreferenceHandler.INSTANCE.init();
	}
	
	/** {@inheritDoc} */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Runs before super.stop, so the handler is disposed while the bundle is still active.
		LogViewerUIPreferenceHandler.INSTANCE.dispose();
		super.stop(context);
	}
	
}
