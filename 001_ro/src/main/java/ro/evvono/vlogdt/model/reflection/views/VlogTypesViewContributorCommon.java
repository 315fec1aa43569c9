/*
 * Builds the tree shown in the types view for a VLOG project and answers the view's follow-up
 * questions about its nodes. getInput checks the project, then collectTypes walks the reflection
 * model recursively from the project down, wrapping each local type in an RfTreeElementWrapper,
 * applying GUI filters and tree-search checks, and recording counts and flags in the shared
 * TypesViewInput. countFilteredTypes then counts the entries the tree filter matches. The
 * query-key methods decide whether a wrapped element matches a symbol query, for some keys by
 * walking the class parent chain. gotoElement and isSelectable handle navigation and selection of
 * the wrapped nodes.
 */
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
 * Used by views to get information from the VLOG projects.
 */
public abstract class VlogTypesViewContributorCommon extends BaseTypesViewContributor {
	
	protected VlogTypesViewContributorCommon(DVTBaseLabelProvider labelProvider, IMembersLabelProvider membersLabelProvider) {
		super(labelProvider, membersLabelProvider);
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}
	
	/**
	 * Any rejected precondition or exception yields an empty input, so the view shows an empty
	 * tree rather than failing.
	 */
	@Override
	public TypesViewInput getInput(TypesViewInputConfigurator configurator) {
		try {
			TypesViewInput viewInput = TypesViewInput.emptyInput();
			if (configurator == null) {
				return viewInput;
			}
			
			// check if given context is an IProject and a VLOG one.
			IProject project = configurator.getProject();
			// Accessibility is tested before hasNature, which throws a CoreException for a project
			// that does not exist or is closed.
			if (project == null || !project.isAccessible() || !project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				return viewInput;
			}
			
			// check if current project is enabled
			if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376")) {
				return viewInput;
			}
			
			// get project from RF model
			RfProject rfProject = RfManager.getInstance().getVlogProject(project);
			if (rfProject == null) {
				return viewInput;
			}
			
			// create the root wrapper that collects the project types
			RfTreeElementWrapper rootWrapper = new RfTreeElementWrapper();
			// Fills rootWrapper with the tree and, as a side effect, increments the type count and
			// sets the filter flags on viewInput.
			collectTypes(rfProject, rootWrapper, rfProject, configurator, viewInput);	
		
			// A stop request can leave a partial tree, so a fresh empty input is returned instead
			// of the half-filled one.
			if (configurator.shouldStop()) {
				return TypesViewInput.emptyInput();
			}

			// if root has no children don't show it at all but show an empty tree
			if (rootWrapper.getChildren() == null || rootWrapper.getChildren().isEmpty()) {
				return viewInput;
			}
			
			// A result of -1 means no count applies (no active tree filter, or the configurator
			// has its own configurator), and the not-filtered count is then left unset.
			int filteredCount = countFilteredTypes(rootWrapper, configurator);
			
			if (filteredCount >= 0) {
				viewInput.setNrNotFilteredTypes(filteredCount);
			}

			
			// if language is not set to auto set sub root to the view input
			if (configurator.isRestricted()) {
				
				int rootCount = viewInput.getNrTypes();				
				// For example, with filteredCount 3 and rootCount 10 the label is VIEW_NAME + "
				// [3/10" + the formatCountLabel suffix for 10 + "]"; with filteredCount -1 it
				// starts " [10" instead.
				String description =  LanguageKind.VLOG.VIEW_NAME + " [" +  (filteredCount != -1 ? filteredCount + "/" + rootCount : rootCount) + ViewsUtils.formatCountLabel("type", rootCount, " ", "") + "]";
				
				IDVTElementWrapper languageRootWrapper = new RfTreeElementWrapper(new VlogLanguageElement(description));
				languageRootWrapper.addChildren(rootWrapper.getChildren());
				viewInput.setElements(Arrays.asList(languageRootWrapper));
				return viewInput;
			}
			// Otherwise the project's top-level types become the view roots directly, copied into
			// a new list rather than sharing rootWrapper's child list.
			viewInput.setElements(new ArrayList<IDVTElementWrapper>(rootWrapper.getChildren()));
			return viewInput;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return TypesViewInput.emptyInput();
	}
	
