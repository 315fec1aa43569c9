/*
 * Bundle activator that keeps its running instance in a static field, set at the end of start
 * after a HelpActivator is created and cleared in stop, so getDefault returns null outside that
 * window.
 */
package ro.evvono.dvt.help.ovmdoxygen;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.help.HelpActivator;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "ro.evvono.dvt.help.ovmdoxygen";

	private static Activator fPlugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		new HelpActivator();
		fPlugin = this;

	}

	public void stop(BundleContext context) throws Exception {
		fPlugin = null;
		super.stop(context);

	}

	public static Activator getDefault() {
		return fPlugin;
	}

	/**
	 * Resolves the path relative to this bundle, identified by PLUGIN_ID.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
