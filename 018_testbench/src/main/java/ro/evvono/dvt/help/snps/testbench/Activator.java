/*
 * Eclipse activator for the Testbench help plug-in. It creates a HelpActivator on start and keeps
 * the running instance in a static field that stop clears, so getDefault returns null outside the
 * started lifecycle.
 */
package ro.evvono.dvt.help.snps.testbench;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.help.HelpActivator;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "ro.evvono.dvt.help.snps.testbench";

	private static Activator fPlugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		new HelpActivator();
		// Assigned only after super.start returns, so a failed start leaves getDefault returning
		// null.
		fPlugin = this;
	}

	@Override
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
