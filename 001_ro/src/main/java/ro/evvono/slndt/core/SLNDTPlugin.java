package ro.evvono.slndt.core;

/**
 * Plugin class for the SLN language support; all shared constants come from SLNDTPluginCommon.
 */
public class SLNDTPlugin extends SLNDTPluginCommon {

	// The shared instance
	private static SLNDTPlugin instance = new SLNDTPlugin();
	
	/**
	 * Returns the instance created eagerly when the class loads, so it is never null.
	 */
	public static SLNDTPlugin getInstance() {
		return instance;
	}

}
