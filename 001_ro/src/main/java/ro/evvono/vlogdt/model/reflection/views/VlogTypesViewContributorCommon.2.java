package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.ComplexFilter;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.views.types.BaseTypesViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInput;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInputConfigurator;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Verilog flavour of the types view: builds the project's type tree, answers symbol-collector
 * queries and handles navigation and selection of its wrappers.
 */
public abstract class VlogTypesViewContributorCommon extends BaseTypesViewContributor {
	protected VlogTypesViewContributorCommon(DVTBaseLabelProvider labelProvider,
			IMembersLabelProvider membersLabelProvider) {
		super(labelProvider, membersLabelProvider);
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public TypesViewInput getInput(TypesViewInputConfigurator configurator) {		
		try {
			// Returned unchanged by every early exit below, so callers always get a non-null
			// input.
			TypesViewInput result=TypesViewInput.createEmpty();
		
			if (configurator==null) {
				return result;
			}
			
			IProject project = configurator.getProject();
			if (project == null || !project.isAccessible()) {
				return result;
			}
			if (!project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				return result;
			}
			if (!DVTPlugin.getDefault().getFeatureManager().isFeatureEnabled(project, "F7376")) {
				return result;
			}
			
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return result;
			}
			
			final RfTreeElementWrapper resultTreeWrapper = new RfTreeElementWrapper();
			collectTypes(rfProject, resultTreeWrapper, rfProject, configurator, result);
			
			// A cancel during collection discards the partial counts and elements by returning a
			// fresh empty input instead of the shared result.
			if (configurator.isCanceled()) {
				return TypesViewInput.createEmpty();
			}
			
			if (resultTreeWrapper.getChildren() == null || resultTreeWrapper.getChildren().isEmpty()) {
				return result;
			}

			// -1 means no filtered count applies (no filter, flat view or null input); only a
			// non-negative value is stored.
			int filteredMatches = countVisibleTypes(resultTreeWrapper, configurator);
			if (filteredMatches >= 0) {
				result.setFilteredMatchCount(filteredMatches);
			}

			if (configurator.showLanguageNode()) {
				int totalMatches = result.getMatchCount();
				
				// With a filter the title shows "visible/total", e.g. 3 of 10 types gives "3/10";
				// otherwise just "10".
				String visualizedNumber = filteredMatches!=-1 ? 
						 filteredMatches+"/"+totalMatches : 
						 totalMatches+""; 
						
				String title = LanguageKind.VLOG.VIEW_NAME+ " ["+visualizedNumber + ViewsUtils.pluralize("type",totalMatches," ","")+"]";
				IDVTElementWrapper dvtElementWrapper = new RfTreeElementWrapper(new VlogLanguageElement(title));
				dvtElementWrapper.addChildren(resultTreeWrapper.getChildren());
		 
				// The language node becomes the only root, and the collected elements are moved
				// under it.
				result.setElements(Arrays.asList(new IDVTElementWrapper[] { dvtElementWrapper }));
			} else {
				result.setElements(new ArrayList<IDVTElementWrapper>(resultTreeWrapper.getChildren()));
			}
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return TypesViewInput.createEmpty();
		}
	}
	
