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
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.AutoConfigResult.Status;
import ro.evvono.dvt.buildconfig.AutoconfigFileGraphNode.FileDependencyType;
import ro.evvono.dvt.buildconfig.BuildConfigParser.AutoConfigParameters;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Extends AutoConfig with VHDL behaviour by overriding the scanning hook processFile, the
 * generation hook autoConfigure, the sorting hook processFiles and the path hooks. All scan
 * results live in instance fields, while the matchers are static, shared by every instance and
 * reset before each use.
 */
public class AutoConfigVhdl extends AutoConfig {
	/* helper constants */
	private static final String VHDL_COMMENT_PREFIX = "--"; //$NON-NLS-1$
	/**
	 * Named-group keys spliced into the patterns below; recordMatches reads groups by these names,
	 * and an optional group that took no part in a match returns null, which recordMatches checks
	 * before using it.
	 */
	private static final String LIBRARY_NAME_GROUP = "LIBRARYNAME"; //$NON-NLS-1$
	private static final String PACKAGE_NAME_GROUP = "PACKAGENAME"; //$NON-NLS-1$
	private static final String COMPONENT_NAME_GROUP = "COMPONENTNAME"; //$NON-NLS-1$
	private static final String ENTITY_NAME_GROUP = "ENTITYNAME"; //$NON-NLS-1$
	private static final String CONFIGURATION_NAME_GROUP = "CONFIGURATIONNAME"; //$NON-NLS-1$
	private static final String USE_CONTENT_GROUP = "USECONTENT"; //$NON-NLS-1$
	/**
	 * Library for names used with no library prefix or with work; mergeDummyLibrary moves its
	 * files and warnings into the real work library and removes it, so it never gets a section of
	 * its own.
	 */
	private static final String DUMMY_LIBRARY_NAME = "__dvt__dummy_lib"; //$NON-NLS-1$
	/**
	 * Inserted between the init text and the library name in each section header, e.g. the init
	 * text followed by " -work mylib".
	 */
	private static final String WORK_LIBRARY_OPTION = " -work "; //$NON-NLS-1$
	/**
	 * Used by recordMatches to redirect references to work into the dummy library, and by
	 * mergeDummyLibrary as the fallback library name when no -work library is configured.
	 */
	private static final String WORK_LIBRARY_NAME = "work"; //$NON-NLS-1$
	private static final String EMPTY_TEXT = ""; //$NON-NLS-1$
	private static final String MULTIPLE_ENTITY_MESSAGE = "Multiple entity declarations"; //$NON-NLS-1$
	/**
	 * MessageFormat pattern where {0} is the duplicated name, {1} the kept file and {2} the other
	 * declaring files, all relative to the compilation root; core, src/a.vhd and src/b.vhd,
	 * src/c.vhd give "Entity core in src/a.vhd also has declarations in: src/b.vhd, src/c.vhd".
	 */
	private static final String ENTITY_DECLARATIONS_MESSAGE = "Entity {0} in {1} also has declarations in: {2}"; //$NON-NLS-1$

	/**
	 * Maps library name to a list of library names that are implied by it.
	 */
	private static final Map<String, List<String>> implicitLibraryDependencies = ImmutableMap.of(
			"secureip", Arrays.asList("unisim"),
			"unimacro", Arrays.asList("unisim"));

	/** All possible Xilinx libraries. */
	private static final Set<String> xilinxLibraries = new HashSet<>();

	/**
	 * References into these libraries are dropped entirely by recordMatches: no used name, no
	 * required library and no per-file use is recorded for them.
	 */
	private static final Set<String> ieeeLibraries;

	/**
	 * Union of the IEEE and Xilinx names; a reference whose library is in this set never records a
	 * used name, and only the Xilinx members are added to requiredLibraries.
	 */
	private static final Set<String> standardLibraries;

	/** Map of files in which a pkg declaration is made */
	private Map<IPath, Set<String>> packageDeclaringFiles = new HashMap<>();

	/** Map of files in which a pkg name is used */
	private Map<IPath, Set<String>> packageUsingFiles = new HashMap<>();

	/** Map of files in which a component is declared */
	private Map<IPath, Set<String>> componentDeclaringFiles = new HashMap<>();

	/** Map of files in which a component is used */
	private Map<IPath, Set<String>> componentUsingFiles = new HashMap<>();

	/** Map of files in which an entity is declared */
	private Map<IPath, Set<String>> entityDeclaringFiles = new HashMap<>();

	/** Map of files in which an entity is used */
	private Map<IPath, Set<String>> entityUsingFiles = new HashMap<>();

	/** Map of files in which a configuration is declared */
	private Map<IPath, Set<String>> configurationDeclaringFiles = new HashMap<>();

	/** Map of files in which a configuration is used */
	private Map<IPath, Set<String>> configurationUsingFiles = new HashMap<>();
	
	/** Map of files that declare a given entity/package/configuration */
	private Map<String, TreeSet<IPath>> declaringFilesByName = new HashMap<>();

	/** Map of library name to the entity/package/configuration names used from it */
	private Map<String, Set<String>> libraryDependencies = new HashMap<>();

	/** Map of files placed in each library */
	private Map<String, TreeSet<IPath>> filesByLibrary = new TreeMap<>();

	/** List of required Xilinx libraries for the current sources. */
	private Set<String> requiredLibraries = new HashSet<>();

	/** Set of all files passed to {@link #processFile(IPath)}. */
	private Set<IPath> pendingFiles = new TreeSet<>(PATH_ORDER);

	/** Set of all files passed to {@link #processRealPath(IPath)}. */
	private Set<IPath> ignoredFiles = new TreeSet<>(PATH_ORDER);

	/** Map of library name to string describing duplicate warnings */
	private Map<String, TreeSet<String>> duplicateEntityWarnings = new LinkedHashMap<>();

	/*
	 * Some init statements
	 */
	static {
		// Lower-cased because recordMatches compares lower-cased library names against these sets.
		for (final IBuildConfigParserConstants.XilinxLibName name : IBuildConfigParserConstants.XilinxLibName.values()) {
			xilinxLibraries.add(name.name().toLowerCase());
		}

		ieeeLibraries = ImmutableSet.of("ieee", "std");

		// Static initializers run in textual order, so xilinxLibraries has already been filled by
		// the loop above when this builder copies it; building this set before that loop would
		// leave the Xilinx names out.
		standardLibraries = new ImmutableSet.Builder<String>()
				.addAll(ieeeLibraries)
				.addAll(xilinxLibraries)
				.build();
	}

	/*
	 * Matchers
	 */

