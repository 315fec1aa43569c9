package ro.evvono.dvt.tm.terminal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ro.evvono.dvt.tm.terminal";

	// The shared instance
	private static Activator plugin;

	// The shared context
	private static BundleContext context;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		// Both statics are set only after super.start succeeds, so getDefault and getContext
		// return null until the bundle has fully started.
		plugin = this;
		context = bundleContext;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// Statics are cleared before super.stop so callers never see a half-stopped plug-in as the
		// shared instance.
		plugin = null;
		context = null;
		super.stop(bundleContext);
	}

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns the shared context
	 * @return the shared context
	 */
	public static BundleContext getContext() {
		return context;
	}
}