	/**
	 * Walks the local types of the element depth-first, adding wrappers under the parent (or flat
	 * under the same parent) and updating the counts and flags on the result.
	 */
	private void collectTypes(RfProject rfProject, RfTreeElementWrapper parent, RfNamedElement namedElement, TypesViewInputConfigurator configurator, TypesViewInput result) {
		if (result==null || configurator==null) {
			return;
		}
		
		// Both checks are repeated per child, since the limit can be reached deep inside a
		// recursive call.
		if (configurator.isCanceled() || configurator.isLimitReached()) {
			return;
		}
		
		boolean collectAllRegardlessFilterMatch = configurator.isCollectAll();
		
		List<RfNamedElement> localTypes = rfProject.getLocalTypes(namedElement, false, configurator.includeNested(), configurator.includeInherited());
		for (RfNamedElement subElement : localTypes) {
			if (configurator.isCanceled() || configurator.isLimitReached()) {
				return;
			}

			//handling Non Top Files Library + Default Library
			if (subElement instanceof RfLibrary && (((RfLibrary)subElement).isNonTopFilesLibrary() || ((RfLibrary)subElement).isDefaultLibrary())) {
				List<RfNamedElement> localTypesOfLibrary = rfProject.getLocalTypes(subElement, false, configurator.includeNested(), configurator.includeInherited());
				if (localTypesOfLibrary==null || localTypesOfLibrary.isEmpty()) {
					//omit adding Empty Non Top Files Library or Default Library
					continue;
				}
			}
						
			if (subElement.isInsideEncrypted()) {
				continue;
			}
				
			RfTreeElementWrapper subElementWrapper = new RfTreeElementWrapper(subElement);
			
			// An element hidden by a GUI filter is never added to the tree; it only records that
			// filtered elements exist and whether any hidden match is present.
			if (!collectAllRegardlessFilterMatch &&
					DVTNamedElementGUIFilterMatcher.getFilterResult(ViewSet.ViewName.TYPES, subElement, 
					() -> getLabelProvider(subElementWrapper).getText(subElementWrapper))!=
					DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				
				result.setHasGUIFilteredElements(true);
				if (result.isCountOnly()) {
					// filter match counting is enough
					continue;
				} else {
					IRfFilterableTreeAccessor filter = configurator.getFilterAccessor();
					
					// With a tree search port set, the element and all its members are searched;
					// otherwise only its members are tried, and only when it has any.
					if ((filter.getTreeSearchPort()!=null && !filter.getTreeSearchPort().isEmpty()) ||
							!ViewsUtilsCommon.matchesFilter((Object) subElementWrapper, filter)) {
						// not included in filter match;
						// check if one of the members matches
						if (filter.getTreeSearchPort()!=null && !filter.getTreeSearchPort().isEmpty()) {
							result.setHasHiddenMatches(hasMatchingElement(rfProject, subElement, filter));
						} else {
							if (subElement.hasLocalMembers()) {
								result.setHasHiddenMatches(hasMatchingMember(rfProject, subElement, filter));
							}
						}
						continue;
					} else {
						// The element itself matches the view filter but is hidden by the GUI
						// filter, so a hidden match is reported.
						result.setHasHiddenMatches(true);
						continue;
					}
				}
			}
			
			// Forward typedefs are left out of the tree and the count, which keeps each type from
			// appearing twice.
			if (subElement instanceof RfForwardTypedef) {
				//ignore in the types view
				continue;
			}
			
			// Libraries, generate blocks and packages are containers and do not count as matched
			// types.
			if (!(subElement instanceof RfLibrary ||
					subElement instanceof RfGenerateBlock ||
					subElement instanceof RfPackage)) {
				result.incrementMatchCount();
			}
			
			if (shouldShow(subElementWrapper, configurator)) {
				parent.addChild(subElementWrapper);
			}
			
			if (configurator.isLimitReached()) {
				return;
			}
			
			// get sub elements
			collectTypes(rfProject, configurator.isFlatView() ? parent : subElementWrapper, subElement, 
					configurator, result);
		}
	}	

	@Override
	public boolean symbolMatchesQueryKey(ISymbolCollectorPrerequisite prerequisite, SymbolCollectorConfigurator configurator) {
		if (configurator==null) {
			return false;
		}
		
		if (!(prerequisite instanceof IDVTElementWrapper)) {
			return false;
		}
		
		String query = configurator.getQuery();
		
		Object rfElement = ((IDVTElementWrapper)prerequisite).getRfElement();
		
		// A library matches only the LIBRARY key, whatever other keys would say.
		if (rfElement instanceof RfLibrary) {
			return SymbolQueryKey.LIBRARY.isEqualTo(query);
		}
		
		if (SymbolQueryKey.EXTENDS.isEqualTo(query)) {
			return hasMatchingParent(rfElement, configurator);
		} else if (SymbolQueryKey.isUvmSpecific(query)){
			return hasParentNamed(rfElement, query);
		} else {
			return super.symbolMatchesQueryKey(prerequisite, configurator);
		}
	}

	@Override
	public boolean supportsQueryKey(ISymbolCollectorPrerequisite prerequisite, SymbolCollectorConfigurator configurator) {
		if (configurator==null) {
			return false;
		}
		
		String query = configurator.getQuery();
		if (SymbolQueryKey.EXTENDS.isEqualTo(query)) {
			return true;
		} else {
			return super.supportsQueryKey(prerequisite, configurator);
		}
	}
	
