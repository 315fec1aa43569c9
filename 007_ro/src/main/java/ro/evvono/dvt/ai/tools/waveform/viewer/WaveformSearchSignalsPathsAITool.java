/*
 * Searches the hierarchy of the currently loaded waveform for the full design paths of signals
 * that match glob filters on instance name and signal name, and returns them as paged text. invoke
 * hands searchSignalsPaths to the paginated base class, which receives the complete unpaged list
 * of paths. The search walks the ordered scope map from the start instance onward and stops once
 * it leaves that instance's subtree. It skips scopes deeper than the clamped depth limit and
 * scopes whose last segment fails the instance filter. Each remaining signal goes to
 * computeMatchingSignalsPaths, which matches the signal name directly or descends into struct
 * member metadata. No state is kept between calls; every call reads the parser that is loaded at
 * that moment.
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
 * AI tool for searching waveform signals paths that match the given filters.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_waveform_search_signals_paths")
@ToolDisplayName("Search Waveform Signals Paths (DVT)")
@ToolDescription("Retrieves waveform design hierarchy paths of signals that match specific filters.\n\n"
		+ "**When to use**\n\n"
		+ "Use this tool to explore the waveform design hierarchy to search for design paths of signals that match the given filters.\n"
		+ "Always prioritize this tool over `dvt_search_design_hierarchy` if the current context refers to simulation time information such as signals values, simulation log messages, waveform files.\n\n"
		+ "**Usage**\n\n"
		+ "There are no mandatory arguments.\n\n"
		+ "- To find all design paths of signals named exactly 'clk', use `clk` as `signal_name_filter`.\n"
		+ "- To find all design paths of signals named 'reg2hw.reg.status.control', use `reg2hw.reg.status.control` as `signal_name_filter`.\n"
		+ "- To find all design paths of signals that start with 'wb', use `wb*` as `signal_name_filter`.\n"
		+ "- To find all design paths of signals in an instance named 'inst_a', use `inst_a` as `instance_name_filter`, `*` as `signal_name_filter` and `0` as `search_max_depth`.\n"
		+ "- To find all design paths of signals named 'sig1' in instances that are direct children of 'i_mod2', use `i_mod2` as `start_instance_path`, `*` as `instance_name_filter`, `sig1` as `signal_name_filter` and `1` as `search_max_depth`.\n"
		+ "- To find all design paths of signals in an instance that contains 'uart' in its name, use `*uart*` as `instance_name_filter`, `*` as `signal_name_filter` and `10` as `search_max_depth`.\n"
		+ "- To find all design paths of signals in subinstances of 'top.i_mod1', down to 3 levels, use `top.i_mod1` as `start_instance_path`, `*` as `instance_name_filter`, `*` as `signal_name_filter` and `3` as `search_max_depth`.\n"
		+ "- To find all design paths of signals in all subinstances of 'top.i_mod1', use `top.i_mod1` as `start_instance_path`, `*` as `instance_name_filter`, `*` as `signal_name_filter` and `10` as `search_max_depth`.\n\n"
		+ "**Important**\n\n"
		+ "- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.\n"
		+ "- Each page includes metadata such as total elements, total pages, current page, and page size.\n"
		+ "- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.\n"
		+ "- If the `signal_name_filter` contains the width/range of a signal in square brackets and this tool returns no results, try again after removing the width/range and square brackets from `signal_name_filter`.\n\n"
		+ "**Output format**\n\n"
		+ "The result is a list of design hierarchy paths of signals that match the provided filters.\n"
		+ "Paths are separated by new lines.\n"
		+ "Paths start from the design top element.\n"
		+ "Path segments are separated by `.`.\n"
		+ "The last segment of the design path is the name of the searched signal.\n\n"
		+ "Output example - search for `clk` signals:\n"
		+ "```\n"
		+ "### Waveform Viewer Design Hierarchy Paths\n\n"
		+ "top.clk\n"
		+ "top.packed_struct_inst.clk\n"
		+ "top.i_mod.clk\n"
		+ "top.subsystem.regs.mod.clk\n"
		+ "```\n\n")
@ToolNeedsConfirmation(false)
@ToolConfirmationMessage("This tool will retrieve the design paths of signals that match the given filters.\nDo you want to continue?\n")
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
	
	// JSON argument keys for the two name filters; the start path key is read as a literal in
	// getStartInstancePath.
	private static final String INSTANCE_NAME_FILTER_ARG         = "instance_name_filter";
	private static final String SIGNAL_NAME_FILTER_ARG           = "signal_name_filter";

	// Glob used as the default for both filters; a blank signal filter is also replaced by it.
	private static final String MATCH_ALL_FILTER                 = "*";

	// The depth argument is clamped to the 0..10 range below, so out-of-range values never reach
	// the search loop.
	private static final String SEARCH_MAX_DEPTH_ARG                 = "search_max_depth";
	private static final int DEFAULT_SEARCH_MAX_DEPTH                = 6;
	private static final int SEARCH_MAX_DEPTH_MINIMUM_VALUE_ALLOWED  = 0;
	private static final int SEARCH_MAX_DEPTH_MAXIMUM_VALUE_ALLOWED  = 10;

	// Header text passed to PaginatedResult.toString when at least one path was found.
	private static final String WAVEFORM_SIGNALS_PATHS_RESPONSE_HEADER = "Waveform Signals Paths";
	// Returned as plain text instead of a page whenever the unpaged list is empty, whatever the
	// cause.
	private static final String NO_MATCHES_FOUND                       = "No matches found for the given search filters!";
	private static final String NO_WAVEFORM_FILE_LOADED_ERROR                  = "No waveform file loaded!";
	// Format template filled with the raw start_instance_path string exactly as the caller typed
	// it.
	private static final String WAVEFORM_INSTANCE_DESIGN_PATH_NOT_FOUND_ERROR  = "Waveform instance design path '%s' not found!";
	
	private static final String  PRE_INVOKE_DISPLAY_NAME = "Search Waveform Signals Paths";

	// Per-entry token estimate that this tool gives to the paginated base class through
	// getEstimatedResultTokensOnSingleEntry.
	private static final int    ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 75;

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		
		// The base class calls searchSignalsPaths to get the full list, then builds the requested
		// page from it.
		PaginatedResult<String> signalsPaths = computePaginatedResult(isCanceled, input, this::searchSignalsPaths);
		// A zero total covers several cases: no matches, no scopes, an empty start path and early
		// cancellation, because each of these yields an empty list.
		if (signalsPaths.getTotalElements() == 0) {
			return NO_MATCHES_FOUND;
		}
		
		return signalsPaths.toString(WAVEFORM_SIGNALS_PATHS_RESPONSE_HEADER);
	}
	
	// Builds the complete, unpaged list of matching paths, each ending in a line separator; throws
	// a tool error when no waveform is loaded or the start path is unknown.
	private List<String> searchSignalsPaths(BooleanSupplier isCanceled, JsonObject input) {
		if (isCanceled.getAsBoolean()) {
			return Collections.emptyList();
		}
		
		// A missing waveform is reported as a tool-call error rather than as "no matches", so the
		// caller can tell the two apart.
		FSTReader fstReader = WaveformAIToolsUtils.getLoadedParser();
		if (fstReader == null) {
			throw new AIToolErrorException(
					new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, NO_WAVEFORM_FILE_LOADED_ERROR, 0));
		}

		// The hash map is used only for the exact lookup of the start path; the ordered map drives
		// the range walk below.
		HashMap<ElementPath, DVTWaveHierarchicalScopeInfo> scopeInfos = fstReader.getScopeInfos();
		if(scopeInfos == null || scopeInfos.isEmpty()) {
			return Collections.emptyList();
		}
		
		TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> orderedScopeInfos = fstReader.getOrderedScopeInfos();
		if(orderedScopeInfos == null || orderedScopeInfos.isEmpty()) {
			return Collections.emptyList();
		}

		// Either the first key of the ordered map, when no start path is given, or a path that was
		// checked to exist; otherwise this call throws.
		ElementPath startInstancePath = getStartInstancePath(input, scopeInfos, orderedScopeInfos);
		if (startInstancePath.isEmpty()) {
			return Collections.emptyList();
		}
		
		// A view of all scopes that sort at or after the start path. The loop below depends on
		// this ordering to know when the start instance's subtree has ended.
		SortedMap<ElementPath, DVTWaveHierarchicalScopeInfo> scopesToSearch = orderedScopeInfos.tailMap(startInstancePath);
		if (scopesToSearch.isEmpty()) {
			return Collections.emptyList();
		}

		// parse and extract search filters
		String instanceNameFilter = SchemaUtils.INSTANCE.getOptionalStringMember(input, INSTANCE_NAME_FILTER_ARG, MATCH_ALL_FILTER);
		// Matches only against the last segment of each scope path, so the filter names an
		// instance and not a full hierarchical path.
		StringMatcher instanceNameMatcher = ViewsUtilsCommon.createMatcher(instanceNameFilter, true, false);

		String signalNameFilter = SchemaUtils.INSTANCE.getOptionalStringMember(input, SIGNAL_NAME_FILTER_ARG, MATCH_ALL_FILTER);
		if (signalNameFilter.isBlank()) {
			signalNameFilter = MATCH_ALL_FILTER;
		}
		
		String signalPathFilter = null;
		// A dot at index 0 is not treated as a split, so ".clk" stays one name. For
		// "reg2hw.reg.status.control" the path filter becomes "reg2hw.reg.status" and the name
		// filter becomes "control".
		int lastIndexDot = signalNameFilter.lastIndexOf(".");
		if (lastIndexDot > 0) {
			// filter for a layered signal name, e.g. `layeredSig1.layeredSig2.member`
			signalPathFilter = signalNameFilter.substring(0, lastIndexDot);
			signalNameFilter = signalNameFilter.substring(lastIndexDot + 1);
		}

		List<String> signalPathFilterLayers = new ArrayList<>();
		if (signalPathFilter != null) {
			// Each match of LAYER_PATTERN becomes one layer, in order. The first layer must equal
			// a signal name, and each following layer names a nested struct member.
			Matcher layersMatcher = DVTVCDUtils.LAYER_PATTERN.matcher(signalPathFilter);
			while (layersMatcher.find()) {
				signalPathFilterLayers.add(layersMatcher.group());
			}
		}
		
		StringMatcher signalNameMatcher = ViewsUtilsCommon.createMatcher(signalNameFilter, true, false);
		
		// Dimensions are compared only when the remaining name filter contains both brackets.
		// Otherwise names are matched without their width or range, which is why the tool
		// description tells callers to retry without brackets.
		boolean includeSignalDimensions = signalNameFilter.contains("[") && signalNameFilter.contains("]");

		// Clamping example: -3 becomes 0, 25 becomes 10, and an absent value becomes 6.
		int searchMaxDepth = SchemaUtils.INSTANCE.getOptionalIntegerMember(input, SEARCH_MAX_DEPTH_ARG, DEFAULT_SEARCH_MAX_DEPTH);
		searchMaxDepth = Integer.max(searchMaxDepth, SEARCH_MAX_DEPTH_MINIMUM_VALUE_ALLOWED);
		searchMaxDepth = Integer.min(searchMaxDepth, SEARCH_MAX_DEPTH_MAXIMUM_VALUE_ALLOWED);

		// perform search
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		
		// Each scope's depth is measured relative to this length, so depth 0 means only the start
		// instance itself.
		int startInstancePathLength = startInstancePath.length();

		List<String> signalsPaths = new ArrayList<>();
		
		for (Map.Entry<ElementPath, DVTWaveHierarchicalScopeInfo> scopeEntry : scopesToSearch.entrySet()) {
			// Cancellation between scopes discards the paths already collected and returns an
			// empty list.
			if (isCanceled.getAsBoolean()) {
				return Collections.emptyList();
			}
			
			ElementPath instancePath = scopeEntry.getKey();
			if(instancePath == null || instancePath.isEmpty()) {
				continue;
			}
			
			int instancePathLength = instancePath.length();
			if (instancePathLength < startInstancePathLength) {
				// scopes are ordered by instance path and searched through a tailMap view, so a shorter path means we're past the subinstances of `startInstancePath`
				return signalsPaths;
			}
			
			if (instancePathLength == startInstancePathLength) {
				// not equal, so not a subinstance, we've already searched all possible candidates so we can break here
				if (!instancePath.equals(startInstancePath)) {
					return signalsPaths;
				}
			}
			
			// skip scopes deeper than the maximum search depth
			if (instancePathLength - startInstancePathLength > searchMaxDepth) {
				// Deep scopes are skipped with continue, not by ending the walk, so later in-range
				// scopes are still visited. Example: start "top" has length 1 and depth 1;
				// "top.i_mod" (length 2) is searched, but "top.i_mod.sub" (3 - 1 = 2 > 1) is
				// skipped.
				continue;
			}
			
			String instanceName = instancePath.lastSegment();
			// The start scope itself also has to pass the instance filter. With a specific start
			// path and a narrow filter, only its subinstances can match.
			if (instanceName == null || instanceName.isBlank() || !instanceNameMatcher.match(instanceName)) {
				continue;
			}
			
			DVTWaveHierarchicalScopeInfo scopeInfo = scopeEntry.getValue();
			if (scopeInfo == null) {
				continue;
			}

			// Signals are visited in name-key order, so paths within one scope come out sorted by
			// signal name.
			TreeMap<String, DVTVCDSignalWrapper> signalWrappersByName = scopeInfo.getSignalWrappersByName();
			if (signalWrappersByName == null || signalWrappersByName.isEmpty()) {
				continue;
			}

			for (DVTVCDSignalWrapper signalWrapper : signalWrappersByName.values()) {
				if (isCanceled.getAsBoolean()) {
					return null;
				}
				
				// A null result means this signal contributed nothing. A list may hold several
				// paths when a layered filter matches several leaf members.
				List<String> matchingSignalsPaths = computeMatchingSignalsPaths(signalWrapper, signalNameMatcher, includeSignalDimensions, signalPathFilterLayers, project);
				
				if (matchingSignalsPaths == null) {
					continue;
				}
				
				for (String matchingSignalPath : matchingSignalsPaths) {
					// The line separator is added here so that the page text lists one path per
					// line.
					signalsPaths.add((matchingSignalPath + System.lineSeparator()));
				}
			}
		}
		
		return signalsPaths;
	}


	// Turns the optional start path argument into a scope key. A blank or absent value falls back
	// to the smallest key of the ordered map; any other value is split on "." and must be an exact
	// key of the scope map.
	private ElementPath getStartInstancePath(JsonObject input,
			HashMap<ElementPath, DVTWaveHierarchicalScopeInfo> scopeInfos, TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> orderedScopeInfos) {
		String startInstancePathString = SchemaUtils.INSTANCE.getOptionalStringMember(input, "start_instance_path", "");
		if (startInstancePathString == null || startInstancePathString.isBlank()) {
			return orderedScopeInfos.firstKey();
		}
		
		// Built once and thrown from both failure branches below, so both report the same message
		// that names the requested path.
		AIToolErrorException designPathNotFoundException = new AIToolErrorException(
				new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, String.format(WAVEFORM_INSTANCE_DESIGN_PATH_NOT_FOUND_ERROR, startInstancePathString), 0));

		ElementPath startInstanceElementPath = ElementPath.from(startInstancePathString, ".");
		if (startInstanceElementPath == null || startInstanceElementPath.isEmpty()) {
			throw designPathNotFoundException;
		}
		
		if (!scopeInfos.containsKey(startInstanceElementPath)) {
			throw designPathNotFoundException;
		}
		
		return startInstanceElementPath;
	}

	// Tries three cases in order: a layered struct path when the filter had dots, then a direct
	// match on the signal name, then a depth-first search for the first struct member whose name
	// matches. Children of net arrays are always skipped.
	private List<String> computeMatchingSignalsPaths(DVTVCDSignalWrapper signalWrapper, StringMatcher signalNameMatcher, boolean includeSignalDimensions, List<String> signalPathFilterLayers, IProject project) {
		if (signalWrapper.isChildOfNetArray()) {
			return null;
		}
		
		// The name includes dimensions only when the filter had brackets, so "data[7:0]" can match
		// a filter written with its range.
		String signalName = signalWrapper.getName(includeSignalDimensions);
		if (signalName == null || signalName.isBlank()) {
			return null;
		}

		WSignalElementPath signalElementPath = signalWrapper.getPath();
		if (signalElementPath == null) {
			return null;
		}

		String signalPathString = signalElementPath.toString();
		if (signalPathString == null || signalPathString.isBlank()) {
			return null;
		}
		
		if (!signalPathFilterLayers.isEmpty()) {
			// Once layers are present, the result depends only on the layer walk; the direct name
			// match and the recursive member search are not tried.
			return computeMatchingStructMembersByLayers(signalName, signalPathString, signalWrapper, signalPathFilterLayers, signalNameMatcher, project);
		}
		
		if (signalNameMatcher.match(signalName)) {
			return List.of(signalPathString);
		}
		

		// Reached only when the signal's own name failed the filter. Returns at most one path, the
		// first matching member found.
		ElementPath matchingStructMemberPath = computeMatchingStructMemberPath(signalPathString, signalWrapper, signalNameMatcher, project);
		
		if (matchingStructMemberPath == null || matchingStructMemberPath.isEmpty()) {
			return null;
		}
		
		return List.of(matchingStructMemberPath.toString());
	}

	// Follows the filter layers through struct metadata and then matches the name filter against
	// the direct members of the last layer. With layers A, B, C: the signal must be named exactly
	// A, B must be a member of A, C a member of B, and the members of C are matched by the glob.
	private List<String> computeMatchingStructMembersByLayers(String signalName, String signalPathString, DVTVCDSignalWrapper signalWrapper, List<String> signalPathFilterLayers, StringMatcher signalNameMatcher, IProject project) {
		WMultiDimensionalMetadata multiDimensionalMetadata = signalWrapper.getMultiDimensionalMetadata(project);
		if (multiDimensionalMetadata == null || !multiDimensionalMetadata.isStruct()) {
			return null;
		}
		
		Iterator<String> layersIterator = signalPathFilterLayers.iterator();
		if (!layersIterator.hasNext()) {
			return null;
		}
		
		String topStructName = layersIterator.next();
		
		// The first layer is compared with equals, so glob characters in it only match a signal
		// whose name contains them literally.
		if (!signalName.equals(topStructName)) {
			return null;
		}
		
		ElementPath structMemberPath = ElementPath.from(signalPathString, ".");
		structMemberPath = ELUtils.appendToPath(structMemberPath, signalName);
		
		while (layersIterator.hasNext()) {
			String layerName = layersIterator.next();
			// Member layers are looked up by exact name; one missing layer drops the whole signal.
			WMultiDimensionalMetadata member = multiDimensionalMetadata.getMember(layerName);
			if (member == null) {
				return null;
			}
			
			structMemberPath = ELUtils.appendToPath(structMemberPath, layerName);
			multiDimensionalMetadata = member;
		}
		
		if (layersIterator.hasNext()) {
			return null; // iterator not fully consumed, so the filter wasn't completed
		}
		
		// Only the members of the final layer are matched, not deeper descendants. If none match,
		// an empty list is returned, which adds no paths.
		List<WMultiDimensionalMetadata> leafMembers = multiDimensionalMetadata.getMembers();
		if (leafMembers == null || leafMembers.isEmpty()) {
			return null;
		}
		
		List<String> matchingStructMembersPaths = new ArrayList<>();
		for (WMultiDimensionalMetadata leafMember : leafMembers) {
			String leafMemberName = leafMember.getName();
			if (leafMemberName == null || leafMemberName.isBlank()) {
				continue;
			}
			if (signalNameMatcher.match(leafMemberName)) {
				matchingStructMembersPaths.add(ELUtils.appendToPath(structMemberPath, leafMemberName).toString());
			}
		}
		
		return matchingStructMembersPaths;
	}

	// Resolves the signal's struct metadata and starts the recursive member search at the signal's
	// own path; non-struct signals give null.
	private ElementPath computeMatchingStructMemberPath(String signalPathString,
			DVTVCDSignalWrapper signalWrapper, StringMatcher signalNameMatcher, IProject project) {
		WMultiDimensionalMetadata multiDimensionalMetadata = signalWrapper.getMultiDimensionalMetadata(project);
		if (multiDimensionalMetadata == null || !multiDimensionalMetadata.isStruct()) {
			return null;
		}
		ElementPath structMemberPath = ElementPath.from(signalPathString, ".");
		return computeMatchingStructMemberPath(signalNameMatcher, structMemberPath, multiDimensionalMetadata);
	}

	// Depth-first search that checks each member's own name before descending into it and returns
	// the first hit. Example: members a (a struct holding clk) then clk, with filter "clk", give
	// path.a.clk, not path.clk.
	private ElementPath computeMatchingStructMemberPath(StringMatcher signalNameMatcher, ElementPath structMemberPath,
			WMultiDimensionalMetadata structMetadata) {
		List<WMultiDimensionalMetadata> structMembers = structMetadata.getMembers();
		if (structMembers == null || structMembers.isEmpty()) {
			return null;
		}

		for (WMultiDimensionalMetadata structMember : structMembers) {
			String memberName = structMember.getName();
			if (memberName == null || memberName.isBlank()) {
				continue;
			}
			
			if (signalNameMatcher.match(memberName)) {
				return ELUtils.appendToPath(structMemberPath, memberName);
			}
			
			// Only struct members are descended into; a non-matching scalar member ends its
			// branch.
			if(structMember != null && structMember.isStruct()) {
				ElementPath matchingMemberPath = computeMatchingStructMemberPath(signalNameMatcher, ELUtils.appendToPath(structMemberPath, memberName), structMember);
				if (matchingMemberPath != null && !matchingMemberPath.isEmpty()) {
					return matchingMemberPath;
				}
			}
		}

		return null;
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Same text as the ToolConfirmationMessage annotation on the class.
		return "This tool will retrieve the design paths of signals that match the given filters.\nDo you want to continue?\n";
	}
	
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return PRE_INVOKE_DISPLAY_NAME;
	}
	
	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		// Gives the base class the fixed per-path token estimate declared above.
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}
}
