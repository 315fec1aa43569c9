package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * @see AutoConfig
 * 
 */
public class AutoConfigVhdl extends AutoConfig {

	private static final String COMMENT_PREFIX = "--";
	private static final String LIBRARY_NAME_GROUP = "LIBRARYNAME";
	private static final String PACKAGE_NAME_GROUP = "PACKAGENAME";
	private static final String COMPONENT_NAME_GROUP = "COMPONENTNAME";
	private static final String ENTITY_NAME_GROUP = "ENTITYNAME";
	private static final String CONFIGURATION_NAME_GROUP = "CONFIGURATIONNAME";
	private static final String USE_CONTENT_GROUP = "USECONTENT";
	/**
	 * Units used without a library or from work are grouped here and later merged into the
	 * invocation's library or into work.
	 */
	private static final String DUMMY_LIBRARY = "__dvt__dummy_lib"; // Placeholder library for units used without
	                                                                       // a library or from work
	private static final String WORK_FLAG = " -work ";
	private static final String WORK_LIBRARY = "work";
	private static final String EMPTY_STRING = "";
	private static final String MULTIPLE_ENTITY_MESSAGE = "Multiple entity declarations";
	private static final String ENTITY_CONFLICT_MESSAGE = "Entity {0} in {1} also has declarations in: {2}";

	/**
	 * Map from one library to the libraries it also brings in: SecureIP and UNIMACRO both add UNISIM.
	 */
	private static final Map<String, List<String>> LIBRARY_ALIASES = ImmutableMap.of("secureip",
	        Arrays.asList("unisim"), "unimacro", Arrays.asList("unisim"));

	/**
	 * Filled once from the XilinxLibName enum in lower case, so lookups must use lower-cased
	 * library names.
	 */
	private static final Set<String> XILINX_LIBRARIES = new HashSet<String>();
	static {
		for (IBuildConfigParserConstants.XilinxLibName libName : IBuildConfigParserConstants.XilinxLibName.values()) {
			XILINX_LIBRARIES.add(libName.name().toLowerCase());
		}
	}

	private static final Set<String> STANDARD_LIBRARIES = ImmutableSet.of("ieee", "std");

	/**
	 * Uses from these libraries are never recorded as unit dependencies; only the Xilinx ones are
	 * added to usedLibraries.
	 */
	private static final Set<String> BUILT_IN_LIBRARIES = new ImmutableSet.Builder<String>().addAll(STANDARD_LIBRARIES)
	        .addAll(XILINX_LIBRARIES).build();

	/**
	 * Map from each file to those declared inside of it
	 */
	private Map<IPath, Set<String>> packageDeclarations = new HashMap<IPath, Set<String>>();
	private Map<IPath, Set<String>> packageUses = new HashMap<IPath, Set<String>>();
	private Map<IPath, Set<String>> componentDeclarations = new HashMap<IPath, Set<String>>();
	private Map<IPath, Set<String>> componentUses = new HashMap<IPath, Set<String>>();
	private Map<IPath, Set<String>> entityDeclarations = new HashMap<IPath, Set<String>>();
	private Map<IPath, Set<String>> entityReferences = new HashMap<IPath, Set<String>>();
	private Map<IPath, Set<String>> configurationDeclarations = new HashMap<IPath, Set<String>>();
	private Map<IPath, Set<String>> configurationUses = new HashMap<IPath, Set<String>>();

