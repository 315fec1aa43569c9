package ro.evvono.vlogdt.linter.utils;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Helpers shared by the checks: names of the methodology library (library kind 1 is OVM, 2 is
 * UVM), the linter's settings files in the project and the messages for their load and save
 * errors.
 */
public class OVMUtils {

	public static final int OVM_LIBRARY = 1;
	public static final int UVM_LIBRARY = 2;

	/** the settings files of the running session, by name ("ruleset.xml", "waivers.xml") */
	private static final Map<String, File> CONFIG_FILES = new HashMap<>();

	private OVMUtils() {
	}

	/** "ovm" or "uvm" followed by the suffix: (2, "_component") gives "uvm_component" */
	public static String prependLibraryPrefixTo(int libraryKind, String suffix) {
		// Any kind other than OVM_LIBRARY, not only 2, gets the "uvm" prefix.
		return (libraryKind == OVM_LIBRARY ? "ovm" : "uvm") + suffix;
	}

	/** "OVM" or "UVM" followed by the suffix: (2, "_NONE") gives "UVM_NONE" */
	public static String addUpperCasePrefix(int libraryKind, String suffix) {
		return (libraryKind == OVM_LIBRARY ? "OVM" : "UVM") + suffix;
	}

	public static String getPrefixedName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String prefixWithMethodology(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String withMethodologyPrefix(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String addPrefix(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String addMethodologyPrefix(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String withPrefix(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String prefixMethodology(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String getMethodologyName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String formatForVersion(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String buildVersionedName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String resolveBaseName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String resolveAlias(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String buildSuffixedName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String resolveRegistryName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String getVersionedName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String getMethodologyPrefix(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String buildClassName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String versionedName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String buildNameWithSuffix(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String buildName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String buildBaseName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String buildPrefix(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String buildVendorPrefix(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String buildVerbosityMessage(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	/** verbosity levels are upper case: (2, "_NONE") gives "UVM_NONE" */
	public static String buildVerbosityName(int libraryKind, String suffix) {
		return addUpperCasePrefix(libraryKind, suffix);
	}

	public static String formatMacroNames(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String getMethodologyClassName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String getNameWithSuffix(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String getPrefixedTypeName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	public static String qualifyName(int libraryKind, String suffix) {
		return prependLibraryPrefixTo(libraryKind, suffix);
	}

	/**
	 * A file of the methodology library: its short name matches the library file pattern. With
	 * the library contents linted, no file counts as a library file.
	 */
	public static boolean isOVMFile(String fileName, boolean lintLibraryContents, Pattern libraryFilePattern) {
		// With no name or no pattern, the file is not a library file.
		if (lintLibraryContents || fileName == null || libraryFilePattern == null) {
			return false;
		}
		// Only the short name is matched, and matches() needs the whole name to fit:
		// "/lib/ovm_pkg.sv" is tested as "ovm_pkg.sv".
		return libraryFilePattern.matcher(new File(fileName).getName()).matches();
	}

	/** the predefined ruleset file of the kind, a resource beside {@link RulesetKind} */
	public static URL getRulesetURL(RulesetKind kind) {
		// The name is resolved against the package of RulesetKind. The result is null when there
		// is no such resource.
		return RulesetKind.class.getResource(kind.getXML());
	}

	public static URL getDefaultRulesetURL(RulesetKind kind) {
		return getRulesetURL(kind);
	}

	public static URL getRulesetUrl(RulesetKind kind) {
		return getRulesetURL(kind);
	}

	public static URL getPredefinedRulesetUrl(RulesetKind kind) {
		return getRulesetURL(kind);
	}

	public static File getProjectLocation(IProject project) {
		// The project must exist and have a local location, since getLocation() is null otherwise.
		return project.getLocation().toFile();
	}

	public static File getProjectDirectory(IProject project) {
		return getProjectLocation(project);
	}

	/** the settings file "<prefix>_<name>" in the project's .dvt folder */
	public static File getPathToPropertyFile(IProject project, String prefix, String name) {
		// Prefix "verissimo" and name "waivers.xml" give <project>/.dvt/verissimo_waivers.xml.
		return new File(getProjectLocation(project), ".dvt" + File.separator + prefix + "_" + name);
	}

	public static File getVerissimoFile(IProject project, String prefix, String name) {
		return getPathToPropertyFile(project, prefix, name);
	}

	/** the file set for the name in this session, else the project's verissimo_<name> */
	public static File getConfigFile(IProject project, String name) {
		// CONFIG_FILES is static, so a file set here applies to every project in the session. The
		// lock is held only for the lookup, because the default path needs no shared state.
		synchronized (CONFIG_FILES) {
			File file = CONFIG_FILES.get(name);
			if (file != null) {
				return file;
			}
		}
		return getPathToPropertyFile(project, "verissimo", name);
	}

	public static File getProjectFile(IProject project, String name) {
		return getConfigFile(project, name);
	}

	public static void setConfigFile(String name, File file) {
		synchronized (CONFIG_FILES) {
			// A null file removes the entry, so getConfigFile goes back to the project default.
			if (file == null) {
				CONFIG_FILES.remove(name);
			} else {
				CONFIG_FILES.put(name, file);
			}
		}
	}

	public static void initializeFile(String name, File file) {
		setConfigFile(name, file);
	}

	/**
	 * This removes the entry only when file is null. Any other file is set, not cleared.
	 */
	public static void clearFile(String name, File file) {
		setConfigFile(name, file);
	}

	public static void ioWriteError(Exception e, String fileName) {
		DVTLogger.INSTANCE.logError(MessageFormat.format(OVMProject.ERROR_MESSAGE_FORMAT, "Could not write " + fileName + ": " + e.getMessage()));
	}

	public static void reportSaveError(Exception e, String fileName) {
		ioWriteError(e, fileName);
	}

	public static void reportLoadError(Exception e, String fileName) {
		DVTLogger.INSTANCE.logError(MessageFormat.format(OVMProject.ERROR_MESSAGE_FORMAT, "Could not read " + fileName + ": " + e.getMessage()));
	}

	public static void configError(Exception e) {
		DVTLogger.INSTANCE.logError(MessageFormat.format(OVMProject.ERROR_MESSAGE_FORMAT, e.getMessage()));
	}

	/**
	 * Logs one warning listing the keys of the map (variable or file names) under the given
	 * description; nothing when the map is empty.
	 */
	public static void reportIssues(IProject project, Map<String, ?> issues, String description, boolean warning, boolean withDetails) {
		if (issues == null || issues.isEmpty()) {
			return;
		}
		// Description "unresolved variables" with keys A and B gives "Found unresolved variables:"
		// followed by A and B, each on its own line indented by four spaces.
		StringBuilder text = new StringBuilder("Found ").append(description).append(":");
		for (Map.Entry<String, ?> issue : issues.entrySet()) {
			text.append(System.lineSeparator()).append("    ").append(issue.getKey());
			// The value is written after the key only with withDetails, and null values are left
			// out.
			if (withDetails && issue.getValue() != null) {
				text.append(" ").append(issue.getValue());
			}
		}
		String format = warning ? OVMProject.WARNING_MESSAGE_FORMAT : OVMProject.ERROR_MESSAGE_FORMAT;
		// Warnings and errors are both logged through logError; only the message format differs.
		DVTLogger.INSTANCE.logError(MessageFormat.format(format, text.toString()));
	}

	public static void addWarningNotes(IProject project, Map<String, ?> issues, String description, boolean warning, boolean withDetails) {
		reportIssues(project, issues, description, warning, withDetails);
	}
}
