/*
 * Keeps static, process-wide state for split invocation builds: per invocation number it records
 * which elements each invocation compiled, required and left uncompiled, and compares them with
 * YAML files under .dvt/split_config from an earlier split. initBuildState must run first, and it
 * reads the invocation map only when the split property is set; reset clears everything. Parsers
 * record elements, waitForPrecedingGroup orders parsing inside a group, addUnresolvedElements
 * filters undeclared names, and notifyLibraryElementChanges reports added or removed library
 * elements. It also runs a split and renders macros as `define text.
 */
package ro.evvono.vlogdt.buildconfig.splitinvocation;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.core.resources.IProject;
import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.common.FlowStyle;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationConfig;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.floatingwidgets.FNotificationFactory;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.parser.ParallelParseRfProjectWrapper;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroParameter;
import ro.evvono.vlogdt.parser.VlogMacroText;

public class VlogSplitInvocationUtilsCommon {

	protected static final String SPLIT_ERROR_MESSAGE = "Error occured while splitting";

	/**
	 * Plain file names resolved under .dvt/split_config by getSplitConfigPath.
	 */
	public static final String GLUE_COMPILED_LIBRARY_ELEMENTS_FILE = "glue_compiled_library_elements";
	public static final String SPLIT_INVOCATIONS_MAP_FILE = "split_invocations_map";

	public static final String GLUE_UNDECLARED_ELEMENTS_FILE = "glue_undeclared_elements";
	public static final String GLUE_UNRESOLVED_ELEMENTS_FILE = "glue_unresolved_elements";

	/**
	 * State of the current build; created by initBuildState whenever splitting is enabled and set
	 * to null by reset.
	 */
	private static SplitInvocationLibraryBuildState currentBuildState;

	private static Set<VlogMacroInfo> macroInfos;

	/**
	 * True only when initBuildState found the split property; guards the methods that depend on
	 * invocationRanges and previousBuildState.
	 */
	private static boolean splitEnabled;

	/**
	 * Keyed groups read from split_invocations_map, each value a (start invocation, invocation
	 * count) pair; null if that file is missing or unreadable.
	 */
	private static Map<Integer, DVTPair<Integer, Integer>> invocationRanges;

	/**
	 * Filled lazily from earlier files: remainingElements from glue_compiled_library_elements,
	 * requiredElements from glue_unresolved_elements, compiledElements from
	 * glue_undeclared_elements.
	 */
	private static SplitInvocationLibraryBuildState previousBuildState;

	/**
	 * Sorted start invocations of non-empty groups, computed on first use and cached until reset;
	 * floor(n) yields the start of the group containing invocation n.
	 */
	private static TreeSet<Integer> splitGroupStarts;

	/**
	 * Three maps keyed by invocation number holding element names; each stays null until the first
	 * record call or file read fills it.
	 */
	private static class SplitInvocationLibraryBuildState {
		protected Map<Integer, List<String>> compiledElements;
		protected Map<Integer, List<String>> requiredElements;
		protected Map<Integer, List<String>> remainingElements;
	}

	/**
	 * Depends on initBuildState having created currentBuildState; the returned map is null until
	 * recordCompiledElements first runs.
	 */
	public static Map<Integer, List<String>> getCompiledElements() {
		return currentBuildState.compiledElements;
	}

	public static Map<Integer, List<String>> getRequiredElements() {
		return currentBuildState.requiredElements;
	}

	public static Set<VlogMacroInfo> getMacroInfos() {
		return macroInfos;
	}

	/**
	 * Initializes the split invocation build state for the given project.
	 */
	public static void initBuildState(IProject project) {
		// Returns before allocating anything; the record methods repeat this isSplitEnabled check
		// before touching currentBuildState.
		if (!SplitInvocationUtils.isSplitEnabled(project)) {
			return;
		}
		macroInfos = new HashSet<VlogMacroInfo>();
		currentBuildState = new SplitInvocationLibraryBuildState();
		// Recording works without the split property, but comparison with an earlier split
		// (invocationRanges, previousBuildState) needs it.
		splitEnabled = SplitInvocationUtils.hasSplitProperty(project);
		if (!splitEnabled) {
			return;
		}
		invocationRanges = readInvocationMap(project);
		previousBuildState = new SplitInvocationLibraryBuildState();
	}

