/*
 * Answers an AI tool call by walking a verification component hierarchy below a dotted start path
 * and listing, page by page, the paths of components whose name or type matches a glob and,
 * optionally, that own a port matching a second glob. findHierarchyPaths reads and clamps the
 * parameters, then picks one of two back ends from the kind of verification top history item: a
 * class-based tree resolved through computed XVM components or registered RfXvmFactory objects, or
 * a struct/unit tree resolved through an EVHViewContributor. Each back end first checks every
 * segment of the start path, then runs a depth-first walk that pushes and pops two parallel stacks
 * (names and component infos) so each match can be formatted as the full path from the top. The
 * resulting string list is handed to the inherited paginate call, which builds the markdown page.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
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
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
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

/**
 * Tool that retrieves the hierarchy paths associated to verification components
 * that match provided filters.
 */
@ToolIncludeInVSCode(value=true)
@ToolName(value="dvt_search_verification_hierarchy")
@ToolDisplayName(value="Search Verification Hierarchy (DVT)")
@ToolDescription(value="Retrieves verification hierarchy paths of verification components that match specific filters.\n\n"
		+ "**When to use**\n\n"
		+ "Use this tool to explore the UVM object instance tree, to search for verification components with specific names "
		+ "or to search for verification components that have TLM ports with specific names.\n\n"
		+ "**Usage**\n\n"
		+ "The only mandatory argument is `start_component_path`. If you want to search in the entire verification hierarchy "
		+ "starting from the verification top, use the `dvt_get_verification_top` tool first.\n\n"
		+ "- To find all verification components named 've' when the verification top is 'spi_simple_test', use `spi_simple_test` as `start_component_path` and `ve` as `component_name_filter`.\n"
		+ "- To find all verification components that start with 'apb' under 'spi_simple_test.ve', use `spi_simple_test.ve` as `start_component_path` and `apb*` as `component_name_filter`.\n"
		+ "- To find all verification components that have a TLM port named 'seq_item_port' when the verification top is 'spi_simple_test', use `spi_simple_test` as `start_component_path` and `seq_item_port` as `port_name_filter`.\n"
		+ "- To find all verification components that are direct children of 'spi_simple_test.ve.apb_ss_cfg' and have a TLM port named 'seq_item_port', use `spi_simple_test.ve.apb_ss_cfg` as `start_component_path`, `seq_item_port` as `port_name_filter` and `1` as `search_max_depth`.\n"
		+ "- To find all verification subcomponents of 'spi_simple_test.ve', down to 3 levels, use `spi_simple_test.ve` as `start_component_path`, `*` as `component_name_filter` and `3` as `search_max_depth`.\n\n"
		+ "**Important**\n\n"
		+ "- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.\n"
		+ "- Each page includes metadata such as total elements, total pages, current page, and page size.\n"
		+ "- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.\n\n"
		+ "**Output format**\n\n"
		+ "The result is a list of hierarchy paths of verification components that match the provided filters. "
		+ "Paths start from the verification top component. Path segments are separated by `.`.\n"
		+ "For all subcomponents under `start_component_path` in each verification path, the associated type name is provided as well, "
		+ "in the following format: `<component_name> : <type_name>`.\n\n"
		+ "Output example (searching under `top_comp.inst1`):\n\n"
		+ "```\n"
		+ "* top_comp.inst1.inst2.inst3\n\n"
		+ "  Component name : Component type\n"
		+ "  - inst2 : class2\n"
		+ "  - inst3 : class3\n"
		+ "```\n"
		)
@ToolConfirmationMessage(value="This tool will search in the verification hierarchy.\n"
		+ "Do you want to continue?\n")
@ToolNeedsConfirmation(value=false)
@ToolInputSchema(value="{\n"
		+ "  \"type\": \"object\",\n"
		+ "  \"properties\": {\n"
		+ "    \"start_component_path\": {\n"
		+ "      \"type\": \"string\",\n"
		+ "      \"description\": \"The hierarchical path of the verification component whose subcomponents are to be searched. "
		+ "This path is composed of subcomponents names separated by dots, starting from the verification top element, "
		+ "e.g., 'apb_gpio_simple_test.ve.apb_ss_cfg'.\"\n"
		+ "    },\n"
		+ "    \"component_name_filter\": {\n"
		+ "      \"type\": \"string\",\n"
		+ "      \"nullable\": true,\n"
		+ "      \"description\": \"The name of the verification component(s) to search for. "
		+ "Supports * and ? globbing. Defaults to '*'.\"\n"
		+ "    },\n"
		+ "    \"port_name_filter\": {\n"
		+ "      \"type\": \"string\",\n"
		+ "      \"nullable\": true,\n"
		+ "      \"description\": \"The name of the TLM port that the verification component(s) being "
		+ "searched must contain. "
		+ "Supports * and ? globbing.\"\n"
		+ "    },\n"
		+ "    \"search_max_depth\": {\n"
		+ "      \"type\": \"number\",\n"
		+ "      \"nullable\": true,\n"
		+ "      \"description\": \"The maximum number of levels to search in the verification hierarchy, "
		+ "starting from the `start_component_path`. "
		+ "Should be between 1 and 10. Defaults to 6.\"\n"
		+ "    },\n"
		+ "    \"page\": {\n"
		+ "      \"type\": \"number\",\n"
		+ "      \"nullable\": true,\n"
		+ "      \"description\": \"The page number to request. Pages start at 1.\"\n"
		+ "    }\n"
		+ "  },\n"
		+ "  \"required\": [\"start_component_path\"],\n"
		+ "  \"additionalProperties\": true\n"
		+ "}\n"
		)
