/*
 * Keys under which the preference page stores its three settings; the edit validator reads the
 * auto checkout key.
 */
package firstplugin.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	public static final String P_CLIO_PATH = "pathPreference";
	public static final String P_SOS_SERVERS_DIR = "sos_servers_dir";
	public static final String P_SOS_AUTO_CO = "autoco";
}
