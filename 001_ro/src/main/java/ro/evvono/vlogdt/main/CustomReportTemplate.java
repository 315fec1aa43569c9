package ro.evvono.vlogdt.main;

import java.util.Arrays;
import java.util.List;

/**
 * Custom report templates.
 */
public enum CustomReportTemplate {

    FAILURES_TEXT("FAILURES_TEXT", "failures_custom_report.txt.ftl"),

    FAILURES_JSON("FAILURES_JSON", "failures_custom_report.json.ftl"),

    FAILURES_XML("FAILURES_XML", "failures_custom_report.xml.ftl"),

    LINTED_FILES_TEXT("LINTED_FILES_TEXT", "linted_files_custom_report.txt.ftl"),

    AUTOCORRECT_EDITS_TEXT("AUTOCORRECT_EDITS_TEXT", "autocorrect_edits_custom_report.txt.ftl"),

    WAIVED_FAILURES_CSV("WAIVED_FAILURES_CSV", "waived_failures_custom_report.csv.ftl"),

    AVAILABLE_CHECKS_CSV("AVAILABLE_CHECKS_CSV", "available_checks_custom_report.csv.ftl"),

    CHECKS_JSON("CHECKS_JSON", "checks_custom_report.json.ftl"),

    AUTOCORRECT_MODIFIED_FILES_SH(
            "AUTOCORRECT_MODIFIED_FILES_SH", "autocorrect_modified_files.sh.ftl"
    ),

    PERFORMANCE_STATS_TEXT(
            "PERFORMANCE_STATS_TEXT", "performance_stats_custom_report.txt.ftl"
    ),

    NORMALIZED_LOG("NORMALIZED_LOG", "normalized_log.txt.ftl");

    private final String fName;
    private final String fFTL;

    /**
     * @param name - template name
     * @param ftl  - freemarker template file
     */
    CustomReportTemplate(final String name, final String ftl) {
        fName = name;
        fFTL = ftl;
    }

    /**
     * @return the template name
     */
    public String getName() {
        return fName;
    }

    /**
     * @return the ftl file
     */
    public String getFTL() {
        return fFTL;
    }

    /**
     * @return the list of available predefined templates
     */
    public static List<CustomReportTemplate> getPredefinedTemplates() {
        // Only constants listed here can be found by from() and isValid(). A new constant must be
        // added here too. Each call returns a new fixed-size list, so callers cannot add or remove
        // entries.
        return Arrays.asList(CustomReportTemplate.FAILURES_TEXT,
                CustomReportTemplate.FAILURES_JSON,
                CustomReportTemplate.FAILURES_XML,
                CustomReportTemplate.LINTED_FILES_TEXT,
                CustomReportTemplate.AUTOCORRECT_EDITS_TEXT,
                CustomReportTemplate.WAIVED_FAILURES_CSV,
                CustomReportTemplate.AVAILABLE_CHECKS_CSV,
                CustomReportTemplate.CHECKS_JSON,
                CustomReportTemplate.AUTOCORRECT_MODIFIED_FILES_SH,
                CustomReportTemplate.PERFORMANCE_STATS_TEXT,
                CustomReportTemplate.NORMALIZED_LOG);
    }

    /**
     * @param name - the template name
     * @return - the template object that matches the given name
     * if exists, null otherwise
     */
    public static CustomReportTemplate from(final String name) {

        CustomReportTemplate templ = null;

        // A null name skips the search and yields null, the same as an unknown name.
        if (null != name) {

            for (CustomReportTemplate template : CustomReportTemplate.getPredefinedTemplates()) {

                // Matching uses toString(), so the template name is compared, not the constant
                // name. Only the input is trimmed, and the comparison is case-sensitive: "
                // FAILURES_JSON " matches, "failures_json" does not.
                if (template.toString().equals(name.trim())) {

                    templ = template;
                    // Stops at the first match in list order.
                    break;
                }
            }
        }

        return templ;
    }

    /**
     * @param templateName
     * any pre-existing custom report template name
     * @return true if template name is a valid pre-defined template name, false otherwise
     */
    public static boolean isValid(final String templateName) {

        for (CustomReportTemplate ctRepTemplate : CustomReportTemplate.getPredefinedTemplates()) {

            // templateName must be non-null, since trim() is called on it directly. Unlike from(),
            // there is no null guard here.
            if (ctRepTemplate.toString().equals(templateName.trim())) {

                return true;
            }
        }

        return false;
    }

    /**
     * from() and isValid() match against this value, so it must stay equal to the name passed to
     * the constructor.
     */
    @Override
    public String toString() {
        return fName;
    }

}