	@Override
	protected IRfKind getNamedKind(IRfNamedElement type) {
		return RfKind.of(type);
	}
	
	/**
	 * An unknown kind name yields null instead of letting valueOf's exception escape.
	 */
	@Override
	public IRfKind getKind(String kind) {
		try {
			return RfKind.valueOf(kind);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Recursively adds the local types of currentType under parentWrapper. When the configurator
	 * has its own configurator, descendants are added flat under the same parent instead of under
	 * their own wrapper.
	 */
	private void collectTypes(RfProject project, RfTreeElementWrapper parentWrapper, RfNamedElement currentType, TypesViewInputConfigurator configurator, TypesViewInput viewInput) {
		if (viewInput == null || configurator == null || configurator.shouldStop() || configurator.isCancelled()) {
			return;
		}
		// GUI filters are skipped entirely when hidden elements are requested.
		boolean applyFilters = !configurator.isIncludeHidden();
		
		List<RfNamedElement> userTypes = project.getLocalTypes(currentType, false, configurator.isExactMatch(), configurator.isBuildConfigured());
	
		for (RfNamedElement type : userTypes) {
			if (configurator.shouldStop() || configurator.isCancelled()) {
				return;
			}
			if (type instanceof RfLibrary) {
				RfLibrary nodeLibrary = (RfLibrary) type;
				// Non-top-files and default libraries with no local types are skipped so empty
				// ones don't appear as nodes; other libraries stay even when empty.
				if (nodeLibrary.isNonTopFilesLibrary() || nodeLibrary.isDefaultLibrary()) {
					List<RfNamedElement> libraryTypes = project.getLocalTypes(
							type, false, configurator.isExactMatch(), configurator.isBuildConfigured());
						
					if (libraryTypes == null || libraryTypes.isEmpty()) {
						continue;
					}
				}
			}
			
			// skip if it's in encrypted file, as if it doesn't exist
			if (type.isInsideEncrypted()) {
				continue;
			}	

			// apply filters to the current type
			RfTreeElementWrapper currentTypeWrapper = new RfTreeElementWrapper(type);
			// A type rejected by the GUI filters is never added to the tree; the loop only records
			// that something was filtered and whether the searched element lies in a filtered
			// subtree. Once searchedElementFiltered is true, later filtered types are skipped
			// without further checks.
			if (applyFilters) {
				DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES, type, () -> {
					DVTBaseLabelProvider labelProvider = getLabelProvider(currentTypeWrapper);	
					return labelProvider.getText(currentTypeWrapper);
				});
				if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					viewInput.setHasGUIFilteredElements(true);
					if (viewInput.isSearchedElementFiltered()) {
						continue;
					}
					// check whether the filtered type or its children match the tree search
					IRfFilterableTreeAccessor treeAccessor = configurator.getTreeAccessor();
					// With a non-empty tree search port the type itself and all its descendants
					// are searched; without one, a wrapper that fails the accessor only has its
					// descendants searched, and only if it has local members.
					if (treeAccessor.getTreeSearchPort() != null && !treeAccessor.getTreeSearchPort().isEmpty()
							|| !ViewsUtilsCommon.matchesAccessor((Object) currentTypeWrapper, treeAccessor)) {
						if (treeAccessor.getTreeSearchPort() != null && !treeAccessor.getTreeSearchPort().isEmpty()) {
							viewInput.setSearchedElementFiltered(hasMatchingSelfOrDescendant(project, type, treeAccessor));
							continue;
						}
						if (type.hasLocalMembers()) {
							viewInput.setSearchedElementFiltered(hasMatchingDescendant(project, type, treeAccessor));
						}
						continue;
					}
					// No search port and the filtered type itself matches the accessor, so the
					// searched element is one the filters hide.
					viewInput.setSearchedElementFiltered(true);
					continue;
				}
			}

			// Forward typedefs are neither counted nor shown, and their children are not
			// collected.
			if (type instanceof RfForwardTypedef) {
				continue;
			}
			
			// skip this type if it is a generate block or a library 
			// or a package
			// (its childrens will still be added)
			if (!(type instanceof RfLibrary) && !(type instanceof RfGenerateBlock) && !(type instanceof RfPackage)) {
				viewInput.incrementNrTypes();
			}
			
			// if project is accepted by the filters add it
			if (acceptsWrapper((IDVTElementWrapper) currentTypeWrapper, configurator)) {
				parentWrapper.addChild(currentTypeWrapper);
			}
			// if cancellation then do not collect deeper
			if (configurator.isCancelled()) {
				return;
			}
			// collect children
			collectTypes(project, configurator.hasConfigurator() ? parentWrapper : currentTypeWrapper, type, configurator, viewInput);
		}
	}


	
	/**
	 * Libraries match only the LIBRARY key; EXTENDS matches when any ancestor class name fits the
	 * configurator's matcher; UVM-specific keys match on the class or any ancestor; every other
	 * key goes to the base class.
	 */
	@Override
	public boolean symbolMatchesQueryKey(ISymbolCollectorPrerequisite input, SymbolCollectorConfigurator configurator) {
		if (configurator == null) {
			return false;
		}
		
		if (!(input instanceof IDVTElementWrapper)) {
            return false;
        }
		String symbolKey = configurator.getQuery();
        Object rfObject = ((IDVTElementWrapper)input).getRfElement();
        
        if (rfObject instanceof RfLibrary) {
        	return SymbolQueryKey.LIBRARY.isEqualTo(symbolKey);
        }
		
		// for extends check for every parent's name 
		if (SymbolQueryKey.EXTENDS.isEqualTo(symbolKey)) {
			return hasMatchingParent(rfObject, configurator);
		}
        
        if (SymbolQueryKey.isUvmSpecific(symbolKey)) {
        	return hasMatchingUvmParent(rfObject, symbolKey);
        }
		return super.symbolMatchesQueryKey(input, configurator);
	}
	
