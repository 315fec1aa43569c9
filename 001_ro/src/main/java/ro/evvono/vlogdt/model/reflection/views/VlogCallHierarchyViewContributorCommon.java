package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.model.reflection.views.CallHierarchyStateWrapper;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyComputeStrategy;
import ro.evvono.dvt.ui.views.callhierarchy.ICallHierarchyViewContributor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScopeUtil;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * This is the base class for contribution handling to the call hierarchy view
 */
public abstract class VlogCallHierarchyViewContributorCommon implements ICallHierarchyViewContributor {

	protected static final String SCOPE_SEPARATOR = "::";
	protected static final String EMPTY = ""; //$NON-NLS-1$

	protected boolean prependPackage;
	protected boolean showConditionals = true;
	protected boolean showForks = true;
	protected boolean showOverrides = true;
	protected boolean showNamedBlocks = true;
	protected boolean contentFiltered;
	
	// The wrapper that holds the current state of the tree
	protected CallHierarchyStateWrapper stateWrapper;

	// The way the references will be searched up/down
	protected CallHierarchyComputeStrategy strategy;

	protected VlogCallHierarchyLabelProvider labelProvider = new VlogCallHierarchyLabelProvider();

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object o) {
		return labelProvider;
	}

	@Override
	public boolean adaptsTo(Object o) {
		return o instanceof RfTreeElementWrapper;
	}

	/**
	 * Recursively expands the wrapper tree based on the current state wrapper
	 *
	 * @param wrapper
	 * @param state       current state wrapper
	 * @param rfProject   project that owns the rf element from the wrapper
	 * @param parentJob
	 */
	protected void expandTree(IDVTElementWrapper wrapper, CallHierarchyStateWrapper state, RfProject rfProject, IDVTJob parentJob) {
		// Returns immediately when the job is cancelled, and the same check ends callee
		// building at the same condition, so no expansion is done then.
		if (ViewsUtils.isCanceled(parentJob)) {
			return;
		}

		computeChildren(wrapper, rfProject, parentJob);

		for (IDVTElementWrapper c : wrapper.getChildren()) {
			if (c != null) {
				// Without a saved state nothing below the first level is re-expanded.
				if(state == null)
					continue;
				
				CallHierarchyStateWrapper childState = state.findPair(c);

				// Only children that were expanded in the saved state are expanded again, keeping
				// the tree shaped as it was before the refresh.
				if (childState != null && childState.hasChildren()) {
					expandTree(c, childState, rfProject, parentJob);
				}
			}
		}
	}

	/**
	 * Computes the children of the specified wrapper based on the computing strategy used
	 * @param wrapper
	 * @param rfProject project that owns the rf element from the wrapper
	 * @param parentJob
	 */
	protected void computeChildren(IDVTElementWrapper wrapper, RfProject rfProject, IDVTJob parentJob) {
		if (!(wrapper instanceof CallHierarchyTreeElementWrapper)) {
			return;
		}

		// Marks the wrapper as expanded before the children-computed check, so a cached wrapper
		// still opens in the view.
		wrapper.setExpanded(0);

		// Check if wrapper was computed previously
		if ((boolean) wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED)) {
			return;
		}

		// When no project is given it is taken from the wrapper's element; non-Vlog projects give
		// no children.
		if (rfProject == null) {
			IRfSingleLangProject singleRfProject = wrapper.getRfElement(IRfNamedElement.class).getRfProject();

			if (!(singleRfProject instanceof RfProject)) {
				return;
			}
			rfProject = (RfProject) singleRfProject;
		}

		List childrenWrappers = null;

		if (strategy == CallHierarchyComputeStrategy.CALLER) {
			childrenWrappers = findCallerWrappers(wrapper, rfProject, strategy);
		} else {
			// Callee children are built one level deep; deeper levels get an updating placeholder
			// and are built on demand.
			childrenWrappers = buildCalleeWrappers((RfTreeElementWrapper) wrapper, null, rfProject, 1, parentJob, strategy);
		}

		// A null result leaves the existing children, including any placeholder, and
		// CHILDREN_COMPUTED unset, so computing can be retried.
		if (childrenWrappers == null) {
			return;
		}

		// Clear the previous children, such as the updating placeholder
		if (wrapper.hasChildren()) {
			((CallHierarchyTreeElementWrapper) wrapper).getChildren().clear();
		}

		// Check if list is empty and append new children if necessary
		if (!childrenWrappers.isEmpty()) {
			wrapper.addChildren(childrenWrappers);

			if (strategy == CallHierarchyComputeStrategy.CALLER) {
				applyCallerFilters(wrapper);
			} else {
				applyCalleeFilters(wrapper);
			}
		}

		// Set even when no children were found, so an empty result is not searched again on the
		// next expansion.
		wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED, true);
	}

	@Override
	public void updateFilterOptions() {
		showConditionals = !PrefConst.isCallHierarchyHideConditionals();
		showForks = !PrefConst.isCallHierarchyHideForks();
		showOverrides = !PrefConst.isCallHierarchyHideOverrides();
		showNamedBlocks = !PrefConst.isCallHierarchyHideNamedBeginEnds();
	}
	
	@Override
	public void applyCalleeFilters(IDVTElementWrapper wrapper) {
		List<IDVTElementWrapper> children = wrapper.getChildren();
		
		if(children == null) {
			return;
		}
		
		// Iterates over a copy because filtering action blocks moves and removes children of this
		// list.
		List<IDVTElementWrapper> copyChildren = new ArrayList<IDVTElementWrapper>(wrapper.getChildren());

		for (IDVTElementWrapper child : copyChildren) {
			filterActionBlockWrapper(child);
		}
		
		// The order matters: blocks are unwrapped first, then empty anonymous blocks and hidden
		// overrides are removed, then macros are grouped before sorting and argument grouping,
		// which rely on the final child list.
		pruneEmptyAnonymous(wrapper);
		pruneCallees(wrapper);
		groupByMacro(wrapper);
		sortChildren(wrapper);
		groupCalleeChildren(wrapper);
	}

	@Override
	public void applyCallerFilters(IDVTElementWrapper wrapper) {
		// Caller pruning only runs when overrides are hidden and the tree was built with the
		// caller strategy.
		if (!showOverrides && wrapper instanceof CallHierarchyTreeElementWrapper) {
			
			CallHierarchyTreeElementWrapper treeWrapper = (CallHierarchyTreeElementWrapper) wrapper;
			if (treeWrapper.getComputeStrategy() != CallHierarchyComputeStrategy.CALLER) {
				return;
			}

			pruneCallerEntries(treeWrapper, true);
		}
		return;
	}

	/*
	 * Prunes overridden function calls from the resulted tree
	 */
	protected boolean pruneCallerEntries(CallHierarchyTreeElementWrapper wrapper, boolean userDefinedOrigin) {
		// For nested entries (not the user-selected root) overridden call infos are dropped from
		// the caller map; returns true when the map ends up empty or absent, telling the parent to
		// remove this entry.
		if (!userDefinedOrigin) {
			Map<Integer, List<VlogCallerHierarchyFunctionCallInfo>> map = wrapper.getCallSites();
			if (map == null) {
				return true;
			}
			
			Iterator iterator = map.values().iterator();

			while (iterator.hasNext()) {
				List list = (List) iterator.next();
				Iterator iter = list.iterator();

				while (iter.hasNext()) {
					VlogCallerHierarchyFunctionCallInfo info = (VlogCallerHierarchyFunctionCallInfo) iter.next();
					if (info.isRecursive()) {
						iter.remove();
					}
				}
				
				if(list.isEmpty()) {
					iterator.remove();
				}
			}
			
			if(map.isEmpty()) {
				return true;
			}
		}
		
		// The root is never removed itself, only its descendants; the result for it is always
		// false.
		List children = wrapper.getChildren();
		
		if(children == null || children.isEmpty()) {
			return false;
		}

		Iterator iter = children.iterator();

		while (iter.hasNext()) {
			IDVTElementWrapper child = (IDVTElementWrapper) iter.next();
			// An updating placeholder means this level is not computed yet, so pruning stops here
			// and leaves the remaining siblings untouched.
			if (((CallHierarchyTreeElementWrapper) child).getKind() == CallHierarchyTreeElementWrapper.WrapperKind.UPDATING) {
				return false;
			}
			
			boolean remove = pruneCallerEntries((CallHierarchyTreeElementWrapper) child, false);
			if(remove) {
				iter.remove();
			}
		}
		return false;
	}
	
	/**
	 * Groups recurrent instances of the reference to the end of the members
	 * @param wrapper
	 */
	protected void groupCalleeChildren(IDVTElementWrapper wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return;
		}

		RfTreeElementWrapper treeWrapper = (RfTreeElementWrapper) wrapper;
		List<RfTreeElementWrapper> children = treeWrapper.getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}
		
		groupRecurrentSiblings(children, 0, children.size() - 1);

		for (RfTreeElementWrapper child : children) {
			groupCalleeChildren(child);
		}
	}
	/**
	 * Checks if the hid wrapper has the actual part qualifier
	 * @param hidWrapper	
	 */
	protected boolean hasActualPartQualifier(CallHierarchyTreeElementWrapper hidWrapper) {
		if (hidWrapper.getOccurrence() == null) {
			return false;
		}

		if (!hidWrapper.getOccurrence().hasQualifier(HidQualifier.HID_IS_ACTUAL_PART)) {
			return false;
		}

		return true;
	}
	/**
	 * Flattening options used when expanding call arguments into their value hids; the set is
	 * unmodifiable because it is shared by all callers.
	 */
	public static final Set<HidFlatteningOption> FLATTENING_OPTIONS =
			Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS,
					HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
					HidFlatteningOption.IGNORE_CONSTANTS));
	
	/**
	 * Tells if wrapper corresponds to a value passed as an argument to a call
	 * @param callWrapper
	 * @param argWrapper
	 * @return
	 */
	public boolean isPassedAsArgument(CallHierarchyTreeElementWrapper callWrapper, CallHierarchyTreeElementWrapper argWrapper) {
		Hid callHid = callWrapper.getHid();
		Hid argHid = argWrapper.getHid();

		if (callHid == null || argHid == null) {
			return false;
		}
		
		// Only a call hid with accesses, paired with an argument hid carrying the actual part
		// qualifier, can match; everything else returns false early.
		if (!callHid.hasAccesses() || !hasActualPartQualifier(argWrapper)) {
			return false;
		}
		
		ListContainer<HidAccess> accesses = callHid.getAccesses();
		if (accesses == null) {
			return false;
		}
		
		for(HidAccess access : accesses) {
			if (!(access instanceof IHidAccessArgs)) {
				continue;
			}
			
			// Only the argument access at the same occurrence as the call wrapper counts, so the
			// same call made elsewhere does not match.
			if (access.getOccurrence() == null || !access.getOccurrence().equals(callWrapper.getOccurrence())) {
				continue;
			}
			
			List<? extends IHidObject> argList = ((IHidAccessArgs) access).getArgumentValues();
			if (argList == null) {
				continue;
			}
			
			for(IHidObject arg : argList) {
				// Argument values are flattened without implicits, objects in selects or
				// constants, so only the named value hids are compared.
				Set<IHid> values = MethodCallUtils.getValueHids(arg, FLATTENING_OPTIONS);
				
				if(values.contains(argWrapper.getHid())){
					return true;
				}
			}
			
		}
		
		return false;
	}

	/**
	 * Group the siblings that are passed as arguments in the parent call to the end of the member list
	 * 
	 * @param children member list belonging to the same parent wrapper
	 * @param from
	 * @param to
	 */
	protected void groupRecurrentSiblings(List<RfTreeElementWrapper> children, int from, int to) {
		if(children == null || children.isEmpty()) {
			return;
		}
		
		if (to <= from) {
			return;
		}
		
		int startRecurrentGroup = 0;
		int endRecurrentGroup = 0;
		int cmp = from;

		// Scans runs of siblings: each run starts at cmp and extends while the next sibling's hid
		// is an argument value of the run start's call, e.g. foo(a, b) followed by a and b gives a
		// run of three.
		while (cmp < to) {
			startRecurrentGroup = cmp;
			endRecurrentGroup = cmp;

			int nextElement = cmp + 1;
			while (nextElement <= to && isPassedAsArgument((CallHierarchyTreeElementWrapper) children.get(startRecurrentGroup), 
					(CallHierarchyTreeElementWrapper) children.get(nextElement))) {
				endRecurrentGroup = nextElement;
				nextElement++;
			}

			// A run of one element (no argument siblings) is left in place and the scan moves on
			// by one.
			if (endRecurrentGroup > startRecurrentGroup) {
				moveGroupToEnd(children, startRecurrentGroup, endRecurrentGroup);
				
				// Group has moved to end of the siblings list 
				cmp = endRecurrentGroup + 1;
			} else {
				cmp++;
			}
		}
	}

	/**
	 * Moves a member list to the end, starting from the left
	 * @param children
	 * @param from
	 * @param to
	 */
	protected void moveGroupToEnd(List<RfTreeElementWrapper> children, int from, int to) {
		// Rotates the range left by one so the element at from lands at to, e.g. [c, a, b] with
		// from 0 and to 2 becomes [a, b, c]; the call then sits after its argument siblings.
		RfTreeElementWrapper temp = children.get(from);
		
		for (int i = from + 1; i <= to; i++){
			children.set(i - 1, children.get(i));
		}
		
		children.set(to, temp);
		
		// After the rotation the remaining range is rescanned, because the shifted elements may
		// form their own call and argument runs.
		groupRecurrentSiblings(children, from, to - 1);
	}

	/**
	 * Groups children belonging to a macro invocation
	 * @param wrapper Parent wrapper of the children to be grouped
	 */
	protected void groupByMacro(IDVTElementWrapper wrapper) {
		if (wrapper == null || !wrapper.hasChildren()) {
			return;
		}

		Map<Integer, IDVTElementWrapper> macroWrappers = new HashMap<>();
		List<IDVTElementWrapper> children = new ArrayList<IDVTElementWrapper>(wrapper.getChildren());
		List<IDVTElementWrapper> newChildren = new ArrayList<IDVTElementWrapper>();
		boolean macroFound = false;
		
		// Macro children with the same offset belong to one invocation and share one macro
		// wrapper, kept in macroWrappers by offset.
		for (IDVTElementWrapper child : children) {
			if (!isMacroChild(child)) {
				newChildren.add(child);
				continue;
			}
			
			macroFound = true;
			int id = offsetOf(child);
			
			IDVTElementWrapper macroWrapper = macroWrappers.get(id);
			
			if (macroWrapper == null) {
				macroWrapper = createMacroWrapper(child);				
				// A child whose macro wrapper cannot be created or is content-filtered is dropped
				// from the new child list.
				if (macroWrapper == null || !passesContentFilter(macroWrapper)) {
					continue;
				}

				macroWrappers.put(id, macroWrapper);
				newChildren.add(macroWrapper);
				// Macro wrappers hold their children directly, so they are marked computed to keep
				// computeChildren from rebuilding them.
				macroWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED, true);
			}

			macroWrapper.addChild(child);
		}
		
		// The child list is replaced only when a macro child was seen, so ordinary lists keep
		// their original instance.
		if (macroFound) {
			wrapper.setChildren(newChildren);
		}
	}

	/**
	 * Creates a wrapper for a macro
	 * @param child	
	 */
	protected CallHierarchyTreeElementWrapper createMacroWrapper(IDVTElementWrapper child) {
		CallHierarchyTreeElementWrapper childTreeWrapper = (CallHierarchyTreeElementWrapper) child;
		
		RfNamedElement rfElement = (RfNamedElement) child.getRfElement();
		// An action block's position comes from its declaration's file; other children use the
		// wrapper's own file path.
		String actualPath = rfElement instanceof RfActionBlock ? 
				rfElement.getDeclaration().getParserPath().path : childTreeWrapper.getHierarchyName();

		IFile file = DVTFileUtils.getInstance().resolveAbsoluteFile(childTreeWrapper.getProject(),
				actualPath);
		
		if (file == null) {
			return null;
		}

		int activeLine = getLine(child);

		// Get text representation of line
		String line = DVTFileUtils.getInstance().getLineText(file, activeLine);

		// Extract the macro name from the text
		int backtickPos = line.indexOf("`");
		if (backtickPos < 0) {
			return null;
		}
		int leftParenPos = -1;
		int n = line.length();
		for (int i = backtickPos + 1; i < n; i++) {
			if (line.charAt(i) == '(') {
				leftParenPos = i;
				break;
			}
		}
		String macroName;
		if (leftParenPos < 0) {
			macroName = line.substring(line.indexOf('`'));
		} else {
			macroName = line.substring(line.indexOf('`'), leftParenPos);
		}

		RfProject project = RfManager.getInstance().getVlogProject(childTreeWrapper.getProject());

		CallHierarchyTreeElementWrapper macroWrapper = createHidWrapper(new RfDummyElement(macroName, project), 
				actualPath, null, null, CallHierarchyTreeElementWrapper.WrapperKind.MACRO);
		macroWrapper.setStartLine(activeLine);
		macroWrapper.setStartColumn(offsetOf(child));
		macroWrapper.setFile(file);
		// The backtick is stripped for the macro lookup, so "`foo" is looked up as "foo".
		macroWrapper.setMacroInfo(project.getMacroBeforeLineInFile(macroName.substring(1), 
				new ParserPath(actualPath), activeLine));
		macroWrapper.setParentWrapper((RfTreeElementWrapper) child.getParent());

		return macroWrapper;
	}

	/**
	 * Checks if child is part of a macro invocation
	 * @param child	
	 */
	protected boolean isMacroChild(IDVTElementWrapper child) {
		// A negative virtual offset means the child does not come from a macro expansion.
		if (virtualOffsetOf(child) < 0) {
			return false;
		}
		
		IDVTElementWrapper parent = child.getParent();

		if (child.getParent() == null) {
			return false;
		}
		
		// A child from a macro is grouped when its parent is not macro-based or sits at a
		// different offset, that is, when the macro is invoked inside the parent.
		if (virtualOffsetOf(parent) < 0) {
			return true;
		}
		
		if (offsetOf(child) != offsetOf(parent)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if the wrapper passes the content filters
	 * @param wrapper	
	 */
	protected boolean passesContentFilter(IDVTElementWrapper wrapper) {
		IDVTElementWrapper parent = wrapper.getParent();
		
		if (parent == null) {
			return true;
		}
		
		Object parentElement = parent.getRfElement();

		// Only children of functions or macro placeholders go through the GUI filter; children of
		// action blocks and fields always pass, and any other parent fails.
		if (parentElement instanceof RfFunction || parentElement instanceof RfDummyElement) {
			DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement(
					ViewSet.ViewName.CALL_HIERARCHY, (RfNamedElement) parentElement,
					() -> labelProvider.getPlainColumnText(wrapper, 0));

			if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				// Records that at least one entry was hidden by the content filters.
				contentFiltered = true;
				return false;
			}
			
			return true;
		} else if (parentElement instanceof RfActionBlock) {
			return true;
		} else if (parentElement instanceof RfField) {
			return true;
		}
		
		return false;
	}

	/**
	 * Applies content filters to wrappers that are terminal leafs or
	 * descendants of fields
	 * @param wrapper	
	 */
	@Override
	public boolean filterNonTerminalLeafsAndApplyContentFilters(IDVTElementWrapper wrapper) {
		// Returns true when the wrapper itself should be removed; children are checked first, so a
		// parent is judged after its filtered children are gone.
		if (!wrapper.hasChildren()) {
			return !passesContentFilter(wrapper);
		}

		Iterator iterator = wrapper.getChildren().iterator();
		while (iterator.hasNext()) {
			IDVTElementWrapper child = (IDVTElementWrapper) iterator.next();
			if (filterNonTerminalLeafsAndApplyContentFilters(child)) {
				iterator.remove();
			}
		}

		return !passesContentFilter(wrapper);
	}

	/**
	 * Finds the function, task or constructor with the given path in the scope
	 * given by the class prefixes
	 * 
	 * @param rfProject		current rf project
	 * @param methodPath
	 * @param classPrefixes
	 * @return the found function or null
	 */
	protected RfFunction findFunction(RfProject rfProject, String methodPath, List<RfNameTypeScopeHelper> classPrefixes) {
		RfFunction function = null;
		// Lookup tries functions, then tasks, then constructors; any exception during the scope
		// lookup or cast yields null.
		try {

			IRfScopeElement context = RfScopeUtil.resolveScope(rfProject, classPrefixes);

			function = ((RfNamedElement) context).getFunctionWithPrefix(
					methodPath, 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			if (function == null) {
				function = ((RfNamedElement) context).getTaskWithPrefix(
						methodPath, 1, 1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}
			
			if (function == null) {
				function = ((RfNamedElement) context).getConstructorWithPrefix(
						methodPath, 1, 1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}

		} catch (Exception e) {
			return null;
		}

		return function;

	}

	/**
	 * Find field
	 * 
	 * @param rfProject		 current rf project
	 * @param varPath
	 * @param classPrefixes
	 * @return field node
	 */
	protected IRfNamedElement findField(RfProject rfProject, String varPath, List<RfNameTypeScopeHelper> classPrefixes) {
		IRfScopeElement context = RfScopeUtil.resolveScope(rfProject, classPrefixes);

		IRfElementFilter classFilter = new IRfElementFilter() {
			@Override
			public boolean validElement(IRfNamedElement anElement) {
				if (anElement instanceof RfField) {
					return true;
				}
				return false;
			}

			@Override
			public boolean allowEnumElement() {
				return true;
			}

			@Override
			public int resultMaxSize() {
				// At most one field is collected, so the first match is returned.
				return 1;
			}
		};
		List<IRfNamedElement> resultList = new ArrayList<IRfNamedElement>();
		((RfNamedElement) context).getElementsWithPrefix(resultList, varPath, 
				1, 1, 
				false, IRfNamedElement.AccessModifier.SHOW_PRIVATE, classFilter);

		return resultList.isEmpty() ? null : resultList.get(0);
	}

	/**
	 * Finds the wrappers that will be used to build upwards the call hierarchy
	 * tree
	 *
	 * @param wrapper   Function wrapper
	 * @param project   Project that owns the input function wrapper
	 * @param strategy  Current computing strategy used
	 * @return
	 */
	public List<RfTreeElementWrapper> findCallerWrappers(IDVTElementWrapper wrapper, IRfSingleLangProject project,
			CallHierarchyComputeStrategy strategy) {
		IRfNamedElement rfElement = (IRfNamedElement) wrapper.getRfElement();

		if (rfElement == null || project == null) {
			return Collections.emptyList();
		}

		Set<SearchHit> searchHits = findReferenceHits(project, rfElement);

		Map<IRfScopeElement, Map<Integer, List<VlogCallerHierarchyFunctionCallInfo>>> callerMap = new LinkedHashMap<>();
		Map<IRfScopeElement, String> pathMap = new HashMap<>();

		for (SearchHit hit : searchHits) {
			// Contextual hits and hits from other languages are ignored.
			if (hit.isContextual() || !(hit instanceof VlogSearchHit)) {
				continue;
			}

			IRfDefElement defElement = hit.getDefinition();

			if (defElement == null) {
				continue;
			}

			// Walk up to the enclosing function of the hit
			IRfScopeElement enclosingScope = defElement.getNamedElement();
			// The caller is the nearest enclosing function of the reference; references outside
			// any function are skipped.
			while (enclosingScope != null && !(enclosingScope instanceof RfFunction)) {
				enclosingScope = enclosingScope.getEnclosingScope();
			}
			
			if(enclosingScope == null) {
				continue;
			}

			SearchMatchKindsWrapper matchKinds = ((VlogSearchHit) hit).getMatchKinds();
			if (matchKinds == null) {
				continue;
			}
			
			boolean overridden = matchKinds.getCallKind() == RfFunction.FunctionCallKind.OVERRIDDEN;

			// Hits are grouped by calling function, then by start offset, and LinkedHashMap keeps
			// the order in which the sorted hits were seen.
			if (callerMap.get(enclosingScope) == null) {
				callerMap.put(enclosingScope, new LinkedHashMap<>());
			}

			Map<Integer, List<VlogCallerHierarchyFunctionCallInfo>> set = callerMap.get(enclosingScope);

			int offset = hit.getStartOffset();
			if (set.get(offset) == null) {
				set.put(offset, new ArrayList<>());
			}

			set.get(offset).add(new VlogCallerHierarchyFunctionCallInfo(hit.getEndOffset(), overridden));

			// The file path of the first hit is kept for each caller.
			if (pathMap.get(enclosingScope) == null) {
				pathMap.put(enclosingScope, hit.getPath().path);
			}
		}

		return buildCallerWrappers(wrapper, rfElement, callerMap, pathMap, strategy);
	}

	/**
	 * Creates a reporter which looks for references
	 *
	 * @param project        that owns the element
	 * @param methodInstance The rf element for which references will be sought
	 * @return A set of search hits containing matches for the method instance
	 *         provided
	 */
	protected Set<SearchHit> findReferenceHits(IRfSingleLangProject project, IRfNamedElement methodInstance) {
		if (methodInstance == null || project == null) {
			return Collections.emptySet();
		}

		IReportHitsListener reporter = new IReportHitsListener() {
			// Hits are ordered and de-duplicated by start offset, then end offset, then file path,
			// so two hits on the same span of the same file collapse into one.
			Set<SearchHit> hits = new TreeSet<>((p, o) -> {
				if (p.getStartOffset() != o.getStartOffset()) {
					return p.getStartOffset() - o.getStartOffset();
				}
				if (p.getEndOffset() != o.getEndOffset()) {
					return p.getEndOffset() - o.getEndOffset();
				}
				return p.getPath().path.compareTo(o.getPath().path);
			});

			public void addHit(SearchHit hit) {
				if (hit == null) {
					return;
				}
				// Each hit gets its enclosing scope before being stored.
				hit.setDefinition(RfSearchUtils.getScope(project.getProject(), hit.getPath(), hit.getStartOffset(), hit.getEndOffset()));
				hits.add(hit);
			}

			@Override
			public Set<SearchHit> getMatches() {
				return hits;
			}

			@Override
			public void addMatch(Object match) {
				addHit((SearchHit) match);
			}
		};

		HashMap searchedFiles = new HashMap<>();
		NullProgressMonitor monitor = new NullProgressMonitor();
		FileSynchedAndAvailableManager fileSynchedAndAvailableManager = new FileSynchedAndAvailableManager(
				RfReferencesUtils.getSearchedFiles(searchedFiles), monitor);

		RfSearchUtils.computeReferences(reporter, project.getProject(), methodInstance, null, methodInstance.getName(),
				monitor, searchedFiles, fileSynchedAndAvailableManager, false, false, false, false, false);

		return reporter.getMatches();
	}

	/**
	 * Creates a list of wrappers based on the reporter instances received as a
	 * parameter. The elements from the input map represent the wrapper of the
	 * function that has effects upon the hierarchy method.
	 *
	 * @param wrapper  The Wrapper of the defined element
	 * @param instance Definition element
	 * @param map      The map of  calls belonging to a function
	 * @param callerMap
	 * @return
	 */
	protected List<RfTreeElementWrapper> buildCallerWrappers(IDVTElementWrapper wrapper, IRfNamedElement instance,
			Map<IRfScopeElement, Map<Integer, List<VlogCallerHierarchyFunctionCallInfo>>> map,
			Map<IRfScopeElement, String> callerMap,
			CallHierarchyComputeStrategy strategy) {

		if (instance == null || map == null || callerMap == null || strategy == null || !(wrapper instanceof RfTreeElementWrapper)) {
			return Collections.emptyList();
		}

		List<RfTreeElementWrapper> wrappers = new ArrayList<RfTreeElementWrapper>();
		RfTreeElementWrapper treeWrapper;

		for (Map.Entry<IRfScopeElement, Map<Integer, List<VlogCallerHierarchyFunctionCallInfo>>> entry : map.entrySet()) {
			Map<Integer, List<VlogCallerHierarchyFunctionCallInfo>> implMap = entry.getValue();

			if (implMap == null || implMap.isEmpty()) {
				continue;
			}

			RfTreeElementWrapper parentWrapper = (RfTreeElementWrapper) wrapper;
			RfTreeElementWrapper childWrapper = null;

			IRfScopeElement caller = entry.getKey();
			String path = callerMap.get(caller);

			// A caller already present among the ancestors becomes a recurrence leaf pointing to
			// that ancestor, which stops endless expansion on recursive calls.
			if ((treeWrapper = findRecurrenceWrapper(parentWrapper, (RfFunction) caller)) != null) {
				childWrapper = createCallerWrapper((IRfNamedElement) caller, path, instance.getName(), implMap,
						CallHierarchyTreeElementWrapper.WrapperKind.RECURRENCE);
				((CallHierarchyTreeElementWrapper) childWrapper).setParent2(treeWrapper);
				wrappers.add(childWrapper);
			} else {
				childWrapper = createCallerWrapper((IRfNamedElement) caller, path, instance.getName(), implMap,
						CallHierarchyTreeElementWrapper.WrapperKind.NORMAL);
				List<IDVTElementWrapper> childrenList = new ArrayList();
				// Non-recursive callers get an updating placeholder so they can be expanded later.
				childrenList.add(createWrapper(new RfDummyElement("Updating..."),
						CallHierarchyTreeElementWrapper.WrapperKind.UPDATING, strategy));
				childWrapper.addChildren(childrenList);
				wrappers.add(childWrapper);
			}

			childWrapper.setParentWrapper(parentWrapper);
		}

		return wrappers;
	}

	/**
	 * @param wrapper
	 * @param rfElement
	 * @param rfProject
	 * @param maxLevel
	 * @param parentJob
	 * @param strategy
	 * @return
	 */
	public List<RfTreeElementWrapper> buildCalleeWrappers(RfTreeElementWrapper wrapper, RfNamedElement rfElement,
			 RfProject rfProject, int maxLevel, IDVTJob parentJob, CallHierarchyComputeStrategy strategy) {
		List<RfTreeElementWrapper> wrapperChildren = new ArrayList<RfTreeElementWrapper>();

		if (rfElement == null) {
			rfElement = (RfNamedElement) wrapper.getRfElement();
		}

		if (parentJob != null && ViewsUtils.isCanceled(parentJob)) {
			return wrapperChildren;
		}

		// At the depth limit nothing is built; a placeholder is added only when the element has
		// relevant calls, so an expand arrow appears only where there is something to show. Action
		// blocks ignore the limit because they do not count as a level.
		if (maxLevel <= 0 && !(rfElement instanceof RfActionBlock)) {
			if(hasRelevantCalls(rfElement, rfProject)) {
				wrapperChildren
					.add(createWrapper(new RfDummyElement("Updating..."), CallHierarchyTreeElementWrapper.WrapperKind.UPDATING, strategy));
			}
			
			return wrapperChildren;
		}

		if (rfElement == null || rfProject == null) {
			return Collections.emptyList();
		}

		List<RfNamedElement> statementMembers = collectStatementMembers(rfElement);

		for (RfNamedElement statementMember : statementMembers) {
			// Action blocks get their own wrapper, except the else branch of an assert or expect,
			// whose calls are merged into the enclosing wrapper.
			boolean isActionBlock = statementMember instanceof RfActionBlock
					&& (!((RfActionBlock) statementMember).isElse()
							|| !(statementMember.getEnclosingScope() instanceof RfAssertExpect));
			RfTreeElementWrapper caller = wrapper;

			if (isActionBlock) {
				caller = createHidWrapper((IRfNamedElement) statementMember, (String) null, (Hid) null,
						(HidOccurrence) null, CallHierarchyTreeElementWrapper.WrapperKind.ACTION_BLOCK);
				caller.setParentWrapper(wrapper);
			}

			List<RfTreeElementWrapper> returnedWrappers = buildCalleeWrappers(caller, statementMember, rfProject,
					isActionBlock ? maxLevel - 1 : maxLevel, parentJob, strategy);

			if (isActionBlock) {
				caller.addChildren(returnedWrappers);
				wrapperChildren.add(caller);
			} else {
				wrapperChildren.addAll(returnedWrappers);
			}
		}

		HidHolder hidHolder = rfElement.getHidHolder();

		if (hidHolder == null) {
			return wrapperChildren;
		}

		Map<ParserPath, ListContainer<IHidObject>> hidsMap = hidHolder.getHidObjectsMap();

		if (hidsMap == null) {
			return wrapperChildren;
		}

		Set hidsEntrySet = hidsMap.entrySet();
		if (hidsEntrySet == null) {
			return wrapperChildren;
		}

		// Each hid occurrence is handled once, even when several hid objects share it.
		Set alreadyHandledOccurrences = new HashSet();
		for (Object entry : hidsEntrySet) {
			String path = ((ParserPath) ((Map.Entry) entry).getKey()).path;
			ListContainer<IHidObject> hidObjectList = (ListContainer<IHidObject>) ((Map.Entry) entry).getValue();

			for (IHidObject hidS : hidObjectList) {
				if (!(hidS instanceof Hid)) {
					continue;
				}

				HidOccurrence occurrence = ((Hid) hidS).getOccurrence();
				if (alreadyHandledOccurrences.contains(occurrence)) {
					continue;
				}

				alreadyHandledOccurrences.add(occurrence);

				hidS.visitHidObject(rfProject, new RfHidVisitor() {
					public boolean visitRfHid(RfHid hid) {
						List emptyList = Collections.emptyList();
						List<RfTreeElementWrapper> childrenHids = buildHidWrappers(rfProject, hid, wrapper, path,
								maxLevel - 1, parentJob, strategy);
						if (childrenHids == null) {
							return true;
						}

						wrapperChildren.addAll(childrenHids);
						return true;
					}

					@Override
					public boolean visit(IHidObject hid) {
						return visitRfHid((RfHid) hid);
					}
				});
			}
		}

		return wrapperChildren;
	}

	List<Class<? extends RfNamedElement>> statementClasses = Arrays.asList(RfActionBlock.class, RfAssertExpect.class,
			RfFunctionCall.class);

	/**
	 * Returns a combined list that contains relevant elements for validating the
	 * eventual calls to another element
	 *
	 * @param rfElement
	 * @return
	 */
	protected List<RfNamedElement> collectStatementMembers(RfNamedElement rfElement) {
		List<RfNamedElement> statementMembers = new ArrayList();

		List<RfNamedElement> members;
		for (Class cls : statementClasses) {
			members = rfElement.getLocalMembers(cls);
			if (members != null) {
				statementMembers.addAll(members);
			}
		}

		return statementMembers;
	}

	/**
	 * Checks if the rfElement passed as a parameter contains method calls
	 *
	 * @param rfElement
	 * @return true if one hid from the hid object map is considered to be a
	 *         method call
	 */
	protected boolean hasRelevantCalls(RfNamedElement rfElement, RfProject rfProject) {
		if (rfElement == null || rfProject == null) {
			return false;
		}

		HidHolder hidHolder = rfElement.getHidHolder();
		if (hidHolder != null) {
			Map<ParserPath, ListContainer<IHidObject>> hidObjMap = hidHolder.getHidObjectsMap();

			if (hidObjMap != null && !hidObjMap.isEmpty()) {
				Collection<ListContainer<IHidObject>> values = hidObjMap.values();

				for (ListContainer<IHidObject> l : values) {
					for (IHidObject hidObj : l) {
						if (hidObj instanceof Hid) {
							// A one-element array lets the anonymous visitor report a found call
							// back to this method.
							boolean[] handledCall = new boolean[1];
							Hid hid = (Hid) hidObj;

							if (isMethodCallHid(hid)) {
								return true;
							}

							hidObj.visitHidObject(rfProject, new RfHidVisitor() {
								public boolean visitRfHid(RfHid hid) {
									if (isMethodCallHid(hid)) {
										handledCall[0] = true;
										// Returning false stops visiting once a call is found.
										return false;
									}

									return true;
								}

								@Override
								public boolean visit(IHidObject hid) {
									return visitRfHid((RfHid) hid);
								}
							});

							if (handledCall[0]) {
								return true;
							}
						}
					}
				}
			}
		}

		List<RfActionBlock> localActionBlocks = rfElement.getLocalMembers(RfActionBlock.class);

		if (localActionBlocks != null) {
			for (RfActionBlock actionBlock : localActionBlocks) {
				// Handle begin ends in order to include them in the hierarchy if at least one
				// call comes from one of them
				if (!actionBlock.isAnonymous()) {
					return true;
				}

				if (hasRelevantCalls(actionBlock, rfProject)) {
					return true;
				}
			}
		}

		List<RfAssertExpect> localAssertExpects = rfElement.getLocalMembers(RfAssertExpect.class);

		if (localAssertExpects != null) {
			for (RfAssertExpect assertExpect : localAssertExpects) {
				if (!assertExpect.isAnonymous()) {
					return true;
				}

				if (hasRelevantCalls(assertExpect, rfProject)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Verifies if the hid object received as a parameter is a method call by
	 * checking if the element it references is an RfFunction or a potential call.
	 * This is useful when visiting hid objects of type complex.
	 *
	 * @param hid
	 * @return
	 */
	protected boolean isMethodCallHid(Hid hid) {
		IRfNamedElement function = hid.getElement();

		// A hid whose element is not a function counts when it is flagged as a potential method
		// call.
		if (!(function instanceof RfFunction) && hid.isPotentialMethodCall()) {
			return true;
		}

		if (function == null) {
			return false;
		}

		if (function instanceof RfFunction) {
			return true;
		}

		return false;
	}

	/**
	 * Finds all the functions from the overriden or overrider families
	 *
	 * @param rfFunction
	 * @return
	 */
	protected List<RfFunction> findOverrideFamily(RfFunction rfFunction) {
		if (!(rfFunction.getEnclosingScope() instanceof RfClass)) {
			return Collections.emptyList();
		}
		List<RfFunction> functionsList = new ArrayList<RfFunction>();
		String name = rfFunction.getName();
		// One function of the same name is taken from each class in the family; the list is sorted
		// by owner class name.
		Set<RfFunction> familySet = rfFunction.computeClassFamily().stream()
				.map(rc -> rc.getLocalMember(RfFunction.class, name, true))
				.filter(f -> f != null)
				.collect(Collectors.toSet());
		functionsList.addAll(familySet);
		functionsList.sort((f1, f2) -> f1.getEnclosingScope().getName().compareTo(f2.getEnclosingScope().getName()));
		return functionsList;
	}

	/**
	 * Finds if the rf element has already made its appearance in another place in
	 * the call hierarchy. If a recurrence is found, that wrapper is returned.
	 *
	 * @param wrapper
	 * @param rfElement
	 * @return
	 */
	protected RfTreeElementWrapper findRecurrenceWrapper(RfTreeElementWrapper wrapper, RfFunction rfElement) {
		IRfNamedElement rfAncestorElement;

		// Walks up the ancestor chain and compares elements by identity.
		while (wrapper != null) {
			rfAncestorElement = (RfNamedElement) wrapper.getRfElement();

			if (rfAncestorElement == rfElement) {
				return wrapper;
			}

			wrapper = wrapper.getParentWrapper();
		}

		return null;
	}

	/**
	 * Builds list of hid wrappers
	 *
	 * @param project
	 * @param hid          Hid from which the wrappers will be created
	 * @param wrapper      Parent wrapper
	 * @param vlogParserPath 		Path of the file that contains the hid
	 * @param maxLevel
	 * @param parentJob
	 * @param strategy
	 * @return
	 */
	protected List<RfTreeElementWrapper> buildHidWrappers(RfProject project, Hid hid, RfTreeElementWrapper wrapper,
			String vlogParserPath, int maxLevel, IDVTJob parentJob, CallHierarchyComputeStrategy strategy) {
		IRfNamedElement rfElement = null;
		RfTreeElementWrapper recurrenceWrapper = null;
		IRfNamedElement hidElement = hid.getElement();
		HidAccess ownerAccess = hid.getParentAccess();
				
		// An unresolved potential call on a specialized class is resolved by looking up the member
		// by name in that class.
		if (hid.isPotentialMethodCall() && hid.getElement() == null && ownerAccess != null
				&& ownerAccess.getAssociatedType() instanceof RfSpecializedClass) {
			rfElement = ownerAccess.getAssociatedType().semanticGetMember(
					hid.getName(), 
					null, 
					null, 
					null, 
					null, 
					false, 
					true, 
					false);
		} else {
			rfElement = hidElement;
		}

		// Non-functions become potential-call leaves or, otherwise, null, which makes the visitor
		// add nothing.
		if (!(rfElement instanceof RfFunction)) {
			if (hid.isPotentialMethodCall()) {
				List<RfTreeElementWrapper> potentialList = buildSingleHidWrapper(hid, vlogParserPath, new RfDummyElement(EMPTY),
						CallHierarchyTreeElementWrapper.WrapperKind.POTENTIAL, strategy);
				potentialList.forEach((e) -> e.setProject(project.getProject()));
				return potentialList;
			}

			return null;
		}

		rfElement = (RfFunction) rfElement;

		// Functions of specialized types are mapped to their generic declaration, so recurrence
		// checks and wrappers use one element.
		if (((RfFunction) rfElement).getEnclosingScope() instanceof IRfSpecializedTypeElement) {
			IRfNamedElement realContainer = ((RfFunction) rfElement).getElementInGenericScope();

			if (realContainer != null) {
				rfElement = (RfFunction) realContainer;
			}
		}

		if ((recurrenceWrapper = findRecurrenceWrapper(wrapper, (RfFunction) rfElement)) != null) {
			List<RfTreeElementWrapper> oneWrapperList = buildSingleHidWrapper(hid, vlogParserPath, rfElement,
					CallHierarchyTreeElementWrapper.WrapperKind.RECURRENCE, strategy);
			for (RfTreeElementWrapper w : oneWrapperList) {
				((CallHierarchyTreeElementWrapper) w).setParent2(recurrenceWrapper);
			}
			return oneWrapperList;
		}

		List<RfTreeElementWrapper> wrapperList = new ArrayList();
		List<RfFunction> overrideFamilyList = new ArrayList();
		Hid parentHid = hid.getParentHid();

		boolean isHierarchyCall = false;
		// An access ending in "::" on a static function marks a scope-qualified call.
		if (ownerAccess != null && ownerAccess.toString().endsWith(SCOPE_SEPARATOR) &&
				((RfFunction) rfElement).isObjectStatic()) {
			isHierarchyCall = true;
		}

		// A call through super targets exactly one function, so no override family is built.
		if (parentHid != null && parentHid.getElement() != null && "super".equals(parentHid.getElement().getName())) {
			overrideFamilyList.add((RfFunction) rfElement);
		} else if (showOverrides && ((RfFunction) rfElement).getEnclosingScope() instanceof RfClass
				&& ((RfFunction) rfElement).isVirtual()) {
			overrideFamilyList = findOverrideFamily((RfFunction) rfElement);
		} else {
			overrideFamilyList.add((RfFunction) rfElement);
		}

		HidOccurrence occurrence = hid.getOccurrence();

		// With several family members each one gets its own override or recurrence wrapper;
		// members other than the resolved function are flagged as overridden.
		if (overrideFamilyList.size() != 1) {
			for (RfFunction func : overrideFamilyList) {
				CallHierarchyTreeElementWrapper childWrapper = null;

				if (((RfFunction) rfElement).getEnclosingScope() instanceof IRfSpecializedTypeElement) {
					IRfNamedElement realContainer = ((RfFunction) rfElement).getElementInGenericScope();

					if (realContainer != null) {
						rfElement = (RfFunction) realContainer;
					}
				}

				if (occurrence != null) {
					if ((recurrenceWrapper = findRecurrenceWrapper(wrapper, func)) != null) {
						childWrapper = createHidWrapper((IRfNamedElement) func, vlogParserPath, hid, occurrence,
								CallHierarchyTreeElementWrapper.WrapperKind.RECURRENCE);
						childWrapper.setParent2(recurrenceWrapper);
					} else {
						childWrapper = createHidWrapper((IRfNamedElement) func, vlogParserPath, hid, occurrence,
								CallHierarchyTreeElementWrapper.WrapperKind.OVERRIDE);
						childWrapper.setParentWrapper(wrapper);
						childWrapper.addChildren(buildCalleeWrappers(childWrapper, null, project, maxLevel - 1, parentJob, strategy));
					}

					if (func != rfElement) {
						childWrapper.setRecurseFlag(true);
						childWrapper.setLabel2(((RfFunction) rfElement).getEnclosingScope().getName());
					}

					wrapperList.add(childWrapper);
				}
			}
		} 
		else {
			CallHierarchyTreeElementWrapper childWrapper = null;
			rfElement = overrideFamilyList.get(0);

			if (occurrence != null) {
				childWrapper = createHidWrapper(rfElement, vlogParserPath, hid, occurrence,
						CallHierarchyTreeElementWrapper.WrapperKind.NORMAL);
				childWrapper.setParentWrapper(wrapper);
				
				// Let functions never get the static-call flag.
				if(!(childWrapper.getRfElement() instanceof RfFunction) || ((RfFunction) childWrapper.getRfElement()).isLet() == false) {
					// do not set static call for functions from let expressions
					childWrapper.setSelectionFlag(isHierarchyCall);
				} 
				
				childWrapper.addChildren(buildCalleeWrappers(childWrapper, null, project, maxLevel - 1, parentJob, strategy));
				wrapperList.add(childWrapper);
			}
		}

		return wrapperList;
	}

	/**
	 * Builds a list holding a single wrapper for the hid occurrence, if there is one
	 */
	protected List<RfTreeElementWrapper> buildSingleHidWrapper(Hid hid, String path, IRfNamedElement rfElement,
			CallHierarchyTreeElementWrapper.WrapperKind wrapperKind, CallHierarchyComputeStrategy strategy) {
		List<RfTreeElementWrapper> list = new ArrayList();
		HidOccurrence occurrence = hid.getOccurrence();

		if (occurrence != null) {
			list.add(createHidWrapper(rfElement, path, hid, occurrence, wrapperKind));
		}

		return list;
	}

	/**
	 * Filters the wrapper tree to include the necessary conditional nesting
	 * specified by the user
	 *
	 * @param wrapper
	 */
	protected void filterActionBlockWrapper(IDVTElementWrapper wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return;
		}

		RfNamedElement rfElement = (RfNamedElement) wrapper.getRfElement();
		boolean isActionBlock = rfElement instanceof RfActionBlock;

		if (wrapper.hasChildren()) {
			List<IDVTElementWrapper> childList = new ArrayList<>(wrapper.getChildren());
			Iterator it = childList.iterator();

			while (it.hasNext()) {
				IDVTElementWrapper child = (IDVTElementWrapper) it.next();

				filterActionBlockWrapper((RfTreeElementWrapper) child);
			}
		}

		if (!isActionBlock) {
			return;
		}

		RfActionBlock actionBlock = (RfActionBlock) rfElement;

		// The block is kept when its kind is enabled; otherwise its children move to the parent
		// and the block is removed.
		if ((actionBlock.isConditional() || actionBlock.isCase() || actionBlock.isCaseItem()) && showConditionals) {
			return;
		}

		if (actionBlock.hasForkJoin() && showForks) {
			return;
		}

		if ((actionBlock.isStatementLabel() || !actionBlock.isAnonymous()) && showNamedBlocks) {
			return;
		}

		RfTreeElementWrapper parentWrapper = (RfTreeElementWrapper) wrapper.getParent();

		if (wrapper.hasChildren()) {
			// Lifted children are appended to the end of the parent's list; sorting afterwards
			// restores source order.
			parentWrapper.addChildren(wrapper.getChildren());
		}

		parentWrapper.removeChild(wrapper);
	}

	/**
	 * Returns a wrapper constructed from parameters
	 *
	 * @param rfProject Rf project which contains the tested file
	 * @param methodPath Name of the function
	 * @param classPrefixes
	 * @param parentJob
	 * @param rootMode 2 targets a field, any other value a function. Depending on mode,
	 *                   the initialized root wrapper will have certain value data in
	 *                   order to reflect the correct strategy
	 * @return
	 */
	protected IDVTElementWrapper createRootWrapper(RfProject rfProject, String methodPath,
			List<RfNameTypeScopeHelper> classPrefixes, IDVTJob parentJob, int rootMode) {
		// rootMode 2 looks up a field; any other value looks up a function, task or constructor.
		IRfNamedElement targetRfElement = rootMode == 2 ?
				findField(rfProject, methodPath, classPrefixes) : findFunction(rfProject, methodPath, classPrefixes);

		if (targetRfElement == null) {
			return null;
		}

		RfTreeElementWrapper wrapper = createWrapper(targetRfElement, CallHierarchyTreeElementWrapper.WrapperKind.NORMAL, strategy);

		List<IDVTElementWrapper> childrenWrappers = new ArrayList<>();

		// Caller roots always get a placeholder; callee roots only when the function has relevant
		// calls, and never for fields.
		if (strategy == CallHierarchyComputeStrategy.CALLER) {
			childrenWrappers.add(createWrapper(new RfDummyElement("Updating..."), CallHierarchyTreeElementWrapper.WrapperKind.UPDATING, strategy));
		} else if (strategy == CallHierarchyComputeStrategy.CALLEE && rootMode != 2 &&
				hasRelevantCalls((RfFunction) targetRfElement, rfProject)) {
			childrenWrappers.add(createWrapper(new RfDummyElement("Updating..."), CallHierarchyTreeElementWrapper.WrapperKind.UPDATING, strategy));
		}
		
		if (childrenWrappers.isEmpty()) {
			return wrapper;
		}
		
		wrapper.addChildren(childrenWrappers);

		// With no saved state only the first level is computed; otherwise the previous expansion
		// is restored.
		if (stateWrapper == null) {
			computeChildren(wrapper, rfProject, parentJob);
		} else {
			expandTree(wrapper, stateWrapper, rfProject, parentJob);
		}

		// In test runs the tree is expanded ten levels deep.
		if (TestHelper.isPluginPathSet()) {
			expandXLevels(wrapper, 10, parentJob);
		}

		return wrapper;
	}

	/**
	 * Sorts the children based on the file offset
	 *
	 * @param wrapper
	 */
	protected void sortChildren(IDVTElementWrapper wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return;
		}

		RfTreeElementWrapper treeWrapper = (RfTreeElementWrapper) wrapper;

		if (treeWrapper.getChildren() == null || treeWrapper.getChildren().isEmpty()) {
			return;
		}

		// The comparator is not symmetric for null, non-call-hierarchy or element-less wrappers
		// (both orders return -1), so such children keep no reliable position; ordering is line
		// first, then file offset, then virtual offset.
		Collections.sort(((RfTreeElementWrapper) wrapper).getChildren(), (o1, o2) -> {
			if (o1 == null || o2 == null || !(o1 instanceof CallHierarchyTreeElementWrapper)
					|| !(o2 instanceof CallHierarchyTreeElementWrapper)) {
				return -1;
			}

			if (o1.getRfElement() == null) {
				return -1;
			}

			CallHierarchyTreeElementWrapper w1 = (CallHierarchyTreeElementWrapper) o1;
			CallHierarchyTreeElementWrapper w2 = (CallHierarchyTreeElementWrapper) o2;
			int line1 = getLine(o1);
			int line2 = getLine(o2);

			if (line1 != line2) {
				return line1 - line2;
			}

			// Sorting has a side effect: when an action block and a normal call share a line, the
			// call is marked as matching the block's case or conditional expression if the
			// expression text contains the call name.
			if (w1.getKind() == CallHierarchyTreeElementWrapper.WrapperKind.ACTION_BLOCK
					&& w2.getKind() == CallHierarchyTreeElementWrapper.WrapperKind.NORMAL) {
				RfActionBlock actionBlock = (RfActionBlock) w1.getRfElement();
				if (actionBlock.isCase() || actionBlock.isConditional()) {
					w2.setUpdateFlag(
							actionBlock.getExpression().contains(((RfNamedElement) w2.getRfElement()).getName()));
				}
			} else if (w2.getKind() == CallHierarchyTreeElementWrapper.WrapperKind.ACTION_BLOCK
					&& w1.getKind() == CallHierarchyTreeElementWrapper.WrapperKind.NORMAL) {
				RfActionBlock actionBlock = (RfActionBlock) w2.getRfElement();
				if (actionBlock.isCase() || actionBlock.isConditional()) {
					w1.setUpdateFlag(
							actionBlock.getExpression().contains(((RfNamedElement) w1.getRfElement()).getName()));
				}
			}

			// Calls on the same line are ordered by offset, and calls from one macro expansion
			// share an offset, so the virtual offset breaks the tie between them.
			int token1 = offsetOf(o1);
			int token2 = offsetOf(o2);

			if (token1 != token2) {
				return token1 - token2;
			}

			token1 = virtualOffsetOf(o1);
			token2 = virtualOffsetOf(o2);

			return token1 - token2;
		});

		for (Object obj : ((RfTreeElementWrapper) wrapper).getChildren()) {
			RfTreeElementWrapper child = (RfTreeElementWrapper) obj;
			sortChildren(child);
		}
	}

	/**
	 * Returns offset that takes into account macro instantiations
	 *
	 * @param wrapper For wrappers where no macro is involved,
	 *                the offset is given in the same manner as offsetOf()
	 * @return
	 */
	protected int virtualOffsetOf(IDVTElementWrapper wrapper) {
		CallHierarchyTreeElementWrapper treeWrapper = (CallHierarchyTreeElementWrapper) wrapper;
		RfNamedElement rfElement = (RfNamedElement) wrapper.getRfElement();

		// Macro wrappers have virtual offset 0 and are ordered by their macro offset instead.
		if (treeWrapper.getKind() == CallHierarchyTreeElementWrapper.WrapperKind.MACRO) {
			return 0;
		}

		if (treeWrapper.hasHid()) {
			return treeWrapper.getOccurrence().getVirtualOffset();
		}

		if (rfElement instanceof RfActionBlock) {
			RfActionBlockDef def = (RfActionBlockDef) rfElement.getDeclaration();
			if (def != null) {
				return def.getStartVirtualOffset();
			}
		}

		// -1 means no virtual offset, which marks the wrapper as not coming from a macro.
		return -1;
	}

	/**
	 * Returns offset that takes into account macro instantiations
	 *
	 * @param wrapper For wrappers where no macro is involved, the offset is given
	 *                from the start of the file
	 * @return
	 */
	protected int offsetOf(IDVTElementWrapper wrapper) {
		CallHierarchyTreeElementWrapper treeWrapper = (CallHierarchyTreeElementWrapper) wrapper;
		RfNamedElement rfElement = (RfNamedElement) wrapper.getRfElement();

		if (treeWrapper.getKind() == CallHierarchyTreeElementWrapper.WrapperKind.MACRO) {
			return treeWrapper.getStartColumn();
		}

		if (treeWrapper.hasHid()) {
			return treeWrapper.getOccurrence().getOffset();
		}

		return rfElement.getStartOffset();
	}

	/**
	 * Returns the line at which the code represented by wrapper is found
	 *
	 * @param wrapper
	 * @return
	 */
	@Override
	public int getLine(IDVTElementWrapper wrapper) {
		CallHierarchyTreeElementWrapper treeWrapper = (CallHierarchyTreeElementWrapper) wrapper;
		RfNamedElement rfElement = (RfNamedElement) wrapper.getRfElement();

		List<Integer> lines = treeWrapper.getCallSiteLines();

		// Explicit lines win over all other sources of the line number.
		if (lines != null && !lines.isEmpty()) {
			return lines.get(0);
		}

		if (treeWrapper.getKind() == CallHierarchyTreeElementWrapper.WrapperKind.MACRO) {
			return treeWrapper.getStartLine();
		}

		if (treeWrapper.hasHid()) {
			return treeWrapper.getOccurrence().getLine();
		}

		if (treeWrapper.getRfElement() instanceof RfFunction) {
			RfFunction function = (RfFunction) treeWrapper.getRfElement();

			RfDefElement impl = function.getImplementation();
			RfDefElement dec = (function.getDeclaration());

			if (impl == null && dec == null) {
				return rfElement.getLine();
			}

			// A function's line is that of its implementation when present, else of its
			// declaration.
			return impl != null ? impl.getStartLine() : dec.getStartLine();
		} else if (treeWrapper.getRfElement() instanceof RfDummyElement) {
			RfDummyElement dummy = (RfDummyElement) treeWrapper.getRfElement();

			// Placeholders without an implementation report line 0.
			return dummy.getImplementation() != null ? dummy.getImplementation().getStartLine() : 0;
		}

		return rfElement.getLine();
	}

	/**
	 * Prune anonymous blocks belonging to parent that have no children
	 *
	 * @param wrapper Wrapper to be pruned
	 * @return True if the given wrapper has no children and is anonymous.
	 *         Otherwise, pruning should be done by the parent;
	 */
	protected boolean pruneEmptyAnonymous(IDVTElementWrapper wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return false;
		}

		RfTreeElementWrapper treeWrapper = (RfTreeElementWrapper) wrapper;
		// Returns true when the wrapper should be removed: an anonymous block that is empty, or
		// all of whose children were removed.
		if (!treeWrapper.hasChildren()) {
			return isAnonymousActionBlock(treeWrapper);
		}

		boolean hasBlocksToPrune = true;
		Iterator iterator = treeWrapper.getChildren().iterator();
		while (iterator.hasNext()) {
			RfTreeElementWrapper child = (RfTreeElementWrapper) iterator.next();
			boolean removeChild = pruneEmptyAnonymous(child);
			if (removeChild) {
				iterator.remove();
			}

			// The flag stays true only if every child was removed.
			hasBlocksToPrune = hasBlocksToPrune && removeChild;
		}

		if (isAnonymousActionBlock(treeWrapper) && hasBlocksToPrune) {
			return true;
		}

		return false;
	}

	protected boolean isAnonymousActionBlock(RfTreeElementWrapper wrapper) {
		if (wrapper.getRfElement() instanceof RfActionBlock
				&& ((RfActionBlock) wrapper.getRfElement()).isAnonymous()) {
			return true;
		}

		return false;
	}

	/**
	 * Creates a wrapper for the given rf element
	 *
	 * @param rfElement
	 * @param wrapperKind
	 * @return
	 */
	public CallHierarchyTreeElementWrapper createWrapper(IRfNamedElement rfElement,
			CallHierarchyTreeElementWrapper.WrapperKind wrapperKind, CallHierarchyComputeStrategy strategy) {
		CallHierarchyTreeElementWrapper wrapper = new CallHierarchyTreeElementWrapper(rfElement, wrapperKind, strategy);

		if (prependPackage) {
			wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
		}

		return wrapper;
	}

	/**
	 * Creates a specialized wrapper for the given hid occurrence
	 *
	 * @param rfElement
	 * @param path
	 * @param hid
	 * @param occurrence
	 * @param wrapperKind
	 * @return
	 */
	protected CallHierarchyTreeElementWrapper createHidWrapper(IRfNamedElement rfElement, String path, Hid hid,
			HidOccurrence occurrence, CallHierarchyTreeElementWrapper.WrapperKind wrapperKind) {
		CallHierarchyTreeElementWrapper wrapper = new CallHierarchyTreeElementWrapper(rfElement, path, hid, occurrence,
				wrapperKind);

		if (prependPackage) {
			wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
		}

		return wrapper;
	}

	/**
	 * Creates a wrapper for caller view based on the function received as a
	 * parameter
	 *
	 * @param rfElement
	 * @param path
	 * @param hierarchyMethodName
	 * @param callerMap
	 * @param wrapperKind
	 * @return
	 */
	protected CallHierarchyTreeElementWrapper createCallerWrapper(IRfNamedElement rfElement, String path,
			String hierarchyMethodName,
			Map<Integer, List<VlogCallerHierarchyFunctionCallInfo>> callerMap,
			CallHierarchyTreeElementWrapper.WrapperKind wrapperKind) {
		CallHierarchyTreeElementWrapper wrapper = new CallHierarchyTreeElementWrapper(rfElement, path,
				hierarchyMethodName, callerMap,
				wrapperKind);

		if (prependPackage) {
			wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
		}

		return wrapper;
	}

	/**
	 * Prune from the provided wrapper the entries that do not comply with the
	 * current filters
	 *
	 * @param wrapper
	 */
	protected void pruneCallees(IDVTElementWrapper wrapper) {
		// Prunable wrappers are removed only when overrides are hidden.
		if (showOverrides) {
			return;
		}

		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return;
		}

		RfTreeElementWrapper treeWrapper = (RfTreeElementWrapper) wrapper;
		removeHiddenWrappers(treeWrapper);
	}

	/**
	 * Removes the wrappers marked as prunable from the tree
	 *
	 * @param wrapper
	 */
	protected void removeHiddenWrappers(RfTreeElementWrapper wrapper) {
		// A prunable wrapper is removed together with its subtree; the root, having no parent, is
		// never removed.
		if (((CallHierarchyTreeElementWrapper) wrapper).isRecurseFlag() && wrapper.getParentWrapper() != null) {
			wrapper.getParentWrapper().removeChild(wrapper);
			return;
		}

		if (wrapper.getChildren() != null && !wrapper.getChildren().isEmpty()) {
			// Iterates over a copy because removal changes the child list.
			List elementsCopy = new ArrayList(wrapper.getChildren());
			Iterator iterator = elementsCopy.iterator();

			while (iterator.hasNext()) {
				RfTreeElementWrapper anElement = (RfTreeElementWrapper) iterator.next();
				removeHiddenWrappers(anElement);
			}
		}
	}
	
	@Override
	public IDVTElementWrapper copyWrapperWithUpdatingNode(IDVTElementWrapper wrapper) {
		CallHierarchyTreeElementWrapper treeWrapper = (CallHierarchyTreeElementWrapper) wrapper;
		// The copy gets a fresh updating placeholder and is marked expanded so it shows the
		// placeholder until recomputed.
		CallHierarchyTreeElementWrapper parentWrapper = new CallHierarchyTreeElementWrapper(treeWrapper);
		parentWrapper.addChild(createWrapper(new RfDummyElement("Updating..."), CallHierarchyTreeElementWrapper.WrapperKind.UPDATING, strategy));
		parentWrapper.setExpanded(0);

		return parentWrapper;
	}
	
	@Override
	public IDVTElementWrapper getRecurrenceWrapper(IDVTElementWrapper wrapper) {
		return ((CallHierarchyTreeElementWrapper) wrapper).getParent2();
	}
	
	@Override
	public void triggerRefresh(IDVTElementWrapper rootWrapper, boolean deepRefresh) {
		if(deepRefresh) {
			filterNonTerminalLeafsAndApplyContentFilters(rootWrapper);

			if (rootWrapper instanceof CallHierarchyTreeElementWrapper) {
				CallHierarchyTreeElementWrapper treeWrapper = (CallHierarchyTreeElementWrapper) rootWrapper;
				if (treeWrapper.getComputeStrategy() == CallHierarchyComputeStrategy.CALLER) {
					applyCallerFilters(rootWrapper);
				} else {
					applyCalleeFilters(rootWrapper);
				}
			}
		}

		// The state is captured after filtering, so it reflects what is shown.
		stateWrapper = buildStateWrapper(rootWrapper);
	}
	
	abstract public CallHierarchyStateWrapper buildStateWrapper(IDVTElementWrapper wrapper);
}