public class SearchVerificationHierarchyAITool extends PaginatedAITool {
	
	// Value returned by getTokenUsageKey.
	private static final int PAGE_SIZE = 75;
	
	// Depth used when search_max_depth is absent; any requested depth is clamped to the
	// MIN_DEPTH..MAX_DEPTH range.
	private static final int DEFAULT_MAX_DEPTH = 5;
	private static final int MIN_DEPTH = 1;
	private static final int MAX_DEPTH = 10;
	// Default component filter glob, used when component_name_filter is absent.
	private static final String WILDCARD = "*";
	// Marks a leading prefix segment in a struct/unit start path, which collectPathsFromTops drops
	// before reading the top name.
	private static final String NAME_SEPARATOR = "::";
	
	public SearchVerificationHierarchyAITool() {
		super();
	}

	@Override
	protected String execute(BooleanSupplier cancelled, JsonObject params) {
		// paginate calls findHierarchyPaths to build the full list of path strings; a total of
		// zero, whatever page is requested, yields the plain no-match message instead of markdown.
		PaginatedResult result = paginate(cancelled, params, this::findHierarchyPaths);
		if (result.getTotal() == 0)
			return "No matches found for the given search filters!";
		return result.toMarkdown("Verification Hierarchy Paths");
	}
	
	// Builds the whole unpaged result list; invalid arguments or an unset top are reported by
	// throwing AI exceptions rather than by returning text.
	private List<String> findHierarchyPaths(BooleanSupplier cancelled, JsonObject params) {
		// The missing project is raised as an internal error, while a blank start path is raised
		// as a tool-call error for the caller to correct; both happen before any hierarchy work.
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(params);
		if (project == null)
			throw new AIInternalErrorException(new AIExceptionData(
					AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));
		String startPath = params.get("start_component_path").getAsString();
		if (startPath.isBlank())
			throw new AIToolErrorException(new AIExceptionData(
					AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Did not provide mandatory argument 'start_component_path'!", 0));
		// A requested depth is clamped into [MIN_DEPTH, MAX_DEPTH]: for example 0 becomes 1 and 25
		// becomes 10, while an absent value falls back to DEFAULT_MAX_DEPTH.
		int maxDepth = SchemaUtils.INSTANCE.getOptionalIntegerMember(
				params, "search_max_depth", DEFAULT_MAX_DEPTH);
		maxDepth = Math.max(maxDepth, MIN_DEPTH);
		maxDepth = Math.min(maxDepth, MAX_DEPTH);
		// prepare components name filter
		String namePattern = SchemaUtils.INSTANCE.getOptionalStringMember(
				params, "component_name_filter", WILDCARD);
		// The component matcher is always built, from WILDCARD when no filter is given, so the
		// match methods never receive a null component matcher.
		StringMatcher componentsMatcher = ViewsUtilsCommon.createMatcher(namePattern, true, false);
		// prepare port name filter
		String portNamePattern = SchemaUtils.INSTANCE.getOptionalStringMember(
				params, "port_name_filter", null);
		// A missing or blank port filter leaves portsMatcher null, which both match methods read
		// as having no port requirement.
		StringMatcher portsMatcher = (portNamePattern != null && !portNamePattern.isBlank())
				? ViewsUtilsCommon.createMatcher(portNamePattern, true, false)
				: null;
		// The type of the verification top history item selects the back end: the vlogdt
		// VHHistoryItem leads to the class/XVM walk, the edt VHHistoryItem to the struct/unit
		// walk, and anything else, null included, means no top is set.
		HistoryItem historyItem = AIToolUtils.INSTANCE.getVHTop(
				AIToolUtils.INSTANCE.getToolCallProject(params));
		if (historyItem instanceof VHHistoryItem) {
			return collectPathsFromHistory(startPath, componentsMatcher, portsMatcher, maxDepth,
					(VHHistoryItem) historyItem, project, cancelled);
		} else if (historyItem instanceof ro.evvono.edt.base.model.reflection.views.VHHistoryItem) {
			return collectPathsFromTops(startPath, componentsMatcher, portsMatcher, maxDepth, project, cancelled);
		} else
			throw new AIToolErrorException(new AIExceptionData(
					AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Verification top is not set! Use the *dvt_set_verification_top* tool to set it.", 0));
	}
	
	// Checks the start path against the current class-based top, records the type of each
	// start-path segment, then walks below the last segment; a top that is not an RfClass gives an
	// empty list rather than an error.
	private List<String> collectPathsFromHistory(String startPath, StringMatcher componentsMatcher,
			StringMatcher portsMatcher, int maxDepth, VHHistoryItem historyItem,
			IProject project, BooleanSupplier cancelled) {
		IRfNamedElement topElement = historyItem.getNamedElement();
		if (!(topElement instanceof RfClass))
			return List.of();
		RfClass topClass = (RfClass) topElement;
		// The first segment must name the top class itself; each later segment is resolved against
		// the children of the prefix before it, e.g. for 't.ve.apb' the children of ['t'] must
		// contain 've' and the children of ['t','ve'] must contain 'apb'.
		String[] namesSplit = startPath.split("\\.");
		if (!namesSplit[0].equals(topClass.getName()))
			throw new AIToolErrorException(new AIExceptionData(
					AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Verification top in 'start_component_path' argument "
					+ "does not match the current verification top!", 0));
		// Both stacks start with the top: its name in namesList and, in compInfos, an info whose
		// name is null and whose type is the top name.
		LinkedList<String> namesList = new LinkedList<>(Arrays.asList(
				new String[] {
						namesSplit[0]
				}));
		LinkedList<IHierarchyComponentInfo> compInfos = new LinkedList<>(Arrays.asList(
				new VerificationComponentInfo[] {
						new VerificationComponentInfo(null, namesSplit[0])
				}));
		List<IRfBreadcrumbElement> breadcrumbs;
		for (int index = 1; index < namesSplit.length; index++) {
			String name = namesSplit[index];
			breadcrumbs = resolveBreadcrumbs(
					Arrays.copyOfRange(namesSplit, 0, index), topClass, project);
			String type = findElementDisplayName(name, breadcrumbs); 
			if (type == null)
				throw new AIToolErrorException(new AIExceptionData(
						AIExceptionKind.TOOL_CALL_ERROR.KIND,
						String.format("Could not identify instance '%s' in 'start_component_path' argument!", name), 0));
			namesList.add(name);
			compInfos.add(new VerificationComponentInfo(name, type));
		}
		List<String> result = new ArrayList<>();
		// The walk starts at depth 0 from the last start-path segment, so search_max_depth counts
		// levels below the start path; each collected path then gets two line separators appended
		// to keep entries apart.
		walkXvmChildren(namesList, compInfos, 0, maxDepth, topClass, project,
				componentsMatcher, portsMatcher, cancelled, result);
		return result.stream()
				// separate paths with a double newline
				.map(item -> {
					return item + System.lineSeparator().repeat(2);
				})
				.toList();
	}
	
	// Depth-first search below the component named by namesList. namesList and compInfos are
	// shared stacks: each child is pushed before its match test and recursion and popped
	// afterwards, so on return both hold what they held on entry. The depth test comes after the
	// children lookup, so at currentDepth == maxDepth nothing is added; with maxDepth 1 only
	// direct children of the start component are reported. Cancellation is checked on entry and
	// before each child, keeping whatever result already holds.
	private void walkXvmChildren(
				LinkedList<String> namesList, LinkedList<IHierarchyComponentInfo> compInfos,
				int currentDepth, int maxDepth,
				RfClass topClass,  IProject project,
				StringMatcher componentsMatcher, StringMatcher portsMatcher,
				BooleanSupplier cancelled,
				List<String> result
			) {
		if (cancelled != null && cancelled.getAsBoolean())
			return;
		// Children are found by following the whole name path from the top again on each call, not
		// from the parent object.
		List<IRfBreadcrumbElement> children = resolveBreadcrumbs(namesList.toArray(new String[0]),
				topClass, project);
		if (children == null || children.isEmpty())
			return;
		if (currentDepth >= maxDepth)
			return;
		for (IRfBreadcrumbElement child : children) {
			if (cancelled != null && cancelled.getAsBoolean())
				return;
			// Children without a describable type or without a name are skipped together with
			// their subtrees.
			String type = describeElement(child);
			if (type == null)
				continue;
			String name = child.getName();
			if (name == null)
				continue;
			namesList.addLast(name);
			compInfos.addLast(new VerificationComponentInfo(name, type));
			// A match records the path but does not stop descent, so matching descendants of a
			// matching component are reported too; the path is formatted from a filtered copy of
			// compInfos that leaves out any uvm_test_top entry.
			if (matchesElement(child, componentsMatcher, portsMatcher)) {
				String path = HierarchyComponentUtils.INSTANCE.hierarchyComponentsInfoToString(
						stripTestTop(compInfos));
				result.add(path);
			}
			// walk child's children & add matches
			walkXvmChildren(namesList, compInfos, currentDepth + 1, maxDepth,
					topClass, project, componentsMatcher, portsMatcher, cancelled, result);
			// Popping both stacks restores the parent's path before the next sibling is pushed.
			namesList.removeLast();
			compInfos.removeLast();
		}
	}
	
	/*
	 * Filter out 'uvm_test_top' from the verification childs.
	 */
	private LinkedList<IHierarchyComponentInfo> stripTestTop(
			LinkedList<IHierarchyComponentInfo> compInfos) {
		// A new list is built so the shared compInfos stack used by the walk stays intact; the
		// top's entry, whose name is null, is always kept.
		LinkedList<IHierarchyComponentInfo> filteredChilds = new LinkedList<>();
		for (IHierarchyComponentInfo info : compInfos) {
			if ("uvm_test_top".equals(info.getName()))
				continue;
			filteredChilds.add(info);
		}
		return filteredChilds;
	}
	
	// Struct/unit counterpart of collectPathsFromHistory; it needs an EVHViewContributor, the
	// project's LanguageKind.E model as an RfProject, and at least one top from
	// EVHTopUnitContributor, and returns an empty list instead of an error when any of these is
	// missing.
	private List<String> collectPathsFromTops(String startPath, StringMatcher componentsMatcher,
			StringMatcher portsMatcher, int maxDepth, IProject project, BooleanSupplier cancelled) {
		EVHViewContributor evhContributor = findEvhContributor();
		if (evhContributor == null)
			return List.of();
		IRfSingleLangProject langProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(project, LanguageKind.E.NATURE_ID, false);
		if (!(langProject instanceof RfProject))
			return List.of();
		@SuppressWarnings("unchecked")
		List<RfStruct> tops = EVHTopUnitContributor.INSTANCE.getAllTops(
				(RfProject) langProject);
		if (tops == null || tops.isEmpty())
			return List.of();
		// extract path from start path
		String[] namesSplit = startPath.split("\\.");
		String topName = null;
		String topSubPath = null;
		// A first segment containing NAME_SEPARATOR is a prefix and is dropped: for 'a::b.top_u.x'
		// the top is 'top_u' and the sub-path 'x' starts after both segments and their two dots;
		// without it, 'top_u.x.y' gives top 'top_u' and sub-path 'x.y'. Either way topSubPath is
		// then rebuilt to begin with the top name.
		if (namesSplit[0].contains(NAME_SEPARATOR)) {
			if (namesSplit.length < 2)
				throw new AIToolErrorException(new AIExceptionData(
						AIExceptionKind.TOOL_CALL_ERROR.KIND,
						"Verification top in 'start_component_path' argument "
						+ "does not match the current verification top!", 0));
			topName = namesSplit[1];
			if (namesSplit.length > 2)
				topSubPath = startPath.substring(namesSplit[0].length() + namesSplit[1].length() + 2);
		} else {
			topName = namesSplit[0];
			if (namesSplit.length > 1)
				topSubPath = startPath.substring(namesSplit[0].length() + 1);
		}
		topSubPath = topName + (topSubPath != null ? "." + topSubPath : "");
		// find top unit
		RfStruct topUnit = null;
		// The top unit is chosen by exact name among all tops; the first with that name wins.
		for (RfStruct unit : tops) {
			if (topName.equals(unit.getName())) {
				topUnit = unit;
				break;
			}
		}
		if (topUnit == null)
			throw new AIToolErrorException(new AIExceptionData(
					AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Verification top in 'start_component_path' argument "
					+ "does not match the current verification top!", 0));
		// Stacks are seeded as in the class-based path: the top name in namesList and a null-named
		// info typed with the top name.
		namesSplit = topSubPath.split("\\.");
		LinkedList<String> namesList = new LinkedList<>(Arrays.asList(
				new String[] {
						namesSplit[0]
				}));
		LinkedList<IHierarchyComponentInfo> compInfos = new LinkedList<>(Arrays.asList(
				new VerificationComponentInfo[] {
						new VerificationComponentInfo(null, namesSplit[0])
				}));
		Object instance;
		// Each later segment is checked by resolving the cumulative path without the top name from
		// topUnit, e.g. for 'top_u.x.y' first 'x' then 'x.y'; the recorded type may be null for
		// elements that are neither members nor layers.
		for (int index = 1; index < namesSplit.length; index++) {
			String name = namesSplit[index];
			StringJoiner instanceName = new StringJoiner(".");
			for (int i = 1; i <= index; i++)
				instanceName.add(namesSplit[i]);
			instance = resolveElementPath(instanceName.toString(), topUnit, project, evhContributor);
			if (instance == null)
				throw new AIToolErrorException(new AIExceptionData(
						AIExceptionKind.TOOL_CALL_ERROR.KIND,
						String.format("Could not identify instance '%s' in 'start_component_path' argument!", name), 0));
			namesList.add(name);
			compInfos.add(new VerificationComponentInfo(name, memberTypeName(instance)));
		}
		List<String> result = new ArrayList<>();
		walkStructChildren(namesList, compInfos, 0, maxDepth, topUnit,
				evhContributor, project, componentsMatcher, portsMatcher, cancelled, result);
		return result.stream()
				// separate paths with a double newline
				.map(item -> {
					return item + System.lineSeparator().repeat(2);
				})
				.toList();
	}
	
	// Depth-first walk over the struct/unit tree with the same push, recurse and pop discipline
	// and the same depth rule as walkXvmChildren. The parent is resolved from topUnit using
	// namesList without its first entry, the top name, so an empty joined path resolves to topUnit
	// itself.
	@SuppressWarnings("unchecked")
	private void walkStructChildren(
				LinkedList<String> namesList, LinkedList<IHierarchyComponentInfo> compInfos,
				int currentDepth, int maxDepth,
				RfStruct topUnit,
				EVHViewContributor evhContributor, IProject project,
				StringMatcher componentsMatcher, StringMatcher portsMatcher,
				BooleanSupplier cancelled,
				List<String> result
			) {
		if (cancelled != null && cancelled.getAsBoolean())
			return;
		StringJoiner instanceName;
		// determine element path without top unit
		instanceName = new StringJoiner(".");
		for (int i = 1; i < namesList.size(); i++)
			instanceName.add(namesList.get(i));
		Object parentElement = resolveElementPath(instanceName.toString(), topUnit, project, evhContributor);
		if (parentElement == null)
			return;
		List<Object> children = evhContributor.getChildrenForElement(parentElement, null,
				false, false, false, project, new NullProgressMonitor());
		if (children == null || children.isEmpty())
			return;
		if (currentDepth >= maxDepth)
			return;
		String name;
		String type;
		// Only RfStructMember and RfStructLayer children get a name, so any other child type is
		// skipped; a layer's type is its struct's name and stays null when it has no struct.
		for (Object child : children) {
			if (cancelled != null && cancelled.getAsBoolean())
				return;
			name = null;
			type = null;
			if (child instanceof RfStructMember) {
				RfStructMember asMember = (RfStructMember) child;
				name = asMember.getName();
				type = asMember.getSignatureTypeName();
			} else if (child instanceof RfStructLayer) {
				RfStructLayer asLayer = (RfStructLayer) child;
				name = asLayer.getName();
				RfStruct struct = asLayer.getStruct();
				if (struct != null)
					type = struct.getName();
			}
			if (name == null)
				continue;
			namesList.addLast(name);
			compInfos.addLast(new VerificationComponentInfo(name, type));
			// The possibly null type is passed on; matchesMember lets a null type through the name
			// filter.
			if (matchesMember(child, name, type, componentsMatcher, portsMatcher)) {
				// Unlike the class-based walk, paths here are formatted from compInfos as is,
				// without removing uvm_test_top.
				String path = HierarchyComponentUtils.INSTANCE.hierarchyComponentsInfoToString(
						compInfos);
				result.add(path);
			}
			// walk child's children & add matches
			walkStructChildren(namesList, compInfos, currentDepth + 1, maxDepth,
					topUnit, evhContributor, project, componentsMatcher, portsMatcher, cancelled, result);
			namesList.removeLast();
			compInfos.removeLast();
		}
	}
	
	// Produces the type text shown after a component name: for an object instance the name of its
	// object, for an XVM object its VLOG display name, otherwise the element's own name.
	private String describeElement(IRfBreadcrumbElement breadcrumb) {
		String description = null;
		if (breadcrumb instanceof RfXvmObjectInstance) {
			RfXvmObjectInstance asInstance = (RfXvmObjectInstance) breadcrumb;
			description = asInstance.getObject().getName();
		} else if (breadcrumb instanceof IXXVMObject) {
			IXXVMComponent asComponent = (IXXVMComponent) breadcrumb;
			description = asComponent.getDisplayName(LanguageKind.VLOG, false);
		} else
			description = breadcrumb.getName();
		return description;
	}
	
	// Returns the description of the first breadcrumb with exactly this name, or null when the
	// list is null or has no such name; null makes the caller reject the start path.
	private String findElementDisplayName(String name, List<IRfBreadcrumbElement> bcrumbs) {
		if (bcrumbs == null)
			return null;
		for (IRfBreadcrumbElement breadcrumb : bcrumbs) {
			if (name.equals(breadcrumb.getName()))
				return describeElement(breadcrumb);
		}
		return null;
	}
	
	// Applies the component filter to either the instance name or its description, then, when a
	// port filter is set, looks for a matching port. An object instance is first replaced by its
	// object. For an IXXVMComponent its child component names are matched, and a null child list
	// returns false at once without the RfXvmObject check; for an RfXvmObject the names from
	// RfXvmFactory.getAllPorts are matched.
	private boolean matchesElement(IRfBreadcrumbElement breadcrumb, StringMatcher componentsMatcher,
			StringMatcher portsMatcher) {
		String name = breadcrumb.getName();
		String description = describeElement(breadcrumb);
		if (description == null)
			return false;
		if (!ViewsUtilsCommon.matches(componentsMatcher, name)
				&& !ViewsUtilsCommon.matches(componentsMatcher, description))
			return false;
		if (portsMatcher == null)
			return true;
		IRfBreadcrumbElement value = breadcrumb;
		if (value instanceof RfXvmObjectInstance) {
			RfXvmObjectInstance asInstance = (RfXvmObjectInstance) value;
			value = asInstance.getObject();
		}
		if (value instanceof IXXVMComponent) {
			IXXVMComponent asComp = (IXXVMComponent) value;
			List<IXXVMComponent> children = asComp.getChildren();
			if (children == null)
				return false;
			for (IXXVMComponent xmlComp : children) {
				if (ViewsUtilsCommon.matches(portsMatcher, xmlComp.getName()))
					return true;
			}
		}
		if (value instanceof RfXvmObject) {
			RfXvmObject asObject = (RfXvmObject) value;
			List<RfXvmPort> ports = RfXvmFactory.getAllPorts(asObject);
			for (RfXvmPort port : ports) {
				if (ViewsUtilsCommon.matches(portsMatcher, port.getName()))
					return true;
			}
		}
		return false;
	}
	
	// Returns the children of the component reached by hierarchyNames, whose first entry is the
	// top: from the computed XVM tree when XXVMBuilder reports it computed, otherwise from objects
	// registered in the project's RfXvmFactory. null means the path could not be followed, while
	// an empty list can also mean no children.
	@SuppressWarnings("deprecation")
	private List<IRfBreadcrumbElement> resolveBreadcrumbs(String[] hierarchyNames, RfClass topClass, IProject project) {
		if (XXVMBuilder.INSTANCE.isComputed()) {
			return resolveComputedBreadcrumbs(hierarchyNames);
		} else {
			return resolveRegisteredBreadcrumbs(topClass, hierarchyNames, project);
		}
	}
	
	private List<IRfBreadcrumbElement> resolveComputedBreadcrumbs(String[] hierarchyNames) {
		// Without a computed root there is nothing to resolve, so an empty list is returned.
		IXXVMComponent topXvmComp = XXVMBuilder.INSTANCE.getXVMRootComponent();
		if (topXvmComp == null)
			return Collections.emptyList();
		IXXVMComponent startXvmComp = topXvmComp;
		// When the root is a generic root listed in DVTXRunBuildPhaseUtils.ROOT_NAMES, by name or
		// by declaration name, the child named like hierarchyNames[0] becomes the start, and if
		// none matches the root stays the start; otherwise the root is taken as the top without
		// comparing its name.
		if (DVTXRunBuildPhaseUtils.ROOT_NAMES.contains(topXvmComp.getName()) ||
				DVTXRunBuildPhaseUtils.ROOT_NAMES.contains(topXvmComp.getDeclaration().getName())) {
			List<IXXVMComponent> subTypes = topXvmComp.getAllChildren();
			for (IXXVMComponent child : subTypes) {
				if (hierarchyNames[0].equals(child.getName())) {
					startXvmComp = child;
					break;
				}
			}
		}
		List<IRfBreadcrumbElement> result = new LinkedList<IRfBreadcrumbElement>();
		try {
			// Descent begins at index 1 because index 0 names the start component; exceptions are
			// logged and yield null.
			if (descendComponents(startXvmComp, hierarchyNames, 1, result))
				return result;
		} catch(Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}
	
	// Follows hierarchyNames from nextIndex, taking the first child with each name; once all names
	// are used, every child of the reached component is appended and true returned. Example: from
	// 't' with ['t','ve','apb'] it steps to 've', then 'apb', and adds apb's children. A missing
	// name or a component without children gives false and adds nothing.
	private boolean descendComponents(IXXVMComponent currentComp, String[] hierarchyNames,
			int nextIndex, List<IRfBreadcrumbElement> resultComps) {
		if (nextIndex >= hierarchyNames.length) {
			resultComps.addAll(currentComp.getAllChildren());
			return true;
		}
		List<IXXVMComponent> subComps = currentComp.getAllChildren();
		if (subComps == null || subComps.isEmpty())
			return false;
		for (IXXVMComponent subComp : subComps) {
			if (hierarchyNames[nextIndex].equals(subComp.getName())) {
				return descendComponents(subComp, hierarchyNames, nextIndex + 1, resultComps);
			}
		}
		return false;
	}
	
	// Starts from the object registered for the top class and descends from index 1, since index 0
	// names that top; exceptions are logged and give null.
	private List<IRfBreadcrumbElement> resolveRegisteredBreadcrumbs(RfClass verificationTop, String[] hierarchyNames, IProject project) {
		RfXvmFactory xvmFactory = RfVHUtils.getXvmFactory(project);
		RfXvmObject runtimeTop = xvmFactory.getRegisteredObject(verificationTop);
		// descend hierarchy
		LinkedList<IRfBreadcrumbElement> result = new LinkedList<>();
		try {
			if (descendInstances(xvmFactory, runtimeTop, hierarchyNames, 1, result))
				return result;
		} catch(Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}
	
	// Works like descendComponents over instances: the next segment is looked up among the child
	// instances of the object registered for the current object's class, and the walk continues
	// with the matched instance's object. When all names are used, the child instances of the
	// current object itself are added.
	private boolean descendInstances(RfXvmFactory xvmFactory, RfXvmObject currentObject, String[] hierarchyNames,
			int nextIndex, List<IRfBreadcrumbElement> resultInstances) {
		if (nextIndex >= hierarchyNames.length) {
			resultInstances.addAll(RfXvmFactory.getChildInstances(currentObject));
			return true;
		}
		RfXvmObject objectDecl = xvmFactory.getRegisteredObject(currentObject.getRfClass());
		List<RfXvmObjectInstance> subInstances = RfXvmFactory.getChildInstances(objectDecl);
		for (RfXvmObjectInstance subInstance : subInstances) {
			if (hierarchyNames[nextIndex].equals(subInstance.getName())) {
				return descendInstances(xvmFactory, subInstance.getObject(), hierarchyNames, nextIndex + 1,
						resultInstances);
			}
		}
		return false;
	}
	
	// Filters a struct/unit child. The name filter rejects only when the name fails the glob, the
	// type name is non-null and fails the glob, and the type name does not contain the matcher's
	// pattern text; so a null type never rejects, and a type holding the raw pattern (pattern
	// 'apb' in 'my_apb_env') passes even when the glob does not. With a port filter, only struct
	// members whose type is a struct or a list of structs are searched for a port.
	private boolean matchesMember(Object member, String name, String typeName,
			StringMatcher componentsMatcher, StringMatcher portsMatcher) {
		if (!ViewsUtilsCommon.matches(componentsMatcher, name)
				&& (typeName != null && !ViewsUtilsCommon.matches(componentsMatcher, typeName))
				&& !typeName.contains(componentsMatcher.getPattern()))
			return false;
		if (portsMatcher == null)
			return true;
		if (!(member instanceof RfStructMember))
			return false;
		// For a field, its type determinant narrows the search: sub-members whose determinant is
		// not contained in it are skipped.
		Determinant determinant = null;
		if (member instanceof RfField) {
			RfField asField = (RfField) member;
			determinant = asField.getAssociatedTypeDeterminant();
		}
		RfStructMember asStructMember = (RfStructMember) member;
		if (!(asStructMember.getAssociatedType() instanceof RfStruct))
			return false;
		RfStruct structType = (RfStruct) asStructMember.getAssociatedType();
		// A list type is unwrapped to its element struct, so a list of units is searched like a
		// single unit; a list of non-struct elements fails.
		if (structType instanceof RfListType) {
			RfListType asList = (RfListType) structType;
			if (!(asList.getAssociatedType() instanceof RfStruct))
				return false;
			structType = (RfStruct) asList.getAssociatedType();
		}
		Map<String, ListContainer<RfStructMember>> structFields = structType.getRawFields();
		if (structFields == null)
			return false;
		// Every member across all raw field groups is scanned; only instance fields of struct or
		// struct-list type whose type name is one of the four any_*_port names or a TLM port per
		// RfSpecman.isTLMPort count, and the first whose name matches the port filter returns
		// true.
		for (Iterator<ListContainer<RfStructMember>> i = structFields.values().iterator(); i.hasNext();) {
			for (RfStructMember subMember : i.next()) {
				RfType memberType = subMember.getAssociatedType();
				if (!((RfField) subMember).isInstance() || !(memberType instanceof RfStruct)
						|| ((memberType instanceof RfListType) && !(((RfListType) memberType).getAssociatedType() instanceof RfStruct)))
					continue;
				if (determinant != null) {
					Determinant subDeterminant = subMember.getFullName().getDeterminant();
					if (!determinant.contains(subDeterminant, true))
						continue;
				}
				if (subMember instanceof RfField) {
					RfField asField = (RfField) subMember;
					String typeName2 = asField.getAssociatedTypeName();
					if (!typeName2.equals("any_simple_port") &&
							!typeName2.equals("any_event_port") &&
							!typeName2.equals("any_buffer_port") &&
							!typeName2.equals("any_method_port") &&
							!RfSpecman.isTLMPort(typeName2))
						continue;
				} else
					continue;
				String name2 = subMember.getName();
				if (name2 == null)
					continue;
				if (ViewsUtilsCommon.matches(portsMatcher, name2))
					return true;
			}
		}
		return false;
	}
	
	// Same type derivation as the loop in walkStructChildren: the signature type for members, the
	// struct name for layers, and null for anything else or for a layer without a struct.
	private String memberTypeName(Object member) {
		if (member instanceof RfStructMember) {
			RfStructMember asMember = (RfStructMember) member;
			return asMember.getSignatureTypeName();
		} else if (member instanceof RfStructLayer) {
			RfStructLayer asLayer = (RfStructLayer) member;
			RfStruct struct = asLayer.getStruct();
			if (struct != null)
				return struct.getName();
		}
		return null;
	}
	
	// Returns the first registered IVHViewContributor that is an EVHViewContributor, or null when
	// the list is null or holds none.
	private EVHViewContributor findEvhContributor() {
		List<IVHViewContributor> viewContributors = DVTViewContributors.getInstance().listContributors(
				IVHViewContributor.class);
		EVHViewContributor evhContributor = null;
		if (viewContributors == null)
			return evhContributor;
		for (IVHViewContributor contributor : viewContributors) {
			if (contributor instanceof EVHViewContributor) {
				evhContributor = (EVHViewContributor) contributor;
				break;
			}
		}
		return evhContributor;
	}
	
	// Walks dotted names down from topUnit through the contributor's children, taking at each
	// level the first child that is an RfStructLayer or IRfNamedElement with exactly that name. A
	// null or blank path returns topUnit; a null child list or an unmatched name returns null,
	// which collectPathsFromTops reports as an unknown instance and walkStructChildren treats as a
	// leaf.
	private Object resolveElementPath(String hierarchyPath, RfStruct topUnit, IProject project,
			EVHViewContributor evhContributor) {
		if (hierarchyPath == null || hierarchyPath.isBlank())
			return topUnit;
		Object startElement = topUnit;
		String[] hierarchyNames = hierarchyPath.split("\\.");
		List<Object> children = null;
		for (String name : hierarchyNames) {
			children = evhContributor.getChildrenForElement(startElement, null, false, false,
					false, project, new NullProgressMonitor());
			if (children == null)
				return null;
			startElement = null;
			for (Object member : children) {
				// Layers are tested first, so a matching RfStructLayer is taken whether or not it
				// also implements IRfNamedElement.
				if (member instanceof RfStructLayer) {
					RfStructLayer asLayer = (RfStructLayer) member;
					if (name.equals(asLayer.getName())) {
						startElement = asLayer;
						break;
					}
				}
				if (member instanceof IRfNamedElement) {
					IRfNamedElement asElement =  (IRfNamedElement) member;
					if (name.equals(asElement.getName())) {
						startElement = asElement;
						break;
					}
				}
			}
			if (startElement == null)
				return startElement;
		}
		return startElement;
	}
	
	@Override
	public String getConfirmationPrompt(BooleanSupplier cancelled, JsonObject params) {
		// Same wording as the ToolConfirmationMessage annotation, without its final newline.
		return "This tool will search in the verification hierarchy.\n"
				+ "Do you want to continue?";
	}
	
	@Override
	public String getInvocationSummary(BooleanSupplier cancelled, JsonObject params) {
		return "Search Verification Hierarchy";
	}
	
	@Override
	protected int getTokenUsageKey() {
		// The page size constant doubles as the token usage key, so changing one changes the
		// other.
		return SearchVerificationHierarchyAITool.PAGE_SIZE;
	}
	
}
