package ro.evvono.edt.base.ui.properties.project;

import java.io.File;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.utils.DVTFileUtils;

public class SpecmanPathPrefButtons {

	/** Preference states. */
	public final static char APPEND = '0', PREPEND = '1', OVERWRITE = '2', NONE_PREF = '3';

	/** Tag. */
	public final static String SPECMAN_PATH_PREF_BEGIN = "<ro.evvono.edt.base.specman_path_pref>";
	/** Tag. */
	public final static String SPECMAN_PATH_PREF_END = "</ro.evvono.edt.base.specman_path_pref>";

	/**
	 * Read if "overwrite/prepend/append Specman Path" radio buttons are
	 * selected or nothing is preferred.
	 * 
	 * @return APPEND ('0') || PREPEND ('1') || Overwrite ('2')|| NONE_PREF
	 *         ('3')
	 */
	public static char getFileButtonsState(IDVTProject dvtProject) {
	    
	    // The leading slash still resolves under the project location, since File joins the child
	    // to the parent path.
	    File dotDVTPreference = new File(dvtProject.getProject().getLocation().toFile(), "/.dvt/.dvt_preference");
	    
		String properties = DVTFileUtils.getInstance().readFile(dotDVTPreference);
		// Requires at least both opening-tag lengths plus 2 characters before the flag is read;
		// shorter or unreadable content means no preference.
		if ((properties != null) && (properties.length() >= ((2 * SPECMAN_PATH_PREF_BEGIN.length()) + 2))) {
			// The state character is expected directly after the opening tag at the start of the
			// file.
			char index = properties.charAt(SPECMAN_PATH_PREF_BEGIN.length());
			// if the index is in "0 1 2", return the preference
			if ((index == SpecmanPathPrefButtons.APPEND) || (index == SpecmanPathPrefButtons.PREPEND)
					|| (index == SpecmanPathPrefButtons.OVERWRITE))
				return index;
		}
		// Any other character, or no file content, falls back to no preference.
		return SpecmanPathPrefButtons.NONE_PREF;
	}
}
