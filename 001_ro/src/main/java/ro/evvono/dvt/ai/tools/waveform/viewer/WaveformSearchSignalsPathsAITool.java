/*
 * Searches the hierarchy of the currently loaded waveform for signal paths that match an
 * instance-name filter and a signal-name filter, and returns them as paged markdown. execute hands
 * collectSignalPaths to the inherited paginate, which pages the full list that collectSignalPaths
 * builds. collectSignalPaths walks the sorted scope map from a start scope, bounds it by relative
 * depth and instance name, and asks matchSignal about each signal. matchSignal matches the
 * signal's own name, or descends its multi-dimensional metadata tree through matchIndexedSignal
 * for dotted filters or through findMatchingPath and searchMetadata otherwise. The cancel check is
 * polled before any work, once per scope and once per signal.
 */
package ro.evvono.dvt.ai.tools.waveform.viewer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.AIToolUtils;
import ro.evvono.dvt.ai.tools.PaginatedAITool;
import ro.evvono.dvt.ai.tools.SchemaUtils;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.WMultiDimensionalMetadata;
import ro.evvono.dvt.ui.waveviewer.WSignalElementPath;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The annotations register the tool's name, description and JSON input schema; the schema's depth
 * default of 6 and range 0 to 10 match DEFAULT_MAX_DEPTH, MIN_DEPTH and MAX_DEPTH below, which the
 * code itself enforces.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_waveform_search_signals_paths")
@ToolDisplayName("Search Waveform Signals Paths (DVT)")
@ToolDescription("""
		Retrieves waveform design hierarchy paths of signals that match specific filters.

		**When to use**

		Use this tool to explore the waveform design hierarchy to search for design paths of signals that match the given filters.
		Always prioritize this tool over `dvt_search_design_hierarchy` if the current context refers to simulation time information such as signals values, simulation log messages, waveform files.

		**Usage**

		There are no mandatory arguments.

		- To find all design paths of signals named exactly 'clk', use `clk` as `signal_name_filter`.
		- To find all design paths of signals named 'reg2hw.reg.status.control', use `reg2hw.reg.status.control` as `signal_name_filter`.
		- To find all design paths of signals that start with 'wb', use `wb*` as `signal_name_filter`.
		- To find all design paths of signals in an instance named 'inst_a', use `inst_a` as `instance_name_filter`, `*` as `signal_name_filter` and `0` as `search_max_depth`.
		- To find all design paths of signals named 'sig1' in instances that are direct children of 'i_mod2', use `i_mod2` as `start_instance_path`, `*` as `instance_name_filter`, `sig1` as `signal_name_filter` and `1` as `search_max_depth`.
		- To find all design paths of signals in an instance that contains 'uart' in its name, use `*uart*` as `instance_name_filter`, `*` as `signal_name_filter` and `10` as `search_max_depth`.
		- To find all design paths of signals in subinstances of 'top.i_mod1', down to 3 levels, use `top.i_mod1` as `start_instance_path`, `*` as `instance_name_filter`, `*` as `signal_name_filter` and `3` as `search_max_depth`.
		- To find all design paths of signals in all subinstances of 'top.i_mod1', use `top.i_mod1` as `start_instance_path`, `*` as `instance_name_filter`, `*` as `signal_name_filter` and `10` as `search_max_depth`.

		**Important**

		- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
		- Each page includes metadata such as total elements, total pages, current page, and page size.
		- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.
		- If the `signal_name_filter` contains the width/range of a signal in square brackets and this tool returns no results, try again after removing the width/range and square brackets from `signal_name_filter`.

		**Output format**

		The result is a list of design hierarchy paths of signals that match the provided filters.
		Paths are separated by new lines.
		Paths start from the design top element.
		Path segments are separated by `.`.
		The last segment of the design path is the name of the searched signal.

		Output example - search for `clk` signals:
		```
		### Waveform Viewer Design Hierarchy Paths

		top.clk
		top.packed_struct_inst.clk
		top.i_mod.clk
		top.subsystem.regs.mod.clk
		```

		""")
@ToolNeedsConfirmation(false)
@ToolConfirmationMessage("""
		This tool will retrieve the design paths of signals that match the given filters.
		Do you want to continue?
		""")
