package ro.evvono.slndt.ui.properties.project;

import java.io.File;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * This class reads the project's Specman path preference from the "{@code .dvt_preference}" file within the ".dvt"
 * folder.
 * 
 */
public class SpecmanPathPrefButtons {

	/**
	 * The {@code APPEND} setting in the "{@code .dvt_preference}" file
	 */
	final public static char APPEND = '0';

	/**
	 * The {@code PREPEND} setting in the "{@code .dvt_preference}" file
	 */
	final public static char PREPEND = '1';

	/**
	 * The {@code OVERWRITE} setting in the "{@code .dvt_preference}" file
	 */
	final public static char OVERWRITE = '2';

	/**
	 * Represents the special setting returned when no valid setting is found in the "{@code .dvt_preference}" file
	 */
	final public static char NONE_PREF = '3';

	/**
	 * The begin delimiter in the "{@code .dvt_preference}" file
	 */
	final public static String SPECMAN_PATH_PREF_BEGIN = "<ro.evvono.slndt.specman_path_pref>";

	/**
	 * The end delimiter in the "{@code .dvt_preference}" file
	 */
	final public static String SPECMAN_PATH_PREF_END = "</ro.evvono.slndt.specman_path_pref>";

	/**
	 * @param dvtProject
	 *          - the project to be used
	 * @return one of the {@link SpecmanPathPrefButtons#APPEND APPEND}, {@link SpecmanPathPrefButtons#PREPEND PREPEND},
	 *         {@link SpecmanPathPrefButtons#OVERWRITE OVERWRITE}, {@link SpecmanPathPrefButtons#NONE_PREF NONE_PREF}
	 *         preference constants
	 */
	public static char getFileButtonsState(IDVTProject dvtProject) {
		// get the file path
		File dotDVTPreference = new File(dvtProject.getProject().getLocation().toFile() ,
				"/.dvt/.dvt_preference");
		// read it
		String properties = DVTFileUtils.getInstance().readFile(dotDVTPreference);
		// if not empty extract the preference
		if (properties != null
				&& properties.length() >= SPECMAN_PATH_PREF_BEGIN.length() * 2 + 2) {
			// The setting is the single character right after the begin tag, so its index equals
			// the tag length (33). The length check above needs at least 33 * 2 + 2 = 68
			// characters, so this index is always in range. Content is not checked to actually
			// start with the tag.
			char currentSetting = properties.charAt(SPECMAN_PATH_PREF_BEGIN
					.length());
			// Any other character, including the NONE_PREF value itself, falls through to
			// NONE_PREF, so callers only ever see the four declared constants.
			if ((currentSetting == APPEND) || (currentSetting == PREPEND)
					|| (currentSetting == OVERWRITE))
				return currentSetting;
		}
		// default option if nothing was found in the file
		return NONE_PREF;
	}
}
