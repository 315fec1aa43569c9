/*
 * Builds and keeps up a caller-owned list of naming conventions, each a named pattern tied to a
 * kind and a language. reloadConventions clears the list and adds conventions from the name-check
 * settings files. It then adds them from the project's ".dvt" conventions file or, when that file
 * is absent, from e preferences or embedded defaults. Every addition goes through addConvention,
 * which validates the entry and marks earlier entries of the same kind and language as overridden,
 * so load order sets which entries end up marked. saveConventions writes the non-default entries
 * back to the file that getConventionFile resolves for reading.
 */
package ro.evvono.dvt.ui.namechecker;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;

public class ConventionStoreUtil {

    /**
     * Name of the file placed in the project's ".dvt" folder, with or without a ".dvt_" prefix as
     * getConventionFilePath builds it.
     */
    public static final String CONVENTIONS_FILE_NAME = "naming_conventions.xml";
    /**
     * Used both as the qualifier of the preferences scope node and as the text put directly in
     * front of each preference key read in loadProjectConventions.
     */
    public static final String PLUGIN_ID = "ro.evvono.edt";
    public static final String CONVENTIONS_PREF_KEY = "namecheck.conventions";
    /**
     * Read after CONVENTIONS_PREF_KEY in loadProjectConventions; entries from both keys go into
     * the same list.
     */
    public static final String PROJECT_CONVENTIONS_PREF_KEY = "prj_namecheck.conventions";

    /**
     * Compared with each convention's language value when filtering by project nature, so they
     * must equal the language attribute used in the conventions XML, such as "e Language".
     */
    public static final String LANGUAGE_E = "e Language";
    public static final String LANGUAGE_SLN = "SLN";
    public static final String LANGUAGE_SDL = "SDL";
    public static final String LANGUAGE_MSDL = "MSDL";
    public static final String LANGUAGE_PSS = "PSS";
    public static final String LANGUAGE_VHDL = "VHDL";

    /**
     * Keeps every convention not flagged as default, in list order, and writes them to the file
     * getConventionFile picks. A null project or an unresolvable location makes it return without
     * writing. If only the ".dvt_"-prefixed file exists, that file is the one overwritten.
     */
    public static void saveConventions(List<Convention> conventions, IProject selectedPrj) throws IOException {
        List<Convention> persistentconventions = new ArrayList<Convention>();

        for (Convention con : conventions) {
            if (!con.isDefault()) {
                persistentconventions.add(con);
            }
        }

        File file = ConventionStoreUtil.getConventionFile(selectedPrj);
        if (file == null) {
            return;
        }
        ConventionReaderWriter writer = new ConventionReaderWriter();
        // The sized array holds exactly the kept entries; when every entry is a default an empty
        // array is passed to the writer.
        writer.writeToFile(persistentconventions.toArray(new Convention[persistentconventions.size()]), file);

    }

    /**
     * Returns the project's conventions file from its ".dvt" folder. When it
     * does not exist, the default-prefixed file is used if that one exists.
     *
     */
    public static File getConventionFile(IProject prj) {
        // Example: for a project located at /ws/p the first candidate is
        // /ws/p/.dvt/naming_conventions.xml, and if it is absent
        // /ws/p/.dvt/.dvt_naming_conventions.xml is tried. If neither exists, the first,
        // non-existent File is returned; saveConventions writes to it and loadProjectConventions
        // treats it as missing.
        boolean prefix = false;

        if (prj == null) {
            return null;
        }

        String filePath = getConventionFilePath(prj, CONVENTIONS_FILE_NAME, prefix);

        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);

