/*
 * Builds the tree shown in the types view for a VHDL project and handles opening and selecting its
 * nodes. getInput validates the project and creates a shared root wrapper. addLibraries walks each
 * library, and addTypes recurses into nested types, wrapping every kept element in an
 * RfTreeElementWrapper; counts and search-filter flags are recorded on the shared TypesViewInput.
 * Elements hidden by GUI filters are left out of the tree but are still probed against the search
 * criteria. computeFilterCount then tallies matches for an active tree filter, and the sorted
 * children are returned as they are or grouped under one language node in restricted mode. The
 * configurator's cancelled and exhausted flags are polled throughout so a long walk can stop
 * early.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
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
import ro.evvono.dvt.ui.views.comparators.ClassComparator;
import ro.evvono.dvt.ui.views.comparators.LabelProviderElementComparator;
import ro.evvono.dvt.ui.views.comparators.LabelProviderWrapperComparator;
import ro.evvono.dvt.ui.views.lazy.views.types.BaseTypesViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInput;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewInputConfigurator;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfKind;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Subclasses supply the two label providers that are handed to the base contributor.
 */
public abstract class VhdlTypesViewContributorCommon extends BaseTypesViewContributor
{

	protected VhdlTypesViewContributorCommon(
		DVTBaseLabelProvider labelProvider, IMembersLabelProvider membersLabelProvider)
	{
		super(labelProvider, membersLabelProvider);
	}

	@Override
	public TypesViewInput getInput(TypesViewInputConfigurator cfg)
	{
		try
		{
			// Every early return before the walk hands back this empty result; after the walk,
			// cancellation returns a fresh empty input, so counts already recorded on result are
			// dropped.
			TypesViewInput result = TypesViewInput.emptyInput();		
			
			if (cfg == null)
				return result;
			
			IProject p = cfg.getProject();
			// isAccessible is tested before hasNature because Eclipse's hasNature throws a
			// CoreException for a project that is closed or does not exist.
			if (p == null || !p.isAccessible() || !p.hasNature("ro.evvono.vhdldt.VhdlNature"))
				return result;
			
			if (!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(p, "F7668646C"))
				return result;
				
			RfProject rfp = RfManager.getInstance().getRfProject(p);
			if (rfp == null)
				return result;
			
			RfTreeElementWrapper root = new RfTreeElementWrapper();
	                        
			// Fills root and records type counts and GUI-filter flags on result; an empty root
			// means there is nothing to show.
			addLibraries(rfp, root, cfg, result);
			if (!root.hasChildren())
				return result;
			
			if (cfg.isCancelled())
				return TypesViewInput.emptyInput();
			
			// A value of -1 means no tree filter applies, so the filtered count is left unset.
			int filterViewCount = computeFilterCount(root, cfg);
			if (filterViewCount >= 0)
				result.setNrNotFilteredTypes(filterViewCount);
			
			// This sort by ClassComparator runs after the label sort in addLibraries and sets the
			// final top-level order.
			Collections.sort(root.getChildren(), new ClassComparator());
			
			if (!cfg.isRestricted())
			{
				result.setElements(new ArrayList<>(root.getChildren()));
			}
			else
			{		
				// viewCount is the number of types counted by addTypes; for example, a filter
				// count of 3 with 12 types makes the bracket begin "3/12", while with no filter
				// (-1) it begins "12", followed by the text from formatCountLabel.
				int viewCount = result.getNrTypes();
				String viewName = new StringBuilder()
					.append(LanguageKind.VHDL.VIEW_NAME)
					.append(" [")
					.append(filterViewCount != -1 ? new StringBuilder().append(filterViewCount).append("/").append(viewCount) : Integer.valueOf(viewCount))
					.append(ViewsUtils.formatCountLabel("type", viewCount, " ", ""))
					.append("]").toString();
				
				// In restricted mode all top-level nodes hang under a single node that wraps a
				// VhdlLanguageElement carrying that label; isSelectable rejects this node.
				IDVTElementWrapper wrapper = new RfTreeElementWrapper(new VhdlLanguageElement(viewName));		        	
				wrapper.addChildren(root.getChildren());
				
				result.setElements(Arrays.asList(new IDVTElementWrapper[] {wrapper}));
			}
			
			return result;
		}
		catch (Exception e)
		{
			// Any failure while building the tree yields an empty view rather than a partial one.
			DVTLogger.INSTANCE.logError(e);
			return TypesViewInput.emptyInput();
		}
		
	}
	
