package ro.evvono.dvt.help.cdn.erm;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.help.HelpActivator;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ro.evvono.dvt.help.cdn.erm";
	
	// The shared instance
	private static Activator fPlugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The HelpActivator is created after the superclass start and before the shared instance
		// is published.
		new HelpActivator();
		// Set only after super.start succeeds, so getDefault stays null if startup throws.
		fPlugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers never get an instance that is shutting down.
		fPlugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null before start and after stop.
		return fPlugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
