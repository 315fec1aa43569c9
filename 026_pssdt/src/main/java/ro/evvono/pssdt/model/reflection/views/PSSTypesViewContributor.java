/*
 * Builds the tree for a PSS types view and serves the related members list and navigation.
 * getInput checks the project's nature and a feature flag, then calls toWrappers. toWrappers walks
 * each library's local types through toWrappersTopElements and the recursive addAllChildElements,
 * skipping anonymous, predefined-only and GUI-filtered types. During that walk it records type
 * counts and search-filter flags on the shared TypesViewInput. The collected wrappers go under a
 * temporary root so filterTree can count matches, and may then be wrapped in a language root
 * labelled with matched/total counts. Cancellation is polled in every loop, and exceptions are
 * logged and produce an empty input.
 */
package ro.evvono.pssdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.ComplexFilter;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.comparators.ClassComparator;
import ro.evvono.dvt.ui.views.comparators.LabelProviderWrapperComparator;
import ro.evvono.dvt.ui.views.lazy.views.types.BaseTypesViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInput;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInputConfigurator;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.pssdt.model.reflection.IRfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfKind;
import ro.evvono.pssdt.model.reflection.RfLibrary;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfMembersContainer;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfPredefinedEnumType;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * PSS types contributor
 */
public class PSSTypesViewContributor extends BaseTypesViewContributor {
	
	/**
	 * The first provider labels the type tree and the second labels the members list.
	 */
	public PSSTypesViewContributor() {
		super(new TypesViewLabelProvider(), new TypesViewMembersLabelProvider());
	}
	
