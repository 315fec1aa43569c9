/*
 * Defines the command-line options of the specador command, then validates the parsed values and
 * turns them into typed state read through the getters. The constructor registers each option with
 * the base parser, and validate fills the fields, so the getters hold meaningful values only after
 * it has run. Options naming files or directories are checked on disk, while the diagram options
 * are written straight into the language-server preference store rather than kept in fields. When
 * the preferences-XML generation option is present, both validate and autoConfigure report success
 * without reading any other option.
 */
package ro.evvono.dvt.main.specador;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.main.ArgumentsParser;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Class that defines possible arguments the specador command accept and a parser which converts the command line
 * string into these arguments.
 */
public class SpecadorArgumentsParser extends ArgumentsParser {

    /**
     * Starts as an empty set; validate overwrites it with whatever parseLanguages returns and
     * fails when that is null or empty, so after a failed validation it may be null.
     */
    private Set<LanguageKind> languages = EnumSet.noneOf(LanguageKind.class);
    private File preferencesFile;
    private File indexFile;
    private String title;
    /**
     * Null before validation or when a path fails the check; otherwise holds absolute paths, empty
     * when no attach values were given.
     */
    private List<String> attachDirectories;
    /**
     * Both flags default to false and are only ever switched to true by validate.
     */
    private boolean pdf;
    private boolean rst;
    /**
     * Raw values of the markdown option, stored without any file-system check.
     */
    private List<String> markdownFiles;

    public static final String LANGUAGE_FLAG = "-lang";
    public static final String PREFERENCES_FLAG = "-preferences";
    public static final String TITLE_FLAG = "-title";
    public static final String GEN_PREFERENCES_XML_FLAG = "-gen_preferences_xml";
    public static final String DIAGRAM_GENERATION_TIMEOUT_FLAG = "-diagram_generation_timeout";
    public static final String DIAGRAM_LAYOUT_ATTEMPTS_FLAG = "-diagram_layout_attempts";
    public static final String PDF_FLAG = "-pdf";
    public static final String RST_FLAG = "-rst";
    public static final String INDEX_FLAG = "-index";
    public static final String ATTACH_FLAG = "-attach";
    public static final String GENERATE_MARKDOWN_FILE_FLAG = "-generate_markdown_file";

    /**
     * The flag constants are both the accepted command-line text and the keys later passed to
     * getFirstValue and getValues, so changing a constant changes what users must type.
     */
    public SpecadorArgumentsParser() {

        addDefinition(new ArgumentDefinition(LANGUAGE_FLAG, false, true, false, "language", "Mandatory. Enable support for the specified language (e, vlog, vhdl)."));
        addDefinition(new ArgumentDefinition(PREFERENCES_FLAG, false, false, true, false, "XML file", "Optional. Use preferences specified in the XML file."));
        addDefinition(new ArgumentDefinition(TITLE_FLAG, false, false, false, "title", "Optional. Use specified title. It has precedence over the title specified by preferences."));
        addDefinition(new ArgumentDefinition(GEN_PREFERENCES_XML_FLAG, false, false, true, "", "Optional. Generate an XML file with all supported preferences."));
        addDefinition(new ArgumentDefinition(DIAGRAM_GENERATION_TIMEOUT_FLAG, false, false, false, "seconds", "Optional. Increase the timeout when generating a diagram (default: 30 seconds)."));
        // The help text embeds the preference default once, at construction time.
        addDefinition(new ArgumentDefinition(DIAGRAM_LAYOUT_ATTEMPTS_FLAG, false, false, false, "attempts", "Optional. Increase the layout attempts when generating a diagram (default: " + PrefConst.diagramLayoutRetriesDefault + " attempts)."));
        addDefinition(new ArgumentDefinition(INDEX_FLAG, false, false, false ,"index", "Optional. Provide an index.rst file to generate a customized Table of Contents."));
        addDefinition(new ArgumentDefinition(ATTACH_FLAG, false, false, false, "attach", "Optional. Provide additional file locations to be copied to the output location."));
        addDefinition(new ArgumentDefinition(PDF_FLAG, false, false, true, "pdf", "Optional. Generate PDF documentation."));
        addDefinition(new ArgumentDefinition(GENERATE_MARKDOWN_FILE_FLAG, false, false, false, "", "Optional. Generate Markdown file for external comments.",
                Set.of("-cmd"), null, true));

        // hidden specador parameter
        addDefinition(new ArgumentDefinition(RST_FLAG, true, false, true, "rst", ""));
    }

    public Set<LanguageKind> getLanguages() {
        return languages;
    }

    public File getPreferencesFile() {
        return preferencesFile;
    }

