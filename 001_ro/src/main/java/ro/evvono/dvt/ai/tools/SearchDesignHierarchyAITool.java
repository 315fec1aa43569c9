/*
 * Searches the elaborated design hierarchy below a dotted start path and returns, page by page,
 * the paths of instances whose name or type matches a glob and, when a port filter is given, whose
 * type also declares a matching port or parameter. execute hands collectHierarchyPaths to paginate
 * as the producer of the full result list. collectHierarchyPaths checks and clamps the arguments,
 * builds the start path and runs a depth-first walkHierarchy that appends matches to one shared
 * list. walkHierarchy keeps the current path in a single LinkedList, pushing each child before
 * testing and recursing and popping it afterwards, and matchesInstance decides whether a visited
 * instance is recorded.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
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
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The schema requires only start_instance_path; out-of-range search_max_depth values are clamped
 * in code rather than rejected, and extra properties are allowed.
 */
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
		      "description": "The hierarchical path of the design instance whose subinstances are to be searched. This path is composed of subinstance names separated by dots, starting from the design top element, e.g., \'top.i_socv.i_dma\'."
		    },
		    "instance_name_filter": {
		      "type": "string",
		      "nullable": true,
		      "description": "The name of the design instance(s) to search for. Supports * and ? globbing. Defaults to \'*\'."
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
	// Number of entries per result page; getTokenUsageKey also returns this value.
	private final static int pageSize = 75;
	// search_max_depth falls back to 6 when absent and is then clamped into the range 1 to 10
	// given by the next two constants.
	private final static int defaultMaxDepth = 6;
	private final static int minMaxDepth = 1;
	private final static int maxMaxDepth = 10;
	// The glob '*' matches any name, so without an instance filter every visited instance passes
	// the name test in matchesInstance.
	private final static String defaultInstanceNameFilter = "*";

	// Pagination by the requested page happens in paginate; this method only formats the outcome.
	@Override
	protected String execute(BooleanSupplier isCancelled, JsonObject arguments) {
		PaginatedResult res = paginate(isCancelled, arguments, this::collectHierarchyPaths);
		// An empty collection yields a plain message instead of an empty markdown table.
		if (res.getTotal() == 0)
			return "No matches found for the given search filters!";

		return res.toMarkdown("Design Hierarchy Paths");
	}

	// Produces the complete, unpaged list of matching paths, each followed by two line separators
	// so that entries are separated by a blank line.
	private List<String> collectHierarchyPaths(BooleanSupplier isCancelled, JsonObject arguments) {
		IProject crtProj = AIToolUtils.INSTANCE.getToolCallProject(arguments);
		// A missing project is an internal error, raised before any argument is read.
		if (crtProj == null)
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));

		String startInstancePathStr = arguments.get("start_instance_path").getAsString();
		// An empty or whitespace-only start path is reported as a tool-call error.
		if (startInstancePathStr.isBlank())
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Did not provide mandatory argument 'start_instance_path'!", 0));

		// Clamp example: 15 gives min(15, 10) = 10 and then max(10, 1) = 10; 0 gives min(0, 10) =
		// 0 and then max(0, 1) = 1; an absent value gives 6.
		int maxSearchDepth = Integer.max(Integer.min(
				SchemaUtils.INSTANCE.getOptionalIntegerMember(arguments, "search_max_depth", defaultMaxDepth),
				maxMaxDepth), minMaxDepth);

		StringMatcher instanceNameMatcher = ViewsUtilsCommon
				.createMatcher(SchemaUtils.INSTANCE.getOptionalStringMember(
						arguments, "instance_name_filter", defaultInstanceNameFilter), true, false);
		String portNameFilter = SchemaUtils.INSTANCE.getOptionalStringMember(arguments,
				"port_name_filter", null);
		// A null or blank port filter leaves the matcher null, which makes matchesInstance skip
		// the port test entirely.
		StringMatcher portNameMatcher = (portNameFilter == null || portNameFilter.isBlank()) ? null
				: ViewsUtilsCommon.createMatcher(portNameFilter, true, false);

		// parse the starting path into its components
		String[] portElsStrings = startInstancePathStr.split("\\.");
		// For "top_m.i_mod1" the list becomes [DesignInstanceInfo(null, "top_m"),
		// DesignInstanceInfo("i_mod1", null)]: the first segment fills only the second field, and
		// later start segments fill only the first.
		LinkedList<IHierarchyComponentInfo> startPathComps = new LinkedList<>(
				Arrays.asList(new DesignInstanceInfo(null, portElsStrings[0])));
		for (int pathInd = 1; pathInd < portElsStrings.length; pathInd++)
			startPathComps.add(new DesignInstanceInfo(portElsStrings[pathInd], null));
		// The same segments form the ElementPath whose child instances are looked up first.
		ElementPath startElPath = ElementPath.create(portElsStrings);

		List<String> searchResults = new ArrayList<>();
		// The walk starts at depth 0, so depth counts levels below the start instance.
		walkHierarchy(startElPath, startPathComps, 0, maxSearchDepth, crtProj,
				instanceNameMatcher, portNameMatcher, isCancelled, searchResults);

		// separate the hierarchy paths by a blank line
		return searchResults.stream()
				.map(hierarchyPath -> hierarchyPath + System.lineSeparator().repeat(2)).toList();
	}

	// Recursive depth-first walk that shares crtPathComps and searchResults across all calls; each
	// call lists the children of startElPath and visits them in the order findInstances returns
	// them.
	private void walkHierarchy(ElementPath startElPath, LinkedList<IHierarchyComponentInfo> crtPathComps,
			int currentDepth, int maxDepth, IProject crtProj, StringMatcher instanceNameMatcher,
			StringMatcher portNameMatcher, BooleanSupplier isCancelled,
			List<String> searchResults) {
		// On cancellation the walk simply returns, so searchResults keeps whatever was recorded
		// before.
		if (isCancelled != null && isCancelled.getAsBoolean())
			return;

		// Children are fetched before the depth check, so a call already at maxDepth still
		// performs this lookup before returning.
		List<ELInstance> subinstances = DHBreadcrumbUtils.findInstances(startElPath, crtProj,
				Integer.MAX_VALUE);
		// Example with maxDepth 1: the call at depth 0 visits the direct children, and each
		// recursive call at depth 1 returns here, so only direct children are reported.
		if (subinstances == null || subinstances.isEmpty() || currentDepth >= maxDepth)
			return;

		for (ELInstance subinstance : subinstances) {
			// Cancellation is checked again for each child, because a single level can hold many
			// instances and deep subtrees.
			if (isCancelled != null && isCancelled.getAsBoolean())
				return;

			IRfNamedElement subinstanceTypeAsNamedElement = subinstance.getNamedElement(true);
			if (subinstanceTypeAsNamedElement == null) // should not happen, but we avoid possible NPEs
				continue;

			ElementPath instanceElPath = subinstance.getPath();
			if (instanceElPath == null) // should not happen, but we avoid possible NPEs
				continue;

			// All the skips above happen before addLast, so a skipped child never leaves an entry
			// on the shared path.
			String instanceName = instanceElPath.getName();
			if (instanceName == null)
				continue;

			// add instance to current path
			DesignInstanceInfo instanceInfo = new DesignInstanceInfo(instanceName,
					subinstanceTypeAsNamedElement.getName());
			// The child is pushed before matching so that a recorded string includes the child
			// itself as the last segment.
			crtPathComps.addLast(instanceInfo);

			// record the current path if the instance matches the filters
			if (matchesInstance(instanceName, subinstanceTypeAsNamedElement, instanceNameMatcher,
					portNameMatcher))
				searchResults.add(HierarchyComponentUtils.INSTANCE
						.hierarchyComponentsInfoToString(crtPathComps));

			// search for subinstances recursively
			walkHierarchy(instanceElPath, crtPathComps, currentDepth + 1, maxDepth, crtProj,
					instanceNameMatcher, portNameMatcher, isCancelled, searchResults);

			// remove instance from current path
			crtPathComps.removeLast();
		}
	}

	// The instance passes if the name glob matches either its instance name or its type name, and,
	// when a port matcher exists, if its type is an IRfDesignElement with at least one local port
	// or parameter whose name matches.
	private boolean matchesInstance(String instanceName, IRfNamedElement subinstanceTypeAsNamedElement,
			StringMatcher instanceNameMatcher, StringMatcher portNameMatcher) {
		String subinstanceTypeName = subinstanceTypeAsNamedElement.getName();
		// A null type name rejects the instance even when the instance name alone would match.
		if (subinstanceTypeName == null || (!ViewsUtilsCommon.matches(instanceNameMatcher, instanceName)
				&& !ViewsUtilsCommon.matches(instanceNameMatcher, subinstanceTypeName)))
			return false;

		if (portNameMatcher == null)
			return true;

		// the port matcher is set, so we must refine the results based on it
		if (!(subinstanceTypeAsNamedElement instanceof IRfDesignElement))
			return false;

		// Local ports and local parameters are merged into one list, so the port filter matches
		// names from either kind; a null list from either getter contributes nothing.
		List<IRfNamedElement> ports = new ArrayList<>();
		List<? extends IRfNamedElement> localPorts = ((IRfDesignElement) subinstanceTypeAsNamedElement)
				.getLocalPorts();
		if (localPorts != null)
			ports.addAll(localPorts);

		List<? extends IRfNamedElement> localParameters = ((IRfDesignElement) subinstanceTypeAsNamedElement)
				.getLocalParameters();
		if (localParameters != null)
			ports.addAll(localParameters);

		// Null names are dropped before matching, and the stream stops at the first match.
		return ports.stream()
				.map(IRfNamedElement::getName)
				.filter(Objects::nonNull)
				.anyMatch(portName -> ViewsUtilsCommon.matches(portNameMatcher, portName));
	}

	// Returns the same text as the class's ToolConfirmationMessage annotation, written inline with
	// an explicit newline.
	@Override
	public String getConfirmationPrompt(BooleanSupplier isCancelled, JsonObject arguments) {
		return "This tool will search in the design hierarchy.\nDo you want to continue?";
	}

	@Override
	public String getInvocationSummary(BooleanSupplier isCancelled, JsonObject arguments) {
		return "Search Design Hierarchy";
	}

	// Returns the page size constant, 75.
	@Override
	protected int getTokenUsageKey() {
		return pageSize;
	}
}
