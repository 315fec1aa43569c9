/*
 * Works out once, when the class loads, where settings files are read from: a user directory and
 * an optional list of common directories. Each comes from an environment variable or, failing
 * that, a system property. The user value "disabled", in any case, turns everything off. Otherwise
 * settings are enabled when either location is given, and a missing user location then defaults
 * under the home directory. Other code reads the results from these static finals.
 */
package ro.evvono.dvt.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DVTSConstants {

	public static final String settingsTitle = "DVT-Settings";
	
	public static final String commonName = "common";
	public static final String userName = "user";
	
	public static final String  startupPrefix           = "ro.evvono.dvt.startup";
	public static final String  managedDirName          = "managedSettings";
	public static final String  managedSettingsPath     = startupPrefix+"/"+managedDirName;
	public static final String  preferencesPageId       = "org.eclipse.ui.window.preferences";
	
	public static final String	commonSettingsEnv       = "DVT_COMMON_SETTINGS";
	private static final String	commonSettingsProperty  = "ro.evvono.dvt.commonSettings";
	public static final String	userSettingsEnv         = "DVT_USER_SETTINGS";
	private static final String	userSettingsProperty    = "ro.evvono.dvt.userSettings";
	
	public static final boolean  enabled;
	public final static String   userSettingsDir;
	public final static String[] commonSettingsDirs;
	
	static {
		String userLocation = getSettingValue(userSettingsEnv, userSettingsProperty);
		String[] commonLocations = splitPathList(getSettingValue(commonSettingsEnv, commonSettingsProperty));
		
		// Only the user setting is checked for "disabled", but it also discards any common
		// directories.
		boolean disabled = (userLocation!=null) && (userLocation.equalsIgnoreCase("disabled"));
		if (disabled) {
			userLocation = null;
			commonLocations = null;
		}
		enabled = (commonLocations!=null) || (userLocation!=null);
		
		
		// Default the user location to <user.home>/.dvt/settings
		if (enabled && userLocation==null) {
			String dir = System.getProperty("user.home");
			if (dir==null) {
				dir = new File(".").getAbsolutePath();
			}
			userLocation = new File(dir, ".dvt/settings").getAbsolutePath();
			
		}
		
		userSettingsDir      = userLocation;
		commonSettingsDirs   = commonLocations;
	}
	
	private static String getSettingValue(String env, String property) {
		String value = System.getenv(env);
		String propValue = System.getProperty(property);
	
		// The environment variable wins, and the property is used only when the variable is unset.
		if (value == null) {
			value = propValue;	
		}
		
		return value;
	}
	
	private static String[] splitPathList(String pathList) {
		if (pathList == null)
			return null;

		List<String> paths = new ArrayList<String>();
		// Blank entries are dropped, but kept entries are not trimmed; with ':' as the separator,
		// "a::b" yields [a, b].
		for (String dir : pathList.split(File.pathSeparator))
			if (!dir.trim().isEmpty())
				paths.add(dir);
			
		// An input with no usable entry gives null rather than an empty array, so callers only
		// need to test for null.
		if (paths.isEmpty())
			return null;
		else
			return paths.toArray(new String[paths.size()]);
	}	
}