	// use work.xyz.all;
	private static final Matcher useClauseMatcher = Pattern.compile("\\buse\\s+(?<" + USE_CONTENT_GROUP + ">.*;)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// work.xyz.all
	private static final Matcher libraryPackageMatcher = Pattern.compile("\\b(?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?((?<" + PACKAGE_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?)?.*", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// work.xyz;
	private static final Matcher libraryEntityMatcher = Pattern.compile("\\b(?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?((?<" + ENTITY_NAME_GROUP + ">\\w+)(\\s+)?(\\s+)?)?;", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// package xyz is -- declares the package xyz
	private static final Matcher packageDeclarationMatcher = Pattern.compile("\\bpackage\\s+(?<" + PACKAGE_NAME_GROUP + ">\\w+)\\s+is", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// entity xyz is -- declares the entity xyz
	private static final Matcher entityDeclarationMatcher = Pattern.compile("\\bentity\\s+(?<" + ENTITY_NAME_GROUP + ">\\w+)\\s+is", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// label : xyz; -- instance of entity xyz. "entity" keyword is optional.
	private static final Matcher entityInstanceMatcher = Pattern.compile("\\w+(\\s+)?:(\\s+)?(entity\\s+)?((?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<" + ENTITY_NAME_GROUP + ">\\w+);?", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// architecture xyz of zzz -- arch xyz for entity zzz
	private static final Matcher architectureMatcher = Pattern.compile("\\barchitecture\\s+(\\w+)\\s+of\\s+((?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<" + ENTITY_NAME_GROUP + ">\\w+)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// component xyz is -- declares the component xyz
	private static final Matcher componentDeclarationMatcher = Pattern.compile("\\bcomponent\\s+(?<" + ENTITY_NAME_GROUP + ">\\w+\\s+is)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// component xyz
	private static final Matcher componentNameMatcher = Pattern.compile("(?<!:\\s?)\\bcomponent\\s+(?<" + COMPONENT_NAME_GROUP + ">\\w+)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// label : xyz; -- instance of component xyz. "component" keyword is optional.
	private static final Matcher componentInstanceMatcher = Pattern.compile("\\w+(\\s+)?:(\\s+)?(component\\s+)?((?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<" + COMPONENT_NAME_GROUP + ">\\w+);?", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	/**
	 * Captures the configuration, an optional library and the entity; collectDeclarations reads
	 * only the configuration name, so "configuration cfg of lib.top is" records cfg as declared by
	 * the file.
	 */
	private static final Matcher configurationDeclarationMatcher = Pattern.compile("\\bconfiguration\\s+(?<" + CONFIGURATION_NAME_GROUP + ">\\w+)\\s+of\\s+((?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<" + ENTITY_NAME_GROUP + ">\\w+)\\s+is",
			Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// use entity xyz.zzz - for direct instantiations.
	private static final Matcher useEntityMatcher = Pattern.compile("\\buse\\s+entity\\s+\\b(?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?(?<" + ENTITY_NAME_GROUP + ">\\w+)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_TEXT);

	// use configuration xyz.zzz - for direct instantiations.
	private static final Matcher useConfigurationMatcher = Pattern.compile("\\buse\\s+configuration\\s+\\b(?<" + LIBRARY_NAME_GROUP + ">\\w+)(\\s+)?\\.(\\s+)?(?<" + CONFIGURATION_NAME_GROUP + ">\\w+)", Pattern.CASE_INSENSITIVE)
			.matcher(EMPTY_TEXT);

	/**
	 * Names the instance matchers pick up from port and process text: for "a : in std_logic" the
	 * entity and component instance patterns both capture "in", which recordMatches then drops.
	 * The map is case-insensitive, so "IN" is dropped too, and only its keys are consulted.
	 */
	private static final Map<String, String> reservedWords = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	static {
		for (String word : Arrays.asList("all", "out", "inout", "in", "process")) {
			reservedWords.put(word, EMPTY_TEXT);
		}
	}

	/**
	 * Processes a given VHDL file to extract package names, write libraries and included packages and components.<br>
	 */
	@Override
	protected void processFile(IPath file) {
		// Recorded before the cancel check, so even a file that is never read stays pending and
		// later lands in the work library unless assignEntityFiles takes it.
		pendingFiles.add(file);

		// Cancellation is checked once before opening and again for each line; the console note is
		// printed only with SCAN debugging and outside wildcard sorting.
		if (BuildConfigManager.isAutoconfigCanceled(getProject())) {
			if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isWildcardSortingAutoconfig()) {
				DVTBuildConsoleRegistry.getConsole(getProject()).println("Cancelled while scanning '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return;
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(file.toOSString()))) {
			String line;

			while ((line = reader.readLine()) != null) {
				// Breaking out keeps whatever the earlier lines of this file already recorded.
				if (BuildConfigManager.isAutoconfigCanceled(getProject())) {
					if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isWildcardSortingAutoconfig()) {
						DVTBuildConsoleRegistry.getConsole(getProject()).println("Cancelled while scanning '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					break;
				}
				
				String trimmedLine = line;

				// ignore comments
				final int commentIndex = line.indexOf(VHDL_COMMENT_PREFIX);
				if (commentIndex != -1) {
					trimmedLine = line.substring(0, commentIndex);
				}

				// if not left with any code at all after comment, skip to the next line
				if (trimmedLine.isEmpty()) {
					continue;
				}
				
				// Both passes get the cut line, and each resets the shared static matchers onto it
				// before searching.
				collectDeclarations(trimmedLine, file);

				collectDependencies(trimmedLine, file);
			}
		} catch (FileNotFoundException fileNotFound) {
			return;
		} catch (Exception e) {
			// Any failure other than a vanished file is logged, and the lines read before it stay
			// recorded; a vanished file is skipped silently but remains in pendingFiles.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Records names declared on the line; with isDeclaration true, recordMatches ignores the
	 * library group, so EMPTY_TEXT is passed for it. The componentNameMatcher lookbehind rejects a
	 * colon before "component", so "u1 : component fifo" is not taken as a declaration while
	 * "component fifo is" is.
	 */
	public void collectDeclarations(String line, IPath file) {
		// First get pkg declarations
		recordMatches(packageDeclarationMatcher.reset(line), EMPTY_TEXT, PACKAGE_NAME_GROUP, true, file);
		recordMatches(entityDeclarationMatcher.reset(line), EMPTY_TEXT, ENTITY_NAME_GROUP, true, file);
		recordMatches(componentNameMatcher.reset(line), EMPTY_TEXT, COMPONENT_NAME_GROUP, true, file);
		recordMatches(configurationDeclarationMatcher.reset(line), EMPTY_TEXT, CONFIGURATION_NAME_GROUP, true, file);
	}

	/**
	 * Records names the line refers to. USE_CONTENT is greedy up to the last ';' on the line and
	 * is split on commas, so "use work.pkg_a.all, lib2.pkg_b.all;" yields pkg_a under the dummy
	 * library and pkg_b under lib2.
	 */
	public void collectDependencies(String line, IPath file) {
		final Matcher useClauseFileMatcher = useClauseMatcher.reset(line);
		while (useClauseFileMatcher.find()) {
			String useContent = useClauseFileMatcher.group(USE_CONTENT_GROUP);
			if (useContent == null) {
				continue;
			}

			String[] tokens = useContent.split(",");
			if (tokens == null) {
				recordMatches(libraryPackageMatcher.reset(useContent), LIBRARY_NAME_GROUP, PACKAGE_NAME_GROUP, false, file);
				recordMatches(libraryEntityMatcher.reset(useContent), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false, file);
			} else {
				for (String token : tokens) {
					recordMatches(libraryPackageMatcher.reset(token), LIBRARY_NAME_GROUP, PACKAGE_NAME_GROUP, false, file);
					recordMatches(libraryEntityMatcher.reset(useContent), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false, file);
				}
			}
		}

		// These matchers run over the whole line whether or not it held a use clause. A bare
		// instance such as "u1 : core;" matches both the entity and the component instance
		// pattern, so core is recorded both as an entity use and as a component use; "u1 : entity
		// work.core" lands under the dummy library.
		recordMatches(entityInstanceMatcher.reset(line), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false, file);
		// Component declarations add only to the dummy library's used-name set, not to any
		// per-file map.
		recordLibraryMatches(componentDeclarationMatcher.reset(line), ENTITY_NAME_GROUP, file);
		recordMatches(componentInstanceMatcher.reset(line), LIBRARY_NAME_GROUP, COMPONENT_NAME_GROUP, false, file);
		// "architecture rtl of core" records core as an entity used by this file, which gives the
		// sorter a dependency on the entity's file; recordMatches keeps architectures out of
		// libraryDependencies, so an architecture never pulls the entity into a library.
		recordMatches(architectureMatcher.reset(line), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false, file);
		recordMatches(useConfigurationMatcher.reset(line), LIBRARY_NAME_GROUP, CONFIGURATION_NAME_GROUP, false, file);
		recordMatches(useEntityMatcher.reset(line), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false, file);

	}
	
	/**
	 * Adds each match of nameGroup, lower-cased, to the dummy library's entry in
	 * libraryDependencies and creates that entry on first use; file is only checked for null.
	 */
	private void recordLibraryMatches(Matcher matcher, String nameGroup, IPath file) {
		String libName, entityName, entityNameLower, libName_lowercase;
		
		if (matcher == null || file == null || nameGroup == null || nameGroup.equals(EMPTY_TEXT)) {
			// something went wrong, abort
			return;
		}

		while (matcher.find()) {
			// names matched here always go to the dummy library
			libName = DUMMY_LIBRARY_NAME;
			entityName = matcher.group(nameGroup);
			libName_lowercase = libName.toLowerCase();
			entityNameLower = entityName.toLowerCase();

			if (!libraryDependencies.containsKey(libName_lowercase)) {
				libraryDependencies.put(libName_lowercase, new LinkedHashSet<String>());
			}
			libraryDependencies.get(libName_lowercase).add(entityNameLower);
		}
	}
	
	/**
	 * Central recorder for both scanning pipelines. In declaration mode it files each name under
	 * declaringFilesByName and under one per-file declaration map; in use mode it resolves the
	 * library and files the name under libraryDependencies and one per-file use map. The target
	 * map is chosen by comparing the matcher by identity against the static instances, which works
	 * because Matcher.reset returns the same object that the callers pass in.
	 */
	private void recordMatches(Matcher matcher, String groupName, String nameGroup, boolean isDeclaration, IPath file) {
		String libName, entityName, entityNameLower, libName_lowercase;

		if (matcher == null || file == null || nameGroup == null || nameGroup.equals(EMPTY_TEXT)) {
			// something went wrong, abort
			return;
		}

		// groupName is not read in this branch.
		if (isDeclaration) {
			while (matcher.find()) {
				entityName = matcher.group(nameGroup);
				if (entityName == null) {
					continue;
				}
				entityNameLower = entityName.toLowerCase();

				// Component declarations are kept out of declaringFilesByName, so a file that only
				// declares a component is never picked as the file that provides that name.
				if (matcher != componentNameMatcher) {
					if (!declaringFilesByName.containsKey(entityNameLower)) {
						declaringFilesByName.put(entityNameLower, new TreeSet<IPath>(PATH_ORDER));
					}
					declaringFilesByName.get(entityNameLower).add(file);
				}

				// Each per-file set is created with the first name for that file and reused
				// afterwards; LinkedHashSet keeps the names in first-seen order and drops repeats.
				if (matcher == packageDeclarationMatcher) {
					Set<String> declaredOrUsedNames = packageDeclaringFiles.containsKey(file) ? packageDeclaringFiles.get(file) : new LinkedHashSet<String>();
					declaredOrUsedNames.add(entityNameLower);
					if (!packageDeclaringFiles.containsKey(file)) {
						packageDeclaringFiles.put(file, declaredOrUsedNames);
					}
				} else if (matcher == componentNameMatcher) {
					Set<String> declaredOrUsedNames = componentDeclaringFiles.containsKey(file) ? componentDeclaringFiles.get(file) : new LinkedHashSet<String>();
					declaredOrUsedNames.add(entityNameLower);
					if (!componentDeclaringFiles.containsKey(file)) {
						componentDeclaringFiles.put(file, declaredOrUsedNames);
					}
				} else if (matcher == configurationDeclarationMatcher) {
					Set<String> declaredOrUsedNames = configurationDeclaringFiles.containsKey(file) ? configurationDeclaringFiles.get(file) : new LinkedHashSet<String>();
					declaredOrUsedNames.add(entityNameLower);
					if (!configurationDeclaringFiles.containsKey(file)) {
						configurationDeclaringFiles.put(file, declaredOrUsedNames);
					}
				} else {
					// Any other declaration matcher, which in practice means the entity ones, ends
					// up in entityDeclaringFiles.
					Set<String> declaredOrUsedNames = entityDeclaringFiles.containsKey(file) ? entityDeclaringFiles.get(file) : new LinkedHashSet<String>();
					declaredOrUsedNames.add(entityNameLower);
					if (!entityDeclaringFiles.containsKey(file)) {
						entityDeclaringFiles.put(file, declaredOrUsedNames);
					}
				}
			}

		} else {
			while (matcher.find()) {
				libName = matcher.group(groupName);
				// A missing library or work maps to the dummy library, e.g. "architecture rtl of
				// core" and "use work.pkg.all;" both record under it.
				if (libName == null || libName.equalsIgnoreCase(WORK_LIBRARY_NAME)) {
					// this will prevent the library "work" from existing
					libName = DUMMY_LIBRARY_NAME;
				}

				libName_lowercase = libName.toLowerCase();

				// Standard libraries contribute no used name: ieee and std are dropped, while a
				// Xilinx library goes to requiredLibraries together with any libraries
				// implicitLibraryDependencies lists for it, e.g. unimacro, when it is a Xilinx
				// name, also adds unisim.
				if (standardLibraries.contains(libName_lowercase)) {
					if (!ieeeLibraries.contains(libName_lowercase)) {
						requiredLibraries.add(libName_lowercase);

						if (implicitLibraryDependencies.containsKey(libName_lowercase)) {
							requiredLibraries.addAll(implicitLibraryDependencies.get(libName_lowercase));
						}
					}
				} else {
					entityName = matcher.group(nameGroup);
					// A null name means the optional name part did not match, as in "use
					// work.all;" where the package group is absent; reservedWords is
					// case-insensitive, so the name is checked in its original case.
					if (entityName == null || reservedWords.containsKey(entityName)) {
						// skip reserved words
						continue;
					}
					entityNameLower = entityName.toLowerCase();

					// Component instances and architectures feed only the per-file use maps used
					// for sorting; only the other use forms decide which library a declaring file
					// is assigned to.
					if (matcher != componentInstanceMatcher && matcher != architectureMatcher) {
						if (!libraryDependencies.containsKey(libName_lowercase)) {
							libraryDependencies.put(libName_lowercase, new LinkedHashSet<String>());
						}
						libraryDependencies.get(libName_lowercase).add(entityNameLower);
					}

					// Package uses come only from libraryPackageMatcher; libraryEntityMatcher and
					// the entity instance, architecture and use-entity matchers all fall to the
					// entity branch.
					if (matcher == libraryPackageMatcher) {
						Set<String> declaredOrUsedNames = packageUsingFiles.containsKey(file) ? packageUsingFiles.get(file) : new LinkedHashSet<String>();
						declaredOrUsedNames.add(entityNameLower);
						if (!packageUsingFiles.containsKey(file)) {
							packageUsingFiles.put(file, declaredOrUsedNames);
						}
					} else if (matcher == componentInstanceMatcher) {
						Set<String> declaredOrUsedNames = componentUsingFiles.containsKey(file) ? componentUsingFiles.get(file) : new LinkedHashSet<String>();
						declaredOrUsedNames.add(entityNameLower);
						if (!componentUsingFiles.containsKey(file)) {
							componentUsingFiles.put(file, declaredOrUsedNames);
						}
					} else if (matcher == useConfigurationMatcher) {
						Set<String> declaredOrUsedNames = configurationUsingFiles.containsKey(file) ? configurationUsingFiles.get(file) : new LinkedHashSet<String>();
						declaredOrUsedNames.add(entityNameLower);
						if (!configurationUsingFiles.containsKey(file)) {
							configurationUsingFiles.put(file, declaredOrUsedNames);
						}
					} else {
						Set<String> declaredOrUsedNames = entityUsingFiles.containsKey(file) ? entityUsingFiles.get(file) : new LinkedHashSet<String>();
						declaredOrUsedNames.add(entityNameLower);
						if (!entityUsingFiles.containsKey(file)) {
							entityUsingFiles.put(file, declaredOrUsedNames);
						}
					}
				}
			}
		}
	}

	/**
	 * Assigns all the files associated with a given entity to the given library.<br>
	 * If multiple files were associated with the entity, generates a warning
	 * 
	 * @param entityName
	 *            the entity name, used for warning messages
	 * @param files
	 *            all the files belonging to the entity
	 * @param libName
	 *            the library name to assign the files to.
	 */
	private void assignEntityFiles(String entityName, Set<IPath> files, String libName) {
		// A name that no scanned file declares has nothing to assign.
		if (files == null || files.isEmpty()) {
			return;
		}

		if (!filesByLibrary.containsKey(libName)) {
			filesByLibrary.put(libName, new TreeSet<IPath>(PATH_ORDER));
		}

		// files comes from declaringFilesByName and is ordered by PATH_ORDER, so the first path in
		// that order is the one placed in the library.
		IPath file = files.iterator().next();
		filesByLibrary.get(libName).add(file);
		// Every declaring file, duplicates included, is taken out of the pending set because
		// the library assignment now owns it.
		pendingFiles.removeAll(files);

		// A single declaring file needs no warning.
		if (files.size() == 1) {
			return;
		}

		// create a warning for duplicate entities

		Iterator<IPath> it = files.iterator();
		// Removing through the iterator deletes the kept file from the set held in
		// declaringFilesByName. If the same name is later assigned for another library, that call
		// keeps the next file in order, e.g. {a, b} gives a to the first library and b to the
		// second.
		it.next();
		it.remove();

		final List<IPath> duplicates = new ArrayList<>();
		// The remaining files are made relative to the compilation root for the message.
		it.forEachRemaining(f -> duplicates.add(f.makeRelativeTo(getCompilationRoot())));

		// Warnings are grouped per library and sorted, and an identical message for the same
		// library is stored only once.
		TreeSet<String> duplicateWarnings = duplicateEntityWarnings.get(libName);
		if (duplicateWarnings == null) {
			duplicateWarnings = new TreeSet<String>();
			duplicateEntityWarnings.put(libName, duplicateWarnings);
		}
		duplicateWarnings.add(MessageFormat.format(ENTITY_DECLARATIONS_MESSAGE, entityName, file.makeRelativeTo(getCompilationRoot()), 
				DVTStringUtil.joinIterable(duplicates, ", ")));
	}
	
	/**
	 * Runs generation in a fixed order: assign used names to libraries, add the Xilinx init text,
	 * merge the dummy and pending files into the work library, sort and group files, then write
	 * the sections. The returned text is libText, which holds every section's header and files;
	 * result serves only to detect output that has no file statements.
	 */
	@Override
	protected AutoConfigResult autoConfigure(AutoConfigParameters parameters) {
		StringBuilder result = new StringBuilder();
		StringBuilder libText = new StringBuilder();

		final String reused = buildReuseText();

		// Keys are files with properties and values are the statements written for them; the
		// predicate accepts every entry.
		final Map<IPath, String> pathProperties = getPropertyPaths(LanguageKind.VHDL, s -> true);

		// libraryDependencies is a HashMap, so the order in which libraries are visited, and with
		// it which library first claims a name used from several libraries, is not fixed.
		for (Entry<String, Set<String>> dependency : libraryDependencies.entrySet()) {
			// On analysis timeout the loops stop; names not yet assigned leave their files
			// pending, so those files end up in the work library.
			if (getAnalysisTimer().hasExpired()) {
				break;
			}

			String libName = dependency.getKey();
			Set<String> dependencyNames = dependency.getValue();

			for (String name : dependencyNames) {
				// Cancellation abandons generation at once, with no partial output.
				if (BuildConfigManager.isAutoconfigCanceled(getProject())) {
					return AutoConfigResult.CANCELED_RESULT;
				}

				if (getAnalysisTimer().hasExpired()) {
					break;
				}

				// Names that nobody declares, such as the signal types caught by the instance
				// matchers, are skipped here.
				if (declaringFilesByName.containsKey(name)) {
					assignEntityFiles(name, declaringFilesByName.get(name), libName);
				}
			}
		}

		// Built from requiredLibraries, which recordMatches fills during scanning, and placed
		// ahead of all sections.
		final String libraryInitStatements = buildXilinxInitComment(requiredLibraries, parameters.invocation);
		if (!libraryInitStatements.isEmpty()) {
			libText.append(libraryInitStatements).append(LINE_SEPARATOR);
		}

		// Must run before sorting, so that the work library already holds the dummy, pending and
		// property files.
		mergeDummyLibrary(parameters, pathProperties.keySet());

		for (Entry<String, List<IPath>> library : sortedFilesByLibrary().entrySet()) {
			result.append(buildLibrarySection(reused, libText, pathProperties, library.getKey(), library.getValue()));
		}

		// Headers alone do not count: if no section produced a file statement or a warning, the
		// result is empty.
		if (result.toString().trim().isEmpty()) {
			return AutoConfigResult.EMPTY_RESULT;
		}

		// Matches of BLANK_LINES_PATTERN in the combined text are replaced with two line
		// separators.
		final String ret = DVTStringUtil.replaceAll2(BLANK_LINES_PATTERN, libText.append(LINE_SEPARATOR), LINE_SEPARATOR + LINE_SEPARATOR);

		// Either expired timer marks the result as a timeout, but the text gathered so far is
		// still returned.
		return getAnalysisTimer().hasExpired() || getScanTimer().hasExpired() ?
				new AutoConfigResult(Status.TIMEOUT, LanguageKind.VHDL).append((CharSequence) ret) :
				new AutoConfigResult(Status.OK, LanguageKind.VHDL).append((CharSequence) ret);
	}

	/**
	 * If the -work library doesn't exist, create it with name from application or "work".<br>
	 * Moves the files of the dummy library, the pending files and the files with properties into it.
	 * 
	 * @param parameters
	 *            the parameters used for generating the build config file
	 * @param filesWithProperties
	 *            all files that have properties on them. They will be treated differently
	 */
	private void mergeDummyLibrary(AutoConfigParameters parameters, Set<IPath> filesWithProperties) {
		// The target is the invocation's library name, lower-cased, when a -work library is
		// configured, and work otherwise; an invocation library "MyLib" gives mylib.
		final String usedLibName = hasWorkLibrary(getParameters()) ? parameters.invocation.getLibName().toLowerCase() : WORK_LIBRARY_NAME;
		
		if (!filesByLibrary.containsKey(usedLibName)) {
			filesByLibrary.put(usedLibName, new TreeSet<IPath>(PATH_ORDER));
			// A fresh warning set is made only together with a new library entry. An existing
			// library without one gets it below when the dummy warnings are merged.
			duplicateEntityWarnings.put(usedLibName, new TreeSet<String>());
		}

		// Dummy library files, if any, join the target library.
		if (filesByLibrary.get(DUMMY_LIBRARY_NAME) != null) {
			filesByLibrary.get(usedLibName).addAll(filesByLibrary.get(DUMMY_LIBRARY_NAME));
		}

		// Every scanned file that was not assigned elsewhere lands in the work library.
		filesByLibrary.get(usedLibName).addAll(pendingFiles);
		// Files with properties always go into the target library, since buildLibrarySection
		// writes their statements only in that library.
		filesWithProperties.forEach(file -> filesByLibrary.get(usedLibName).add(file));

		if (duplicateEntityWarnings.get(DUMMY_LIBRARY_NAME) != null) {
			duplicateEntityWarnings.computeIfAbsent(usedLibName, k -> new TreeSet<String>()).addAll(duplicateEntityWarnings.get(DUMMY_LIBRARY_NAME));
		}

		// With the pending files cleared and the dummy entries dropped, a second call adds
		// nothing, and no section is ever written for the dummy library.
		pendingFiles.clear();
		filesByLibrary.remove(DUMMY_LIBRARY_NAME);
		duplicateEntityWarnings.remove(DUMMY_LIBRARY_NAME);
	}

	/**
	 * Gathers each file once, even one that sits in several libraries, and orders them all
	 * together through processFiles, which replaces the contents of the list.
	 */
	private Map<String, List<IPath>> sortedFilesByLibrary() {
		final List<IPath> filesFromLibraries = filesByLibrary.values().stream()
				.flatMap(col -> col.stream())
				.distinct()
				.collect(Collectors.toList());
		processFiles(filesFromLibraries);

		final List<Entry<String, TreeSet<IPath>>> sortedLibraryEntries = new ArrayList<>(filesByLibrary.entrySet());
		// Library names are sorted only to fix the order in which a file is checked against the
		// libraries; the order of the returned map follows the first file of each library in
		// dependency order.
		sortedLibraryEntries.sort((lib1, lib2) -> lib1.getKey().compareTo(lib2.getKey()));

		// filesByLibrary is emptied here, so the library assignment must be rebuilt before any
		// further call.
		filesByLibrary.clear();
		Map<String, List<IPath>> outputMap = new LinkedHashMap<>();
		// Each library list keeps the global dependency order, and a file in two libraries is
		// listed under both; sorted files [b.vhd in z, a.vhd in a] put z before a in the returned
		// map. Files the sorter drops, as on cancellation, appear in no section.
		for (IPath f : filesFromLibraries) {
			for (Entry<String, TreeSet<IPath>> libEntry : sortedLibraryEntries) {
				if (libEntry.getValue().contains(f)) {
					String libName = libEntry.getKey();
					if (outputMap.get(libName) == null) {
						outputMap.put(libName, new ArrayList<IPath>());
					}
					outputMap.get(libName).add(f);
				}
			}
		}
		return outputMap;
	}

	/**
	 * Try to sort the files using the {@link AutoconfigFileGraph} to solve circular dependencies between files while sorting.<br>
	 * Sets the contents of <code>files</code> to be the sorted ones.
	 * 
	 * @param files
	 *            the list to be sorted - will contain the sorted files when the method is finished.
	 */
	@Override
	protected void processFiles(final List<IPath> files) {
		try {
			final DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(getProject());
			final boolean shouldBePrinted = getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SORT);
			final long time_begin = System.currentTimeMillis();

			if (shouldBePrinted) {
				console.println(System.lineSeparator() + "Sorting files begin");
			}

			// Gives the graph a way to query the project's cancel state while it works.
			final AutoconfigFileGraph graph = new AutoconfigFileGraph();
			graph.setCanceler(() -> BuildConfigManager.isAutoconfigCanceled(getProject()));

			// Each node gets, per dependency kind, the names the file declares and the names it
			// uses, with null for a kind that has no entry for this file; buildEdges runs only
			// after every node is added.
			for (IPath oneFile : files) {
				final AutoconfigFileGraphNode node = new AutoconfigFileGraphNode(oneFile);
				node.setDependencies(FileDependencyType.ENTITY, entityDeclaringFiles.get(oneFile), entityUsingFiles.get(oneFile));
				node.setDependencies(FileDependencyType.VHDL_PACKAGE, packageDeclaringFiles.get(oneFile), packageUsingFiles.get(oneFile));
				node.setDependencies(FileDependencyType.COMPONENT, componentDeclaringFiles.get(oneFile), componentUsingFiles.get(oneFile));
				node.setDependencies(FileDependencyType.CONFIGURATION, configurationDeclaringFiles.get(oneFile), configurationUsingFiles.get(oneFile));

				graph.addNode(node);
			}

			graph.buildEdges();

			if (shouldBePrinted) {
				console.println("Step 1: Dependencies between files" + System.lineSeparator() + graph.dumpGraph());
			}

			// The caller's list is emptied and refilled in sorted order, so callers see the result
			// through the same list object.
			files.clear();

			// A graph with a cycle has no topological order, so sortByDependencies is used
			// instead.
			if (graph.hasCycle()) {
				if (shouldBePrinted) {
					console.println("Step 2: Circular dependencies found in given files.");
					console.println("Solving them and sorting files...");
				}

				files.addAll(graph.sortByDependencies());
			} else {
				if (shouldBePrinted) {
					console.println("Step 2: No circular dependencies found in given files.");
					console.println("Sorting files...");
				}

				files.addAll(graph.topologicalSort());
			}

			if (shouldBePrinted) {
				console.println("");
			}

			if (shouldBePrinted) {
				console.println("Step 3: Printing files in order (" + files.size() + " files)");
				for (IPath f : files) {
					console.println(f.lastSegment());
				}

				final long time_end = System.currentTimeMillis();
				console.println("Done sorting. [" + (time_end - time_begin) + " ms]");
			}
		} catch (OperationCanceledException operationCanceled) {
			// Cancellation leaves the list empty, so no file gets written.
			files.clear();
		} catch (AutoConfigTimedOutException e) {
			// A timeout replaces the list with the partial order carried by the exception.
			DVTLogger.INSTANCE.logInfo(e.getMessage());
			files.clear();
			files.addAll(e.getPartialResult());
		} catch (Exception any) {
			DVTLogger.INSTANCE.logError(any);
		}
	}

	/**
	 * Builds a +library section in the buildconfig file.
	 * 
	 * @param reused
	 *            the reused text placed after the library header
	 * @param libraryFilesBuilder
	 *            the builder collecting the whole output
	 * @param pathProperties
	 *            the files that have properties, with their statements
	 * @param currentLibrary
	 *            the library name
	 * @param paths
	 *            the files of the library
	 * @return the file statements of the section
	 */
	private String buildLibrarySection(String reused, StringBuilder libraryFilesBuilder, Map<IPath, String> pathProperties, String currentLibrary, Collection<IPath> paths) {
		if (paths == null) {
			return EMPTY_TEXT;
		}
		
		final StringBuilder fileStatements = new StringBuilder();

		// The header is appended to the whole-output builder even when the library has no files:
		// init text, " -work ", the library name, then the reuse text with WORK_LIBRARY_PATTERN
		// matches removed.
		final String baseText = getParameters().initText;
		final String blockText = DVTStringUtil.replaceAll2(WORK_LIBRARY_PATTERN, (CharSequence) reused, EMPTY_TEXT);
		libraryFilesBuilder.append(baseText).append(WORK_LIBRARY_OPTION).append(currentLibrary).append(LINE_SEPARATOR)
				.append(blockText).append(LINE_SEPARATOR);

		// True for work and for the invocation's library name, lower-cased, which are the targets
		// mergeDummyLibrary can choose.
		boolean usingWorkLibrary = currentLibrary.equals(WORK_LIBRARY_NAME) || currentLibrary.equals(getParameters().invocation.getLibName().toLowerCase());

		if (usingWorkLibrary) {
			// Each property file's statement is written first in this library, and the file is
			// removed from paths, which changes the list held in the map from
			// sortedFilesByLibrary.
			for (Entry<IPath, String> pathProperty : pathProperties.entrySet()) {
				fileStatements.append(pathProperty.getValue()).append(LINE_SEPARATOR);
				paths.remove(pathProperty.getKey());
			}
		}

		// Property files in any other library are skipped, so a file with properties is written
		// only as its statement.
		final Set<IPath> filesWithProperties = pathProperties.keySet();
		for (final IPath path : paths) {
			if (filesWithProperties.contains(path)) {
				continue;
			}
			final String relativePath = path.makeRelativeTo(getCompilationRoot()).toOSString();

			// Paths containing a space are quoted, e.g. my dir/a.vhd is written as "my dir/a.vhd".
			if (relativePath.contains(" ")) {
				fileStatements.append("\"" + relativePath + "\"").append(LINE_SEPARATOR);
			} else {
				fileStatements.append(relativePath).append(LINE_SEPARATOR);
			}
		}

		// append warning for files with multiple entity declarations
		Set<String> warnings = duplicateEntityWarnings.get(currentLibrary);
		if (warnings != null && !warnings.isEmpty()) {
			final String prefix = LINE_SEPARATOR + "# ";
			fileStatements.append(formatComment(CommentType.WARNING, MULTIPLE_ENTITY_MESSAGE)).append(LINE_SEPARATOR)
					.append("# ").append(DVTStringUtil.joinIterable(warnings, prefix));
		}

		// The section goes into the whole output and is also returned, so the caller can tell
		// whether any section wrote something.
		libraryFilesBuilder.append(fileStatements.toString()).append(LINE_SEPARATOR);
		return fileStatements.toString();
	}

	/**
	 * Dummy method - this data must be collected when skipping files too.
	 */
	@Override
	public void skipPath(IPath realPath) {}

	/**
	 * Dummy method - the {@link #processFile(IPath)} method already handles this.
	 */
	@Override
	public boolean isSourceFile(IPath path) { return false; }

	/**
	 * Adds the given path to the skip set.
	 */
	@Override
	protected void processRealPath(IPath realPath) {
		// ignoredFiles is a TreeSet in PATH_ORDER, so the paths stay sorted and a repeated path is
		// stored once.
		if (!ignoredFiles.contains(realPath)) {
			ignoredFiles.add(realPath);
		}
	}

	/**
	 * Returns the set of paths collected by {@link #processRealPath(IPath)}.
	 * 
	 * @return set of scanned VHDL files.
	 */
	@Override
	protected Set<IPath> getSourceRoots() { return ignoredFiles; }


	/**
	 * Marker at which scanFile cuts each line.
	 */
	private static final String COMMENT_PREFIX = "--";
	private static final String DUMMY_LIBRARY = "__dvt__dummy_lib";
// Placeholder library for units used without
	                                                                       // a library or from work
	private static final String WORK_FLAG = " -work ";
	/**
	 * Fallback target of mergePendingFiles and one of the two names appendLibraryEntries treats as
	 * the work library.
	 */
	private static final String WORK_LIBRARY = "work";
	private static final String EMPTY_STRING = "";
	/**
	 * Pattern for assignEntityFile's warning: the name, the kept file, then the other declaring
	 * files.
	 */
	private static final String ENTITY_CONFLICT_MESSAGE = "Entity {0} in {1} also has declarations in: {2}";

	/**
	 * Map from one library to the libraries it also brings in: SecureIP and UNIMACRO both add UNISIM.
	 */
	private static final Map<String, List<String>> LIBRARY_ALIASES = ImmutableMap.of("secureip",
	        Arrays.asList("unisim"), "unimacro", Arrays.asList("unisim"));

	/**
	 * Lower-cased copies of the Xilinx enum names, filled by the static block below.
	 */
	private static final Set<String> XILINX_LIBRARIES = new HashSet<String>();
	static {
		for (IBuildConfigParserConstants.XilinxLibName libName : IBuildConfigParserConstants.XilinxLibName.values()) {
			XILINX_LIBRARIES.add(libName.name().toLowerCase());
		}
	}

	private static final Set<String> STANDARD_LIBRARIES = ImmutableSet.of("ieee", "std");

	/**
	 * Runs after the static block above has filled XILINX_LIBRARIES, because static initializers
	 * run in textual order.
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
	 * A TreeMap keeps libraries in name order; each set is ordered by PATH_ORDER.
	 */
	private Map<String, TreeSet<IPath>> libraryFiles = new TreeMap<>();
	private Set<String> usedLibraries = new HashSet<String>();
	/**
	 * Every path given to scanFile, added before any cancel check; assignEntityFile removes
	 * assigned files, and mergePendingFiles moves the rest into the target library and clears the
	 * set.
	 */
	private Set<IPath> scannedFiles = new TreeSet<IPath>(PATH_ORDER);
	/**
	 * Filled by addSkippedFile and handed out as the same set by getSkippedFiles.
	 */
	private Set<IPath> skippedFiles = new TreeSet<IPath>(PATH_ORDER);
	/**
	 * Duplicate-declaration warnings per library for generateConfig; the dummy library's warnings
	 * are merged into the target library by mergePendingFiles.
	 */
	private Map<String, TreeSet<String>> libraryWarnings = new LinkedHashMap<>();

	private static final Matcher packageDeclMatcher = Pattern.compile("\\bpackage\\s+(?<" + PACKAGE_NAME_GROUP
	        + ">\\w+)\\s+is", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	/**
	 * Used by scanLine; because it is none of the instances recordMatches compares against, its
	 * matches go to entityDeclaringFiles and declaringFilesByName.
	 */
	private static final Matcher entityDeclMatcher = Pattern.compile(
	        "\\bentity\\s+(?<" + ENTITY_NAME_GROUP + ">\\w+)\\s+is", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	/**
	 * Used by scanUseClauses to add component names to the dummy library.
	 */
	private static final Matcher componentDeclMatcher = Pattern.compile(
	        "\\bcomponent\\s+(?<" + ENTITY_NAME_GROUP + ">\\w+\\s+is)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	private static final Matcher configurationDeclMatcher = Pattern
	        .compile(
	                "\\bconfiguration\\s+(?<" + CONFIGURATION_NAME_GROUP + ">\\w+)\\s+of\\s+((?<" + LIBRARY_NAME_GROUP
	                        + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<" + ENTITY_NAME_GROUP + ">\\w+)\\s+is",
	                Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);

	/**
	 * VHDL reserved words. These can cause false positives in the scanning step For example: unused signals in a
	 * process prefixed with "process": process(a or b or all); would extract "all" as a usage dependency. Note(!): Not
	 * all VHDL reserved keywords.
	 */
	private static final Map<String, String> RESERVED_WORDS;
	static {

		RESERVED_WORDS = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (String word : Arrays.asList("all", "out", "inout", "in", "process")) {
			RESERVED_WORDS.put(word, EMPTY_STRING);
		}
	}

	/**
	 * Reads one VHDL file for the generateConfig pipeline: it records the path in scannedFiles,
	 * cuts comments and passes each remaining line to scanLine and scanUseClauses, whose matches
	 * land in the maps filled by recordMatches.
	 */
	protected void scanFile(IPath path) {

		scannedFiles.add(path);

		// Cancellation before opening or in mid-file stops scanning; the lines already read stay
		// recorded and the path stays in scannedFiles.
		if (BuildConfigManager.isAutoconfigCanceled(getProject())) {
			if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isWildcardSortingAutoconfig()) {
				DVTBuildConsoleRegistry.getConsole(getProject()).logMessage(
				        "Cancelled while scanning '" + path + "'");
			}
			return;
		}

		try (BufferedReader b = new BufferedReader(new FileReader(path.toOSString()))) {
			String line;
			while ((line = b.readLine()) != null) {
				if (BuildConfigManager.isAutoconfigCanceled(getProject())) {
					if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isWildcardSortingAutoconfig()) {
						DVTBuildConsoleRegistry.getConsole(getProject()).logMessage(
						        "Cancelled while scanning '" + path + "'");
					}
					return;
				}

				// remove comments
				int x = line.indexOf(COMMENT_PREFIX);

				// Cuts from the first "--", e.g. "use work.p.all; -- x" becomes "use work.p.all;
				// ".
				if (x != -1) {
					line = line.substring(0, x);
				}
				// Skip empty lines
				if (line.isEmpty()) {
					continue;
				}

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

	/**
	 * Declaration pass for scanFile; all four matchers funnel into recordMatches, so the same
	 * per-file declaration maps and declaringFilesByName are filled as by collectDeclarations.
	 */
	public void scanLine(String line, IPath path) {
		recordMatches(packageDeclarationMatcher.reset(line), EMPTY_STRING, PACKAGE_NAME_GROUP, true, path);
		recordMatches(entityDeclMatcher.reset(line), EMPTY_STRING, ENTITY_NAME_GROUP, true, path);
		recordMatches(componentNameMatcher.reset(line), EMPTY_STRING, COMPONENT_NAME_GROUP, true, path);
		recordMatches(configurationDeclarationMatcher.reset(line), EMPTY_STRING, CONFIGURATION_NAME_GROUP, true, path);
	}

	/**
	 * Use pass for scanFile: use clauses are split on commas as in collectDependencies, then the
	 * instance, component, architecture and use-entity/configuration matchers run over the whole
	 * line.
	 */
	public void scanUseClauses(String line, IPath path) {
		Matcher matcher = useClauseMatcher.reset(line);
		while (matcher.find()) {
			String matchResult = matcher.group(USE_CONTENT_GROUP);
			if (matchResult == null) {
				continue;
			}
			String[] useStatements = matchResult.split(",");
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

		// Component declarations go only to the dummy library's used names.
		addDummyLibraryDependency(componentDeclMatcher.reset(line), ENTITY_NAME_GROUP, path);
		recordMatches(componentInstanceMatcher.reset(line), LIBRARY_NAME_GROUP, COMPONENT_NAME_GROUP, false, path);

		recordMatches(architectureMatcher.reset(line), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false, path);
		recordMatches(useConfigurationMatcher.reset(line), LIBRARY_NAME_GROUP, CONFIGURATION_NAME_GROUP, false, path);
		recordMatches(useEntityMatcher.reset(line), LIBRARY_NAME_GROUP, ENTITY_NAME_GROUP, false, path);
	}

	/**
	 * Adds each match of dependerGroup, lower-cased, to the dummy library's set in
	 * libraryDependencies, which generateConfig later resolves through declaringFilesByName.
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
	 * Places the first declaring file in PATH_ORDER into libName within libraryFiles and drops all
	 * declaring files from scannedFiles. With more than one file, the others become a warning in
	 * libraryWarnings, and the kept file is removed from the passed set through the iterator.
	 */
	private void assignEntityFile(String unit, Set<IPath> files, String libName) {
		if (files == null || files.isEmpty()) {
			return;
		}
		if (!libraryFiles.containsKey(libName)) {
			libraryFiles.put(libName, new TreeSet<IPath>(PATH_ORDER));
		}
		IPath file = files.iterator().next();
		libraryFiles.get(libName).add(file);
		scannedFiles.removeAll(files);
		if (files.size() == 1) {
			return;
		}

		Iterator<IPath> it = files.iterator();
		it.next();
		it.remove();
		ArrayList<IPath> warningFiles = new ArrayList<>();
		it.forEachRemaining(f -> {
			warningFiles.add(f.makeRelativeTo(getCompilationRoot()));
		});
		TreeSet<String> warnList = libraryWarnings.get(libName);
		if (warnList == null) {
			warnList = new TreeSet<String>();
			libraryWarnings.put(libName, warnList);
		}
		warnList.add(MessageFormat.format(ENTITY_CONFLICT_MESSAGE, unit, file.makeRelativeTo(getCompilationRoot()),
		        DVTStringUtil.joinIterable(warningFiles, ", ")));
	}

	/**
	 * Generation for the scanFile pipeline: it resolves the names in libraryDependencies against
	 * declaringFilesByName into libraryFiles, adds Xilinx init text for usedLibraries, merges the
	 * leftovers through mergePendingFiles, then orders, groups and writes the sections into
	 * options_sb, which is the text returned.
	 */
	protected AutoConfigResult generateConfig(BuildConfigParser.AutoConfigParameters params) {
		StringBuilder sb = new StringBuilder();
		StringBuilder options_sb = new StringBuilder();
		final String jobId = buildReuseText();

		Map<IPath, String> pathLibrary = getPropertyPaths(LanguageKind.VHDL, r -> true);

		// A timeout stops assignment early and cancellation returns the canceled result at once;
		// unassigned files stay in scannedFiles and later go to the target library.
		for (Map.Entry<String, Set<String>> entry : libraryDependencies.entrySet()) {
			if (getAnalysisTimer().hasExpired()) {
				break;
			}
			String libName = entry.getKey();
			for (String unit : entry.getValue()) {
				if (BuildConfigManager.isAutoconfigCanceled(getProject())) {
					return AutoConfigResult.CANCELED_RESULT;
				}
				if (getAnalysisTimer().hasExpired()) {
					break;
				}
				if (declaringFilesByName.containsKey(unit)) {
					assignEntityFile(unit, declaringFilesByName.get(unit), libName);
				}
			}
		}

		String libraryOptions = buildXilinxInitComment(usedLibraries, params.invocation);
		if (!libraryOptions.isEmpty()) {
			options_sb.append(libraryOptions).append(LINE_SEPARATOR);
		}

		mergePendingFiles(params, pathLibrary.keySet());

		for (Map.Entry<String, List<IPath>> entry : groupFilesByLibrary().entrySet()) {
			sb.append(appendLibraryEntries(jobId, options_sb, pathLibrary, entry.getKey(), entry.getValue()));
		}

		// Output with headers but no file statements or warnings counts as empty.
		if (sb.toString().trim().isEmpty()) {
			return AutoConfigResult.EMPTY_RESULT;
		}

		String bottomContent = DVTStringUtil.replaceAll2(BLANK_LINES_PATTERN, options_sb.append(LINE_SEPARATOR),
		        LINE_SEPARATOR + LINE_SEPARATOR);

		// The text is returned with OK only when neither timer expired; otherwise the same text is
		// marked as a timeout.
		if (!getAnalysisTimer().hasExpired() && !getScanTimer().hasExpired()) {
			return new AutoConfigResult(AutoConfigResult.Status.OK, LanguageKind.VHDL).append(bottomContent);
		}
		return new AutoConfigResult(AutoConfigResult.Status.TIMEOUT, LanguageKind.VHDL).append(bottomContent);
	}

	/**
	 * Moves the files of the placeholder library, the files not yet assigned to a library and the given files into
	 * the invocation's library (or into work).
	 */
	private void mergePendingFiles(BuildConfigParser.AutoConfigParameters params, Set<IPath> pathLibrary) {

		// Target library: the invocation's library name lower-cased when a -work library is
		// configured, otherwise work.
		String libName = hasWorkLibrary(getParameters())
		        ? params.invocation.getLibName().toLowerCase() : WORK_LIBRARY;

		// A warnings set is created only together with the file set, so a library that already has
		// files but no warnings gets one when the placeholder warnings are merged.
		if (!libraryFiles.containsKey(libName)) {
			libraryFiles.put(libName, new TreeSet<IPath>(PATH_ORDER));
			libraryWarnings.put(libName, new TreeSet<>());
		}
		// Dummy library files, unassigned scanned files and property files all move into the
		// target library, after which the dummy entries are dropped and scannedFiles is cleared.
		if (libraryFiles.get(DUMMY_LIBRARY) != null) {
			libraryFiles.get(libName).addAll(libraryFiles.get(DUMMY_LIBRARY));
		}
		libraryFiles.get(libName).addAll(scannedFiles);
		pathLibrary.forEach(p -> libraryFiles.get(libName).add(p));
		if (libraryWarnings.get(DUMMY_LIBRARY) != null) {
			libraryWarnings.computeIfAbsent(libName, k -> new TreeSet<String>()).addAll(libraryWarnings.get(DUMMY_LIBRARY));
		}

		scannedFiles.clear();
		libraryFiles.remove(DUMMY_LIBRARY);
		libraryWarnings.remove(DUMMY_LIBRARY);
	}

	/**
	 * Groups like sortedFilesByLibrary: distinct files are sorted together, libraryFiles is
	 * consumed, and each library is listed in the global order, with a file in several libraries
	 * appearing under each of them.
	 */
	private Map<String, List<IPath>> groupFilesByLibrary() {
		List<IPath> sources = libraryFiles.values().stream().flatMap(x -> x.stream()).distinct()
		        .collect(Collectors.toList());

		// sort them globally, between libraries
		sortFilesByDependencies(sources);

		// sort libs ABC, DEF, XYZ, etc
		List<Map.Entry<String, TreeSet<IPath>>> lists = new ArrayList<>(libraryFiles.entrySet());

		lists.sort((l1, l2) -> {
			return l1.getKey().compareTo(l2.getKey());
		});

		libraryFiles.clear();

		Map<String, List<IPath>> globalsMap = new LinkedHashMap<>();
		String previousLibName = EMPTY_STRING;
		for (IPath path : sources) {
			for (Map.Entry<String, TreeSet<IPath>> entry : lists) {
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

	/**
	 * Builds an AutoconfigFileGraph from the per-file declaration and use maps and refills files
	 * with its order, using sortPaths when there is a cycle and topologicalOrder otherwise; with
	 * SORT debugging it logs each step and the elapsed time.
	 */
	protected void sortFilesByDependencies(List<IPath> files) {
		try {
			DVTBuildConsole debugConsole = DVTBuildConsoleRegistry.getConsole(getProject());
			boolean logSort = getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SORT);
			long StartAt = System.currentTimeMillis();

			if (logSort) {
				debugConsole.logMessage(System.lineSeparator() + "Sorting files begin");
			}
			AutoconfigFileGraph fileGraph = new AutoconfigFileGraph();
			fileGraph.setCanceler(() -> BuildConfigManager.isAutoconfigCanceled(getProject()));

			for (IPath file : files) {
				// Nodes contain files paths, fileGraph containes these nodes
				AutoconfigFileGraphNode node = new AutoconfigFileGraphNode(file);
				node.setDependencies(AutoconfigFileGraphNode.FileDependencyType.ENTITY, entityDeclaringFiles.get(file),
				        entityUsingFiles.get(file));
				node.setDependencies(AutoconfigFileGraphNode.FileDependencyType.VHDL_PACKAGE,
				        packageDeclaringFiles.get(file), packageUsingFiles.get(file));
				node.setDependencies(AutoconfigFileGraphNode.FileDependencyType.COMPONENT,
				        componentDeclaringFiles.get(file), componentUsingFiles.get(file));
				node.setDependencies(AutoconfigFileGraphNode.FileDependencyType.CONFIGURATION,
				        configurationDeclaringFiles.get(file), configurationUsingFiles.get(file));
				fileGraph.addNode(node);
			}
			fileGraph.buildEdges();
			if (logSort) {
				debugConsole.logMessage(
				        "Step 1: Dependencies between files" + System.lineSeparator() + fileGraph.dump());
			}
			// files is emptied before it is refilled, so the caller's list carries the result.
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

	/**
	 * Writes one library section for generateConfig: the header into options_sb, then, in the work
	 * or invocation library, each property statement with its file removed from files. After that
	 * come the other non-property paths relative to the compilation root, quoted when they contain
	 * a space, and finally the "# "-prefixed duplicate warnings.
	 */
	private String appendLibraryEntries(String jobId, StringBuilder options_sb, Map<IPath, String> packageFiles,
	        String libName, Collection<IPath> files) {
		if (files == null) {
			return EMPTY_STRING;
		}
		StringBuilder sb = new StringBuilder();
		String mainS = getParameters().initText;
		String bottomContent = DVTStringUtil.replaceAll2(WORK_LIBRARY_PATTERN, jobId, EMPTY_STRING);
		options_sb.append(mainS).append(WORK_FLAG).append(libName).append(LINE_SEPARATOR).append(bottomContent)
		        .append(LINE_SEPARATOR);

		boolean addAllPackages = libName.equals(WORK_LIBRARY)
		        || libName.equals(this.getParameters().invocation.getLibName().toLowerCase());

		if (addAllPackages) {
			for (Map.Entry<IPath, String> entry : packageFiles.entrySet()) {
				sb.append(entry.getValue()).append(LINE_SEPARATOR);
				files.remove(entry.getKey());
			}
		}

		Set<IPath> packages = packageFiles.keySet();
		for (IPath str : files) {
			if (packages.contains(str)) {
				continue;
			}
			String s = str.makeRelativeTo(getCompilationRoot()).toOSString();
			if (s.contains(" ")) {
				sb.append("\"" + s + "\"").append(LINE_SEPARATOR);
			}
			else {
				sb.append(s).append(LINE_SEPARATOR);
			}
		}
		TreeSet<String> warnings = libraryWarnings.get(libName);
		if (warnings != null && !warnings.isEmpty()) {
			sb.append(formatComment(CommentType.WARNING, MULTIPLE_ENTITY_MESSAGE)).append(LINE_SEPARATOR);
			sb.append("# ").append(DVTStringUtil.joinIterable(warnings, LINE_SEPARATOR + "# "));
		}
		options_sb.append(sb.toString()).append(LINE_SEPARATOR);
		return sb.toString();
	}

	/**
	 * Does nothing with the given path.
	 */
	public void addDependencyFile(IPath dependencyFile) {
	}

	/**
	 * Always false, so this method reports no path as a dependency file.
	 */
	public boolean isDependencyFile(IPath dependencyFile) {
		return false;
	}

	/**
	 * skippedFiles is a TreeSet in PATH_ORDER, so the paths stay sorted and each one is stored
	 * once.
	 */
	protected void addSkippedFile(IPath p) {
		if (!skippedFiles.contains(p)) {
			skippedFiles.add(p);
		}
	}

	/**
	 * Returns the live set, so changes a caller makes to it show up here.
	 */
	protected Set<IPath> getSkippedFiles() {
		return skippedFiles;
	}
}
