/*
 * Plug-in lifecycle class: start runs the superclass start, constructs a HelpActivator and records
 * this instance. stop clears the instance first, so getDefault returns null outside the start–stop
 * window. Image paths resolve inside this bundle.
 */
package ro.evvono.dvt.help.vmmdoxygen;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.help.HelpActivator;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "ro.evvono.dvt.help.vmmdoxygen"; //$NON-NLS-1$
	
	private static Activator fPlugin = null;
	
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
