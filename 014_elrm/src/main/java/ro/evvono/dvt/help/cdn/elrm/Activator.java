package ro.evvono.dvt.help.cdn.elrm;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.help.HelpActivator;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin
{

    /**
     * The plugin ID
     */
    public static final String PLUGIN_ID = "ro.evvono.dvt.help.cdn.elrm";

    /**
     * The shared instance
     */
    private static Activator fPlugin;

    /**
     * Starts the plug-in and registers the shared instance
     */
    @Override
    public void start(BundleContext context) throws Exception
    {
	super.start(context);
	// Constructing HelpActivator is done for its side effects only; the instance is not kept, and
	// it runs before getDefault() can return this plug-in.
	new HelpActivator();
	fPlugin = this;
    }

    /**
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception
    {
	// Clearing the shared instance before the superclass stops means getDefault() returns null
	// from here on.
	fPlugin = null;
	super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault()
    {
	// Null before start() has run and again after stop().
	return fPlugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path
     * 
     * @param path
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
	// The path is resolved inside this plug-in's bundle, not the workbench.
	return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
}
