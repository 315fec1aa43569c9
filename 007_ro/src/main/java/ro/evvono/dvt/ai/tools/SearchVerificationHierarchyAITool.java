/*
 * Searches a verification component hierarchy for components whose instance or type name matches a
 * glob and, optionally, that own a port whose name matches a second glob. It returns one formatted
 * path per match, paged by the base class. invoke hands computeSearchResults to
 * computePaginatedResult, and computeSearchResults reads and clamps the input and then picks a
 * SystemVerilog or an e-language branch from the kind of the current verification top. Each branch
 * first walks start_component_path to build two parallel lists, segment names and per-segment
 * component infos, and then runs a depth-first search. That search appends to both lists before
 * each recursive call and removes the last entry after it, so the lists always describe the node
 * being visited. The SystemVerilog branch reads children from the runtime XVM model once
 * XXVMBuilder reports it computed, and from the static factory model otherwise; the e branch asks
 * an EVHViewContributor for children.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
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
import ro.evvono.dvt.ai.tools.utils.HierarchyComponentUtils;
import ro.evvono.dvt.ai.tools.utils.IHierarchyComponentInfo;
import ro.evvono.dvt.ai.tools.utils.VerificationComponentInfo;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfSpecman;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.views.EVHTopUnitContributor;
import ro.evvono.edt.model.reflection.views.EVHViewContributor;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmPort;

@ToolIncludeInVSCode(true)
@ToolName("dvt_search_verification_hierarchy")
@ToolDisplayName("Search Verification Hierarchy (DVT)")
@ToolDescription("""
        Retrieves verification hierarchy paths of verification components that match specific filters.

        **When to use**

        Use this tool to explore the UVM object instance tree, to search for verification components with specific names or to search for verification components that have TLM ports with specific names.

        **Usage**

        The only mandatory argument is `start_component_path`. If you want to search in the entire verification hierarchy starting from the verification top, use the `dvt_get_verification_top` tool first.

        - To find all verification components named 've' when the verification top is 'spi_simple_test', use `spi_simple_test` as `start_component_path` and `ve` as `component_name_filter`.
        - To find all verification components that start with 'apb' under 'spi_simple_test.ve', use `spi_simple_test.ve` as `start_component_path` and `apb*` as `component_name_filter`.
        - To find all verification components that have a TLM port named 'seq_item_port' when the verification top is 'spi_simple_test', use `spi_simple_test` as `start_component_path` and `seq_item_port` as `port_name_filter`.
        - To find all verification components that are direct children of 'spi_simple_test.ve.apb_ss_cfg' and have a TLM port named 'seq_item_port', use `spi_simple_test.ve.apb_ss_cfg` as `start_component_path`, `seq_item_port` as `port_name_filter` and `1` as `search_max_depth`.
        - To find all verification subcomponents of 'spi_simple_test.ve', down to 3 levels, use `spi_simple_test.ve` as `start_component_path`, `*` as `component_name_filter` and `3` as `search_max_depth`.

        **Important**

        - Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
        - Each page includes metadata such as total elements, total pages, current page, and page size.
        - It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

        **Output format**

        The result is a list of hierarchy paths of verification components that match the provided filters. Paths start from the verification top component. Path segments are separated by `.`.
        For all subcomponents under `start_component_path` in each verification path, the associated type name is provided as well, in the following format: `<component_name> : <type_name>`.

        Output example (searching under `top_comp.inst1`):

        ```
        * top_comp.inst1.inst2.inst3

          Component name : Component type
          - inst2 : class2
          - inst3 : class3
        ```
        """)
@ToolConfirmationMessage("""
        This tool will search in the verification hierarchy.
        Do you want to continue?
        """)
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
        {
          "type": "object",
          "properties": {
            "start_component_path": {
              "type": "string",
              "description": "The hierarchical path of the verification component whose subcomponents are to be searched. This path is composed of subcomponents names separated by dots, starting from the verification top element, e.g., 'apb_gpio_simple_test.ve.apb_ss_cfg'."
            },
            "component_name_filter": {
              "type": "string",
              "nullable": true,
              "description": "The name of the verification component(s) to search for. Supports * and ? globbing. Defaults to '*'."
            },
            "port_name_filter": {
              "type": "string",
              "nullable": true,
              "description": "The name of the TLM port that the verification component(s) being searched must contain. Supports * and ? globbing."
            },
            "search_max_depth": {
              "type": "number",
              "nullable": true,
              "description": "The maximum number of levels to search in the verification hierarchy, starting from the `start_component_path`. Should be between 1 and 10. Defaults to 6."
            },
            "page": {
              "type": "number",
              "nullable": true,
              "description": "The page number to request. Pages start at 1."
            }
          },
          "required": ["start_component_path"],
          "additionalProperties": true
        }
        """)
public class SearchVerificationHierarchyAITool extends PaginatedAITool {

	// Per-entry token estimate handed to the paginated base class through
	// getEstimatedResultTokensOnSingleEntry.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 75;

	// Depth used when search_max_depth is absent; it still goes through the clamp below.
	private static final int DEFAULT_MAX_DEPTH = 5;
	// Lower clamp bound for the depth, so a requested 0 or a negative number becomes 1.
	private static final int MAX_DEPTH_MIN_VALUE_ALLOWED = 1;
	// Upper clamp bound for the depth, so a requested 25 becomes 10.
	private static final int MAX_DEPTH_MAX_VALUE_ALLOWED = 10;

	// The glob '*' matches every name, so with no component filter the name check never rejects a
	// visited child.
	private static final String DEFAULT_COMPONENT_NAME_FILTER = "*";

	// Separator that marks a package-qualified first token in an e-language start path, such as
	// 'pkg::top'.
	private static final String E_LANG_PACKAGE_SEPARATOR = "::";

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// The lambda produces the full list of formatted matches, and computePaginatedResult cuts
		// the requested page from it.
		var result = computePaginatedResult(isCanceled, input, (ic, in) -> computeSearchResults(ic, in));

		// An empty search returns a plain message instead of an empty page with metadata.
		if (result.getTotalElements() == 0) {
			return "No matches found for the given search filters!";
		}

		return result.toString("Verification Hierarchy Paths");
	}

	private List<String> computeSearchResults(BooleanSupplier isCanceled, JsonObject input) {
		// A missing project is reported as an internal error rather than a tool-call error,
		// because the caller cannot fix it through the arguments.
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		if (project == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));
		}

		var startComponentPath = input.get("start_component_path").getAsString();
		// A blank path cannot name the verification top, so it is rejected before any hierarchy
		// lookup.
		if (startComponentPath.isBlank()) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Did not provide mandatory argument 'start_component_path'!", 0));
		}
		var maxDepth = SchemaUtils.INSTANCE.getOptionalIntegerMember(input, "search_max_depth", DEFAULT_MAX_DEPTH);
		// Clamping keeps the depth within 1..10; for example 0 becomes 1, 7 stays 7, and 42
		// becomes 10.
		maxDepth = Integer.max(maxDepth, MAX_DEPTH_MIN_VALUE_ALLOWED);
		maxDepth = Integer.min(maxDepth, MAX_DEPTH_MAX_VALUE_ALLOWED);

		String componentNameFilter = SchemaUtils.INSTANCE.getOptionalStringMember(input, "component_name_filter", DEFAULT_COMPONENT_NAME_FILTER);
		StringMatcher componentNameMatcher = ViewsUtilsCommon.createMatcher(componentNameFilter, true, false);

		String portNameFilter = SchemaUtils.INSTANCE.getOptionalStringMember(input, "port_name_filter", null);
		// A null or blank port filter yields a null matcher, and both instanceMatchesFilters
		// overloads then skip the port check.
		StringMatcher portNameMatcher = portNameFilter == null || portNameFilter.isBlank() ? null : ViewsUtilsCommon.createMatcher(portNameFilter, true, false);

		HistoryItem topHistoryItem = AIToolUtils.INSTANCE.getVHTop(AIToolUtils.INSTANCE.getToolCallProject(input));
		// The class of the history item chooses the branch; any other kind, including null, means
		// no verification top is set.
		if (topHistoryItem instanceof VHHistoryItem svTopHistoryItem) {
			return computeSearchResultsSV(startComponentPath, componentNameMatcher, portNameMatcher, maxDepth, svTopHistoryItem, project, isCanceled);
		} else if (topHistoryItem instanceof ro.evvono.edt.base.model.reflection.views.VHHistoryItem) {
			return computeSearchResultsElang(startComponentPath, componentNameMatcher, portNameMatcher, maxDepth, project, isCanceled);
		} else {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Verification top is not set! Use the *dvt_set_verification_top* tool to set it.", 0));
		}
	}

	private List<String> computeSearchResultsSV(String startComponentPath, StringMatcher componentNameMatcher, StringMatcher portNameMatcher, int maxDepth,
			VHHistoryItem topHistoryItem, IProject project, BooleanSupplier isCanceled) {
		// Only an RfClass top can be walked by the SystemVerilog branch; other tops give an empty
		// result.
		IRfNamedElement topElement = topHistoryItem.getNamedElement();
		if (!(topElement instanceof RfClass topClass)) {
			return List.of();
		}

		// go to 'start_component_path', if present
		String[] startComponentPathSegments = startComponentPath.split("\\.");
		// Paths are absolute, so segment 0 must be the top class name; 'spi_test.ve' fails unless
		// the top is 'spi_test'.
		if (!startComponentPathSegments[0].equals(topClass.getName())) {
			throw new AIToolErrorException(
					new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "Verification top in 'start_component_path' argument does not match the current verification top!", 0));
		}

		// The top entry has a null instance name and uses the top name as its type.
		LinkedList<String> pathSegments = new LinkedList<>(Arrays.asList(startComponentPathSegments[0]));
		LinkedList<IHierarchyComponentInfo> pathSegmentsInfos = new LinkedList<>(Arrays.asList(new VerificationComponentInfo(null, startComponentPathSegments[0])));
		// Each segment is resolved among the children of the prefix before it; for 't.ve.apb', i=1
		// looks up 've' under ['t'] and i=2 looks up 'apb' under ['t','ve'].
		for (int i = 1; i < startComponentPathSegments.length; i++) {
			String instanceName = startComponentPathSegments[i];
			List<IRfBreadcrumbElement> parentComponentChildren = getVHChildrenForPathSV(Arrays.copyOfRange(startComponentPathSegments, 0, i), topClass, project);
			String className = getClassNameForInstance(instanceName, parentComponentChildren);
			// A null class name means either the prefix did not resolve or no child has this name,
			// and both cases become a tool-call error.
			if (className == null) {
				throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
						String.format("Could not identify instance '%s' in 'start_component_path' argument!", instanceName), 0));
			}
			pathSegments.add(instanceName);
			pathSegmentsInfos.add(new VerificationComponentInfo(instanceName, className));
		}

		List<String> result = new ArrayList<>();
		dfs(pathSegments, pathSegmentsInfos, 0, maxDepth, topClass, project, componentNameMatcher, portNameMatcher, isCanceled, result);
		// Two line separators after each entry leave a blank line between entries once the page is
		// joined.
		return result.stream().map(res -> res + System.lineSeparator().repeat(2)).toList();
	}

	private void dfs(LinkedList<String> pathSegments, LinkedList<IHierarchyComponentInfo> pathSegmentsInfos, int currentDepth, int maxDepth, RfClass topClass,
			IProject project, StringMatcher componentNameMatcher, StringMatcher portNameMatcher, BooleanSupplier isCanceled, List<String> result) {
		// Cancellation is checked on entry and before each child, so a cancelled search returns
		// whatever has been collected so far.
		if (isCanceled != null && isCanceled.getAsBoolean()) {
			return;
		}

		// Children are looked up again from the top for the current path on every call rather than
		// cached.
		List<IRfBreadcrumbElement> childInstances = getVHChildrenForPathSV(pathSegments.toArray(String[]::new), topClass, project);

		// The depth check comes after the lookup; with maxDepth 1, depth 0 lists the direct
		// children and each recursive call at depth 1 returns at once.
		if (childInstances == null || childInstances.isEmpty() || currentDepth >= maxDepth) {
			return;
		}

		for (var childInstance : childInstances) {
			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return;
			}

			// Children whose type or name cannot be determined are skipped along with their whole
			// subtree.
			String className = getClassNameForBreadcrumbElementSV(childInstance);
			if (className == null) {
				continue;
			}
			String instanceName = childInstance.getName();
			if (instanceName == null) {
				continue;
			}
			// The child is pushed before the filter check so that the printed path ends at the
			// child itself.
			pathSegments.addLast(instanceName);
			pathSegmentsInfos.addLast(new VerificationComponentInfo(instanceName, className));

			// A match is recorded here, but recursion happens whether or not the child matched, so
			// matches below non-matching parents are still found.
			if (instanceMatchesFilters(childInstance, componentNameMatcher, portNameMatcher)) {
				result.add(HierarchyComponentUtils.INSTANCE.hierarchyComponentsInfoToString(sanitizePathSegmentsInfos(pathSegmentsInfos)));
			}

			dfs(pathSegments, pathSegmentsInfos, currentDepth + 1, maxDepth, topClass, project, componentNameMatcher, portNameMatcher, isCanceled, result);
			// Popping both lists restores the parent path before the next sibling is visited.
			pathSegments.removeLast();
			pathSegmentsInfos.removeLast();
		}
	}

	/**
	 * Removes the 'uvm_test_top' segment from the result paths.
	 *
	 * @param pathSegmentsInfos The list of path segments infos.
	 * @return The list of path segments infos without the 'uvm_test_top' segment.
	 */
	private LinkedList<IHierarchyComponentInfo> sanitizePathSegmentsInfos(LinkedList<IHierarchyComponentInfo> pathSegmentsInfos) {
		LinkedList<IHierarchyComponentInfo> result = new LinkedList<>();
		for (IHierarchyComponentInfo pathSegmentInfo : pathSegmentsInfos) {
			// The top entry's instance name is null, so this check never drops it; only segments
			// named 'uvm_test_top' are removed.
			if ("uvm_test_top".equals(pathSegmentInfo.getInstanceName())) {
				continue;
			}
			result.add(pathSegmentInfo);
		}
		return result;
	}

	private List<String> computeSearchResultsElang(String startComponentPath, StringMatcher componentNameMatcher, StringMatcher portNameMatcher, int maxDepth,
			IProject project, BooleanSupplier isCanceled) {
		// Without an e hierarchy contributor there is no way to list children, so the result is
		// empty.
		EVHViewContributor contributor = getEContributor();
		if (contributor == null) {
			return List.of();
		}

		// The e-language view of the project must be an RfProject to list its top units; any other
		// view yields an empty result.
		IRfSingleLangProject singleLangProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, LanguageKind.E.NATURE_ID, false);
		if (!(singleLangProject instanceof RfProject eProject)) {
			return List.of();
		}

		List<RfStruct> tops = EVHTopUnitContributor.INSTANCE.getAllTops(eProject);
		if (tops == null || tops.isEmpty()) {
			return List.of();
		}

		// skip the package name prefix, if present
		String[] tokens = startComponentPath.split("\\.");
		String topElementName = null;
		String remainingPath = null;
		// With a package prefix, a path made only of 'pkg::x' with no dot names no top and is
		// rejected. The +2 skips two dots: for 'p::q.top.a.b', remainingPath is
		// 'a.b'.
		if (tokens[0].contains(E_LANG_PACKAGE_SEPARATOR)) {
			if (tokens.length < 2) {
				throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
						"Verification top in 'start_component_path' argument does not match the current verification top!", 0));
			}
			topElementName = tokens[1];
			if (tokens.length > 2) {
				remainingPath = startComponentPath.substring(tokens[0].length() + tokens[1].length() + 2);
			}
		} else {
			// Without a package prefix, the first token is the top and the rest follows the first
			// dot; for 'top.a.b', remainingPath is 'a.b'.
			topElementName = tokens[0];
			if (tokens.length > 1) {
				remainingPath = startComponentPath.substring(tokens[0].length() + 1);
			}
		}
		// The path is rebuilt without the package prefix; for 'p::q.top.a' it becomes 'top.a', and
		// the rest of the method works only on this form.
		startComponentPath = topElementName + (remainingPath != null ? "." + remainingPath : "");

		RfStruct topStruct = null;
		// The first top unit whose name equals the requested top is used.
		for (var top : tops) {
			if (topElementName.equals(top.getName())) {
				topStruct = top;
				break;
			}
		}
		if (topStruct == null) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Verification top in 'start_component_path' argument does not match the current verification top!", 0));
		}

		// go to 'start_component_path', if present
		String[] startComponentPathSegments = startComponentPath.split("\\.");

		LinkedList<String> pathSegments = new LinkedList<>(Arrays.asList(startComponentPathSegments[0]));
		LinkedList<IHierarchyComponentInfo> pathSegmentsInfos = new LinkedList<>(Arrays.asList(new VerificationComponentInfo(null, startComponentPathSegments[0])));
		// For segment i, segments 1..i are joined without the top and resolved from topStruct; for
		// 'top.env.agent', i=2 resolves 'env.agent'.
		for (int i = 1; i < startComponentPathSegments.length; i++) {
			String instanceName = startComponentPathSegments[i];
			StringJoiner pathWithoutTop = new StringJoiner(".");
			for (int j = 1; j <= i; j++) {
				pathWithoutTop.add(startComponentPathSegments[j]);
			}
			Object element = getElementForPathELang(pathWithoutTop.toString(), topStruct, project, contributor);
			if (element == null) {
				throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
						String.format("Could not identify instance '%s' in 'start_component_path' argument!", instanceName), 0));
			}
			pathSegments.add(instanceName);
			// The type name is null when the resolved element is neither a struct member nor a
			// struct layer.
			pathSegmentsInfos.add(new VerificationComponentInfo(instanceName, getClassNameForElement(element)));
		}

		List<String> result = new ArrayList<>();
		// This calls the e-language overload of dfs, which is chosen by the RfStruct and
		// contributor parameters.
		dfs(pathSegments, pathSegmentsInfos, 0, maxDepth, topStruct, contributor, project, componentNameMatcher, portNameMatcher, isCanceled, result);
		return result.stream().map(res -> res + System.lineSeparator().repeat(2)).toList();
	}

	private void dfs(LinkedList<String> pathSegments, LinkedList<IHierarchyComponentInfo> pathSegmentsInfos, int currentDepth, int maxDepth, RfStruct topStruct,
			EVHViewContributor contributor, IProject project, StringMatcher componentNameMatcher, StringMatcher portNameMatcher, BooleanSupplier isCanceled,
			List<String> result) {
		if (isCanceled != null && isCanceled.getAsBoolean()) {
			return;
		}

		// The current node is found by resolving the path from the top on every call, so each
		// visit walks again from the root.
		StringJoiner pathWithoutTop = new StringJoiner(".");
		for (int i = 1; i < pathSegments.size(); i++) {
			pathWithoutTop.add(pathSegments.get(i));
		}
		Object currentElement = getElementForPathELang(pathWithoutTop.toString(), topStruct, project, contributor);
		if (currentElement == null) {
			return;
		}
		// The flags and the NullProgressMonitor passed here match the ones used in
		// getElementForPathELang, so children listed here resolve the same way when the path is
		// walked again.
		List<Object> children = contributor.getChildrenForElement(currentElement, null, false, false, false, project, new NullProgressMonitor());

		// As in the SystemVerilog search, the depth check comes after the lookup, so maxDepth
		// counts levels below the start node.
		if (children == null || children.isEmpty() || currentDepth >= maxDepth) {
			return;
		}

		for (var childInstance : children) {
			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return;
			}

			String instanceName = null;
			String className = null;
			// Struct members give their signature type name, and struct layers give their struct's
			// name, which may stay null.
			if (childInstance instanceof RfStructMember rfStructMember) {
				instanceName = rfStructMember.getName();
				className = rfStructMember.getSignatureTypeName();
			} else if (childInstance instanceof RfStructLayer rfStructLayer) {
				instanceName = rfStructLayer.getName();
				RfStruct struct = rfStructLayer.getStruct();
				if (struct != null) {
					className = struct.getName();
				}
			} else {
				// Children of any other kind are neither reported nor descended into.
				continue;
			}
			if (instanceName == null) {
				continue;
			}

			pathSegments.addLast(instanceName);
			pathSegmentsInfos.addLast(new VerificationComponentInfo(instanceName, className));

			if (instanceMatchesFilters(childInstance, instanceName, className, componentNameMatcher, portNameMatcher)) {
				// Unlike the SystemVerilog branch, the path infos are printed as they are, without
				// sanitizePathSegmentsInfos.
				result.add(HierarchyComponentUtils.INSTANCE.hierarchyComponentsInfoToString(pathSegmentsInfos));
			}

			// The recursion reuses the same two lists, and the removals below restore them for the
			// next sibling.
			dfs(pathSegments, pathSegmentsInfos, currentDepth + 1, maxDepth, topStruct, contributor, project, componentNameMatcher, portNameMatcher, isCanceled, result);
			pathSegments.removeLast();
			pathSegmentsInfos.removeLast();
		}
	}

	private String getClassNameForBreadcrumbElementSV(IRfBreadcrumbElement element) {
		// static instance
		if (element instanceof RfXvmObjectInstance staticInstance) {
			return staticInstance.getObject().getName();
		}
		// dynamic instance
		else if (element instanceof IXXVMObject) {
			// A runtime element reports the sanitized type string for the VLOG language kind.
			return ((IXXVMComponent) element).getSanitizedType(LanguageKind.VLOG, false);
		} else {
			// Any other breadcrumb element falls back to its own name as its type.
			return element.getName();
		}
	}

	// Returns the type of the first child whose name equals instanceName, or null when the
	// children list is null or no child has that name.
	private String getClassNameForInstance(String instanceName, List<IRfBreadcrumbElement> parentComponentChildren) {
		if (parentComponentChildren == null) {
			return null;
		}

		for (var element : parentComponentChildren) {
			if (instanceName.equals(element.getName())) {
				return getClassNameForBreadcrumbElementSV(element);
			}
		}

		return null;
	}

	private boolean instanceMatchesFilters(IRfBreadcrumbElement instanceElement, StringMatcher componentNameMatcher, StringMatcher portNameMatcher) {
		String instanceName = instanceElement.getName();
		String className = getClassNameForBreadcrumbElementSV(instanceElement);
		if (className == null) {
			return false;
		}
		// The name glob can match either the instance or its type; for example 'apb*' accepts
		// instance 'apb0' or type 'apb_agent'.
		if (!ViewsUtilsCommon.matches(componentNameMatcher, instanceName) && !ViewsUtilsCommon.matches(componentNameMatcher, className)) {
			return false;
		}
		if (portNameMatcher == null) {
			return true;
		}

		// A static instance is unwrapped to its object, so the port checks below apply to the
		// object.
		Object target = instanceElement;
		if (target instanceof RfXvmObjectInstance rfXvmObjectInstance) {
			target = rfXvmObjectInstance.getObject();
		}

		// Runtime components list their ports directly, and any port whose name matches the port
		// glob is enough.
		if (target instanceof IXXVMComponent interpComponent) {
			List<IXXVMComponent> interpPorts = interpComponent.getPorts();
			if (interpPorts == null) {
				return false;
			}
			for (var interpPort : interpPorts) {
				if (ViewsUtilsCommon.matches(portNameMatcher, interpPort.getName())) {
					return true;
				}
			}
		}
		// Static objects are checked through RfXvmFactory.getAllPorts, and the first matching port
		// name accepts the component.
		if (target instanceof RfXvmObject staticObject) {
			for (RfXvmPort staticPort : RfXvmFactory.getAllPorts(staticObject)) {
				if (ViewsUtilsCommon.matches(portNameMatcher, staticPort.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	private List<IRfBreadcrumbElement> getVHChildrenForPathSV(String[] pathSegments, RfClass vhTop, IProject project) {
		// The runtime model is preferred once XXVMBuilder reports it computed; before that, the
		// static model from the project is used.
		return XXVMBuilder.INSTANCE.isComputed() ? internalSearchInterpInstance(pathSegments) : internalSearchStaticInstance(vhTop, pathSegments, project);
	}

	private List<IRfBreadcrumbElement> internalSearchInterpInstance(String[] pathSegments) {
		IXXVMComponent xvmRootComponent = XXVMBuilder.INSTANCE.getXVMRootComponent();
		if (xvmRootComponent == null) {
			// With no runtime root there is nothing to search, so an empty list is returned, which
			// dfs treats as having no children.
			return Collections.emptyList();
		}

		IXXVMComponent topComponent = xvmRootComponent;
		// when the root is the generic XVM root, the top component is looked up among its children
		if (DVTXRunBuildPhaseUtils.XVM_ROOT.contains(xvmRootComponent.getName()) || DVTXRunBuildPhaseUtils.XVM_ROOT.contains(xvmRootComponent.getRfClass().getName())) {
			List<IXXVMComponent> children = xvmRootComponent.getChildren();
			search: for (var c : children) {
				if (pathSegments[0].equals(c.getName())) {
					topComponent = c;
					break search;
				}
			}
		}

		List<IRfBreadcrumbElement> segments = new LinkedList<>();
		try {
			// Descent starts at index 1 because segment 0 names the top; a path that fails to
			// resolve yields null rather than an empty list.
			return internalSearchInterpInstanceRecursively(topComponent, pathSegments, 1, segments) ? segments : null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	private boolean internalSearchInterpInstanceRecursively(IXXVMComponent parentComponent, String[] pathSegments, int segmentIdx, List<IRfBreadcrumbElement> result) {
		// Once every segment has been consumed, the children of the component reached are the
		// result; for ['t','ve'], index 2 returns the children of 've'.
		if (segmentIdx >= pathSegments.length) {
			result.addAll(parentComponent.getChildren());
			return true;
		} else {
			List<IXXVMComponent> children = parentComponent.getChildren();
			if (children == null || children.isEmpty()) {
				return false;
			} else {
				// The first child with a matching name is followed; a missing name stops the walk
				// with false.
				for (var c : children) {
					if (pathSegments[segmentIdx].equals(c.getName())) {
						return internalSearchInterpInstanceRecursively(c, pathSegments, segmentIdx + 1, result);
					}
				}
				return false;
			}
		}
	}

	private List<IRfBreadcrumbElement> internalSearchStaticInstance(RfClass vhTop, String[] pathSegments, IProject project) {
		RfXvmFactory xvmFactory = RfVHUtils.getXvmFactory(project);
		// The walk starts from the object the factory has registered for the top class.
		RfXvmObject topSegment = xvmFactory.getRegisteredObject(vhTop);

		List<IRfBreadcrumbElement> segments = new LinkedList<>();
		try {
			// Descent starts at index 1 because segment 0 names the top, and failure yields null,
			// as in the runtime search.
			return internalSearchStaticInstanceRecursively(xvmFactory, topSegment, pathSegments, 1, segments) ? segments : null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	private boolean internalSearchStaticInstanceRecursively(RfXvmFactory xvmFactory, RfXvmObject parentSegment, String[] pathSegments, int segmentIdx,
			List<IRfBreadcrumbElement> result) {
		if (segmentIdx >= pathSegments.length) {
			List<RfXvmObjectInstance> childInstances = RfXvmFactory.getChildInstances(parentSegment);
			result.addAll(childInstances);
			return true;
		} else {
			// Before listing children at each intermediate step, the parent is replaced by the
			// object registered for its class; the final step lists the children of the object it
			// receives without this lookup.
			RfClass parentClass = parentSegment.getRfClass();
			parentSegment = xvmFactory.getRegisteredObject(parentClass);
			List<RfXvmObjectInstance> childInstances = RfXvmFactory.getChildInstances(parentSegment);
			for (var currChild : childInstances) {
				if (pathSegments[segmentIdx].equals(currChild.getName())) {
					RfXvmObject currChildSegment = currChild.getObject();
					return internalSearchStaticInstanceRecursively(xvmFactory, currChildSegment, pathSegments, segmentIdx + 1, result);
				}
			}
			return false;
		}
	}

	private boolean instanceMatchesFilters(Object instance, String instanceName, String className, StringMatcher componentNameMatcher, StringMatcher portNameMatcher) {
		// check instance first
		if (!ViewsUtilsCommon.matches(componentNameMatcher, instanceName)) {
			// check class name, if instance name does not match
			if (className != null && !ViewsUtilsCommon.matches(componentNameMatcher, className) && !className.contains(componentNameMatcher.getPattern())) {
				return false;
			}
		}
		if (portNameMatcher == null) {
			return true;
		}

		// Only struct members can carry port fields, so any other child fails once a port filter
		// is given.
		if (!(instance instanceof RfStructMember)) {
			return false;
		}

		Determinant determinant = null;
		// A field's type determinant, when present, limits the port fields considered below to
		// those whose determinant it contains.
		if (instance instanceof RfField rfField) {
			determinant = rfField.getAssociatedTypeDeterminant();
		}
		RfType associatedType = ((RfStructMember) instance).getAssociatedType();
		if (!(associatedType instanceof RfStruct)) {
			return false;
		}
		RfStruct struct = (RfStruct) associatedType;
		// A list of structs is unwrapped to its element struct, so a list of agents is searched
		// for ports like a single agent.
		if (struct instanceof RfListType) {
			if (!(((RfListType) struct).getAssociatedType() instanceof RfStruct)) {
				return false;
			}
			struct = (RfStruct) ((RfListType) struct).getAssociatedType();
		}

		Map<String, ListContainer<RfStructMember>> rawFields = struct.getRawFields();
		if (rawFields == null) {
			return false;
		}
		for (ListContainer<RfStructMember> fields : rawFields.values()) {
			for (RfStructMember field : fields) {
				associatedType = field.getAssociatedType();
				// Fields that are not instances, or whose type is not a struct or a list of
				// structs, cannot be ports and are skipped.
				if (!((RfField) field).isInstance() || !(associatedType instanceof RfStruct) || (associatedType instanceof RfListType
						&& !(((RfListType) associatedType).getAssociatedType() instanceof RfStruct))) {
					continue;
				}
				if (determinant == null || determinant.contains(field.getFullName().getDeterminant(), true)) {
					if (field instanceof RfField) {
						String associatedTypeName = ((RfField) field).getAssociatedTypeName();
						// A field counts as a port when its type name is one of the four
						// any_*_port names or RfSpecman.isTLMPort accepts it; it must then also
						// match the port glob.
						if (associatedTypeName.equals("any_simple_port") || associatedTypeName.equals("any_event_port") || associatedTypeName.equals("any_buffer_port")
								|| associatedTypeName.equals("any_method_port") || RfSpecman.isTLMPort(associatedTypeName)) {
							String fieldName = field.getName();
							if (fieldName != null && ViewsUtilsCommon.matches(portNameMatcher, fieldName)) {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

	// Mirrors the type naming in the e-language dfs and returns null for elements that are neither
	// members nor layers.
	private String getClassNameForElement(Object element) {
		// check if struct member
		if (element instanceof RfStructMember rfStructMember) {
			return rfStructMember.getSignatureTypeName();
		}
		// check if struct layer
		else if (element instanceof RfStructLayer layer) {
			RfStruct struct = layer.getStruct();
			if (struct != null) {
				return struct.getName();
			}
		}
		return null;
	}

	private EVHViewContributor getEContributor() {
		// The first registered hierarchy contributor that is an EVHViewContributor is used; null
		// means the e hierarchy view is unavailable.
		List<IVHViewContributor> contributors = DVTViewContributors.getInstance().getAllInstanceOf(IVHViewContributor.class);
		if (contributors == null) {
			return null;
		}
		EVHViewContributor result = null;
		for (var c : contributors) {
			if (c instanceof EVHViewContributor) {
				result = (EVHViewContributor) c;
				break;
			}
		}
		return result;
	}

	private Object getElementForPathELang(String pathWithoutTop, RfStruct topElement, IProject iProject, EVHViewContributor contributor) {
		// A null or blank path means the top itself, which is how the start path loop and dfs
		// resolve the top segment.
		if (pathWithoutTop == null || pathWithoutTop.isBlank()) {
			return topElement;
		}

		String[] pathComponents = pathWithoutTop.split("\\.");
		Object currentElement = topElement;
		// Each component is matched by name among the current element's children; layers and other
		// named elements are compared the same way.
		for (var pathComponent : pathComponents) {
			List<Object> children = contributor.getChildrenForElement(currentElement, null, false, false, false, iProject, new NullProgressMonitor());
			if (children == null) {
				return null;
			}
			currentElement = null;
			for (Object c : children) {
				if (c instanceof RfStructLayer rfStructLayer) {
					if (pathComponent.equals(rfStructLayer.getName())) {
						currentElement = rfStructLayer;
						break;
					}
				} else if (c instanceof IRfNamedElement rfNamedElement) {
					if (pathComponent.equals(rfNamedElement.getName())) {
						currentElement = rfNamedElement;
						break;
					}
				}
			}
			// A component that matches no child ends the walk, and the null result reaches the
			// caller.
			if (currentElement == null) {
				break;
			}
		}

		return currentElement;
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Returns the same text as the ToolConfirmationMessage annotation on this class.
		return "This tool will search in the verification hierarchy.\nDo you want to continue?";
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Search Verification Hierarchy";
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}

}