	/**
	 * dependencies for libraries. Libraries are lower case.
	 */
	private Map<String, TreeSet<IPath>> unitFiles = new HashMap<>();
	/**
	 * Keys are library names in lower case and values are unit names in lower case, kept in
	 * insertion order.
	 */
	private Map<String, Set<String>> libraryDependencies = new HashMap<>();
	/**
	 * A TreeMap keeps libraries in name order; each set is ordered by PATH_COMPARATOR.
	 */
	private Map<String, TreeSet<IPath>> libraryFiles = new TreeMap<>();
	private Set<String> usedLibraries = new HashSet<String>();
	/**
	 * Holds every file scanned that has not yet been given to a library; assignEntityFile removes
	 * files from it and mergePendingFiles puts the rest into the default library.
	 */
	private Set<IPath> scannedFiles = new TreeSet<IPath>(PATH_COMPARATOR);
	private Set<IPath> skippedFiles = new TreeSet<IPath>(PATH_COMPARATOR);
	/**
	 * Insertion-ordered, so warnings stay grouped per library in the order the libraries were
	 * first seen.
	 */
	private Map<String, TreeSet<String>> libraryWarnings = new LinkedHashMap<>();

	/**
	 * COMPILED MATCHERS FOR THE VARIOUS REGEXES USED TO EXTRACT STUFF FROM THE FILES
	 */