	/**
	 * Looks at ancestors only, never the class itself, e.g. class C extends B extends A matches
	 * "A" or "B" but not "C".
	 */
	private boolean hasMatchingParent(Object rfElement, SymbolCollectorConfigurator configurator) {
		if (!(rfElement instanceof RfClass)) {
			return false;
		}
		RfClass parent = ((RfClass)rfElement).getParent();
		while (parent!=null) {
			if (ViewsUtilsCommon.matchesName(configurator.getMatcher(), parent.getName())) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	/**
	 * Unlike hasMatchingParent, the class itself is checked first, then each ancestor.
	 */
	private boolean hasParentNamed(Object rfElement, String parentName) {
		if (!(rfElement instanceof RfClass)) {
			return false;
		}
		RfClass parent = ((RfClass)rfElement);
		while (parent!=null) {
			if (SymbolQueryKey.symbolMatchesQueryKey(parent.getName(), parentName)) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	/**
	 * Returns the mode of the filter after it is applied, or -1 when no count applies: no filter,
	 * flat view or null input.
	 */
	private int countVisibleTypes(RfTreeElementWrapper resultTreeWrapper, TypesViewInputConfigurator configurator) {
		if (resultTreeWrapper==null || configurator==null) {
			return -1;
		}
		
		if (!configurator.getFilterAccessor().isFiltered()) {
			return -1;
		}
		
		if (configurator.isFlatView()) {
			return -1;
		}
		
		// Containers and non-named wrappers are let through so that the tree structure remains
		// while types are counted.
		ComplexFilter complexFilter = new ComplexFilter(configurator.getFilterAccessor(), true) {
			@Override
			public boolean matches(IDVTElementWrapper wrapper) {
				if (wrapper.getRfElement() == null) {
					return true;
				}
				
				if (!(wrapper.getRfElement() instanceof RfNamedElement)) {
					return true;
				}
				
				RfNamedElement namedType = (RfNamedElement) wrapper.getRfElement();
				
				if (namedType instanceof RfLibrary || namedType instanceof RfPackage ||
					namedType instanceof RfGenerateBlock || namedType instanceof RfForwardTypedef) {
					return true;
				}
				
				return false;
			}
		};
		
		ViewsUtils.applyFilter(resultTreeWrapper, complexFilter, configurator.getFilterContext());
		return complexFilter.mode;
	}
	
	/**
	 * Returns "true" if some members of the element (recursively) are
	 * matching with the filter  
	 */
	private boolean hasMatchingMember(RfProject rfProject, RfNamedElement namedElement, IRfFilterableTreeAccessor filter) {
		if (!namedElement.hasLocalMembers()) {
			return false;
		}
		
		// Only direct types are listed (nested excluded, inherited included); recursion covers the
		// deeper levels.
		for (RfNamedElement member : rfProject.getLocalTypes(namedElement, false, false, true)) {
			if (ViewsUtilsCommon.matchesFilter((Object) new RfTreeElementWrapper(member), filter)) {
				return true;
			} else if (hasMatchingMember(rfProject, member, filter)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns "true" if some members of the element (recursively) or the element itself is
	 * matching with the filter
	 */
	private boolean hasMatchingElement(RfProject rfProject, RfNamedElement namedElement, IRfFilterableTreeAccessor filter) {
		
		// Uses elementMatchesFilter on the element itself before descending, unlike
		// hasMatchingMember.
		if (ViewsUtilsCommon.elementMatchesFilter(new RfTreeElementWrapper(namedElement), filter)) {
			return true;
		}
		
		if (!namedElement.hasLocalMembers()) {
			return false;
		}
		
		for (RfNamedElement member : rfProject.getLocalTypes(namedElement, false, false, true)) {
			if (ViewsUtilsCommon.elementMatchesFilter(new RfTreeElementWrapper(member), filter)) {
				return true;
			} else if (hasMatchingElement(rfProject, member, filter)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean adaptsTo(Object adaptable) {
		return adaptable instanceof RfTreeElementWrapper;
	}

	@Override
	public void gotoElement(IProject project, Object element) {
		try {
			if (!(element instanceof RfTreeElementWrapper)) {
				return;
			}
			RfTreeElementWrapper wrapper = (RfTreeElementWrapper) element;
			Object rfElement = wrapper.getRfElement();
			if (rfElement==null || !(rfElement instanceof RfNamedElement)) {
				return;
			}
			
			RfNamedElement namedElement = (RfNamedElement) rfElement;
			RfNamedElementActionHyperlink hyperlink = RfUtils.createHyperlink(namedElement, project, null);
			if (hyperlink==null) {
				return;
			}
			hyperlink.open();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean isSelectable(Object adaptable, Object project, StringMatcher matcher) {
		if (!(adaptable instanceof RfTreeElementWrapper)) {
			return false;
		}
		
		IDVTElementWrapper treeElementWrapper = (IDVTElementWrapper)adaptable;
		Object element = treeElementWrapper.getRfElement();
		if (element==null) {
			return false;
		}
		if (element instanceof VlogLanguageElement) {
			return false;
		}
		if (element instanceof RfLibrary) {
			return false;
		}
		// A package is selectable only when its wrapper has no children list; an empty but
		// non-null list still blocks selection.
		if (element instanceof RfPackage) {
			//if the package element has children elements, 
			// then this element (package) should not be selectable
			List<IDVTElementWrapper> children = treeElementWrapper.getChildren();
			
			if (children!=null) {
				return false;
			}
		}
		if (matcher!=null && !ViewsUtils.matches(matcher, getLabelProvider(adaptable).getText(adaptable))) {
			return false;
		}
		return true;
	}
	
	@Override
	protected IRfKind getKindOf(IRfNamedElement namedElement) {
		return RfKind.of(namedElement);
	}

	@Override
	public IRfKind getKind(String kindName) {
		try {
			// An unknown kind name throws inside valueOf and is turned into null.
			return RfKind.valueOf(kindName);
		} catch (Exception e) {
			return null;
		}
	}
}
