package ro.evvono.dvt;

/**
 * Activates the shared DVT core for a language plug-in that starts after it: creating it
 * initializes the shared plug-in instance.
 */
public class DVTActivator {

	public DVTActivator() {
		// Every activator made calls initialize again on the shared instance.
		DVTPlugin.getInstance().initialize();
	}
}
