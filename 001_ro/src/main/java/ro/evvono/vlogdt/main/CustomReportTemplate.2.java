package ro.evvono.vlogdt.main;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the list of custom reports supported by the application.
 *
 */
public enum CustomReportTemplate {
	
	/**
	 * Each constant pairs the name matched by from() and isValid() with its template file name;
	 * the name always equals the constant's own identifier.
	 */
	FAILURES_TEXT					("FAILURES_TEXT", "failures_custom_report.txt.ftl"), //$NON-NLS-1$ //$NON-NLS-2$
	FAILURES_JSON					("FAILURES_JSON", "failures_custom_report.json.ftl"), //$NON-NLS-1$ //$NON-NLS-2$
	FAILURES_XML					("FAILURES_XML", "failures_custom_report.xml.ftl"), //$NON-NLS-1$ //$NON-NLS-2$
	LINTED_FILES_TEXT				("LINTED_FILES_TEXT", "linted_files_custom_report.txt.ftl"), //$NON-NLS-1$ //$NON-NLS-2$
	AUTOCORRECT_EDITS_TEXT			("AUTOCORRECT_EDITS_TEXT", "autocorrect_edits_custom_report.txt.ftl"), //$NON-NLS-1$ //$NON-NLS-2$
	
	WAIVED_FAILURES_CSV				("WAIVED_FAILURES_CSV", "waived_failures_custom_report.csv.ftl"), //$NON-NLS-1$ //$NON-NLS-2$
	
	AVAILABLE_CHECKS_CSV			("AVAILABLE_CHECKS_CSV", "available_checks_custom_report.csv.ftl"), //$NON-NLS-1$ //$NON-NLS-2$
	CHECKS_JSON						("CHECKS_JSON", "checks_custom_report.json.ftl"), //$NON-NLS-1$ //$NON-NLS-2$
		
	AUTOCORRECT_MODIFIED_FILES_SH	("AUTOCORRECT_MODIFIED_FILES_SH", "autocorrect_modified_files.sh.ftl"), //$NON-NLS-1$ //$NON-NLS-2$
	PERFORMANCE_STATS_TEXT			("PERFORMANCE_STATS_TEXT", "performance_stats_custom_report.txt.ftl"), //$NON-NLS-1$ //$NON-NLS-2$
	
	NORMALIZED_LOG					("NORMALIZED_LOG", "normalized_log.txt.ftl"); //$NON-NLS-1$ //$NON-NLS-2$
	
	private final String fName;
	private final String fFTL;
	
	private CustomReportTemplate(String name, String ftl) {
		fName = name;
		fFTL = ftl;
	}

	public String getName() {
		return fName;
	}
	
	public String getFTL() {
		return fFTL;
	}
	

	/** 
	 * Returns the list of 'standard' templates
	 */
	public static List<CustomReportTemplate> getPredefinedTemplates() {
		// from() and isValid() search only this list, so a new constant must also be added here or
		// it can never be looked up by name. The list is fixed-size, so callers cannot add or
		// remove items.
		return Arrays.asList(
				FAILURES_TEXT,
				FAILURES_JSON,
				FAILURES_XML,
				LINTED_FILES_TEXT,
				AUTOCORRECT_EDITS_TEXT,
				WAIVED_FAILURES_CSV,
				AVAILABLE_CHECKS_CSV,
				CHECKS_JSON,
				AUTOCORRECT_MODIFIED_FILES_SH,
				PERFORMANCE_STATS_TEXT,
				NORMALIZED_LOG
				);
	}

	/**
	 * Lookup compares against this value, so changing it changes which names from() and isValid()
	 * accept.
	 */
	@Override
	public String toString() {
		return fName;
	}
	
	/** 
	 * Returns the 'standard' template that has the specified name.
	 * 
	 * @param name
	 * @return template with the specified name or null if not found
	 */
	public static CustomReportTemplate from(String name) {
		// A null name gives null rather than a lookup failure.
		if(name == null) {
			return null;
		}
		
		for (CustomReportTemplate rcType : getPredefinedTemplates()) {
			// Only surrounding whitespace is ignored: " FAILURES_JSON " matches, but
			// "failures_json" does not.
			if(rcType.toString().equals(name.trim())) {
				return rcType;
			}
		}
		
		return null;
	}

	/** 
	 * Returns if the specified name is the name of a 'standard' template
	 */
	public static boolean isValid(String name) {
		for (CustomReportTemplate rcType : getPredefinedTemplates()) {
			if(rcType.toString().equals(name.trim())) {
				return true;
			}
		}
		
		return false;
	}
}
