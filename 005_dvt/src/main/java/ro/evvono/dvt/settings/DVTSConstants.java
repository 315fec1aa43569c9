package ro.evvono.dvt.settings;

import java.io.File;
import java.util.ArrayList;

/**
 * Global configuration parameters for the whole process of managing DVT Settings. <br>
 * If any of the {@link #DVT_COMMON_SETTINGS_ENV} or {@link #DVT_USER_SETTINGS_ENV}
 * parameters are defined, then everything related to settings management is enabled.<br>
 * Furthermore:
 * <ul>
 * <li>for the common settings, one or more directories may be defined (separated by {@link File#pathSeparator})</li>
 * <li>for the user settings, only one directory must be defined</li>
 * <li>to disable the user settings, define the variable with the "disabled" value</li>
 * </ul>
 * The parameters may also be defined as runtime properties (system properties); an environment variable,
 * if defined, takes precedence over the corresponding property.
 */
public class DVTSConstants {

	/** Name of the DVT settings project */
	public static final String DVT_SETTINGS_PROJECT_NAME = "DVT-Settings";

	/** Prefix of settings folder names to be considered as common settings */
	public static final String DVT_FOLDER_PREFIX_COMMON = "common";

	/** Prefix of settings folder names to be considered as user settings */
	public static final String DVT_FOLDER_PREFIX_USER = "user";

	/** Name of the store containing the setting management information */
	public static final String MANAGED_SETTINGS_PATH = "ro.evvono.dvt.startup";

	/** Key of the attribute showing that settings are managed */
	public static final String MANAGED_SETTINGS_KEY = "managedSettings";

	/** Full path of the setting managed property key */
	public static final String MANAGED_SETTINGS_FULLKEY = MANAGED_SETTINGS_PATH + "/" + MANAGED_SETTINGS_KEY;

	/** ID of the command to open the preferences window */
	public static final String PREFERENCES_COMMAND_ID = "org.eclipse.ui.window.preferences";

	/** Name of the DVT_COMMON_SETTINGS environment variable */
	public static final String DVT_COMMON_SETTINGS_ENV = "DVT_COMMON_SETTINGS";
	private static final String DVT_COMMON_SETTINGS_PROP = "ro.evvono.dvt.commonSettings";

	/** Name of the DVT_USER_SETTINGS environment variable */
	public static final String DVT_USER_SETTINGS_ENV = "DVT_USER_SETTINGS";
	private static final String DVT_USER_SETTINGS_PROP = "ro.evvono.dvt.userSettings";

	/** Are settings managed by DVT */
	public static final boolean MANAGE_SETTINGS;
	/**
	 * If {@link #MANAGE_SETTINGS} is true, this holds the settings directory for user settings.
	 * May not be null, and if {@link #MANAGE_SETTINGS} was true but no directory was given, then it is set to {user.home}/.dvt/settings.
	 */
	public static final String DVT_USER_SETTINGS;
	/**
	 * If {@link #MANAGE_SETTINGS} is true, this holds a list of directories for common settings.
	 * Each of the paths is separated by {@link File#pathSeparator} inside base variable (also system property).
	 */
	public static final String[] DVT_COMMON_SETTINGS;

	static {
		// check if user settings and common settings are given (settings/properties)
		String dvtUserSettings = getEnvironmentOrProperty(DVT_USER_SETTINGS_ENV, DVT_USER_SETTINGS_PROP);
		// A value made only of separators or blanks yields null here, so it counts as not given.
		String[] dvtCommonSettings = splitPaths(getEnvironmentOrProperty(DVT_COMMON_SETTINGS_ENV, DVT_COMMON_SETTINGS_PROP));

		// check if settings are disabled
		if ((dvtUserSettings != null) && dvtUserSettings.equalsIgnoreCase("disabled")) {
			dvtUserSettings = null;
			dvtCommonSettings = null;
		}

		// based on if settings are given, manage them
		MANAGE_SETTINGS = (dvtCommonSettings != null) || (dvtUserSettings != null);
		// Once management is on, the user directory is never null: with no user value it falls
		// back to a folder under the home directory.
		if (MANAGE_SETTINGS && (dvtUserSettings == null)) {
			String userHome = System.getProperty("user.home");
			if (userHome == null) {
				// Relative fallback resolved against the working directory, so the user folder
				// ends up as ./.dvt/settings.
				userHome = new File(".").getAbsolutePath(); // use current directory if user home is unknown
			}
			dvtUserSettings = new File(userHome, ".dvt/settings").getAbsolutePath();
		}

		DVT_USER_SETTINGS = dvtUserSettings;
		DVT_COMMON_SETTINGS = dvtCommonSettings;
	}

	/** Check both environment and properties for a given value */
	private static String getEnvironmentOrProperty(String env, String prop) {
		String envVar = System.getenv(env);
		String propVar = System.getProperty(prop);
		// The environment wins even when it is an empty string, since only null falls through to
		// the property.
		return (envVar != null) ? envVar : propVar;
	}

	/** Interpret the paths defined in the given base variable. Null result means no paths. */
	private static String[] splitPaths(String paths) {
		if (paths == null) {
			return null;
		} else {
			ArrayList<String> pathsArray = new ArrayList<String>();
			// On Unix the separator is ":", so "/a::/b" splits into "/a", "", "/b" and the empty
			// entry is dropped below.
			for (String pathSplit : paths.split(File.pathSeparator)) {
				// Blank entries are skipped, but kept entries are stored untrimmed, so surrounding
				// spaces stay part of the path.
				if (!pathSplit.trim().isEmpty()) {
					pathsArray.add(pathSplit);
				}
			}
			// Returns null rather than an empty array, so callers test only for null.
			if (pathsArray.isEmpty()) {
				return null;
			} else {
				return pathsArray.toArray(new String[pathsArray.size()]);
			}
		}
	}
}