	/**
	 * Clears the split invocation build state.
	 */
	public static void reset() {
		// Drops all state so that the next initBuildState starts fresh and splitGroupStarts is
		// recomputed.
		currentBuildState = null;
		macroInfos = null;
		invocationRanges = null;
		previousBuildState = null;
		splitGroupStarts = null;
		splitEnabled = false;
	}

	/* Internal split parsers management */
	/**
	 * Waits for the parse results from the start of the split group of the given invocation up to that invocation.
	 */
	public static void waitForPrecedingGroup(final List<Future<ParallelParseRfProjectWrapper>> futures, int index)
			throws InterruptedException, ExecutionException {
		// Without the split property there are no groups, so parsing needs no ordering.
		if (!splitEnabled) {
			return;
		}
		splitGroupStarts = splitGroupStarts == null ? computeSplitGroupStarts() : splitGroupStarts;
		// Null only when no invocation map was read; the method then returns on every call.
		if (splitGroupStarts == null) {
			return;
		}
		// Example: with starts {0, 5, 9} and index 7, floor gives 5, so futures 5 and 6 are
		// awaited before invocation 7 proceeds.
		Integer start = splitGroupStarts.floor(index);
		if (start == null) {
			DVTLogger.INSTANCE.logError("Split Invocation: Invocation " + index + " has no preceding split group to wait for.");
			return; // no preceding group to wait for (it shouldn't happen)
		}
		// Waits in invocation order and skips null entries; get blocks, and a failure of an
		// earlier parser surfaces here as ExecutionException.
		for (int i = start; i < index; i++) {
			Future<?> result = futures.get(i);
			if (result != null) {
				result.get();
			}
		}
	}

	/**
	 * Returns the start invocations of the non-empty split groups read from the split invocations map.
	 */
	private static TreeSet<Integer> computeSplitGroupStarts() {
		if (invocationRanges == null) {
			return null;
		}
		TreeSet<Integer> starts = new TreeSet<>();
		for (Map.Entry<Integer, DVTPair<Integer, Integer>> entry : invocationRanges.entrySet()) {
			int startInvNr = entry.getValue().getKey();
			int noOfInvocations = entry.getValue().getValue();
			// A group with zero invocations contributes no start; entries (0,3), (3,0) and (3,2)
			// give starts {0, 3}.
			if (noOfInvocations == 0) {
				continue;
			}
			starts.add(startInvNr);
		}
		return starts;
	}

	/**
	 * Synchronized so that the lazy map creation happens once even with concurrent callers; stores
	 * a copy of the set under invocationNr, replacing an earlier entry for that number.
	 */
	public static synchronized void recordInvocationElements(IProject project, final Set<String> elements, int invocationNr) {
		if (!SplitInvocationUtils.isSplitEnabled(project)) {
			return;
		}
		currentBuildState.requiredElements = currentBuildState.requiredElements == null ? new ConcurrentHashMap<>()
				: currentBuildState.requiredElements;
		currentBuildState.requiredElements.put(invocationNr, new ArrayList<>(elements));
	}

