package ro.evvono.dvt.cdt;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ro.evvono.dvt.cdt";

	// The shared instance
	private static Activator plugin;

	private static BundleContext context;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		// The shared instance is published only after the superclass has started, so getDefault()
		// never hands out a half-started plug-in.
		plugin = this;
		context = bundleContext;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Both statics are cleared before the superclass stops, so callers see null rather than a
		// stopping plug-in.
		plugin = null;
		context = null;
		super.stop(bundleContext);
	}

	/**
	 * Returns the shared plug-in instance
	 * 
	 * @return the plug-in instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public static BundleContext getContext() {
		return context;
	}
}