    public File getIndexFile() {
        return indexFile;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getAttachDirectories() {
        return attachDirectories;
    }

    public boolean isPdf() {
        return pdf;
    }

    public boolean isRst() {
        return rst;
    }

    public List<String> getMarkdownFiles() {
        return markdownFiles;
    }

    /**
     * Returns false when an option is rejected and true otherwise; steps run in a fixed order and
     * each failing check returns at once, leaving later fields at their defaults.
     */
    @Override
    protected boolean validate() {
        try {
            // exit if provided GEN_PREFERENCES_XML_FLAG
            final boolean doGeneratePreferences = getFirstValue(GEN_PREFERENCES_XML_FLAG) != null;
            // Returning before super.validate means no other option, including -lang, is parsed or
            // checked in this mode.
            if (doGeneratePreferences) {
                return true;
            }

            if (!super.validate()) {
                return false;
            }

            // set language
            languages = parseLanguages(getValues(LANGUAGE_FLAG));
            // Fails before any optional option is read, so title, files and flags stay unset.
            if (languages == null || languages.isEmpty()) {
                return false;
            }

            title = getFirstValue(TITLE_FLAG);

            // set preferences if provided and if exists
            final String preferences = getFirstValue(PREFERENCES_FLAG);
            if (preferences != null) {
                // validateFile logs the reason and returns null for a missing path, a directory or
                // an unreadable file; that null aborts validation.
                preferencesFile = validateFile(preferences);
                if (preferencesFile == null) {
                    return false;
                }
            }

            // set index if provided and if exists
            final String index = getFirstValue(INDEX_FLAG);
            if (index != null) {
                // Same checks as for the preferences file; the index is only validated, not parsed
                // here.
                indexFile = validateFile(index);
                if (indexFile == null) {
                    return false;
                }
            }

            // set directories for attaching if both provided and if exists
            attachDirectories = validateDirectories(getValues(ATTACH_FLAG));
            if (attachDirectories == null) {
                return false;
            }

            // set whether to generate markdown file or not
            markdownFiles = getValues(GENERATE_MARKDOWN_FILE_FLAG);

            final String diagramLayoutAttempts = getFirstValue(DIAGRAM_LAYOUT_ATTEMPTS_FLAG);
            if (diagramLayoutAttempts != null) {
                // The value is written before the remaining options are read, so it persists even
                // if a later step throws; a non-numeric value throws NumberFormatException into
                // the catch below.
                DVTPlugin.getInstance().getLsPreferenceStore().setValue("diagram.diagram_layout_retries", Integer.parseInt(diagramLayoutAttempts));
            }

            final String diagramGenerationTimeout = getFirstValue(DIAGRAM_GENERATION_TIMEOUT_FLAG);
            if (diagramGenerationTimeout != null) {
                // Same handling as the layout attempts: parsed as an integer number of seconds and
                // stored immediately.
                DVTPlugin.getInstance().getLsPreferenceStore().setValue("diagram.diagram_generation_timeout", Integer.parseInt(diagramGenerationTimeout));
            }

            // set whether to generate PDF file or not
            if (getFirstValue(PDF_FLAG) != null) {
                pdf = true;
            }

            // set whether to generate RST file or not
            if (getFirstValue(RST_FLAG) != null) {
                rst = true;
            }

        } catch (Exception e) {
            // Any exception, for example Integer.parseInt on "-diagram_layout_attempts abc", is
            // logged and validation still returns true; fields after the failing step keep their
            // defaults.
            DVTLogger.INSTANCE.logError(e);
        }
        return true;
    }

    /**
     * Fails fast: the first path that is missing or not a directory is logged and makes the whole
     * result null, discarding directories already accepted, e.g. ["docs", "missing"] gives null;
     * null or empty input gives an empty list.
     */
    private List<String> validateDirectories(final List<String> directoryPaths) {
        final List<String> directories = new ArrayList<>();
        if (directoryPaths == null || directoryPaths.isEmpty()) {
            return directories;
        }

        for (final String path : directoryPaths) {
            final File dir = new File(path);
            if (!dir.exists()) {
                DVTLogger.INSTANCE.logInvocationError(dir.getName() + " does not exist!");
                return null;
            }
            if (!dir.isDirectory()) {
                DVTLogger.INSTANCE.logInvocationError(dir.getName() + " is not a directory!");
                return null;
            }
            // java.io.File resolves relative inputs against the current working directory at
            // validation time.
            directories.add(dir.getAbsolutePath());
        }

        return directories;
    }

    /**
     * Checks in order that the path exists, is not a directory and is readable; the first failing
     * check is logged using only the last path component and yields null.
     */
    private File validateFile(final String filePath) {
        final File f = new File(filePath);
        if (!f.exists()) {
            DVTLogger.INSTANCE.logInvocationError(f.getName() + " does not exist!");
            return null;
        }
        if (f.isDirectory()) {
            DVTLogger.INSTANCE.logInvocationError(f.getName() + " is a directory. It must be a valid file!");
            return null;
        }
        if (!f.canRead()) {
            DVTLogger.INSTANCE.logInvocationError(f.getName() + " does not have read permission!");
            return null;
        }
        return f;
    }

    /**
     * Mirrors validate: with the preferences-XML option present it reports success without running
     * the base auto-configuration.
     */
    @Override
    public boolean autoConfigure() {
        if (getFirstValue(GEN_PREFERENCES_XML_FLAG) != null) {
            return true;
        }

        return super.autoConfigure();
    }

}
