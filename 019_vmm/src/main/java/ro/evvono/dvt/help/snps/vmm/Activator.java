/*
 * Tracks the running plugin instance: start initializes the superclass, creates a HelpActivator,
 * then publishes itself for getDefault; stop clears it first.
 */
package ro.evvono.dvt.help.snps.vmm;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.help.HelpActivator;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "ro.evvono.dvt.help.snps.vmm";
	/**
	 * Null before start and after stop, so getDefault can return null.
	 */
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
	
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