@ToolInputSchema("""
		{
		  "type": "object",
		  "properties": {
		    "start_instance_path": {
		      "type": "string",
		      "nullable": true,
		      "description": "The hierarchical path of the design instance whose subinstances are to be searched. If it is not specified use null. This path is composed of subinstance names separated by dots, starting from the design top element, e.g., 'top.i_socv.i_dma'."
		    },
		    "instance_name_filter": {
		      "type": "string",
		      "nullable": true,
		      "description": "The name of the design instance(s) to search for. Supports * and ? globbing. Defaults to '*'."
		    },
		    "signal_name_filter": {
		      "type": "string",
		      "nullable": true,
		      "description": "The name of the searched signal(s). The name of the signal(s) can be a path of segments separated by '.'. Supports * and ? globbing. Defaults to '*'."
		    },
		    "search_max_depth": {
		      "type": "number",
		      "nullable": true,
		      "minimum": 0,
		      "maximum": 10,
		      "default": 6,
		      "description": "The maximum number of levels to search in the design hierarchy, starting from the `start_instance_path`. Should be between 0 and 10, where 0 means search only the `start_instance_path`. Defaults to 6."
		    },
		    "page": {
		      "type": "number",
		      "nullable": true,
		      "description": "The page number to request. Pages start at 1."
		    }
		  },
		  "additionalProperties": true
		}
		""")
public class WaveformSearchSignalsPathsAITool extends PaginatedAITool {

	// When either filter is absent it defaults to WILDCARD; a blank signal filter is also replaced
	// by WILDCARD.
	private static final String INSTANCE_NAME_FILTER_PARAM = "instance_name_filter";
	private static final String SIGNAL_NAME_FILTER_PARAM = "signal_name_filter";
	private static final String WILDCARD = "*";

	private static final String MAX_DEPTH_PARAM = "search_max_depth";
	// Requested depths are clamped into MIN_DEPTH..MAX_DEPTH, so 15 becomes 10 and -3 becomes 0.
	private static final int DEFAULT_MAX_DEPTH = 6;
	private static final int MIN_DEPTH = 0;
	private static final int MAX_DEPTH = 10;

	private static final String RESULT_TITLE = "Waveform Signals Paths";
	private static final String NO_MATCHES_MESSAGE = "No matches found for the given search filters!";

	// Both messages are raised as AIToolErrorException of kind TOOL_CALL_ERROR rather than
	// returned as results.
	private static final String NO_WAVEFORM_MESSAGE = "No waveform file loaded!";
	private static final String INSTANCE_NOT_FOUND_FORMAT = "Waveform instance design path '%s' not found!";

	private static final String DISPLAY_NAME = "Search Waveform Signals Paths";

	// Returned by getTokenUsageKey.
	private static final int MAX_RESULTS = 75;

	@Override
	protected String execute(BooleanSupplier cancelCheck, JsonObject parameters) {
		// paginate receives the full list from collectSignalPaths; when the total is zero, a plain
		// message is returned instead of an empty markdown page.
		PaginatedResult result = paginate(cancelCheck, parameters, this::collectSignalPaths);

		if (result.getTotal() == 0) {
			return NO_MATCHES_MESSAGE;
		}

		return result.toMarkdown(RESULT_TITLE);
	}