	/**
	 * Orders wrappers by the category of their element, then by name
	 */
	private static class TypeCategoryComparator implements Comparator<IDVTElementWrapper> {
		/**
		 * Ranks are packages 0, components 1, actions (abstract or not) 2, other structs 3,
		 * aliases 4, enums 5, covergroups 6, fields 7, enum items 8, methods 10, blocks 11 and
		 * anything else 100.
		 */
		public int category(IRfNamedElement elem) {
			if (elem instanceof RfPackage) {
				return 0;
			}
			if (elem instanceof RfStruct && ((RfStruct) elem).getStructKind() == StructKind.COMPONENT) {
				return 1;
			}
			if (elem instanceof RfStruct && ((RfStruct) elem).getStructKind() == StructKind.ACTION ) {
				return 2;
			}
			if (elem instanceof RfStruct && ((RfStruct) elem).getStructKind() == StructKind.ACTION_ABSTRACT ) {
				return 2;
			}
			if (elem instanceof RfStruct) {
				return 3;
			}
			if (elem instanceof RfTypeAlias) {
				return 4;
			}
			if (elem instanceof RfEnumType) {
				return 5;
			}
			if (elem instanceof RfCovergroup) {
				return 6;
			}
			if (elem instanceof RfField) {
				return 7;
			}
			if (elem instanceof RfEnumItem) {
				return 8;
			}
			if (elem instanceof RfEnumItem) {
				return 9;
			}
			if (elem instanceof RfMethod) {
				return 10;
			}
			if (elem instanceof RfBlock) {
				return 11;
			}
				return 100;
		}
		@Override
		public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
			int cat1 = category((IRfNamedElement) o1.getRfElement());
			int cat2 = category((IRfNamedElement) o2.getRfElement());
			if (cat1 != cat2) {
				// Ranks lie between 0 and 100, so the difference is small; a package (0) against a
				// field (7) gives -7 and the package sorts first.
				return cat1 - cat2;
			}
			// Elements of equal rank fall back to the ordinal order of String.compareTo on their
			// names, so case matters.
			return ((IRfNamedElement) o1.getRfElement()).getName().compareTo(((IRfNamedElement) o2.getRfElement()).getName());
		}
		@Override
		public boolean equals(Object obj) {
			// Equality is identity only, and hashCode stays consistent with that by using
			// Object's.
			if (this == obj) {
				return true;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}
	
	
	/**
	 * Returns <code>IDVTElementWrapper</code> instances containing the view elements
	 * @param configurator type view configurator
	 * @param input the input instance where the results will be stored
	 * @return {@link List} of tree elements for the <code>PSSTypesView</code>
	 */
	private List<IDVTElementWrapper> toWrappers(TypesViewInputConfigurator configurator, TypesViewInput input) {
		// Any exception is logged and turns into an empty immutable list, which getInput treats as
		// having no content.
		try {
			List<IDVTElementWrapper> resultList = new ArrayList<IDVTElementWrapper>();
			if (configurator == null || configurator.isCanceled()) {
				return resultList;
			}
			
			RfProject project = RfManager.getInstance().getRfProject(configurator.getProject());
			if (project == null) {
				return resultList;
			}
			
			Collection<RfLibrary> libraries = project.getLibraries();
			if (libraries == null) {
				return resultList;
			}
			
			// The hide-duplicates setting is read once here and applied to every library's type
			// lookup.
			boolean hideDuplicates = BuildConfigManager.isHideDuplicateTypesView(project.getProject());
			
			for (RfLibrary library : libraries) {
				// On cancel or stop, the wrappers gathered so far are returned without being
				// sorted.
				if (configurator.isCanceled() || configurator.shouldStopCollecting()) {
					return resultList;
				}
				
				Collection<? extends RfNamedElement> childElements = project.getLocalTypes(library, false, hideDuplicates);
				if (childElements == null || childElements.isEmpty()) {
					continue;
				}
				
				toWrappersTopElements(project, resultList, childElements, library, configurator, input);
			}
			
			// The configurator chooses between rank-then-name ordering and ordering by displayed
			// label text.
			if (configurator.isCategorySort()) {
				Collections.sort(resultList, new TypeCategoryComparator());
			} else {
				Collections.sort(resultList, new LabelProviderWrapperComparator(getLabelProvider(resultList), true));
			}
			
			return resultList;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}
	
	
	/**
	 * Filters the top type elements and creates the <code>IDVTElementWrapper</code> instances for them
	 * @param project the owning <code>RfProject</code> instance
	 * @param resultList the list which will store the created <code>IDVTElementWrapper</code> instances
	 * @param elements the collection of top type elements
	 * @param library the library owning the elements
	 * @param configurator configurator instance
	 * @param input the input instance where the results will be stored
	 */
	private void toWrappersTopElements(RfProject project, List<IDVTElementWrapper> resultList, Collection<? extends RfNamedElement> elements, RfLibrary library, TypesViewInputConfigurator configurator, TypesViewInput input) {
		if (configurator == null || configurator.isCanceled()) {
			return;
		}
		
		// Content filters are read once per call; when they are ignored, no GUI filtering or
		// search-flag bookkeeping happens below.
		boolean ignoreContentFilters = configurator.ignoreContentFilters();
		
		for (RfNamedElement element : elements) {
			if (configurator.isCanceled() || configurator.shouldStopCollecting()) {
				return;
			}
			// Filter anonymous types. Filter types present just on core libraries.
			if (element.isAnonymous()
					|| (element.isPredefined() && element.getLocalMembers() == null)
					|| (element instanceof RfPredefinedEnumType && !((RfPredefinedEnumType) element).hasNonPredefinedMembers())) {
				// Elements skipped here are not counted, not wrapped and not searched for
				// children.
				continue;
			}
			
			boolean access = element instanceof RfField;
			RfTreeElementWrapper wrapper = new RfTreeElementWrapper(element, access);
			
			// Core library packages are dropped together with everything inside them.
			if (element instanceof RfPackage && ((RfPackage) element).isCoreLibPackage()) {
				continue;
			} else if (element instanceof RfPackage && ((RfPackage) element).isMainPackage()) {
				// Ignore the RfPackage that represents the synonym for non-top files
				if ("non-top-files".equals(library.getName())) {
					continue;
				}
				// Promote all main package elements to the parent 
				Collection<? extends RfNamedElement> children = project.getLocalTypes(element, false, false);				
				// The main package gets no wrapper of its own; its children are processed as top
				// elements of the same library, looked up without hiding duplicates.
				if (children != null && !children.isEmpty()) {
					toWrappersTopElements(project, resultList, children, library, configurator, input);
				}
				continue;
			}

			// The label is handed over as a supplier, so it is computed only if the matcher asks
			// for it.
			if (!ignoreContentFilters
					&& DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES, element, () -> getLabelProvider(wrapper).getText(wrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				// Any GUI-filtered element marks the input, so the view can know that types are
				// hidden.
				input.setHasGUIFilteredElements(true);
				
				// Once the searched element is known to be hidden, later filtered elements skip
				// the more costly search checks.
				if (input.isSearchedElementFiltered()) {
					continue;
				}
				
				IRfFilterableTreeAccessor view = configurator.getView();
				// Without a port search, the element itself is tested against the view's accessor
				// and then its members recursively; with a port search, the port-name check
				// decides. Either branch may reset the flag to false.
				if (view.getTreeSearchPort() == null || view.getTreeSearchPort().isEmpty()) {
					if (ViewsUtilsCommon.matchesAccessor(wrapper, view)) {
						input.setSearchedElementFiltered(true);
					} else if (element.hasLocalMembers()) {
						input.setSearchedElementFiltered(hasFilteredSearchedLocalMember(project, (RfNamedElement) element, view));
					}
				} else {
					input.setSearchedElementFiltered(hasFilteredSearchedPorts(project, element, view));
				}
				
				// A filtered element adds no wrapper, no type count and none of its children.
				continue;
			}
			
			// Packages are containers and are left out of the type count.
			if (!(element instanceof RfPackage)) {
				input.incrementNrTypes();
			}
			
			// When unfiltered, add children first and then yourself
			addAllChildElements(wrapper, project, element, resultList, configurator, input);
			
			// Children are handled before the element itself, so in symbol collection they reach
			// resultList first; in tree mode they are already attached to this wrapper.
			if (shouldAddType(wrapper, configurator)) {
				resultList.add(wrapper);
			}
		}
	}
	
	/**
	 * Adds the child elements for a <code>RfNamedElement</code>
	 * @param root the owning wrapper
	 * @param parent the parent element
	 * @param resultList the list which will store the created <code>IDVTElementWrapper</code> instances
	 * @param configurator configurator instance
	 * @param input the input instance where the results will be stored
	 */
	private void addAllChildElements(RfTreeElementWrapper root, RfProject project, RfNamedElement parent, List<IDVTElementWrapper> resultList, TypesViewInputConfigurator configurator, TypesViewInput input) {
		if (configurator == null || configurator.isCanceled()) {
			return;
		}
		
		boolean ignoreContentFilters = configurator.ignoreContentFilters();
		// The setting is re-read at each recursion level rather than passed down.
		boolean hideDuplicates = BuildConfigManager.isHideDuplicateTypesView(project.getProject());
		Collection<? extends RfNamedElement> childElements = project.getLocalTypes(parent, false, hideDuplicates);

		for (RfNamedElement element : childElements) {
			if (configurator.isCanceled() || configurator.shouldStopCollecting()) {
				return;
			}
			// Filter anonymous types. Filter types present just on core libraries.
			if (element.isAnonymous()
					|| (element.isPredefined() && element.getLocalMembers() == null)
					|| (element instanceof RfPredefinedEnumType && !((RfPredefinedEnumType) element).hasNonPredefinedMembers())) {
				continue;
			}
			
			boolean access = element instanceof RfField;
			RfTreeElementWrapper wrapper = new RfTreeElementWrapper(element, access);
			
			// Unlike the top level, nested elements have no port-search branch; only the accessor
			// and member search are used.
			if (!ignoreContentFilters
					&& DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES, element, () -> getLabelProvider(wrapper).getText(wrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				if (!input.isSearchedElementFiltered()) {
					if (ViewsUtilsCommon.matchesAccessor(wrapper, configurator.getView())) {
						input.setSearchedElementFiltered(true);
					} else if (element.hasLocalMembers()) {
						input.setSearchedElementFiltered(hasFilteredSearchedLocalMember(project, element, configurator.getView()));
					}
				}
				
				// This is set whether or not the searched-element check ran.
				input.setHasGUIFilteredElements(true);
				continue;
			}
			
			if (!(element instanceof RfPackage)) {
				input.incrementNrTypes();
			}
			
			// The element is added before recursing, so a parent struct S with child T and
			// grandchild U yields T then U in resultList during symbol collection, with S added
			// afterwards by the top-level loop.
			addElement(wrapper, root, resultList, configurator);
			addAllChildElements(wrapper, project, element, resultList, configurator, input);
		}
	}
	
	
	/**
	 * Adds a new element to a parent or to the result list
	 * @param wrapper current wrapper
	 * @param root the root wrapper
	 * @param resultList the list which is returned by the view
	 * @param configurator configurator instance
	 */
	private void addElement(RfTreeElementWrapper wrapper, RfTreeElementWrapper root, List<IDVTElementWrapper> resultList, TypesViewInputConfigurator configurator) {
		// In tree mode every surviving child is attached to its parent wrapper without the
		// shouldAddType check; only symbol collection flattens into resultList.
		if (!configurator.isCollectingSymbols()) {
			root.addChild(wrapper);
		} else {
			if (shouldAddType(wrapper, configurator)) {
				resultList.add(wrapper);
			}
		}
	}
	
	@Override
	public TypesViewInput getInput(TypesViewInputConfigurator inputConfigurator) {
		try {
			// The same input instance is passed to toWrappers, which stores counts and flags on
			// it.
			TypesViewInput input = TypesViewInput.emptyInput();
			IProject project = inputConfigurator.getProject();
			if (project == null || !project.isAccessible() || !project.hasNature("ro.evvono.pssdt.pssnature")) {
				return input;
			}
			
			// Nothing is collected unless the plugin reports this feature as enabled for the
			// project.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373")) {
				return input;
			}
			
			List<IDVTElementWrapper> wrappers = toWrappers(inputConfigurator, input);
			
			// An empty result still returns the input, keeping the counts and GUI-filter flags set
			// during the walk.
			if (wrappers == null || wrappers.isEmpty()) {
				return input;
			} else if (inputConfigurator.isCanceled()) {
				return TypesViewInput.emptyInput();
			}
			
			// A temporary root lets filterTree treat all top wrappers as one tree.
			RfTreeElementWrapper tmpRoot = new RfTreeElementWrapper();
			tmpRoot.addChildren(wrappers);
			
			int matchCount = filterTree(tmpRoot, inputConfigurator);
			
			// -1 means no filtering took place, so the not-filtered count is left unset.
			if (matchCount >= 0) {
				input.setNrNotFilteredTypes(matchCount);
			}
			
			Collections.sort(wrappers, new ClassComparator());
			
			if (inputConfigurator.isShowLanguageNameAsRootElement()) {
				int nrTypes = input.getNrTypes();
				// With matchCount 3 and 10 types the bracket starts "[3/10"; with -1 it starts
				// "[10". The output of formatCountLabel follows, then "]".
				String langInfo = LanguageKind.PSS.VIEW_NAME + " [" + ((matchCount != -1) ? (matchCount + "/" + nrTypes) : (nrTypes)) + ViewsUtils.formatCountLabel("type", nrTypes, " ", "") + "]";
				
				IDVTElementWrapper languageWrapper = new RfTreeElementWrapper(new PSSLanguageElement(langInfo));
				languageWrapper.addChildren(tmpRoot.getChildren());
				
				// Everything sits under one language node in this mode.
				input.setElements(Arrays.asList(languageWrapper));
			} else {
				input.setElements(new ArrayList<IDVTElementWrapper>(tmpRoot.getChildren()));
			}
			
			return input;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return TypesViewInput.emptyInput();
		}
	}
	
	/**
	 * Check if the package/library is not filtered due to the search and if it has filtered searched ports
	 */
	private boolean hasFilteredSearchedPorts(RfProject project, RfNamedElement parentElement, IRfFilterableTreeAccessor view) {
		// The parent itself is tested first, then its descendants depth-first with duplicates
		// hidden, stopping at the first match.
		if (ViewsUtilsCommon.unfilteredMemberNamesMatch(new RfTreeElementWrapper(parentElement), view)) {
			return true;
		}
		
		if (!parentElement.hasLocalMembers()) {
			return false;
		}
		
		Collection<? extends RfNamedElement> childElements = project.getLocalTypes(parentElement, false, true);
		
		for (RfNamedElement element : childElements) {
			if (ViewsUtilsCommon.unfilteredMemberNamesMatch(new RfTreeElementWrapper(element), view)) {
				return true;
			}
			
			if (hasFilteredSearchedPorts(project, element, view)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if the search matched anything inside. Used to continue showing the parent even if it is excluded, but a child is not
	 * @param project the owning <code>RfProject</code> instance
	 * @param parentElement the search parent
	 * @param view the view instance
	 * @return true if a child matches the search
	 */
	private boolean hasFilteredSearchedLocalMember(RfProject project, RfNamedElement parentElement, IRfFilterableTreeAccessor view) {
		// Unlike the port check, the parent itself is not tested; only its descendants are,
		// depth-first, stopping at the first accessor match.
		if (!parentElement.hasLocalMembers()) {
			return false;
		}
		
		Collection<? extends RfNamedElement> childElements = project.getLocalTypes(parentElement, false, true);
		
		for (RfNamedElement element : childElements) {
			if (ViewsUtilsCommon.matchesAccessor(new RfTreeElementWrapper(element), view)) {
				return true;
			}
			
			if (hasFilteredSearchedLocalMember(project, element, view)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns -1 when no count applies: a null argument, an unfiltered view, or symbol collection.
	 */
	private int filterTree(RfTreeElementWrapper root, TypesViewInputConfigurator viewConfigurator) {
		if (root == null || viewConfigurator == null) {
			return -1;
		}
		if (!viewConfigurator.getView().isFiltered()) {
			return -1;
		}
		if (viewConfigurator.isCollectingSymbols()) {
			return -1;
		}
		
		ComplexFilter filter = new ComplexFilter(viewConfigurator.getView(), true) {
			@Override
			public boolean shouldSkipCount(IDVTElementWrapper node) {
				// Nodes without a named element are excluded from matchCount; this includes the
				// temporary root. So are libraries and packages, so only types are counted.
				if (node.getRfElement() == null) {
					return true;
				}
				if (!(node.getRfElement() instanceof RfNamedElement)) {
					return true;
				}
				RfNamedElement namedElement = (RfNamedElement) node.getRfElement();
				if (namedElement instanceof RfLibrary || namedElement instanceof RfPackage) {
					return true;
				}
				return false;
			};
		};
		
		// The walk fills filter.matchCount, which is read right after.
		ViewsUtils.matchesFilter(root, filter, viewConfigurator.getMonitor());
		
		return filter.matchCount;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}
	
	@Override
	public void gotoElement(IProject project, Object wrapper) {
		try {
			// Only tree wrappers holding a named element can be opened.
			if (!(wrapper instanceof RfTreeElementWrapper)) {
				return;
			}
			
			Object object = ((RfTreeElementWrapper) wrapper).getRfElement();
			if (object == null || !(object instanceof RfNamedElement)) {
				return;
			}
			
			// The element is opened through the hyperlink action that RfUtils builds, passing a
			// one-character region at offset 0.
			RfNamedElementActionHyperlink actionHyperlink = RfUtils.createOpenAction((RfNamedElement) object, project, new Region(0, 1), null);
			if (actionHyperlink == null) {
				return;
			}
			actionHyperlink.open();
		} catch (Exception e) {
			// Failures are logged and no editor opens.
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public boolean adaptsTo(Object adapted) {
		return adapted instanceof RfTreeElementWrapper;
	}
	
	@Override
	public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {
		// The language root, libraries and non-wrapper objects are never selectable; a null
		// matcher accepts every remaining label.
		if (!(element instanceof RfTreeElementWrapper)) {
			return false;
		}
		
		Object rfElement = ((IDVTElementWrapper) element).getRfElement();
		if (rfElement == null) {
			return false;
		}
		
		if (rfElement instanceof PSSLanguageElement) {
			return false;
		}
		
		if (rfElement instanceof RfLibrary) {
			return false;
		}
		
		if (matcher != null && !ViewsUtils.matches(matcher, getLabelProvider(element).getText(element))) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public MembersViewInput getMembersInput(Object wrapper, StringMatcher stringMatcher) {
		// Accepts either a wrapper or a raw element.
		MembersViewInput emptyResult = new MembersViewInput(Collections.emptyList(), false);
		if (wrapper == null) {
			return emptyResult;
		}
		Object rfElement = wrapper;
		if (wrapper instanceof IDVTElementWrapper) {
			rfElement = ((IDVTElementWrapper) wrapper).getRfElement();
		}
		
		if (!(rfElement instanceof RfNamedElement)) {
			return emptyResult;
		}
		
		RfNamedElement namedElemet = (RfNamedElement) rfElement;
		
		List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();
		
		// An element that carries an associated type is replaced by that type, so the members
		// shown are the type's members.
		if (namedElemet instanceof IRfAssociatedType
				&& ((IRfAssociatedType) namedElemet).getAssociatedType() != null) {
			namedElemet = (RfNamedElement) ((IRfAssociatedType) namedElemet).getAssociatedType();
		}
		
		// The AtomicBoolean serves as a mutable flag that the helper sets.
		AtomicBoolean hasGUIFilteredMembers = new AtomicBoolean(false);
		// Elements other than member containers give an empty list with the flag false.
		if (namedElemet instanceof RfMembersContainer) {
			Collection<RfNamedElement> members = namedElemet.getLocalMembers();
			collectMatchingMembers(elements, members, stringMatcher, hasGUIFilteredMembers);			
		}
		
		return new MembersViewInput(elements, hasGUIFilteredMembers.get());
	}
	
	
	/**
	 * Structs, packages and enum types are left out because the type tree shows them. The text
	 * match runs before the GUI filter, so hasGUIFilteredMembers is set only for members that
	 * matched the search text.
	 */
	private void collectMatchingMembers(Collection<IDVTElementWrapper> result, Iterable<? extends RfNamedElement> members, StringMatcher stringMatcher, AtomicBoolean hasGUIFilteredMembers) {
		if (members == null) {
			return;
		}
		
		Iterator<? extends RfNamedElement> membersIterator = members.iterator();
		while (membersIterator.hasNext()) {
			RfNamedElement element = membersIterator.next();
			
			// Filter anonymous types. Filter types present just on core libraries.
			if ((element.isAnonymous())
					|| (element.isPredefined() && element.getLocalMembers() == null)
					|| (element instanceof RfPredefinedEnumType && !((RfPredefinedEnumType) element).hasNonPredefinedMembers())
					|| (element instanceof RfStruct || element instanceof RfPackage || element instanceof RfEnumType)) {
				continue;
			}
			
			boolean access = element instanceof RfField;
			IDVTElementWrapper elementWrapper = new RfTreeElementWrapper(element, access);
			
			if (!ViewsUtils.matches(stringMatcher, getMembersViewLabelProvider().getText(elementWrapper))) {
				continue;
			}
			
			if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES_MEMBERS, element, () -> getLabelProvider(elementWrapper).getText(elementWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				hasGUIFilteredMembers.set(true);
				continue;
			}
			
			result.add(elementWrapper);
		}
	}
	
	@Override
	public void gotoSelectedMember(IProject project, IDVTElementWrapper element) {
		if (element == null) {
			return;
		}
		
		Object elem = element.getRfElement();
		if (!(elem instanceof RfNamedElement)) {
			return;
		}
		
		// Unlike gotoElement, no region is passed.
		RfNamedElementActionHyperlink openAction = RfUtils.createOpenAction((IRfNamedElement) elem, project, null, null);
		if (openAction == null) {
			return;
		}
		
		openAction.open();
	}
	
	@Override
	protected IRfKind getKind(IRfNamedElement e) {
		// Maps an element to its kind through RfKind.of.
		return RfKind.of(e);
	}
	
	@Override
	public IRfKind getKind(String rfKindValue) {
		try {
			// Any exception from RfKind.valueOf, such as for an unrecognised value, yields null.
			return RfKind.valueOf(rfKindValue);
		} catch (Exception e) {
			return null;
		}
	}
	
}
