package ro.evvono.dvt.main;

import java.util.Arrays;
import java.util.List;

/**
 * Possible templates of custom build report.
 */
public enum CustomBuildReportTemplate {
	NORMALIZED_LOG("NORMALIZED_LOG", "normalized_log.txt.ftl");

	private final String fName;
	private final String fFTL;

	CustomBuildReportTemplate(String aName, String aFtl) {
		fName = aName;
		fFTL = aFtl;
	}

	/**
	 * Get the name of template.
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Get the FTL file for the template
	 */
	public String getFTL() {
		return fFTL;
	}

	/**
	 * Get a list of all predefined templates.
	 */
	public static List<CustomBuildReportTemplate> getPredefinedTemplates() {
		return Arrays.asList(NORMALIZED_LOG);
	}

	/**
	 * Get the template according to given name.
	 * 
	 * @param aNameSrc
	 *            the template's name
	 * @return the template; null if there is none
	 */
	public static CustomBuildReportTemplate from(String aNameSrc) {
		// Name is trimmed and compared to fName exactly, so case must match.
		if (aNameSrc == null) return null;
		for (CustomBuildReportTemplate eachTemplate : getPredefinedTemplates()) {
			if (eachTemplate.toString().equals(aNameSrc.trim())) return eachTemplate;
		}
		return null;
	}

	/**
	 * Check if given template name is valid. The value is valid if there is a
	 * predefined template with this name.
	 */
	public static boolean isValid(String aNameSrc) {
		for (CustomBuildReportTemplate eachTemplate : getPredefinedTemplates()) {
			// Unlike from, a null name is not checked here.
			if (eachTemplate.toString().equals(aNameSrc.trim())) return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return fName;
	}

}