	/**
	 * EXTENDS is accepted for every input; other queries defer to the base class matching,
	 * bypassing this class's library and UVM handling.
	 */
	public boolean acceptsQueryKey(ISymbolCollectorPrerequisite input, SymbolCollectorConfigurator configurator) {
		if (configurator == null) {
			return false;
		}
		
		if (SymbolQueryKey.EXTENDS.isEqualTo(configurator.getQuery())) {
            return true;
        } 
		return super.symbolMatchesQueryKey(input, configurator);
	}
	
	/**
	 * The walk starts at the direct parent, so a class whose own name matches but whose ancestors
	 * don't is not an EXTENDS match.
	 */
	private boolean hasMatchingParent(Object rfObject, SymbolCollectorConfigurator configurator) {
		if (!(rfObject instanceof RfClass)) {
            return false;
        }
		
		RfClass parentClass = ((RfClass)rfObject).getParent();
		while (parentClass != null) {
			if (ViewsUtilsCommon.matches(configurator.getMatcher(), parentClass.getName())) {
				return true;
			}
			parentClass = parentClass.getParent();
		}
		return false;
	}
	
	/**
	 * Unlike hasMatchingParent, the class itself is tested first, so a class whose own name fits
	 * the UVM key matches as well.
	 */
	private boolean hasMatchingUvmParent(Object rfObject, String symbolQueryKey) {
		if (!(rfObject instanceof RfClass)) {
            return false;
        }
		
		RfClass uvmParentClass = (RfClass)rfObject;
		while (uvmParentClass != null) {
			if (SymbolQueryKey.symbolMatchesQueryKey(uvmParentClass.getName(), symbolQueryKey)) {
				return true;
			}
			uvmParentClass = uvmParentClass.getParent();
		}
		return false;
	}
	

