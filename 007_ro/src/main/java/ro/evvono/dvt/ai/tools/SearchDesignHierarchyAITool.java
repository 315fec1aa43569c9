/*
 * Searches the elaborated design hierarchy below a given instance path and returns, page by page,
 * the paths of instances whose name or type matches a glob filter. Optionally, each instance must
 * also declare a port or parameter that matches a second filter. invoke hands computeSearchResults
 * to the paginated base, which parses and clamps the arguments, seeds a shared segment list from
 * the start path and runs a depth-limited recursive walk. The walk pushes one segment per visited
 * child, records the rendered path when the child matches, recurses, then pops the segment, so the
 * list always mirrors the current position.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.ai.tools.utils.DesignInstanceInfo;
import ro.evvono.dvt.ai.tools.utils.HierarchyComponentUtils;
import ro.evvono.dvt.ai.tools.utils.IHierarchyComponentInfo;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

@ToolIncludeInVSCode(true)
@ToolName("dvt_search_design_hierarchy")
@ToolDisplayName("Search Design Hierarchy (DVT)")
@ToolDescription("""
		Retrieves elaborated design hierarchy paths of design instances that match specific filters.

		**When to use**

		Use this tool to explore the design hierarchy, to search for design instances with specific names or to search for instances that contain ports/parameters with specific names.

		**Usage**

		The only mandatory argument is `start_instance_path`. If you want to search in the entire design hierarchy starting from the design top, use the `dvt_get_design_top` tool first.

		- To find all design instances named 'fifo' when the design top is 'top_m', use `top_m` as `start_instance_path` and `fifo` as `instance_name_filter`.
		- To find all design instances that start with 'spi' under 'top_m.i_mod1', use `top_m.i_mod1` as `start_instance_path` and `spi*` as `instance_name_filter`.
		- To find all design instances that have a port named 'clk' when the design top is 'top_m', use `top_m` as `start_instance_path` and `clk` as `port_name_filter`.
		- To find all design instances that are direct children of 'top_m' and have a port named 'p_name', use `top_m` as `start_instance_path`, `p_name` as `port_name_filter` and `1` as `search_max_depth`.
		- To find all design subinstances for design path 'top_m.i_mod1', down to 3 levels, use `top_m.i_mod1` as `start_instance_path`, `*` as `instance_name_filter` and `3` as `search_max_depth`.

		**Important**

		- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
		- Each page includes metadata such as total elements, total pages, current page, and page size.
		- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

		**Output format**

		The result is a list of hierarchy paths of design instances that match the provided filters. Paths start from the design top element. Path segments are separated by `.`.
		For all subinstances under `start_instance_path` in each design instance path, the associated type name is provided as well, in the following format: `<instance_name> : <type_name>`.

		Output example (searching under `top_module.i_mod1`):

		```
		* top_module.i_mod1.i_mod2.i_mod3

		  Instance name : Instance type
		  - i_mod2 : mod2
		  - i_mod3 : mod3
		```
		""")
@ToolConfirmationMessage("""
		This tool will search in the design hierarchy.
		Do you want to continue?
		""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
		{
		  "type": "object",
		  "properties": {
		    "start_instance_path": {
		      "type": "string",
		      "description": "The hierarchical path of the design instance whose subinstances are to be searched. This path is composed of subinstance names separated by dots, starting from the design top element, e.g., 'top.i_socv.i_dma'."
		    },
		    "instance_name_filter": {
		      "type": "string",
		      "nullable": true,
		      "description": "The name of the design instance(s) to search for. Supports * and ? globbing. Defaults to '*'."
		    },
		    "port_name_filter": {
		      "type": "string",
		      "nullable": true,
		      "description": "The name of the port or parameter that the design instance(s) being searched must contain. Supports * and ? globbing."
		    },
		    "search_max_depth": {
		      "type": "number",
		      "nullable": true,
		      "description": "The maximum number of levels to search in the design hierarchy, starting from the `start_instance_path`. Should be between 1 and 10. Defaults to 6."
		    },
		    "page": {
		      "type": "number",
		      "nullable": true,
		      "description": "The page number to request. Pages start at 1."
		    }
		  },
		  "required": ["start_instance_path"],
		  "additionalProperties": true
		}
		""")
public class SearchDesignHierarchyAITool extends PaginatedAITool {

	// Per-entry token estimate that getEstimatedResultTokensOnSingleEntry hands to the paginated
	// base class.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 75;

	// Depth used when search_max_depth is absent; any supplied depth is clamped into the range
	// given by the two bounds below, e.g. 0 becomes 1 and 25 becomes 10.
	private static final int DEFAULT_MAX_DEPTH = 6;
	private static final int MAX_DEPTH_MINIMUM_VALUE_ALLOWED = 1;
	private static final int MAX_DEPTH_MAXIMUM_VALUE_ALLOWED = 10;

	// Match-everything glob, so omitting instance_name_filter lists every instance within the
	// depth limit.
	private static final String DEFAULT_INSTANCE_NAME_FILTER = "*";

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {

		// computeSearchResults is passed as the producer of the full, unpaged list of matching
		// paths.
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeSearchResults);

		// A zero total gets a plain message instead of an empty page listing.
		if (result.getTotalElements() == 0) {
			return "No matches found for the given search filters!";
		} else {
			return result.toString("Design Hierarchy Paths");
		}

	}

	private List<String> computeSearchResults(BooleanSupplier isCanceled, JsonObject input) {

		// The target project is resolved from the tool input; without it there is no hierarchy to
		// query, so this is reported as an internal error rather than a caller mistake.
		final IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		if (project == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));
		}

		// The schema marks this argument required; a blank value is rejected as a tool-call error
		// that the caller can correct.
		String start_instance_path = input.get("start_instance_path").getAsString();
		if (start_instance_path.isBlank()) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Did not provide mandatory argument 'start_instance_path'!", 0));
		}

		// Clamping keeps the recursion bounded whatever depth is requested.
		int max_depth = SchemaUtils.INSTANCE.getOptionalIntegerMember(input, "search_max_depth", DEFAULT_MAX_DEPTH);
		max_depth = Integer.max(max_depth, MAX_DEPTH_MINIMUM_VALUE_ALLOWED);
		max_depth = Integer.min(max_depth, MAX_DEPTH_MAXIMUM_VALUE_ALLOWED);

		String instanceNameFilter = SchemaUtils.INSTANCE.getOptionalStringMember(input, "instance_name_filter",
				DEFAULT_INSTANCE_NAME_FILTER);
		final StringMatcher instanceNameMatcher = ViewsUtilsCommon.createMatcher(instanceNameFilter,
				true, false);

		// A missing or blank port filter leaves portNameMatcher null, which instanceMatchesFilters
		// treats as no port constraint.
		String portNameFilter = SchemaUtils.INSTANCE.getOptionalStringMember(input, "port_name_filter", null);
		final StringMatcher portNameMatcher;
		if (portNameFilter != null && !portNameFilter.isBlank()) {
			portNameMatcher = ViewsUtilsCommon.createMatcher(portNameFilter, true, false);
		} else {
			portNameMatcher = null;
		}

		// For 'top.i_a.i_b' the split gives three segments. The top is stored with only its second
		// field set, the slot dfs fills with the type name, and i_a and i_b with only the first
		// field, the instance-name slot. As a result, types are shown only for instances found
		// below the start path.
		String[] rootSegments = start_instance_path.split("\\.");
		LinkedList<IHierarchyComponentInfo> segments = new LinkedList<>(
				Arrays.asList(new DesignInstanceInfo(null, rootSegments[0])));

		for (int i = 1; i < rootSegments.length; ++i) {
			segments.add(new DesignInstanceInfo(rootSegments[i], null));
		}

		List<String> result = new ArrayList<>();

		// The walk starts at depth 0 from the element path of the full start path and appends
		// matches to result in pre-order.
		dfs(ElementPath.create(rootSegments), segments, 0, max_depth, project, instanceNameMatcher, portNameMatcher,
				isCanceled, result);

		// Two line separators after each entry leave a blank line between paths in the rendered
		// page.
		return result.stream().map(s -> s + System.lineSeparator().repeat(2))
				.toList();

	}

	// Recursive depth-first visit of the children of currentPath; segments is shared by all calls
	// and must hold exactly the path to currentPath on entry and on return. With maxDepth 1 only
	// direct children are listed, because children visited at depth 0 recurse with depth 1, which
	// stops at the depth check.
	private void dfs(ElementPath currentPath, LinkedList<IHierarchyComponentInfo> segments, int currentDepth,
			int maxDepth, IProject project, StringMatcher instanceNameMatcher, StringMatcher portNameMatcher,
			BooleanSupplier isCanceled, List<String> result) {

		// Cancellation is checked on entry and before each child, so a cancelled search returns
		// whatever was collected so far.
		if (isCanceled != null && isCanceled.getAsBoolean()) {
			return;
		}

		// Integer.MAX_VALUE as the limit asks for all children; they are fetched before the depth
		// test, so a node at the depth limit still costs one lookup.
		List<ELInstance> children = DHBreadcrumbUtils.getChildInstances(currentPath, project, Integer.MAX_VALUE);
		if (children == null || children.isEmpty() || currentDepth >= maxDepth) {
			return;
		}

		for (ELInstance child : children) {

			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return;
			}

			// Children without a binding, hierarchy path or name are skipped together with their
			// whole subtree, since recursion needs the path.
			IRfNamedElement binding = child.getBinding(true);
			if (binding == null) {
				continue;
			}

			ElementPath path = child.getHierarchyPath();
			if (path == null) {
				continue;
			}

			String instanceName = path.getName();
			if (instanceName == null) {
				continue;
			}
			// Pushed before matching so the rendered string includes this child: the instance name
			// goes in the first field and the bound type name in the second.
			segments.addLast(new DesignInstanceInfo(instanceName, binding.getName()));

			if (instanceMatchesFilters(instanceName, binding, instanceNameMatcher, portNameMatcher)) {
				// Recorded before descending, so a parent's path always precedes its descendants'
				// paths.
				result.add(HierarchyComponentUtils.INSTANCE.hierarchyComponentsInfoToString(segments));
			}

			dfs(path, segments, currentDepth + 1, maxDepth, project, instanceNameMatcher, portNameMatcher, isCanceled,
					result);

			// Undoes the push above so the next sibling starts from the same prefix; without it
			// siblings would appear nested under each other in the output.
			segments.removeLast();

		}

	}

	// Decides whether one instance is reported. The name filter passes if it matches either the
	// instance name or the bound type name, so filter 'fifo' selects an instance 'u0' whose type
	// is 'fifo'. When a port filter is set, the binding must also be a design element with a local
	// port or local parameter whose name matches.
	private boolean instanceMatchesFilters(String instanceName, IRfNamedElement binding,
			StringMatcher instanceNameMatcher, StringMatcher portNameMatcher) {

		String moduleName = binding.getName();
		// An unnamed binding never matches, even with the default '*' filter.
		if (moduleName == null) {
			return false;
		}

		if (!ViewsUtilsCommon.matches(instanceNameMatcher, instanceName) &&
				!ViewsUtilsCommon.matches(instanceNameMatcher, moduleName)) {
			return false;
		}

		if (portNameMatcher == null) {
			return true;
		}

		// With a port filter set, bindings that are not design elements have no ports to test and
		// are excluded.
		if (!(binding instanceof IRfDesignElement)) {
			return false;
		}

		IRfDesignElement designElement = (IRfDesignElement) binding;
		// Ports and parameters are pooled so one filter covers both, as the schema describes for
		// port_name_filter.
		List<IRfNamedElement> portsAndParams = new ArrayList<>();

		List<? extends IRfPortElement> localPorts = designElement.getLocalPorts();
		if (localPorts != null) {
			portsAndParams.addAll(localPorts);
		}

		List<? extends IRfNamedElement> localParameters = designElement.getLocalParameters();
		if (localParameters != null) {
			portsAndParams.addAll(localParameters);
		}

		// Returns on the first matching name; an element with no ports or parameters fails.
		for (IRfNamedElement portOrParam : portsAndParams) {
			String portName = portOrParam.getName();
			if (portName != null && ViewsUtilsCommon.matches(portNameMatcher, portName)) {
				return true;
			}
		}

		return false;

	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Same wording as the ToolConfirmationMessage annotation, minus the trailing newline.
		return """
				This tool will search in the design hierarchy.
				Do you want to continue?""";
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Search Design Hierarchy";
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}

}