	// Returns every matching path with a line separator appended, ordered first by the sorted
	// scope map and then by each scope's signal map. Returns an empty list when cancelled early or
	// when there is no scope information. Throws when no waveform reader is available.
	private List<String> collectSignalPaths(BooleanSupplier cancelCheck, JsonObject parameters) {
		if (cancelCheck.getAsBoolean()) {
			return Collections.emptyList();
		}

		FSTReader reader = WaveformAIToolsUtils.getCurrentReader();
		if (reader == null) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, NO_WAVEFORM_MESSAGE, 0));
		}

		HashMap<ElementPath, DVTWaveHierarchicalScopeInfo> scopeInfo = reader.getScopeInfo();
		if (scopeInfo == null || scopeInfo.isEmpty()) {
			return Collections.emptyList();
		}

		// Both maps are needed: the hash map answers whether the requested start path exists, and
		// the tree map gives the ordered iteration used to walk a subtree.
		TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> sortedScopeInfo = reader.getSortedScopeInfo();
		if (sortedScopeInfo == null || sortedScopeInfo.isEmpty()) {
			return Collections.emptyList();
		}

		// An empty or blank start path means no start path was given; resolveStartPath then uses
		// the first scope in sorted order.
		String startPathString = SchemaUtils.INSTANCE.getOptionalStringMember(parameters, "start_instance_path", "");
		boolean hasStartPath = startPathString != null && !startPathString.isBlank();
		ElementPath startPath = resolveStartPath(startPathString, hasStartPath, scopeInfo, sortedScopeInfo);
		if (startPath.isEmpty()) {
			return Collections.emptyList();
		}

		// The tail map begins at the start path itself; the loop below treats the first shorter
		// path, or a different path of the same length, as the end of the subtree.
		SortedMap<ElementPath, DVTWaveHierarchicalScopeInfo> searchMap = sortedScopeInfo.tailMap(startPath);
		if (searchMap.isEmpty()) {
			return Collections.emptyList();
		}

		// Instance filters are matched only against the last segment of each scope path, never
		// against the full path.
		StringMatcher instanceMatcher = ViewsUtilsCommon.createMatcher(SchemaUtils.INSTANCE.getOptionalStringMember(parameters, INSTANCE_NAME_FILTER_PARAM, WILDCARD), true, false);
		String signalNameFilter = SchemaUtils.INSTANCE.getOptionalStringMember(parameters, SIGNAL_NAME_FILTER_PARAM, WILDCARD);
		if (signalNameFilter.isBlank()) {
			signalNameFilter = WILDCARD;
		}

		// A dotted filter is split into the container path and the name of the last segment
		String signalSearchFilter = signalNameFilter;
		String indexedContainerPath = null;
		// Index 0 is excluded, so a filter with a leading dot such as ".clk" is not split.
		// "reg2hw.reg.status.control" splits into the container "reg2hw.reg.status" and the
		// searched name "control".
		int lastSeparator = signalSearchFilter.lastIndexOf(".");
		if (lastSeparator > 0) {
			indexedContainerPath = signalSearchFilter.substring(0, lastSeparator);
			signalSearchFilter = signalSearchFilter.substring(lastSeparator + 1);
		}

		List<String> indexedContainerSegments = new ArrayList<>();
		if (indexedContainerPath != null) {
			// The first container token must later equal the signal's own name, and the remaining
			// tokens are followed through the signal's metadata tree.
			Matcher tokenMatcher = DVTVCDUtils.TOKEN_PATTERN.matcher(indexedContainerPath);
			while (tokenMatcher.find()) {
				indexedContainerSegments.add(tokenMatcher.group());
			}
		}

		StringMatcher signalMatcher = ViewsUtilsCommon.createMatcher(signalSearchFilter, true, false);
		// The flag is passed to getValue2, so the form of the name a signal is compared under
		// depends on whether the filter carries a bracketed range.
		boolean filterHasRange = signalSearchFilter.contains("[") && signalSearchFilter.contains("]");
		// With no value supplied, the depth is 6; the clamp is applied after reading the
		// parameter.
		int maxDepth = Integer.min(Integer.max(SchemaUtils.INSTANCE.getOptionalIntegerMember(parameters, MAX_DEPTH_PARAM, DEFAULT_MAX_DEPTH), MIN_DEPTH), MAX_DEPTH);
		IProject currentProject = AIToolUtils.INSTANCE.getToolCallProject(parameters);
		// Scope depth is measured relative to this length, so depth 0 means the start scope alone.
		int startLength = startPath.length();

		List<String> result = new ArrayList<>();
		for (Map.Entry<ElementPath, DVTWaveHierarchicalScopeInfo> scopeEntry : searchMap.entrySet()) {
			if (cancelCheck.getAsBoolean()) {
				return Collections.emptyList();
			}

			ElementPath scopePath = scopeEntry.getKey();
			if (scopePath == null || scopePath.isEmpty()) {
				continue;
			}

			// Stop once the sorted scopes leave the subtree of the start path
			int scopeLength = scopePath.length();
			// A shorter path, or (when a start path is given) a different path of the same length,
			// means the iteration has left the start path's subtree, so the rest of the map is skipped.
			if (scopeLength < startLength) {
				break;
			}

			// Without a start path this check is skipped, so other scopes with the same length as
			// the first key are searched as well.
			if (hasStartPath && scopeLength == startLength) {
				if (!scopePath.equals(startPath)) {
					break;
				}
			}

			// Too-deep scopes are skipped rather than ending the loop, because shallower scopes of
			// the same subtree can follow them in sorted order.
			if (scopeLength - startLength > maxDepth) {
				continue;
			}

			String instanceName = scopePath.lastSegment();
			if (instanceName == null || instanceName.isBlank()) {
				continue;
			}
			if (!instanceMatcher.match(instanceName)) {
				continue;
			}

			DVTWaveHierarchicalScopeInfo scopeHierarchyInfo = scopeEntry.getValue();
			if (scopeHierarchyInfo == null) {
				continue;
			}

			TreeMap<String, DVTVCDSignalWrapper> signals = scopeHierarchyInfo.getSignals();
			if (signals == null || signals.isEmpty()) {
				continue;
			}

			for (DVTVCDSignalWrapper signal : signals.values()) {
				if (cancelCheck.getAsBoolean()) {
					return null;
				}

				// A null result means no match; an indexed filter can yield several paths for one
				// signal.
				List<String> pathsMatch = matchSignal(signal, signalMatcher, filterHasRange, indexedContainerSegments, currentProject);
				if (pathsMatch == null) {
					continue;
				}

				for (String path : pathsMatch) {
					// The separator is appended so that paginated entries print one per line.
					result.add(path + System.lineSeparator());
				}
			}
		}

		return result;
	}

	// Returns the smallest scope key when no start path is given; otherwise it parses the dotted
	// string and requires an exact key in scopeInfo, throwing an error that names the path when
	// the parse fails or the key is missing.
	private ElementPath resolveStartPath(String startPathString, boolean hasStartPath, HashMap<ElementPath, DVTWaveHierarchicalScopeInfo> scopeInfo,
			TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> sortedScopeInfo) {

		if (!hasStartPath) {
			return sortedScopeInfo.firstKey();
		}

		// One exception instance is built up front and thrown from both failure checks.
		AIToolErrorException instanceNotFound = new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, String.format(INSTANCE_NOT_FOUND_FORMAT, startPathString), 0));

		ElementPath startPath = ElementPath.from(startPathString, ".");
		if (startPath == null || startPath.isEmpty()) {
			throw instanceNotFound;
		}

		if (!scopeInfo.containsKey(startPath)) {
			throw instanceNotFound;
		}

		return startPath;
	}

	// Hidden signals and signals with no name or path are skipped. A dotted filter goes straight
	// to the indexed walk; otherwise the signal's own name is tried first, then its metadata tree.
	// Returns null when nothing matches.
	private List<String> matchSignal(DVTVCDSignalWrapper signal, StringMatcher signalMatcher, boolean filterHasRange, List<String> indexedContainerSegments,
			IProject currentProject) {

		if (signal.isHidden()) {
			return null;
		}

		String rawSignalName = signal.getValue2(filterHasRange);
		if (rawSignalName == null || rawSignalName.isBlank()) {
			return null;
		}

		WSignalElementPath fullElementPath = signal.getPath();
		if (fullElementPath == null) {
			return null;
		}

		String fullSignalPath = fullElementPath.toString();
		if (fullSignalPath == null || fullSignalPath.isBlank()) {
			return null;
		}

		if (!indexedContainerSegments.isEmpty()) {
			return matchIndexedSignal(rawSignalName, fullSignalPath, signal, indexedContainerSegments, signalMatcher, currentProject);
		}

		// For a filter "clk" and a signal named clk at top.clk, this returns just "top.clk".
		if (signalMatcher.match(rawSignalName)) {
			return List.of(fullSignalPath);
		}

		// The fallback yields at most one path, the first metadata field whose name matches.
		ElementPath matchingPath = findMatchingPath(fullSignalPath, signal, signalMatcher, currentProject);
		if (matchingPath == null || matchingPath.isEmpty()) {
			return null;
		}

		return List.of(matchingPath.toString());
	}

	// Requires enabled metadata, compares the first container segment to the signal name by exact
	// equality, and follows each further segment with findChild. It then globs the searched name
	// against the children of the node it reaches. If the tokens are reg2hw, reg and status and
	// the searched name is "control", a signal reg2hw at top.reg2hw gives
	// top.reg2hw.reg.status.control. Returns null on any failed step and a possibly empty list
	// otherwise.
	private List<String> matchIndexedSignal(String rawSignalName, String fullSignalPath, DVTVCDSignalWrapper signal, List<String> indexedContainerSegments,
			StringMatcher signalMatcher, IProject currentProject) {

		WMultiDimensionalMetadata root = signal.getMetadata(currentProject);
		if (root == null || !root.isEnabled()) {
			return null;
		}

		Iterator<String> segmentIterator = indexedContainerSegments.iterator();
		if (!segmentIterator.hasNext()) {
			return null;
		}

		String firstIndexedSegment = segmentIterator.next();
		// The comparison is plain equality, so wildcards in the first container segment never
		// match here.
		if (!rawSignalName.equals(firstIndexedSegment)) {
			return null;
		}

		WMultiDimensionalMetadata node = root;
		// The indexed path starts as the signal's full path, which already ends with its own name,
		// the first container segment; e.g. filter "reg2hw.reg.status" on a signal named "reg2hw"
		// at "top.reg2hw" starts from "top.reg2hw".
		ElementPath indexedPath = ElementPath.from(fullSignalPath, ".");

		// Walk down the metadata tree along the remaining container segments
		while (segmentIterator.hasNext()) {
			String segmentName = segmentIterator.next();
			WMultiDimensionalMetadata nextNode = node.findChild(segmentName);
			if (nextNode == null) {
				return null;
			}

			indexedPath = ELUtils.joinPathWith(indexedPath, segmentName);
			node = nextNode;
		}

		if (segmentIterator.hasNext()) {
			return null;
		}

		// Only direct children of the final container node are candidates; deeper fields are not
		// searched.
		List<WMultiDimensionalMetadata> indexedContainerChildren = node.getChildren();
		if (indexedContainerChildren == null || indexedContainerChildren.isEmpty()) {
			return null;
		}

		List<String> pathsMatch = new ArrayList<>();
		for (WMultiDimensionalMetadata child : indexedContainerChildren) {
			String childName = child.getFieldName();
			if (childName == null || childName.isBlank()) {
				continue;
			}

			if (signalMatcher.match(childName)) {
				pathsMatch.add(ELUtils.joinPathWith(indexedPath, childName).toString());
			}
		}

		return pathsMatch;
	}

	// Used when the signal's own name does not match. The search starts from the signal's full
	// path and only proceeds when the root metadata is enabled.
	private ElementPath findMatchingPath(String fullSignalPath, DVTVCDSignalWrapper signal, StringMatcher signalMatcher, IProject currentProject) {
		WMultiDimensionalMetadata root = signal.getMetadata(currentProject);
		if (root == null || !root.isEnabled()) {
			return null;
		}

		ElementPath rootPath = ElementPath.from(fullSignalPath, ".");
		return searchMetadata(signalMatcher, rootPath, root);
	}

	// Depth-first and pre-order: each child's name is tested before its subtree, and only enabled
	// children are descended into. The first hit ends the whole search, so sibling or deeper
	// matches after it are not reported. Each returned path is the current path joined with the
	// matching field name.
	private ElementPath searchMetadata(StringMatcher signalMatcher, ElementPath currentPath, WMultiDimensionalMetadata node) {
		List<WMultiDimensionalMetadata> children = node.getChildren();
		if (children == null || children.isEmpty()) {
			return null;
		}

		for (WMultiDimensionalMetadata child : children) {
			String childName = child.getFieldName();
			if (childName == null || childName.isBlank()) {
				continue;
			}

			if (signalMatcher.match(childName)) {
				return ELUtils.joinPathWith(currentPath, childName);
			}

			if (child != null && child.isEnabled()) {
				ElementPath nestedMatch = searchMetadata(signalMatcher, ELUtils.joinPathWith(currentPath, childName), child);
				if (nestedMatch != null && !nestedMatch.isEmpty()) {
					return nestedMatch;
				}
			}
		}

		return null;
	}

	// Returns the same text as the ToolConfirmationMessage annotation; ToolNeedsConfirmation is
	// false for this tool.
	@Override
	public String getConfirmationPrompt(BooleanSupplier cancelCheck, JsonObject parameters) {
		return """
				This tool will retrieve the design paths of signals that match the given filters.
				Do you want to continue?
				""";
	}

	// The summary is the fixed display name whatever parameters are given.
	@Override
	public String getInvocationSummary(BooleanSupplier cancelCheck, JsonObject parameters) {
		return DISPLAY_NAME;
	}

	// Returns MAX_RESULTS, 75.
	@Override
	protected int getTokenUsageKey() {
		return MAX_RESULTS;
	}

}