	/**
	 * Adds one wrapper per visible library to root, filling each one through addTypes; errors are
	 * logged and leave root as far as it was built.
	 */
	private void addLibraries(RfProject rfp, RfTreeElementWrapper root, TypesViewInputConfigurator cfg, TypesViewInput input)
	{
		try
		{
			if (input == null || cfg == null || cfg.isCancelled() || cfg.isExhausted())
				return;
			
			// When hidden elements are included, the GUI filters are bypassed entirely.
			boolean filterDisabled = cfg.isIncludeHidden();
			
			Collection<RfLibrary> libs = rfp.getLibraries();
			if (libs == null)
				return;			

			for (RfLibrary l : libs)
			{
				if (cfg.isCancelled() || cfg.isExhausted())
					return;
				
				RfTreeElementWrapper libWrapper = new RfTreeElementWrapper(l);
				
				// elements hidden by the GUI filters are only checked against the search criteria
				if (!filterDisabled && 
					DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES, l, 
						() -> getLabelProvider(libWrapper).getText(libWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED)
				{
					input.setHasGUIFilteredElements(true);
					
					// Once some hidden element is known to match the search, later hidden elements
					// are not probed again.
					if (input.isSearchedElementFiltered())
						continue;
					
					IRfFilterableTreeAccessor searchCriteria = cfg.getTreeAccessor();
					// With no search port, a library whose own wrapper matches flags the search at
					// once; with a port, the library and all its descendants are tested; otherwise
					// only its descendants are tested.
					if ((searchCriteria.getTreeSearchPort() == null || searchCriteria.getTreeSearchPort().isEmpty()) 
							&& ViewsUtilsCommon.matchesAccessor((Object) libWrapper, searchCriteria))
					{
						input.setSearchedElementFiltered(true);
					}
					else if (searchCriteria.getTreeSearchPort() != null && !searchCriteria.getTreeSearchPort().isEmpty())
					{
						input.setSearchedElementFiltered(hasMatchingType(rfp, l, searchCriteria));
					}
					else if (l.hasLocalMembers())
					{
						input.setSearchedElementFiltered(hasMatchingTypeObject(rfp, l, searchCriteria));
					}			
					
					continue;
				}

				// Predefined and implicit libraries are skipped only after the GUI-filter check,
				// so they never reach the tree.
				if (l.isPredefined() || l.isImplicit())
					continue;

				// In a symbol query the types are added flat to root; otherwise they nest under
				// the library's wrapper.
				addTypes(rfp, cfg.hasConfigurator() ? root : libWrapper, l, cfg, input);
				
				if (shouldAddWrapper(libWrapper, cfg))
					root.addChild(libWrapper);

			}

			if (root.hasChildren())
				Collections.sort(root.getChildren(), new LabelProviderWrapperComparator(getLabelProvider(root), true));
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Recursive: adds the visible children of parent to root, counting types and descending into
	 * each child, depth-first.
	 */
	private void addTypes(RfProject rfp, RfTreeElementWrapper root, RfNamedElement parent, 
			TypesViewInputConfigurator cfg, TypesViewInput input)
	{
		if (cfg == null || cfg.isCancelled() || cfg.isExhausted())
			return;
		
		boolean filterDisabled = cfg.isIncludeHidden();
		
		List<RfNamedElement> children;		
		// Entity queries list only the entities declared directly in parent; a null parent or a
		// null member list gives an empty loop.
		if (isEntityQuery(cfg)) 
		{
			List<RfEntity> locals = parent == null ? null : parent.getLocalMembers(
				cfg.isBuildConfigured(), RfEntity.class);

			children = locals == null ? 
				new ArrayList<>() : locals.stream().map(x -> (RfNamedElement)x).collect(Collectors.toList());
		}
		else
		{
			// Otherwise the project supplies the parent's local types, ordered by their labels.
			children = rfp.getLocalTypes(parent, false, cfg.isExactMatch(), cfg.isBuildConfigured(), new LabelProviderElementComparator(getLabelProvider(root), true));
		}		
		
		for (RfNamedElement child : children)
		{
			if (cfg.isCancelled() || cfg.isExhausted())
				return;
			
			RfTreeElementWrapper childWrapper = new RfTreeElementWrapper(child);
			
			if (!filterDisabled && 
				DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES, child, 
					() -> getLabelProvider(root).getText(childWrapper)) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED)
			{
				input.setHasGUIFilteredElements(true);
				
				if (input.isSearchedElementFiltered())
					continue;
				
				IRfFilterableTreeAccessor searchCriteria = cfg.getTreeAccessor();
				
				if ((searchCriteria.getTreeSearchPort() == null || searchCriteria.getTreeSearchPort().isEmpty()) 
						&& ViewsUtilsCommon.matchesAccessor((Object) childWrapper, searchCriteria))
				{
					input.setSearchedElementFiltered(true);
				}
				else if (searchCriteria.getTreeSearchPort() != null && !searchCriteria.getTreeSearchPort().isEmpty())
				{
					input.setSearchedElementFiltered(hasMatchingType(rfp, child, searchCriteria));
				}
				else if (child.hasLocalMembers())
				{
					input.setSearchedElementFiltered(hasMatchingTypeObject(rfp, child, searchCriteria));
				}			
				
				continue;
			}	
			
			if (child.isPredefined() || child.isImplicit())
				continue;
			
			// Packages and package bodies appear in the tree but do not add to the type count.
			if (!(child instanceof RfPackage) && !(child instanceof RfPackageBody))
				input.incrementNrTypes();
			
			// Outside a symbol query every visible child is added, even one with no children;
			// inside a query, only wrappers that shouldAddWrapper accepts are added.
			if (!cfg.hasConfigurator() || shouldAddWrapper(childWrapper, cfg))
				root.addChild(childWrapper);

			// Breaking here still runs the sort below, whereas the cancellation return at the top
			// of the loop skips it.
			if (cfg.isExhausted())
				break;

			addTypes(rfp, cfg.hasConfigurator() ? root : childWrapper, child, cfg, input);
		}
		
		// Exact-match listings keep the order returned by getLocalTypes.
		if (!cfg.isExactMatch() && root.hasChildren())
			Collections.sort(root.getChildren(), new LabelProviderWrapperComparator(getLabelProvider(root), true));
	}
	
	/**
	 * In a symbol query a wrapper is added when it matches the query's key and text (acceptsWrapper),
	 * and each accepted wrapper advances the match count that feeds the limit check.
	 */
	private boolean shouldAddWrapper(RfTreeElementWrapper childWrapper, TypesViewInputConfigurator cfg) 
	{
		// Outside a symbol query a library is kept only if addTypes gave it children, so empty
		// libraries are dropped.
		if (!cfg.hasConfigurator())
			return childWrapper.hasChildren();
		
		return acceptsWrapper(childWrapper, cfg);
	}
	
	private boolean isEntityQuery(TypesViewInputConfigurator cfg) 
	{
		if (!cfg.hasConfigurator())
			return false;
		
		if (!SymbolQueryKey.ENTITY.isEqualTo(cfg.getQuery()))
			return false;
		
		return true;
	}

	/**
	 * Returns -1 when the tree filter is inactive or a symbol query is running; otherwise it walks
	 * root with the matcher and returns the matcher's mode field.
	 */
	private int computeFilterCount(RfTreeElementWrapper root, TypesViewInputConfigurator cfg)
	{
		if (root == null || cfg == null)
			return -1;
		
		IRfFilterableTreeAccessor filter = cfg.getTreeAccessor();
		
		if (!filter.isFiltered())
			return -1;

		if (cfg.hasConfigurator())
			return -1;

		ComplexFilter matcher = new ComplexFilter(filter, true)
		{				
			@Override
			public boolean matches(IDVTElementWrapper w) 
			{  
				if (w.getRfElement() == null)
					return true;
				
				if (!(w.getRfElement() instanceof RfNamedElement))
	        		return true;

				RfNamedElement core = (RfNamedElement)w.getRfElement();
				
				// Libraries, packages, package bodies and non-named nodes always pass, so only the
				// remaining elements are tested against the filter.
				if (core instanceof RfLibrary || core instanceof RfPackage || core instanceof RfPackageBody)
					return true;
				return ViewsUtilsCommon.matchesAccessor((Object) w, filter);
			}
		};
		
		ViewsUtils.matchesFilter(root, matcher, cfg.getProgressMonitor());

		return matcher.mode;
	}

	/**
	 * Depth-first search that returns true at the first match, first testing parent itself and
	 * then every descendant type.
	 */
	private boolean hasMatchingType(RfProject rfp, RfNamedElement parent, IRfFilterableTreeAccessor searchCriteria)
	{
		RfTreeElementWrapper wrapper = new RfTreeElementWrapper(parent);
		if (ViewsUtilsCommon.matchesAccessor(wrapper, searchCriteria))
			return true;
		
		if (!parent.hasLocalMembers())
			return false;
		
		for (RfNamedElement subType : rfp.getLocalTypes(parent, false, false, true))
		{			
			wrapper = new RfTreeElementWrapper(subType);
			if (ViewsUtilsCommon.matchesAccessor(wrapper, searchCriteria))
				return true;
			
			if (hasMatchingType(rfp, subType, searchCriteria))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Same walk as hasMatchingType, but parent itself is never tested, only its descendants.
	 */
	private boolean hasMatchingTypeObject(RfProject rfp, RfNamedElement parent, IRfFilterableTreeAccessor searchCriteria)
	{		
		if (!parent.hasLocalMembers())
			return false;
		
		for (RfNamedElement subType : rfp.getLocalTypes(parent, false, false, true))
		{	
			RfTreeElementWrapper childWrapper = new RfTreeElementWrapper(subType);
			
			if (ViewsUtilsCommon.matchesAccessor((Object) childWrapper, searchCriteria))
				return true;
			if (hasMatchingTypeObject(rfp, subType, searchCriteria))
				return true;
		}
		return false;
	}
	
	@Override
	public LanguageKind getLanguageKind()
	{
		return LanguageKind.VHDL;
	}

	@Override
	public void gotoElement(IProject project, Object wrapper)
	{
		try 
		{
			if (!(wrapper instanceof RfTreeElementWrapper))
				return;
			
			Object elem = ((RfTreeElementWrapper)wrapper).getRfElement();
			if (elem == null || !(elem instanceof RfNamedElement))
				return;
			
			// The action is built with a one-character region at offset 0; if no action comes
			// back, nothing opens.
			RfNamedElementActionHyperlink open = RfUtils.createOpenAction(
				(RfNamedElement)elem, project, new Region(0, 1));
			
			if (open == null)
				return;
			
			open.open();
		}
		catch (Exception e) 
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public boolean adaptsTo(Object wrapper)
	{
		return wrapper instanceof RfTreeElementWrapper;
	}

	@Override
	public boolean isSelectable(Object wrapper, Object parent, StringMatcher m)
	{
		// Library nodes and the language grouping node are never selectable; when a matcher is
		// given, the label text must also match it.
		if (!(wrapper instanceof RfTreeElementWrapper))
			return false;
		
		Object elem = ((IDVTElementWrapper)wrapper).getRfElement();
		if (elem == null)
			return false;
		
		if (elem instanceof VhdlLanguageElement)
			return false;
		
		if (elem instanceof RfLibrary)
			return false;
		
		if (m != null && !ViewsUtils.matches(m, getLabelProvider(wrapper).getText(wrapper)))
			return false;
		
		return true;
	}

	@Override
	protected IRfKind getNamedKind(IRfNamedElement element)
	{
		return RfKind.of(element);
	}

	@Override
	public IRfKind getKind(String kind)
	{
		try
		{
			// Any exception from the lookup, such as an unknown kind name, yields null instead of
			// propagating.
			return RfKind.valueOf(kind);
		}
		catch (Exception e)
		{
			return null;
		}
	}

}