	/**
	 * Returns the filter's matchCount after ViewsUtils.matchesFilter walks the tree, or -1 when
	 * nothing is to be counted.
	 */
	private int countFilteredTypes(RfTreeElementWrapper rfTreeElementWrapper, TypesViewInputConfigurator configurator) {
		if (rfTreeElementWrapper == null || configurator == null) {
			return -1;
		}
		if (!configurator.getTreeAccessor().isFiltered()) {
			return -1;
		}
		if (configurator.hasConfigurator()) {
			return -1;
		}
		ComplexFilter filter = new ComplexFilter(configurator.getTreeAccessor(), true) {
			
			@Override
			public boolean shouldSkipCount(IDVTElementWrapper wrapper) {
				// Wrappers without a named element, and libraries, packages, generate blocks and
				// forward typedefs, are not counted, matching the kinds collectTypes leaves out of
				// incrementNrTypes; keep the two lists in step.
				if (wrapper.getRfElement() == null) {
					return true;
				}
				if (!(wrapper.getRfElement() instanceof RfNamedElement)) {
					// in case it is not a named element
					return true;
				}
				RfNamedElement namedElement = (RfNamedElement) wrapper.getRfElement();
				if (namedElement instanceof RfLibrary || namedElement instanceof RfPackage || namedElement instanceof RfGenerateBlock || namedElement instanceof RfForwardTypedef) {
					return true;
				}
				return false;
			}
		};
		ViewsUtils.matchesFilter(rfTreeElementWrapper, filter, configurator.getProgressMonitor());
		return filter.matchCount;
	}