	/**
	 * Writes the map as block-style YAML to .dvt/split_config/<elementsFile>, truncating an
	 * existing file; a null or empty map writes nothing, so an older file stays. newBufferedWriter
	 * throws if the split_config directory does not exist.
	 */
	public static void writeElementsFile(IProject project, Map<Integer, List<String>> elementsMap, String elementsFile)
			throws IOException {
		if (elementsMap == null || elementsMap.isEmpty()) {
			return;
		}
		String fileName = getSplitConfigPath(project, elementsFile);

		DumpSettings settings = DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build();
		Dump dump = new Dump(settings);

		try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(fileName))) {
			writer.write(dump.dumpToString(elementsMap));
		}
	}

	/**
	 * Each pair becomes a map keyed startInvocation and invocationCount, the same keys
	 * readInvocationMap passes to DVTPair.fromMap; entry 2 -> (5, 3) is written as 2 with
	 * startInvocation 5 and invocationCount 3.
	 */
	public static void writeInvocationMap(IProject project, Map<Integer, DVTPair<Integer, Integer>> map)
			throws IOException {
		if (map == null || map.isEmpty()) {
			return;
		}
		Map<Integer, Map<String, Integer>> orderedMetadata = new HashMap<>();
		for (Map.Entry<Integer, DVTPair<Integer, Integer>> entry : map.entrySet()) {
			orderedMetadata.put(entry.getKey(), DVTPair.toLinkedMap(entry.getValue(), "startInvocation","invocationCount"));
		}

		String fileName = getSplitConfigPath(project, SPLIT_INVOCATIONS_MAP_FILE);
		DumpSettings settings = DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build();
		Dump dump = new Dump(settings);

		try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(fileName))) {
			writer.write(dump.dumpToString(orderedMetadata));
		}
	}

	/**
	 * Returns null when the file is missing, its top level is not a YAML mapping, or an
	 * IOException occurs; callers treat null as having no earlier data. The unchecked cast relies
	 * on the file having been written by writeElementsFile.
	 */
	private static Map<Integer, List<String>> readElementsFile(IProject project, String elementsFile) {
		Map<Integer, List<String>> elementsMap = new HashMap<>();
		String libraryConfigFile = getSplitConfigPath(project, elementsFile);
		Path fileName = Path.of(libraryConfigFile);
		if (!Files.exists(fileName)) {
			return null;
		}
		try (InputStream inputStream = new BufferedInputStream(new FileInputStream(libraryConfigFile))) {
			LoadSettings settings = LoadSettings.builder().build();
			Load load = new Load(settings);
			Object load2 = load.loadFromInputStream(inputStream);
			if (load2 instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<Integer, List<String>> elementsMap2 = (Map<Integer, List<String>>) load2;
				elementsMap = elementsMap2;
			} else {
				return null;
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		return elementsMap;
	}

	/**
	 * Same null rules as readElementsFile; each value is converted back into a pair using the keys
	 * written by writeInvocationMap.
	 */
	private static Map<Integer, DVTPair<Integer, Integer>> readInvocationMap(IProject project) {
		Map<Integer, DVTPair<Integer, Integer>> invocationMap = new HashMap<>();
		String libraryConfigFile = getSplitConfigPath(project, SPLIT_INVOCATIONS_MAP_FILE);
		Path fileName = Path.of(libraryConfigFile);
		if (!Files.exists(fileName)) {
			return null;
		}
		try (InputStream inputStream = new BufferedInputStream(new FileInputStream(libraryConfigFile))) {
			LoadSettings settings = LoadSettings.builder().build();
			Load load = new Load(settings);
			Object load2 = load.loadFromInputStream(inputStream);
			if (load2 instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<Integer, Map<String, Integer>> invocationMap2 = (Map<Integer, Map<String, Integer>>) load2;
				invocationMap = new HashMap<>();
				for (Map.Entry<Integer, Map<String, Integer>> entry : invocationMap2.entrySet()) {
					DVTPair<Integer, Integer> invocationInfo = DVTPair.fromMap(entry.getValue(),
							"startInvocation","invocationCount");
					invocationMap.put(entry.getKey(), invocationInfo);
				}
			} else {
				return null;
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		return invocationMap;
	}

	/**
	 * Synchronized for the same lazy-creation reason as recordInvocationElements. A null
	 * allElements records nothing, not even the compiled list.
	 */
	public static synchronized void recordCompiledElements(IProject project, final Set<String> allElements,
			final Set<String> compiledElements, int invocationNr) {
		if (allElements == null) {
			return;
		}
		if (!SplitInvocationUtils.isSplitEnabled(project)) {
			return;
		}
		currentBuildState.compiledElements = currentBuildState.compiledElements == null ? new ConcurrentHashMap<>()
				: currentBuildState.compiledElements;
		currentBuildState.compiledElements.put(invocationNr, new ArrayList<>(compiledElements));
		// Remaining elements are kept only with the split property, since only
		// addUnresolvedElements and notifyLibraryElementChanges read them.
		if (!SplitInvocationUtils.hasSplitProperty(project)) {
			return;
		}
		// Example: allElements {a, b, c} and compiledElements {a} store [b, c] as the invocation's
		// remaining elements.
		List<String> elements = new ArrayList<>(allElements);
		elements.removeAll(compiledElements);
		currentBuildState.remainingElements = currentBuildState.remainingElements == null ? new ConcurrentHashMap<>()
				: currentBuildState.remainingElements;
		currentBuildState.remainingElements.put(invocationNr, elements);
	}

	/**
	 * Edits undeclaredElements in place. Requires remaining and compiled entries for invocationNr
	 * and every earlier invocation of its group, plus splitGroupStarts computed by
	 * waitForPrecedingGroup, since the lookups below are not null-checked.
	 */
	public static void addUnresolvedElements(IProject project, Set<String> undeclaredElements, int invocationNr) {
		if (!splitEnabled) {
			return;
		}
		if (undeclaredElements == null) {
			return;
		}
		// Earlier files are read once per build; a missing file leaves the field null, and it is
		// then read again on the next call.
		previousBuildState.remainingElements = previousBuildState.remainingElements == null
				? readElementsFile(project, GLUE_COMPILED_LIBRARY_ELEMENTS_FILE)
				: previousBuildState.remainingElements;
		previousBuildState.requiredElements = previousBuildState.requiredElements == null
				? readElementsFile(project, GLUE_UNRESOLVED_ELEMENTS_FILE)
				: previousBuildState.requiredElements;

		List<String> previousElements = new ArrayList<>(currentBuildState.remainingElements.get(invocationNr));
		// Null means invocationNr lies below every group start, so no group can be aggregated.
		Integer start = splitGroupStarts.floor(invocationNr);
		if (start == null) {
			DVTLogger.INSTANCE.logError("Split Invocation: Invocation " + invocationNr + " is first in group, so no previous elements to aggregate.");
			return;
		}
		// Example: group start 5 and invocation 7 collect the remaining elements of 5, 6 and 7,
		// and add the compiled elements of 5 and 6 to the undeclared set.
		for (int i = start; i < invocationNr; i++) {
			previousElements.addAll(currentBuildState.remainingElements.get(i));
			undeclaredElements.addAll(currentBuildState.compiledElements.get(i));
		}
		// Drops anything left uncompiled in the group, then anything the earlier split recorded as
		// remaining or required for this invocation.
		undeclaredElements.removeAll(previousElements);
		if (previousBuildState.remainingElements != null && previousBuildState.remainingElements.get(invocationNr) != null) {
			undeclaredElements.removeAll(previousBuildState.remainingElements.get(invocationNr));
		}
		if (previousBuildState.requiredElements != null && previousBuildState.requiredElements.get(invocationNr) != null) {
			undeclaredElements.removeAll(previousBuildState.requiredElements.get(invocationNr));
		}
		if (!undeclaredElements.isEmpty()) {
			DVTLogger.INSTANCE.logDebug("Added unresolved elements:" + undeclaredElements.toString());
		}
	}

	/**
	 * For each non-empty group, it compares the elements compiled in this build against those the
	 * earlier split stored under the group's start, and queues ADDED or REMOVED notifications.
	 */
	public static void notifyLibraryElementChanges(IProject project) {
		if (!splitEnabled) {
			return;
		}
		if (invocationRanges == null) {
			return;
		}
		previousBuildState.compiledElements = previousBuildState.compiledElements == null
				? readElementsFile(project, GLUE_UNDECLARED_ELEMENTS_FILE)
				: previousBuildState.compiledElements;
		for (Map.Entry<Integer, DVTPair<Integer, Integer>> entry : invocationRanges.entrySet()) {
			int startInvNr = entry.getValue().getKey();
			int noOfInvocations = entry.getValue().getValue();
			if (noOfInvocations == 0) {
				continue;
			}
			// Earlier data is looked up by the group's start invocation, not by the group key.
			List<String> definedElements = previousBuildState.compiledElements != null
					? previousBuildState.compiledElements.get(startInvNr) : null;
			List<String> declaredElements = new ArrayList<>();
			List<String> currElements = new ArrayList<>();
			for (int i = startInvNr; i < startInvNr + noOfInvocations; i++) {
				if (currentBuildState.compiledElements != null && currentBuildState.compiledElements.get(i) != null) {
					declaredElements.addAll(currentBuildState.compiledElements.get(i));
				}
				if (currentBuildState.remainingElements != null && currentBuildState.remainingElements.get(i) != null) {
					currElements.addAll(currentBuildState.remainingElements.get(i));
				}
			}
			// exclude the elements that remained uncompiled in any invocation of the group
			declaredElements.removeAll(currElements);
			if (definedElements == null) {
				// With no earlier data for the group, every declared element is reported as added,
				// even when the list is empty.
				FNotificationFactory.INSTANCE.addDirtySplitInvocationLibraryElement(declaredElements,
						SplitInvocationUtils.SplitInvocationLibraryElementsMessageType.ADDED);
			} else if (!definedElements.equals(declaredElements)) {
				// List.remove drops one occurrence per element, so duplicates count; defined [a,
				// b] and declared [b, c] give added [c] and removed [a].
				List<String> addedElements = new ArrayList<>(declaredElements);
				for (String element : definedElements) {
					addedElements.remove(element);
				}
				List<String> removedElements = new ArrayList<>(definedElements);
				for (String curElement : declaredElements) {
					removedElements.remove(curElement);
				}
				if (!removedElements.isEmpty()) {
					FNotificationFactory.INSTANCE.addDirtySplitInvocationLibraryElement(removedElements,
							SplitInvocationUtils.SplitInvocationLibraryElementsMessageType.REMOVED);
				}
				if (!addedElements.isEmpty()) {
					FNotificationFactory.INSTANCE.addDirtySplitInvocationLibraryElement(addedElements,
							SplitInvocationUtils.SplitInvocationLibraryElementsMessageType.ADDED);
				}
			}
		}
	}

	/**
	 * Saves the split config only when execute returns true. Cancellation through
	 * BuildCancelException is silent, and other exceptions show a warning popup and are logged.
	 * The objection is raised on every path, including cancel and failure.
	 */
	public static void performSplit(IProject project, SplitInvocationMonitor monitor) {
		SplitInvocationConfig config = BuildConfigManager.getSplitInvocationConfig(project);
		SplitInvocation splitInvocation = new SplitInvocation(project, config, monitor);
		try {
			if (splitInvocation.execute()) {
				SplitInvocationUtils.saveSplitConfig(project);
			}
		} catch (BuildCancelException e) {
			// split cancelled
		} catch (Exception e) {
			VlogSplitInvocationUtils.showWarning(SPLIT_ERROR_MESSAGE);
			DVTLogger.INSTANCE.logError(e);
		} finally {
			ObjectionManager.getInstance().raise(Objection.SPLIT_INVOCATION);
		}
	}

	public static String getSplitConfigPath(IProject project, String fileName) {
		// Example: a project located at /p resolves split_invocations_map to
		// /p/.dvt/split_config/split_invocations_map.
		String projectRoot = Paths.get(project.getLocation().makeAbsolute().toOSString(), ".dvt", "split_config")
				.toAbsolutePath().toString();
		Path elementsPath = Paths.get(projectRoot, fileName).toAbsolutePath();
		return elementsPath.toString();
	}

	public static boolean isMacroVisibleIn(VlogMacroInfo macro, VlogFileInstance fi) {
		// Predefined, undef-config and undef macros are visible everywhere; any other macro is
		// visible only in the file instance that defined it.
		if (macro.isPredefined() || macro.isUndefConfigMacro() || macro.isUndef()
				|| macro.getFileInstance().equals(fi)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the `define directive text of the given macro.
	 */
	public static String toDefineDirective(VlogMacroInfo macro) {
		StringBuilder sb = new StringBuilder();
		VlogMacroText macroText = macro.getMacroText();
		if (macroText != null) {
			StringBuilder arguments = new StringBuilder();
			StringBuilder replacements = new StringBuilder();
			List<VlogMacroParameter> params = macroText.getMacroParameters();
			if (params != null && !params.isEmpty()) {
				// The first parameter is handled apart so that commas go only between parameters;
				// a parameter with a null value is written without "=".
				String name = params.get(0).getName();
				String value = params.get(0).getValue();
				arguments.append("(").append(name);
				if (value != null) {
					arguments.append("=").append(value);
				}
				for (int i = 1; i < params.size(); i++) {
					name = params.get(i).getName();
					value = params.get(i).getValue();
					arguments.append(",").append(name);
					if (value != null) {
						arguments.append("=").append(value);
					}
				}
				arguments.append(")");
			}
			// Each replacement piece is rewritten with DVTStringUtil.newlinePattern and a single
			// backslash before being concatenated, so the directive stays on one line of text.
			for (StringReplace param : macroText.getReplacement()) {
				String replacement = param.getString();
				replacements.append(
						DVTStringUtil.replaceAll2(DVTStringUtil.newlinePattern, replacement, "\\"));
			}
			// A space always follows the argument list, so macro text with an empty replacement
			// still ends with a space.
			sb.append("`define ").append(macro.getName()).append(arguments.toString()).append(" ")
					.append(replacements.toString());
		} else {
			sb.append("`define ").append(macro.getName());
		}
		return sb.toString();
	}

}