        if (file.exists()) {
            return file;
        } else {
            // Same name with the ".dvt_" prefix; a null here also ends the lookup with null.
            filePath = getConventionFilePath(prj, CONVENTIONS_FILE_NAME, true);

            if (filePath == null) {
                return null;
            }

            File defaultFile = new File(filePath);
            if (defaultFile.exists()) {
                return defaultFile;
            } else {
                return file;
            }
        }
    }

    /**
     * Joins the project's OS-specific location, the ".dvt" folder and the file name with '/'
     * whatever the platform separator; isDefault only adds ".dvt_" before the name. Any exception
     * while building the path, for example a NullPointerException when getLocation returns null,
     * is logged and turned into null. Every caller in this class treats null as "no file".
     */
    public static String getConventionFilePath(IProject prj, String fileName, boolean isDefault) {
        String path = null;
        try {
            path = prj.getLocation().toOSString() + '/' + ".dvt" + '/'
                    + (isDefault ? ".dvt_" : "") + fileName;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }

        return path;
    }

    /**
     * Silently ignores a null convention or one with no kind, and the list is left untouched in
     * those cases.
     */
    public static void addConvention(List<Convention> conventions, Convention convention) {
        if (convention == null) {
            return;
        }

        if (convention.getKind() == null) {
            return;
        }

        // validate runs on every non-null convention with a kind, before the pattern and name
        // checks, so entries that are rejected afterwards have still been validated.
        convention.validate();
        
        // a non-default convention overrides earlier ones of the same kind and language
        for (int i = 0; i < conventions.size(); i++) {
            if (conventions.get(i).getKind().equals(convention.getKind()) &&
                    conventions.get(i).getLanguage().equals(convention.getLanguage())) {
                // A new convention whose scope reads "DEFAULT" never marks other entries.
                if (!convention.getScope(true).equals("DEFAULT")) {
                    conventions.get(i).markOverridden();
                }
            }
        }

        String pattern = convention.getPatternText();
        String name = convention.getName();

        // A null or empty pattern or name keeps the convention out of the list; any overridden
        // marks set above remain.
        if (pattern == null || pattern.isEmpty()) {
            return;
        }

        if (name == null || name.isEmpty()) {
            return;
        }

        conventions.add(convention);
    }

    /**
     * Adds in source order, so under addConvention's rule later source entries mark earlier ones
     * of the same kind and language.
     */
    public static void addConventions(List<Convention> destination, List<Convention> source) {
        for (Convention convention : source) {
            addConvention(destination, convention);
        }
    }

    /**
     * Only sets the flag. findConventionFiltered then skips the entry, getEditableConventions
     * hides it when defaults are excluded, and saveConventions does not write it.
     */
    public static void markDefault(Convention defaultContent) {
        defaultContent.setDefault(true);
    }

    /**
     * For each language nature the project has, parses an embedded XML set, in the order e, SLN,
     * MSDL, PSS, VHDL; a project with several natures gets every matching set. Every embedded
     * entry is declared with enabled="false", so findConventionFiltered skips it until it is
     * enabled. Entries go through addConvention and follow its validation and overriding rules.
     */
    public static void loadDefaultConventions(List<Convention> result, IProject prj) throws IOException, CoreException {
        ConventionReaderWriter conventionReaderWriter = new ConventionReaderWriter();
        Reader reader = null;
        if (prj.hasNature("ro.evvono.edt.enature")) {
            // e set: three NEGATIVE patterns of kind ANY that match underscore, "sn_" and "vr_"
            // prefixes, plus POSITIVE "_t" and "_u" suffix patterns for TYPE and UNIT.
            Convention[] defaultLangConventions = conventionReaderWriter.readFromString("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\"><conventions version=\"1\"><convention description=\"Matches any identifier starting with an underscore followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">^_.*$</convention><convention description=\"Matches any identifier starting with &quot;sn_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">^sn_.*$</convention><convention description=\"Matches any identifier starting with &quot;vr_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\">^vr_.*$</convention><convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"e Language\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">^.*_t$</convention><convention description=\"Matches any identifier ending in &quot;_u&quot;.\" enabled=\"false\" kind=\"UNIT\" language=\"e Language\" match=\"POSITIVE\" name=\"UNIT_POSTFIX\">^.*_u$</convention></conventions>");
            for (int i = 0; i < defaultLangConventions.length; i++) {
                addConvention(result, defaultLangConventions[i]);
            }
        }
        if (prj.hasNature("ro.evvono.slndt.slnnature")) {
            // Same five patterns as the e set, with the language attribute set to SLN so that they
            // match LANGUAGE_SLN.
            Convention[] defaultLangConventions = conventionReaderWriter.readFromString("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\"><conventions version=\"1\"><convention description=\"Matches any identifier starting with an underscore followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">^_.*$</convention><convention description=\"Matches any identifier starting with &quot;sn_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">^sn_.*$</convention><convention description=\"Matches any identifier starting with &quot;vr_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\">^vr_.*$</convention><convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"SLN\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">^.*_t$</convention><convention description=\"Matches any identifier ending in &quot;_u&quot;.\" enabled=\"false\" kind=\"UNIT\" language=\"SLN\" match=\"POSITIVE\" name=\"UNIT_POSTFIX\">^.*_u$</convention></conventions>");
            for (int i = 0; i < defaultLangConventions.length; i++) {
                addConvention(result, defaultLangConventions[i]);
            }
        }
        if (prj.hasNature("ro.evvono.msdldt.msdlnature")) {
            // Same five patterns again, with the language attribute MSDL.
            Convention[] defaultLangConventions = conventionReaderWriter.readFromString("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\"><conventions version=\"1\"><convention description=\"Matches any identifier starting with an underscore followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">^_.*$</convention><convention description=\"Matches any identifier starting with &quot;sn_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">^sn_.*$</convention><convention description=\"Matches any identifier starting with &quot;vr_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\">^vr_.*$</convention><convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"MSDL\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">^.*_t$</convention><convention description=\"Matches any identifier ending in &quot;_u&quot;.\" enabled=\"false\" kind=\"UNIT\" language=\"MSDL\" match=\"POSITIVE\" name=\"UNIT_POSTFIX\">^.*_u$</convention></conventions>");
            for (int i = 0; i < defaultLangConventions.length; i++) {
                addConvention(result, defaultLangConventions[i]);
            }
        }
        if (prj.hasNature("ro.evvono.pssdt.pssnature")) {
            // PSS set: one POSITIVE suffix pattern per kind, where POOL_OF_FLOW and
            // POOL_OF_RESOURCE share "_pool", plus uppercase patterns for ENUM_ITEM and CONSTANT.
            Convention[] defaultLangConventions = conventionReaderWriter.readFromString("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\"><conventions version=\"1\"><convention description=\"Matches any identifier ending in &quot;_a&quot;.\" enabled=\"false\" kind=\"ACTION\" language=\"PSS\"  match=\"POSITIVE\" name=\"ACTION_SUFFIX\">.*_a$</convention><convention description=\"Matches any identifier ending in &quot;_i&quot;.\" enabled=\"false\" kind=\"ACTION_INPUT\" language=\"PSS\" match=\"POSITIVE\" name=\"ACTION_INPUT_SUFFIX\">.*_i$</convention><convention description=\"Matches any identifier ending in &quot;_o&quot;.\" enabled=\"false\" kind=\"ACTION_OUTPUT\" language=\"PSS\" match=\"POSITIVE\" name=\"ACTION_OUTPUT_SUFFIX\">.*_o$</convention><convention description=\"Matches any identifier ending in &quot;_buff&quot;.\" enabled=\"false\" kind=\"BUFFER\" language=\"PSS\" match=\"POSITIVE\" name=\"BUFFER_SUFFIX\">.*_buff$</convention><convention description=\"Matches any identifier ending in &quot;_c&quot;.\" enabled=\"false\" kind=\"COMPONENT\" language=\"PSS\" match=\"POSITIVE\" name=\"COMPONENT_SUFFIX\">.*_c$</convention><convention description=\"Matches any identifier ending in &quot;_ct&quot;.\" enabled=\"false\" kind=\"CONSTRAINT\" language=\"PSS\" match=\"POSITIVE\" name=\"CONSTRAINT_SUFFIX\">.*_ct$</convention><convention description=\"Matches any identifier ending in &quot;_e&quot;.\" enabled=\"false\" kind=\"ENUM_TYPE\" language=\"PSS\" match=\"POSITIVE\" name=\"ENUM_TYPE_SUFFIX\">.*_e$</convention><convention description=\"Matches any identifier ending in &quot;_lk&quot;.\" enabled=\"false\" kind=\"LOCK\" language=\"PSS\" match=\"POSITIVE\" name=\"LOCK_SUFFIX\">.*_lk$</convention><convention description=\"Matches any identifier ending in &quot;_sh&quot;.\" enabled=\"false\" kind=\"SHARE\" language=\"PSS\" match=\"POSITIVE\" name=\"SHARE_SUFFIX\">.*_sh$</convention><convention description=\"Matches any identifier ending in &quot;_st&quot;.\" enabled=\"false\" kind=\"STATE\" language=\"PSS\" match=\"POSITIVE\" name=\"STATE_SUFFIX\">.*_st$</convention><convention description=\"Matches any identifier ending in &quot;_str&quot;.\" enabled=\"false\" kind=\"STREAM\" language=\"PSS\" match=\"POSITIVE\" name=\"STREAM_SUFFIX\">.*_str$</convention><convention description=\"Matches any identifier ending in &quot;_pool&quot;.\" enabled=\"false\" kind=\"POOL_OF_FLOW\" language=\"PSS\" match=\"POSITIVE\" name=\"POOL_OF_FLOW_SUFFIX\">.*_pool$</convention><convention description=\"Matches any identifier ending in &quot;_pool&quot;.\" enabled=\"false\" kind=\"POOL_OF_RESOURCE\" language=\"PSS\" match=\"POSITIVE\" name=\"POOL_OF_RESOURCE_SUFFIX\">.*_pool$</convention><convention description=\"Matches any identifier ending in &quot;_sym&quot;.\" enabled=\"false\" kind=\"SYMBOL\" language=\"PSS\" match=\"POSITIVE\" name=\"SYMBOL_SUFFIX\">.*_sym$</convention><convention description=\"Matches any identifier ending in &quot;_r&quot;.\" enabled=\"false\" kind=\"RESOURCE\" language=\"PSS\" match=\"POSITIVE\" name=\"RESOURCE_SUFFIX\">.*_r$</convention><convention description=\"Matches any identifier ending in &quot;_s&quot;.\" enabled=\"false\" kind=\"STRUCT\" language=\"PSS\" match=\"POSITIVE\" name=\"STRUCT_SUFFIX\">.*_s$</convention><convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPEDEF\" language=\"PSS\" match=\"POSITIVE\" name=\"TYPEDEF_SUFFIX\">.*_t$</convention><convention description=\"Matches any identifier that contains only uppercase characters.\" enabled=\"false\" kind=\"ENUM_ITEM\" language=\"PSS\" match=\"POSITIVE\" name=\"ENUM_ITEM_UPPERCASE\">[A-Z][A-Z0-9_]*</convention><convention description=\"Matches any identifier that contains only uppercase characters.\" enabled=\"false\" kind=\"CONSTANT\" language=\"PSS\" match=\"POSITIVE\" name=\"CONSTANT_UPPERCASE\">[A-Z][A-Z0-9_]*</convention></conventions>");
            for (int i = 0; i < defaultLangConventions.length; i++) {
                addConvention(result, defaultLangConventions[i]);
            }
        }
        if (prj.hasNature("ro.evvono.vhdldt.VhdlNature")) {
            // VHDL set: upper or lower first-letter patterns per kind, a 1 to 24 character length
            // pattern for ANY, case-insensitive "(?i)" port suffixes and a GENERIC pattern that
            // excludes '_'.
            Convention[] defaultLangConventions = conventionReaderWriter.readFromString("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\"><conventions version=\"1\"><convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"SIGNAL\" language=\"VHDL\" match=\"POSITIVE\" name=\"SIGNAL_UPPERCASE_START\">^[A-Z].*</convention><convention description=\"Matches any identifier starting with a lowercase letter followed by any character.\" enabled=\"false\" kind=\"VARIABLE\" language=\"VHDL\" match=\"POSITIVE\" name=\"VARIABLE_LOWERCASE_START\">^[a-z].*</convention><convention description=\"Matches any identifier starting with a lowercase letter followed by any character.\" enabled=\"false\" kind=\"TYPE\" language=\"VHDL\" match=\"POSITIVE\" name=\"TYPE_LOWERCASE_START\">^[a-z].*</convention><convention description=\"Matches any identifier containing from 1 to 24 characters.\" enabled=\"false\" kind=\"ANY\" language=\"VHDL\" match=\"POSITIVE\" name=\"IDENTIFIER_LENGTH\">.{1,24}</convention><convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"ARCHITECTURE\" language=\"VHDL\" match=\"POSITIVE\" name=\"ARCHITECTURE_UPPERCASE_START\">^[A-Z].*</convention><convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"ENTITY\" language=\"VHDL\" match=\"POSITIVE\" name=\"ENTITY_UPPERCASE_START\">^[A-Z].*</convention><convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"COMPONENT\" language=\"VHDL\" match=\"POSITIVE\" name=\"COMPONENT_UPPERCASE_START\">^[A-Z].*</convention><convention description=\"Matches any identifier starting with an uppercase letter followed by uppercase letters, digits or '_'.\" enabled=\"false\" kind=\"CONSTANT\" language=\"VHDL\" match=\"POSITIVE\" name=\"CONSTANT_ALL_UPPERCASE\">[A-Z][A-Z0-9_]*</convention><convention description=\"Matches any identifier ending in &quot;_pi&quot;.\" enabled=\"false\" kind=\"PORT_INPUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"INPUT_PORT_PI_SUFFIX\">(?i).*_pi$</convention><convention description=\"Matches any identifier ending in &quot;_pio&quot;.\" enabled=\"false\" kind=\"PORT_INOUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"INOUT_PORT_PIO_SUFFIX\">(?i).*_pio$</convention><convention description=\"Matches any identifier ending in &quot;_po&quot;.\" enabled=\"false\" kind=\"PORT_OUTPUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"OUTPUT_PORT_PO_SUFFIX\">(?i).*_po$</convention><convention description=\"Matches any identifier containing any character, except for &quot;_&quot;.\" enabled=\"false\" kind=\"GENERIC\" language=\"VHDL\" match=\"POSITIVE\" name=\"NO_UNDERLINE_IN_GENERIC\">[^_]*</convention></conventions>");
            for (int i = 0; i < defaultLangConventions.length; i++) {
                addConvention(result, defaultLangConventions[i]);
            }

        }
    }

    /**
     * Fills the given list by reloading with no project. Any exception is logged rather than
     * thrown, and the list keeps whatever was added before the failure.
     */
    public ConventionStoreUtil(List<Convention> conventions) {
        try {
            ConventionStoreUtil.reloadConventions(conventions, null);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Same as findConventionFiltered with no name filter, so any name matches.
     */
    public static Convention findConvention(List<Convention> conventions, String kindId,
            String language) {
        return findConventionFiltered(conventions, kindId, language, null);
    }

    /**
     * Returns the first convention in list order that is enabled, not a default, and matches the
     * kind and language, or null when none does. Assert.isNotNull throws on a null kind or
     * language. Overridden marks are not consulted, so among enabled matches the list order alone
     * decides.
     */
    public static Convention findConventionFiltered(List<Convention> conventions, String kindId,
            String language, String group) {
        Assert.isNotNull(kindId);
        Assert.isNotNull(language);

        for (Convention convention : conventions) {
            if (!convention.isEnabled() || convention.isDefault()) {
                continue;
            }

            // The group argument is compared with the convention's name; null means no name
            // filter.
            if (group != null && !group.equals(convention.getName())) {
                continue;
            }

            if (!kindId.equals(convention.getKind())) {
                continue;
            }

            if (!language.equals(convention.getLanguage())) {
                continue;
            }

            return convention;
        }

        return null;
    }

    /**
     * With includeDefaults true the caller's own list instance comes back, so changes to the
     * result change the source. Otherwise a new list of the non-default entries is built.
     */
    public static List<Convention> getEditableConventions(List<Convention> conventions, boolean includeDefaults) {
        if (!includeDefaults) {
            List<Convention> editable = new ArrayList<Convention>();
            for (int i = 0; i < conventions.size(); i++) {
                if (!conventions.get(i).isDefault()) {
                    editable.add(conventions.get(i));
                }
            }
            return editable;
        }
        return conventions;
    }

    /**
     * Reloads the conventions from the settings files, then from the project's
     * conventions file or, when it is missing, from the preferences.
     */
    public static void reloadConventions(List<Convention> conventions, IProject prj) throws IOException, CoreException {
        // Clearing first drops everything from an earlier load. Settings-file entries are then
        // added before project entries, so a project entry of the same kind and language marks the
        // settings one overridden.
        conventions.clear();

        loadFromAllFiles(conventions, prj);

        loadProjectConventions(conventions, prj);
    }

    public static void loadFromAllFiles(List<Convention> result, IProject prj) throws IOException, CoreException {

        ConventionReaderWriter conventionReaderWriter = new ConventionReaderWriter();
        Reader reader = null;
        // Every name-check settings file is read. Only conventions whose language matches one of
        // the project's natures are kept, and all others are dropped.
        List<File> files = DVTSFiles.NAME_CHECK.getAllFiles(true);
        // No file list means nothing is added from settings.
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Listed files that are missing on disk are skipped rather than failing the load.
            if (!file.exists()) {
                continue;
            }

            Convention[] loadedConventions = conventionReaderWriter.readFromFile(file);
            for (int i = 0; i < loadedConventions.length; i++) {
                Convention convention = loadedConventions[i];
                // The five checks are independent, but each compares with a different language
                // constant, so a convention is added at most once. prj must be non-null once any
                // existing file yields a convention.
                if (prj.hasNature("ro.evvono.edt.enature") && convention.getLanguage().equals(LANGUAGE_E)) {
                    // The settings origin is recorded before addConvention, so the flag is set
                    // even if the entry is then rejected.
                    convention.markFromSettings();
                    addConvention(result, convention);
                }
                if (prj.hasNature("ro.evvono.slndt.slnnature") && convention.getLanguage().equals(LANGUAGE_SLN)) {
                    convention.markFromSettings();
                    addConvention(result, convention);
                }
                if (prj.hasNature("ro.evvono.msdldt.msdlnature") && convention.getLanguage().equals(LANGUAGE_MSDL)) {
                    convention.markFromSettings();
                    addConvention(result, convention);
                }
                if (prj.hasNature("ro.evvono.pssdt.pssnature") && convention.getLanguage().equals(LANGUAGE_PSS)) {
                    convention.markFromSettings();
                    addConvention(result, convention);
                }
                if (prj.hasNature("ro.evvono.vhdldt.VhdlNature") && convention.getLanguage().equals(LANGUAGE_VHDL)) {
                    convention.markFromSettings();
                    addConvention(result, convention);
                }
            }
        }

    }

    /**
     * Load project conventions to the store.
     *
     * @param prj which has conventions
     */
    public static void loadProjectConventions(List<Convention> result, IProject prj) throws IOException, CoreException {
        // Entries from the project file are filtered by nature and language as the settings ones
        // are, but they are not flagged as coming from settings.
        ConventionReaderWriter conventionReaderWriter = new ConventionReaderWriter();
        Reader reader = null;

        File file = ConventionStoreUtil.getConventionFile(prj);
        if (file == null) {
            return;
        }

        // file may be the non-existent primary path that getConventionFile returns; then
        // preferences or defaults are used instead.
        if (file.exists()) {
            Convention[] conventionsFromFile = conventionReaderWriter.readFromFile(file);
            for (int i = 0; i < conventionsFromFile.length; i++) {
                Convention convention = conventionsFromFile[i];
                if (prj.hasNature("ro.evvono.edt.enature") && convention.getLanguage().equals(LANGUAGE_E)) {
                    addConvention(result, convention);
                }
                if (prj.hasNature("ro.evvono.slndt.slnnature") && convention.getLanguage().equals(LANGUAGE_SLN)) {
                    addConvention(result, convention);
                }
                if (prj.hasNature("ro.evvono.msdldt.msdlnature") && convention.getLanguage().equals(LANGUAGE_MSDL)) {
                    addConvention(result, convention);
                }
                if (prj.hasNature("ro.evvono.pssdt.pssnature") && convention.getLanguage().equals(LANGUAGE_PSS)) {
                    addConvention(result, convention);
                }
                if (prj.hasNature("ro.evvono.vhdldt.VhdlNature") && convention.getLanguage().equals(LANGUAGE_VHDL)) {
                    addConvention(result, convention);
                }
            }
        } else {
            // Set only when a preference string parses to at least one convention, so an empty or
            // blank preference still leads to the defaults.
            boolean foundProjectSpecifConvention = false;

            // Only e-nature projects consult preferences; any other project with no conventions
            // file goes straight to the defaults.
            if (prj.hasNature("ro.evvono.edt.enature")) {
                IEclipsePreferences node = DVTPlugin.getInstance().getScopePreferences(PLUGIN_ID);
                if (node != null) {
                    // The key is the plugin id with the preference key appended directly, with no
                    // separator. For example, "ro.evvono.edt" + "namecheck.conventions" gives
                    // "ro.evvono.ednamecheck.conventions" written in full as
                    // "ro.evvono.edtnamecheck.conventions".
                    String conventionsString = node.get(PLUGIN_ID + CONVENTIONS_PREF_KEY, null);
                    // Null, empty and whitespace-only values are skipped. Preference entries are
                    // added without the nature and language filter used for files.
                    if ((conventionsString != null) && (conventionsString.trim().length() > 0)) {
                        Convention[] conventionsFromFile = conventionReaderWriter.readFromString(conventionsString);

                        for (int i = 0; i < conventionsFromFile.length; i++) {
                            foundProjectSpecifConvention = true;
                            addConvention(result, conventionsFromFile[i]);
                        }
                    }

                    {
                        // Read after the first key, so its entries mark same kind and language
                        // entries from the first key overridden unless their scope is DEFAULT.
                        String conventionsString2 = node.get(PLUGIN_ID + PROJECT_CONVENTIONS_PREF_KEY, null);
                        if ((conventionsString2 != null) && (conventionsString2.trim().length() > 0)) {
                            Convention[] conventionsFromFile = conventionReaderWriter.readFromString(conventionsString2);

                            for (int i = 0; i < conventionsFromFile.length; i++) {
                                foundProjectSpecifConvention = true;
                                addConvention(result, conventionsFromFile[i]);
                            }
                        }
                    }
                }
            }

            // then load default conventions
            if (!foundProjectSpecifConvention) {
                ConventionStoreUtil.loadDefaultConventions(result, prj);
            }
        }
    }

}
