package ro.evvono.dvt.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Enumeration holding and providing paths of supported settings files
 *
 */
public enum DVTSFiles {

	/**
	 * Specador export to HTML preferences
	 */
	EXPORT_HTML_DVT("specador_preferences.xml"),
	/** External builders settings */
	EXTERNAL_BUILDERS("external_builders.xml"),
	/** Content filters settings */
	GUI_FILTERS("content_filters.xml"),
	/** GTK theme resource file */
	GTKRC("theme.gtkrc"),
	/** Preferences file */
	PREFERENCES("preferences.ini"),
	/** Waivers file */
	WAIVERS("waivers.xml"),
	/** Project explorer nodes settings */
	PROJECT_EXPLORER_NODES("project_explorer_nodes.xml"),
	/** CHD settings */
	CHD("chd.ini"),
	/** Log styles settings */
	LOG_STYLES("log_styles.xml"),
	/** Custom naming/syntax checks */
	NAME_CHECK("naming_conventions.xml"),
	/** Custom pragma definitions */
	CUSTOM_PRAGMAS("custom_pragmas.xml"),
	/** Pre-interpret TCL file */
	DVT_PRE_TCL_INTERPRET_FILE("dvt_pre_interpret.tcl"),
	/** Post-interpret TCL file */
	DVT_POST_TCL_INTERPRET_FILE("dvt_post_interpret.tcl");

	private final String fFileName;

	private DVTSFiles(String fileName) {
		fFileName = fileName;
	}

	/**
	 * Get the name of the file (without path)
	 */
	public String getName() {
		return fFileName;
	}

	/**
	 * Get the file holding user settings (file may not exist if it is not required).
	 * If user settings are not managed or the user settings directory is not defined, then it returns null.
	 */
	public File getUserFile(boolean onlyExisting) {
		// The directory check guards against a null parent; with management on the static
		// initializer already makes it non-null.
		if (!DVTSConstants.MANAGE_SETTINGS || (DVTSConstants.DVT_USER_SETTINGS == null)) {
			return null;
		} else {
			File file = new File(DVTSConstants.DVT_USER_SETTINGS, fFileName);
			// canRead is false both for a missing file and for an unreadable one, so either case
			// returns null when onlyExisting is set.
			return (onlyExisting && !file.canRead()) ? null : file;
		}
	}

	/**
	 * Get all files for common settings (files may not exist if it is not required).
	 * If there are no common settings defined, then null is returned (not defined).
	 */
	public List<File> getCommonFiles(boolean onlyExisting) {
		if (!DVTSConstants.MANAGE_SETTINGS || (DVTSConstants.DVT_COMMON_SETTINGS == null)) {
			return null;
		} else {
			List<File> result = new ArrayList<File>();
			for (String commonDirectory : DVTSConstants.DVT_COMMON_SETTINGS) {
				File file = new File(commonDirectory, fFileName);
				// With onlyExisting false every directory contributes a file, readable or not, in
				// the order the directories were given.
				if (!onlyExisting || file.canRead()) {
					result.add(file);
				}
			}
			// An empty list is reported as null, matching the "not defined" case.
			return result.isEmpty() ? null : result;
		}
	}

	/**
	 * Get all common and user defined files in the order they should be evaluated (common, then user settings).
	 * If there are no files, then null (undefined) is returned.
	 */
	public List<File> getAllFiles(boolean onlyExisting) {
		if (!DVTSConstants.MANAGE_SETTINGS) {
			return null;
		} else {
			ArrayList<File> result = new ArrayList<File>();
			// add common settings files
			List<File> commonFiles = getCommonFiles(onlyExisting);
			if (commonFiles != null) {
				result.addAll(commonFiles);
			}
			// add user settings file as last (should override the common settings)
			File userFile = getUserFile(onlyExisting);
			if (userFile != null) {
				result.add(userFile);
			}
			// Null only when neither common nor user files remain, e.g. onlyExisting is set and
			// none can be read.
			return result.isEmpty() ? null : result;
		}
	}
}