	private static final Matcher useClauseMatcher = Pattern.compile("\\buse\\s+(?<" + USE_CONTENT_GROUP + ">.*;)",
	        Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	/**
	 * Matches "lib.pkg." and "lib.unit"; the package group is captured only when a second dot
	 * follows, so "ieee.std_logic_1164.all" yields library ieee and package std_logic_1164.
	 */
	private static final Matcher libraryPackageMatcher = Pattern
	        .compile("\\b(?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?((?<" + PACKAGE_NAME_GROUP
	                + ">\\w+)(\\s+)?\\.(\\s+)?)?.*", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	private static final Matcher libraryEntityMatcher = Pattern
	        .compile("\\b(?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?((?<" + ENTITY_NAME_GROUP
	                + ">\\w+)(\\s+)?(\\s+)?)?;", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	private static final Matcher packageDeclMatcher = Pattern.compile("\\bpackage\\s+(?<" + PACKAGE_NAME_GROUP
	        + ">\\w+)\\s+is", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	private static final Matcher entityDeclMatcher = Pattern.compile(
	        "\\bentity\\s+(?<" + ENTITY_NAME_GROUP + ">\\w+)\\s+is", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	/**
	 * Matches "label : [entity] [lib.]name" instances; without a library part the use is recorded
	 * against the placeholder library.
	 */
	private static final Matcher entityInstanceMatcher = Pattern
	        .compile(
	                "\\w+(\\s+)?:(\\s+)?(entity\\s+)?((?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<"
	                        + ENTITY_NAME_GROUP + ">\\w+);?", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	/**
	 * This pattern is compiled without CASE_INSENSITIVE, so only a lower-case "architecture ...
	 * of" is recognised.
	 */
	private static final Matcher architectureMatcher = Pattern.compile(
	        "\\barchitecture\\s+(\\w+)\\s+of\\s+((?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<"
	                + ENTITY_NAME_GROUP + ">\\w+)").matcher(EMPTY_STRING);

	private static final Matcher componentDeclMatcher = Pattern.compile(
	        "\\bcomponent\\s+(?<" + ENTITY_NAME_GROUP + ">\\w+\\s+is)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	/**
	 * The lookbehind skips "label : component name" instantiations, so only declarations register
	 * component names.
	 */
	private static final Matcher componentNameMatcher = Pattern.compile(
	        "(?<!:\\s?)\\bcomponent\\s+(?<" + COMPONENT_NAME_GROUP + ">\\w+)", Pattern.CASE_INSENSITIVE).matcher(
	        EMPTY_STRING);

	private static final Matcher componentInstanceMatcher = Pattern
	        .compile(
	                "\\w+(\\s+)?:(\\s+)?(component\\s+)?((?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<"
	                        + COMPONENT_NAME_GROUP + ">\\w+);?", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	private static final Matcher configurationDeclMatcher = Pattern
	        .compile(
	                "\\bconfiguration\\s+(?<" + CONFIGURATION_NAME_GROUP + ">\\w+)\\s+of\\s+((?<" + LIBRARY_NAME_GROUP
	                        + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<" + ENTITY_NAME_GROUP + ">\\w+)\\s+is",
	                Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	private static final Matcher useEntityMatcher = Pattern.compile("\\buse\\s+entity\\s+\\b(?<" + LIBRARY_NAME_GROUP
	        + ">\\w+)(\\s+)?\\.(\\s+)?(?<" + ENTITY_NAME_GROUP + ">\\w+)", Pattern.CASE_INSENSITIVE).matcher(
	        EMPTY_STRING);

	private static final Matcher useConfigurationMatcher = Pattern.compile("\\buse\\s+configuration\\s+\\b(?<"
	        + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?(?<" + CONFIGURATION_NAME_GROUP + ">\\w+)",
	        Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	/**
	 * VHDL reserved words. These can cause false positives in the scanning step For example: unused signals in a
	 * process prefixed with "process": process(a or b or all); would extract "all" as a usage dependency. Note(!): Not
	 * all VHDL reserved keywords.
	 */
	private static final Map<String, String> RESERVED_WORDS;
	static {

		// Case-insensitive ordering lets containsKey match "ALL" or "Process" as written in the
		// source, before the name is lowered.
		RESERVED_WORDS = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		// Only these words are filtered; other keywords picked up by the loose use and instance
		// patterns still end up as unit names.
		for (String word : Arrays.asList("all", "out", "inout", "in", "process")) {
			RESERVED_WORDS.put(word, EMPTY_STRING);
		}
	}

	@Override
	protected void scanFile(IPath path) {

		// The file is recorded before the cancel check, so a cancelled file still goes into the
		// default library.
		scannedFiles.add(path);

		if (BuildConfigManager.isBuildCanceled(getProject())) {
			if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isQuiet()) {
				DVTBuildConsoleRegistry.getConsole(getProject()).logMessage(
				        "Cancelled while scanning '" + path + "'");
			}
			return;
		}

		try (BufferedReader b = new BufferedReader(new FileReader(path.toOSString()))) {
			String line;
			while ((line = b.readLine()) != null) {
				if (BuildConfigManager.isBuildCanceled(getProject())) {
					if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isQuiet()) {
						DVTBuildConsoleRegistry.getConsole(getProject()).logMessage(
						        "Cancelled while scanning '" + path + "'");
					}
					return;
				}

				// remove comments
				int x = line.indexOf(COMMENT_PREFIX);

				if (x != -1) {
					line = line.substring(0, x);
				}
				// Skip empty lines
				if (line.isEmpty()) {
					continue;
				}

				// Declarations are scanned before uses so that a unit declared and used on the
				// same line is already in unitFiles.
				scanLine(line, path);
				scanUseClauses(line, path);
			}
		}
		catch (FileNotFoundException e) {
			// the file no longer exists; skip it
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void scanLine(String line, IPath path) {
		// All matchers are shared static instances, reset per line, so scanning is not thread-safe
		// across instances.
		recordMatches(packageDeclMatcher.reset(line), EMPTY_STRING, PACKAGE_NAME_GROUP, true, path);
		recordMatches(entityDeclMatcher.reset(line), EMPTY_STRING, ENTITY_NAME_GROUP, true, path);
		recordMatches(componentNameMatcher.reset(line), EMPTY_STRING, COMPONENT_NAME_GROUP, true, path);
		recordMatches(configurationDeclMatcher.reset(line), EMPTY_STRING, CONFIGURATION_NAME_GROUP, true, path);
	}

	public void scanUseClauses(String line, IPath path) {
		Matcher matcher = useClauseMatcher.reset(line);
		while (matcher.find()) {
			String matchResult = matcher.group(USE_CONTENT_GROUP);
			if (matchResult == null) {
				continue;
			}
			String[] useStatements = matchResult.split(",");
			// String.split never returns null, so only the else branch runs.
			if (useStatements == null) {
				recordMatches(libraryPackageMatcher.reset(matchResult), LIBRARY_NAME_GROUP, PACKAGE_NAME_GROUP, false,
				        path);
				recordMatches(libraryEntityMatcher.reset(matchResult), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false,
				        path);
			}
			else {
				for (String useStatement : useStatements) {
					recordMatches(libraryPackageMatcher.reset(useStatement), LIBRARY_NAME_GROUP, PACKAGE_NAME_GROUP,
					        false, path);
					recordMatches(libraryEntityMatcher.reset(matchResult), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP,
					        false, path);
				}
			}
		}

		recordMatches(entityInstanceMatcher.reset(line), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false, path);

		// Component declarations make the placeholder library depend on the component name, so a
		// file declaring that entity is assigned to the default library.
		addDummyLibraryDependency(componentDeclMatcher.reset(line), ENTITY_NAME_GROUP, path);
		recordMatches(componentInstanceMatcher.reset(line), LIBRARY_NAME_GROUP, COMPONENT_NAME_GROUP, false, path);

		recordMatches(architectureMatcher.reset(line), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false, path);
		recordMatches(useConfigurationMatcher.reset(line), LIBRARY_NAME_GROUP, CONFIGURATION_NAME_GROUP, false, path);
		recordMatches(useEntityMatcher.reset(line), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false, path);
	}

	/**
	 * Records that DUMMY_LIBRARY depends on each captured name, in lower case; null or empty
	 * arguments are ignored.
	 */
	private void addDummyLibraryDependency(Matcher m, String dependerGroup, IPath file) {
		if (m == null || file == null || dependerGroup == null || dependerGroup.equals(EMPTY_STRING)) {
			return;
		}
		while (m.find()) {
			String result = m.group(dependerGroup);
			String dependerLibName = DUMMY_LIBRARY.toLowerCase();
			String dependeeLibName = result.toLowerCase();
			if (!libraryDependencies.containsKey(dependerLibName)) {
				libraryDependencies.put(dependerLibName, new LinkedHashSet<String>());
			}
			libraryDependencies.get(dependerLibName).add(dependeeLibName);
		}
	}

	/**
	 * With isDefine, each captured name is mapped to its declaring file. Otherwise each captured
	 * use is mapped to a library (the placeholder when the library is absent or "work") and to the
	 * using file.
	 */
	private void recordMatches(Matcher mainM, String libGroup, String nameGroup, boolean isDefine, IPath file) {
		if (mainM == null || file == null || nameGroup == null || nameGroup.equals(EMPTY_STRING)) {
			return;
		}

		if (isDefine) {
			// for defined files: First determine if it is a unit, then add dependencies (is possible)
			while (mainM.find()) {
				String res = mainM.group(nameGroup);
				if (res == null) {
					continue;
				}
				String unitLower = res.toLowerCase();

				// Component names are not added to unitFiles, so a component name alone never
				// assigns a file to a library.
				if (mainM != componentNameMatcher) {
					if (!unitFiles.containsKey(unitLower)) {
						unitFiles.put(unitLower, new TreeSet<IPath>(PATH_COMPARATOR));
					}
					unitFiles.get(unitLower).add(file);
				}

				if (mainM == packageDeclMatcher) {
					boolean exists = packageDeclarations.containsKey(file);
					Set<String> decls = null;
					if (exists) {
						decls = packageDeclarations.get(file);
					}
					else {
						decls = new LinkedHashSet<String>();
					}
					decls.add(unitLower);
					if (!exists) {
						packageDeclarations.put(file, decls);
					}
				}
				else if (mainM == componentNameMatcher) {
					boolean exists = componentDeclarations.containsKey(file);
					Set<String> decls = null;
					if (exists) {
						decls = componentDeclarations.get(file);
					}
					else {
						decls = new LinkedHashSet<String>();
					}
					decls.add(unitLower);
					if (!exists) {
						componentDeclarations.put(file, decls);
					}
				}
				else if (mainM == configurationDeclMatcher) {
					boolean exists = configurationDeclarations.containsKey(file);
					Set<String> decls = null;
					if (exists) {
						decls = configurationDeclarations.get(file);
					}
					else {
						decls = new LinkedHashSet<String>();
					}
					decls.add(unitLower);
					if (!exists) {
						configurationDeclarations.put(file, decls);
					}
				}
				else {
					boolean exists = entityDeclarations.containsKey(file);
					Set<String> decls = null;
					if (exists) {
						decls = entityDeclarations.get(file);
					}
					else {
						decls = new LinkedHashSet<String>();
					}
					decls.add(unitLower);
					if (!exists) {
						entityDeclarations.put(file, decls);
					}
				}
			}
		}
		else {
			// for files with uses
			while (mainM.find()) {
				String res = mainM.group(libGroup);
				String libName = DUMMY_LIBRARY;
				// "work" is treated like no library, e.g. "work.pkg" and "pkg" both go to the
				// placeholder library.
				if (res != null && !res.equalsIgnoreCase(WORK_LIBRARY)) {
					libName = res;
				}

				libName = libName.toLowerCase();
				if (!BUILT_IN_LIBRARIES.contains(libName)) {
					String unitName = mainM.group(nameGroup);
					if (unitName == null || RESERVED_WORDS.containsKey(unitName)) {
						continue;
					}
					unitName = unitName.toLowerCase();

					// Component instances and architectures add file-level dependencies only; they
					// never decide which library a unit goes into.
					if (!(mainM == componentInstanceMatcher || mainM == architectureMatcher)) {
						if (!libraryDependencies.containsKey(libName)) {
							libraryDependencies.put(libName, new LinkedHashSet<String>());
						}
						libraryDependencies.get(libName).add(unitName);
					}

					if (mainM == libraryPackageMatcher) {
						Set<String> uses = null;
						if (!packageUses.containsKey(file)) {
							uses = new LinkedHashSet<String>();
						}
						else {
							uses = packageUses.get(file);
						}
						uses.add(unitName);
						if (!packageUses.containsKey(file)) {
							packageUses.put(file, uses);
						}
					}
					else if (mainM == componentInstanceMatcher) {
						Set<String> uses = null;
						if (!componentUses.containsKey(file)) {
							uses = new LinkedHashSet<String>();
						}
						else {
							uses = componentUses.get(file);
						}
						uses.add(unitName);
						if (!componentUses.containsKey(file)) {
							componentUses.put(file, uses);
						}
					}
					else if (mainM == useConfigurationMatcher) {
						Set<String> uses = null;
						if (!configurationUses.containsKey(file)) {
							uses = new LinkedHashSet<String>();
						}
						else {
							uses = configurationUses.get(file);
						}
						uses.add(unitName);
						if (!configurationUses.containsKey(file)) {
							configurationUses.put(file, uses);
						}
					}
					else {
						Set<String> uses = null;
						if (!entityReferences.containsKey(file)) {
							uses = new LinkedHashSet<String>();
						}
						else {
							uses = entityReferences.get(file);
						}
						uses.add(unitName);
						if (!entityReferences.containsKey(file)) {
							entityReferences.put(file, uses);
						}
					}
				}
				else if (!STANDARD_LIBRARIES.contains(libName)) {
					// pre-compiled library: remember it, together with the libraries it brings in
					usedLibraries.add(libName);
					// For example, a use of unimacro also adds unisim to the precompiled
					// libraries.
					if (LIBRARY_ALIASES.containsKey(libName)) {
						usedLibraries.addAll(LIBRARY_ALIASES.get(libName));
					}
				}
			}
		}
	}

	/**
	 * The first file in path order gets the unit. Every file in the set leaves scannedFiles, and
	 * the later duplicates are removed from the unit's set and listed as a conflict warning for
	 * libName.
	 */
	private void assignEntityFile(String unit, Set<IPath> files, String libName) {
		if (files == null || files.isEmpty()) {
			return;
		}
		if (!libraryFiles.containsKey(libName)) {
			libraryFiles.put(libName, new TreeSet<IPath>(PATH_COMPARATOR));
		}
		IPath file = files.iterator().next();
		libraryFiles.get(libName).add(file);
		scannedFiles.removeAll(files);
		if (files.size() == 1) {
			return;
		}

		Iterator<IPath> it = files.iterator();
		it.next();
		// Removing the extra files from the shared unitFiles set means a later call for the same
		// unit assigns only the first file and emits no second warning.
		it.remove();
		ArrayList<IPath> warningFiles = new ArrayList<>();
		it.forEachRemaining(f -> {
			warningFiles.add(f.makeRelativeTo(getRootPath()));
		});
		TreeSet<String> warnList = libraryWarnings.get(libName);
		if (warnList == null) {
			warnList = new TreeSet<String>();
			libraryWarnings.put(libName, warnList);
		}
		warnList.add(MessageFormat.format(ENTITY_CONFLICT_MESSAGE, unit, file.makeRelativeTo(getRootPath()),
		        DVTStringUtil.join(warningFiles, ", ")));
	}

	@Override
	protected AutoConfigResult generateConfig(BuildConfigParser.AutoConfigParameters params) {
		StringBuilder sb = new StringBuilder();
		StringBuilder options_sb = new StringBuilder();
		final String jobId = getJobId();

		Map<IPath, String> pathLibrary = getLanguageFiles(LanguageKind.VHDL, r -> true);

		// This pass must come before mergePendingFiles, which puts everything left in scannedFiles
		// into the default library.
		for (Map.Entry<String, Set<String>> entry : libraryDependencies.entrySet()) {
			if (getTimeoutMonitor().isTimedOut()) {
				break;
			}
			String libName = entry.getKey();
			for (String unit : entry.getValue()) {
				if (BuildConfigManager.isBuildCanceled(getProject())) {
					// A timeout stops only the assignment loop and a partial config is still
					// produced, while a cancel returns immediately.
					return AutoConfigResult.CANCELED;
				}
				if (getTimeoutMonitor().isTimedOut()) {
					break;
				}
				if (unitFiles.containsKey(unit)) {
					assignEntityFile(unit, unitFiles.get(unit), libName);
				}
			}
		}

		String libraryOptions = buildLibraryOptions(usedLibraries, params.invocation);
		if (!libraryOptions.isEmpty()) {
			options_sb.append(libraryOptions).append(LINE_BREAK);
		}

		// After this call the placeholder library is empty and every file belongs to some library.
		mergePendingFiles(params, pathLibrary.keySet());

		for (Map.Entry<String, List<IPath>> entry : groupFilesByLibrary().entrySet()) {
			sb.append(appendLibraryEntries(jobId, options_sb, pathLibrary, entry.getKey(), entry.getValue()));
		}

		// Whitespace-only output counts as no configuration.
		if (sb.toString().trim().isEmpty()) {
			return AutoConfigResult.EMPTY;
		}

		String bottomContent = DVTStringUtil.fillTemplate(OPTIONS_TEMPLATE, options_sb.append(LINE_BREAK),
		        LINE_BREAK + LINE_BREAK);

		// Content is returned on timeout as well, marked as TIMEOUT.
		if (!getTimeoutMonitor().isTimedOut() && !getOverallTimeoutMonitor().isTimedOut()) {
			return new AutoConfigResult(AutoConfigResult.Status.OK, LanguageKind.VHDL).withContent(bottomContent);
		}
		return new AutoConfigResult(AutoConfigResult.Status.TIMEOUT, LanguageKind.VHDL).withContent(bottomContent);
	}

	/**
	 * Moves the files of the placeholder library, the files not yet assigned to a library and the given files into
	 * the invocation's library (or into work).
	 */
	private void mergePendingFiles(BuildConfigParser.AutoConfigParameters params, Set<IPath> pathLibrary) {

		String libName = isLibraryFromInvocation(getParameters())
		        ? params.invocation.getLibName().toLowerCase() : WORK_LIBRARY;

		// A warnings set is created only together with the file set, so a library that already has
		// files but no warnings would make the get on line 538 return null.
		if (!libraryFiles.containsKey(libName)) {
			libraryFiles.put(libName, new TreeSet<IPath>(PATH_COMPARATOR));
			libraryWarnings.put(libName, new TreeSet<>());
		}
		if (libraryFiles.get(DUMMY_LIBRARY) != null) {
			libraryFiles.get(libName).addAll(libraryFiles.get(DUMMY_LIBRARY));
		}
		libraryFiles.get(libName).addAll(scannedFiles);
		pathLibrary.forEach(p -> libraryFiles.get(libName).add(p));
		if (libraryWarnings.get(DUMMY_LIBRARY) != null) {
			libraryWarnings.get(libName).addAll(libraryWarnings.get(DUMMY_LIBRARY));
		}

		scannedFiles.clear();
		libraryFiles.remove(DUMMY_LIBRARY);
		libraryWarnings.remove(DUMMY_LIBRARY);
	}

	private Map<String, List<IPath>> groupFilesByLibrary() {
		// Files are sorted once across all libraries so that the dependency order holds between
		// libraries as well as within each one.
		List<IPath> sources = libraryFiles.values().stream().flatMap(x -> x.stream()).distinct()
		        .collect(Collectors.toList());

		// sort them globally, between libraries
		sortFilesByDependencies(sources);

		// sort libs ABC, DEF, XYZ, etc
		List<Map.Entry<String, TreeSet<IPath>>> lists = new ArrayList<>(libraryFiles.entrySet());

		lists.sort((l1, l2) -> {
			return l1.getKey().compareTo(l2.getKey());
		});

		// libraryFiles is cleared here; the old sets are still reachable through lists until the
		// loop ends.
		libraryFiles.clear();

		Map<String, List<IPath>> globalsMap = new LinkedHashMap<>();
		String previousLibName = EMPTY_STRING;
		for (IPath path : sources) {
			for (Map.Entry<String, TreeSet<IPath>> entry : lists) {
				// A file held by two libraries is listed under both, each time in global sort
				// order.
				if (entry.getValue().contains(path)) {
					String lib = entry.getKey();
					if (globalsMap.get(lib) == null) {
						globalsMap.put(lib, new ArrayList<>());
					}
					List<IPath> list = globalsMap.get(lib);
					list.add(path);
				}
			}
		}
		return globalsMap;

	}

	@Override
	protected void sortFilesByDependencies(List<IPath> files) {
		try {
			DVTBuildConsole debugConsole = DVTBuildConsoleRegistry.getConsole(getProject());
			boolean logSort = getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SORT);
			long StartAt = System.currentTimeMillis();

			if (logSort) {
				debugConsole.logMessage(System.lineSeparator() + "Sorting files begin");
			}
			AutoconfigFileGraph fileGraph = new AutoconfigFileGraph();
			fileGraph.setCanceler(() -> BuildConfigManager.isBuildCanceled(getProject()));

			for (IPath file : files) {
				// Nodes contain files paths, fileGraph containes these nodes
				AutoconfigFileGraphNode node = new AutoconfigFileGraphNode(file);
				node.setDependencies(AutoconfigFileGraphNode.FileDependencyType.ENTITY, entityDeclarations.get(file),
				        entityReferences.get(file));
				node.setDependencies(AutoconfigFileGraphNode.FileDependencyType.VHDL_PACKAGE,
				        packageDeclarations.get(file), packageUses.get(file));
				node.setDependencies(AutoconfigFileGraphNode.FileDependencyType.COMPONENT,
				        componentDeclarations.get(file), componentUses.get(file));
				node.setDependencies(AutoconfigFileGraphNode.FileDependencyType.CONFIGURATION,
				        configurationDeclarations.get(file), configurationUses.get(file));
				fileGraph.addNode(node);
			}
			fileGraph.buildEdges();
			if (logSort) {
				debugConsole.logMessage(
				        "Step 1: Dependencies between files" + System.lineSeparator() + fileGraph.dump());
			}
			// The list is filled again from the graph. On cancel it stays empty, and on other
			// exceptions it may remain cleared.
			files.clear();
			if (fileGraph.hasCycle()) {
				if (logSort) {
					debugConsole.logMessage("Step 2: Circular dependencies found in given files.");
					debugConsole.logMessage("Solving them and sorting files...");
				}
				files.addAll(fileGraph.sortPaths());
			}
			else {
				if (logSort) {
					debugConsole.logMessage("Step 2: No circular dependencies found in given files.");
					debugConsole.logMessage("Sorting files...");
				}
				files.addAll(fileGraph.topologicalOrder());
			}
			if (logSort) {
				debugConsole.logMessage("");
			}
			if (logSort) {
				debugConsole.logMessage("Step 3: Printing files in order (" + files.size() + " files)");
				for (IPath f : files) {
					debugConsole.logMessage(f.lastSegment());
				}

				long endAt = System.currentTimeMillis();
				debugConsole.logMessage("Done sorting. [" + (endAt - StartAt) + " ms]");
			}
		}
		catch (OperationCanceledException e) {
			// sorting was cancelled
			files.clear();
		}
		catch (AutoConfigTimedOutException e) {
			DVTLogger.INSTANCE.logInfo(e.getMessage());
			e.getPartialResult();
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private String appendLibraryEntries(String jobId, StringBuilder options_sb, Map<IPath, String> packageFiles,
	        String libName, Collection<IPath> files) {
		if (files == null) {
			return EMPTY_STRING;
		}
		StringBuilder sb = new StringBuilder();
		String mainS = getParameters().initText;
		String bottomContent = DVTStringUtil.fillTemplate(LIBRARY_HEADER_TEMPLATE, jobId, EMPTY_STRING);
		options_sb.append(mainS).append(WORK_FLAG).append(libName).append(LINE_BREAK).append(bottomContent)
		        .append(LINE_BREAK);

		// Files handled by pathLibrary are written from their prepared text only into the default
		// library, and are skipped everywhere else.
		boolean addAllPackages = libName.equals(WORK_LIBRARY)
		        || libName.equals(this.getParameters().invocation.getLibName().toLowerCase());

		if (addAllPackages) {
			for (Map.Entry<IPath, String> entry : packageFiles.entrySet()) {
				sb.append(entry.getValue()).append(LINE_BREAK);
				files.remove(entry.getKey());
			}
		}

		Set<IPath> packages = packageFiles.keySet();
		for (IPath str : files) {
			if (packages.contains(str)) {
				continue;
			}
			String s = str.makeRelativeTo(getRootPath()).toOSString();
			// Relative paths with spaces are quoted so the argument file treats them as one entry.
			if (s.contains(" ")) {
				sb.append("\"" + s + "\"").append(LINE_BREAK);
			}
			else {
				sb.append(s).append(LINE_BREAK);
			}
		}
		TreeSet<String> warnings = libraryWarnings.get(libName);
		if (warnings != null && !warnings.isEmpty()) {
			sb.append(formatComment(CommentType.WARNING, MULTIPLE_ENTITY_MESSAGE)).append(LINE_BREAK);
			sb.append("# ").append(DVTStringUtil.join(warnings, LINE_BREAK + "# "));
		}
		// Entries go both into options_sb and into the returned text; the caller checks the
		// returned text only for emptiness.
		options_sb.append(sb.toString()).append(LINE_BREAK);
		return sb.toString();
	}

	@Override
	public void addDependencyFile(IPath dependencyFile) {
	}

	@Override
	public boolean isDependencyFile(IPath dependencyFile) {
		return false;
	}

	@Override
	protected void addSkippedFile(IPath p) {
		// The check is redundant for a TreeSet but keeps the existing order unchanged.
		if (!skippedFiles.contains(p)) {
			skippedFiles.add(p);
		}
	}

	@Override
	protected Set<IPath> getSkippedFiles() {
		return skippedFiles;
	}
}
