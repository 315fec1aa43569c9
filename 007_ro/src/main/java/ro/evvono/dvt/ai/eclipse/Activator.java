package ro.evvono.dvt.ai.eclipse;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Handling the activation and deactivation of the plugin. An {@link Activator} object is instantiated only when its
 * classes are loaded for the first time.
 */
@SuppressWarnings ("restriction")
public class Activator extends AbstractUIPlugin {
	/**
	 * Called when the plugin is deactivated.
	 *
	 * @param context
	 * 	information passed by the platform.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Listeners are removed before the superclass stop so they are gone while the bundle is
		// still active.
		LifecycleManager.INSTANCE.stop();
		super.stop(context);
	}
}