	/**
	 * Depth-first search over local types looked up non-exact and build-configured, stopping at
	 * the first descendant that matches the accessor; the element itself is not tested.
	 */
	private boolean hasMatchingDescendant(RfProject rfProject, RfNamedElement element, IRfFilterableTreeAccessor treeAccessor) {
		if (!element.hasLocalMembers()) {
			return false;
		}

		List<RfNamedElement> localNamedElements = rfProject.getLocalTypes(element, false, false, true);
		for (RfNamedElement namedElement : localNamedElements) {
	
			if (ViewsUtilsCommon.matchesAccessor((Object) new RfTreeElementWrapper(namedElement), treeAccessor)) {
				return true;
			}
			if (hasMatchingDescendant(rfProject, namedElement, treeAccessor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same search as hasMatchingDescendant, except the element itself is tested first, so a
	 * matching leaf also returns true.
	 */
	private boolean hasMatchingSelfOrDescendant(RfProject rfProject, RfNamedElement element, IRfFilterableTreeAccessor treeAccessor) {
		if (ViewsUtilsCommon.matchesAccessor(new RfTreeElementWrapper(element), treeAccessor)) {
			return true;
		}
		if (!element.hasLocalMembers()) {
			return false;
		}

		List<RfNamedElement> localNamedElements = rfProject.getLocalTypes(element, false, false, true);
		for (RfNamedElement namedElement : localNamedElements) {
	
			if (ViewsUtilsCommon.matchesAccessor(new RfTreeElementWrapper(namedElement), treeAccessor)) {
				return true;
			}
			if (hasMatchingSelfOrDescendant(rfProject, namedElement, treeAccessor)) {
				return true;
			}
		}
		return false;
	}


	@Override
	public boolean adaptsTo(Object object) {
		return object instanceof RfTreeElementWrapper;
	}

	/**
	 * Opens the element through a hyperlink built by RfUtils; non-wrappers, non-named elements and
	 * a null hyperlink are ignored, and failures are logged rather than thrown.
	 */
	@Override
	public void gotoElement(IProject project, Object object) {
		try {
			if (!(object instanceof RfTreeElementWrapper)) {
				return;
			}
			Object rfObj = ((RfTreeElementWrapper)object).getRfElement();
			if (rfObj == null || !(rfObj instanceof RfNamedElement)) {
				return;
			}
			RfNamedElementActionHyperlink jLink = RfUtils.createHyperlink((RfNamedElement)rfObj, project, null);
			if (jLink == null) {
				return;
			}
			jLink.open();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * The language root, libraries and packages with a child list are never selectable; when a
	 * filter matcher is given, the node's label must also match it.
	 */
	@Override
	public boolean isSelectable(Object object, Object root, StringMatcher filterMatcher) {
		if (!(object instanceof RfTreeElementWrapper)) {
			return false;
		}
		Object rfElement = ((IDVTElementWrapper) object).getRfElement();
		if (rfElement == null) {
			return false;
		}

		if (rfElement instanceof VlogLanguageElement) {
			return false;
		}

		if (rfElement instanceof RfLibrary) {
			return false;
		}

		// A package whose child list is null is treated like any other type.
		if (rfElement instanceof RfPackage && ((IDVTElementWrapper) object).getChildren() != null) {
			return false;
		}


		if (filterMatcher != null) {
			DVTBaseLabelProvider labelProvider = getLabelProvider(object);
			String label = labelProvider.getText(object);
			if (!ViewsUtils.matches(filterMatcher, label)) {
				return false;
			}
		}

		return true;
	}


	/**
	 * Same decision as acceptsQueryKey: EXTENDS is always supported, anything else defers to the
	 * base class matching.
	 */
	public boolean supportsQueryKey(ISymbolCollectorPrerequisite prerequisite, SymbolCollectorConfigurator configurator) {
		if (configurator==null) {
			return false;
		}
		
		String query = configurator.getQuery();
		if (SymbolQueryKey.EXTENDS.isEqualTo(query)) {
			return true;
		} else {
			return super.symbolMatchesQueryKey(prerequisite, configurator);
		}
	}

	/**
	 * Tests the class itself and then each ancestor with SymbolQueryKey name matching, like
	 * hasMatchingUvmParent; non-classes never match.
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
	 * Same preconditions and -1 result as countFilteredTypes.
	 */
	private int countVisibleTypes(RfTreeElementWrapper resultTreeWrapper, TypesViewInputConfigurator configurator) {
		if (resultTreeWrapper==null || configurator==null) {
			return -1;
		}
		
		if (!configurator.getTreeAccessor().isFiltered()) {
			return -1;
		}
		
		if (configurator.hasConfigurator()) {
			return -1;
		}
		
		ComplexFilter complexFilter = new ComplexFilter(configurator.getTreeAccessor(), true) {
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
		
		ViewsUtils.matchesFilter(resultTreeWrapper, complexFilter, configurator.getProgressMonitor());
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
		
		// Members are looked up non-exact and build-configured, as in hasMatchingDescendant, and
		// the element itself is not tested.
		for (RfNamedElement member : rfProject.getLocalTypes(namedElement, false, false, true)) {
			if (ViewsUtilsCommon.matchesAccessor((Object) new RfTreeElementWrapper(member), filter)) {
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
		
		if (ViewsUtilsCommon.matchesAccessor(new RfTreeElementWrapper(namedElement), filter)) {
			return true;
		}
		
		if (!namedElement.hasLocalMembers()) {
			return false;
		}
		
		// Members are looked up non-exact and build-configured; recursion tests each member again
		// as its own first check.
		for (RfNamedElement member : rfProject.getLocalTypes(namedElement, false, false, true)) {
			if (ViewsUtilsCommon.matchesAccessor(new RfTreeElementWrapper(member), filter)) {
				return true;
			} else if (hasMatchingElement(rfProject, member, filter)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same mapping as getNamedKind, through RfKind.of.
	 */
	protected IRfKind getKindOf(IRfNamedElement namedElement) {
		return RfKind.of(namedElement);
	}
}
