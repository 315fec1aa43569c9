/*
 * Builds the Vlog macros view tree for a project and supplies macros to the symbol collector.
 * getLanguageMacrosWrapper gates on project access, the Vlog nature and a feature flag.
 * collectMacros then walks every macro zone layer of the RfProject and keeps one layer per macro
 * name. buildWrapper drops encrypted and view-filtered macros, counts the rest by kind and sorts
 * them into one name-ordered list per VlogMacroType category. getSymbolsPrerequisites reuses
 * collectMacros with the collector's configuration and flattens the same category-then-name order
 * into a list. Category nodes are enum-owned singletons, so every wrapper built here uses the same
 * category keys.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTVlogMacroGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.macros.IMacrosViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.macros.MacrosWrapper;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.IRfMacroVisitor;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import java.util.Map.Entry;

/**
 * Vlog specific implementation of ro.evvono.dvt.ui.views.lazy.views.macros.IMacrosViewContributor
 *
 */
public class VlogMacrosViewContributor implements IMacrosViewContributor {

	/**
	 * Types of macros you can find in a Vlog project.
	 */
	public static enum VlogMacroType {
		/**
		 * Declaration order sets the order of the category nodes in the view and in the
		 * prerequisites list, because both builders iterate values() into a LinkedHashMap.
		 */
		REPLACEMENT("Defines"),
		DEF_CONFIGURATION("If(n)def Controls"),
		IFNDEF_GUARD("Ifndef Guards");
		
		private final String displayName;
		
		/**
		 * Created once per constant in the constructor, so getCategoryWrapper returns the same
		 * instance on every call and it can serve as a map key in the builders.
		 */
		private final CategoryWrapper categoryWrapper;
		
		private VlogMacroType(String name) {
			this.displayName = name; 
			categoryWrapper = new CategoryWrapper(this);
		}
		
		/**
		 * @return the tree node meant to display this object type
		 */
		public CategoryWrapper getCategoryWrapper() {
			return categoryWrapper;
		}
	}
	
	/**
	 * Tree node for one macro category; both its name and its signature are the category's display
	 * name, for example "Ifndef Guards".
	 */
	public static class CategoryWrapper extends RfNamedElement {
		private static final long serialVersionUID = 1L;
		
		private VlogMacroType macroType;
		
		private CategoryWrapper(VlogMacroType macroType) {
			super(macroType.displayName, false);
			this.macroType = macroType;
		}

		@Override
		public String getSignature(RfTypesResolver rfTypesResolver) {
			return macroType.displayName;
		}
	}
	
	/**
	 * compares two objects by comparing their names
	 */
	public static final Comparator<Object> nameComparator = (arg0, arg1) -> {
		// Names are compared with String.compareTo, so ordering is case-sensitive ("B" sorts
		// before "a"). Two elements with equal names compare as 0, so a TreeSet built with this
		// comparator keeps only the first one added.
		if (arg0 instanceof IRfNamedElement && arg1 instanceof IRfNamedElement) {
			return ((IRfNamedElement) arg0).getName().compareTo(((IRfNamedElement) arg1).getName());
		}

		return -1;
	};
	
	/**
	 * One instance serves every element; isSelectable also uses it to get the text matched against
	 * the filter.
	 */
	private MacroViewLabelProvider labelProvider = new MacroViewLabelProvider();
	
	@Override
	public MacrosWrapper getLanguageMacrosWrapper(final IProject project, IRfFilterableTreeAccessor filterTreeAccessor, final IProgressMonitor monitor) {
		try {

			// isAccessible is tested first, so hasNature, which throws CoreException for closed or
			// missing projects, is only reached for open projects; any CoreException still lands
			// in the catch below and yields an empty wrapper.
			if (!project.isAccessible() || !project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				return createEmptyWrapper(); //nothing to do
			}

			if (monitor.isCanceled()) {
				// operation cancelled
				return createEmptyWrapper();
			}
						
			// Each failed check returns a fresh empty wrapper instead of null, so callers get a
			// root node on every path.
			if (!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(project, "F7376")) {
				return createEmptyWrapper();
			}

			RfProject rfProject = RfManager.getInstance().getVlogProject(project);
			if (rfProject == null) {
				return createEmptyWrapper();
			}
			
			// A null configurator means no prerequisite matching or view filtering during
			// collection; view filters are applied afterwards in buildWrapper.
			Collection<VlogMacroInfo> macroList = collectMacros(rfProject, null, monitor);			
			if (macroList == null || macroList.isEmpty()) {
				return createEmptyWrapper();
			}
			
			return buildWrapper(macroList, rfProject, filterTreeAccessor, monitor);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return createEmptyWrapper();
		} 		
	}
	
	private MacrosWrapper createEmptyWrapper() {
		// The root node is named after the language kind's view name and starts with no
		// categories.
		return new MacrosWrapper(new VlogLanguageElement<Object>(getLanguageKind().VIEW_NAME));
	}
	
	private Collection<VlogMacroInfo> collectMacros(RfProject rfProject, final SymbolCollectorConfigurator symbolCollectConfig, final IProgressMonitor monitor){
		// Keyed by macro name, so when several layers share a name the last one visited wins.
		// Example: layers FOO, BAR, FOO give two entries, holding the second FOO.
		final HashMap<String,VlogMacroInfo> collectedMacros = new HashMap<String,VlogMacroInfo>();
				
		rfProject.visitMacros(new IRfMacroVisitor(){
			@Override
			public boolean visitMacro(VlogMacroInfo macro) {				
				// A macro may carry several zone layers; a macro with no layer list adds nothing,
				// but the visit still goes on.
				List<VlogMacroInfo> macroLayers = macro.getMacroZoneLayers();
				if (macroLayers != null) {
					for (VlogMacroInfo macroLayer : macroLayers) {
						// Cancellation from either the monitor or the configurator returns false
						// to stop the visit; the macros gathered so far are still returned.
						if (monitor.isCanceled()) {
							return false;
						}
						
						if (symbolCollectConfig != null && symbolCollectConfig.isCancelled()) {
							return false;
						}

						if (isCollectable(macroLayer, symbolCollectConfig)) {
							// The counter grows only for a name not yet in the map, so it counts
							// distinct names, not layers.
							if (symbolCollectConfig != null && !collectedMacros.containsKey(macroLayer.getName())) {
								symbolCollectConfig.incrementCount();
							}
							collectedMacros.put(macroLayer.getName(), macroLayer);
						}
					}
					return true;
				}
				
				return true;
			}
			
			@Override
			public boolean continueVisiting() {
				return false;
			}
		});
		
		// values() is a live view of the map, returned as is.
		return collectedMacros.values();
	}
	
	private boolean isCollectable(VlogMacroInfo macro, SymbolCollectorConfigurator collectorConfig) {
		// Predefined and undef macros never qualify, whatever the configuration.
		if (macro == null || macro.isPredefined() || macro.isUndef()) {
			return false;
		}
		
		// Without a configurator every remaining macro qualifies.
		if (collectorConfig == null) {
			return true;
		}
		
		if (!matchesPrerequisite(macro, collectorConfig)) {
			return false;
		}
		
		// Recursive collection skips the view filters. Otherwise the macro needs a project and a
		// parser path and must pass the MACRO view filters by its own parser path and name.
		if (collectorConfig.isRecursive()) {
			// all symbols are collectable
			return true;
		}
		
		IProject project = collectorConfig.getProject();
		if (project == null) {
			return false;
		}
		
		ParserPath parserPath = macro.getMacroParserPath();
		if (parserPath == null) {
			return false;
		}
		
		List viewsFilters = DVTViewManager.getFilters(project);		
		DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTVlogMacroGUIFilterMatcher.matchFilter(ViewSet.ViewName.MACRO, parserPath.toString(), viewsFilters, project, macro.getName());
		return filterResult == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED;
	}
	
	
	/**
	 * Sorts the passed macros into the category nodes, skipping encrypted macros and
	 * the ones excluded by the view filters of the project.
	 * @param macroList list of macros you want to see in the view 
	 * @param rfProject project the macros belong to
	 * @param filterTreeAccessor used to flag the wrapper when a filtered out element matches it
	 * @param monitor when canceled, the operation is stopped and the wrapper returned will be incomplete
	 * @return wrapper containing the macro nodes that should be shown in the view
	 */
	private MacrosWrapper buildWrapper(Collection<VlogMacroInfo> macroList, RfProject rfProject, IRfFilterableTreeAccessor filterTreeAccessor, IProgressMonitor monitor) {
		// Any exception here is logged and replaced by an empty wrapper, which discards partial
		// results.
		try {
			IProject project = rfProject.getProject();
			List viewsFilters = DVTViewManager.getFilters(project);
			MacrosWrapper returnWrapper = createEmptyWrapper();
			// categories is the wrapper's own map, so entries put into it below appear in the
			// returned wrapper.
			LinkedHashMap<IRfNamedElement, ArrayList<Object>> categories = returnWrapper.getCategories();

			LinkedHashMap<CategoryWrapper, TreeSet<VlogMacroInfo>> tempCategories = new LinkedHashMap<CategoryWrapper, TreeSet<VlogMacroInfo>>();

			// One name-ordered set per category, seeded in enum order so every category node
			// appears, even when empty.
			for (VlogMacroType macroType : VlogMacroType.values()) {
				tempCategories.put(macroType.getCategoryWrapper(), new TreeSet<VlogMacroInfo>(nameComparator));
			}

			for (Iterator<VlogMacroInfo> iterator = macroList.iterator(); iterator.hasNext();) {

				// Cancellation breaks out but still falls through to copy what has been sorted, so
				// the wrapper returned is partial rather than empty.
				if (monitor.isCanceled()) {
					// operation cancelled
					break;
				}

				VlogMacroInfo macro = iterator.next();
				// Encrypted macros, and those without a file instance or parser path, are skipped
				// without being flagged as filtered.
				if (macro.isInsideEncrypted()) {
					continue;
				}

				VlogFileInstance macroDefFile = macro.getFileInstance();
				if (macroDefFile == null) {
					continue;
				}

				ParserPath parserPath = macroDefFile.getParserPath();
				if (parserPath == null) {
					continue;
				}

				String pathString = parserPath.toString();
				// Filtering here uses the defining file's parser path, whereas isCollectable uses
				// the macro's own parser path.
				DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTVlogMacroGUIFilterMatcher.matchFilter(ViewSet.ViewName.MACRO, pathString, viewsFilters, project, macro.getName());
				if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					// hasFilteredSelection is set at most once; after that the accessor match is
					// not tried for later filtered macros.
					if (!returnWrapper.hasFilteredSelection() && filterTreeAccessor != null) {
						// check if the filtered out element matches the accessor
						if (ViewsUtils.matchesAccessor(new DVTTreeElementWrapper(macro), filterTreeAccessor)) {
							returnWrapper.setHasFilteredSelection(true);
						}
					}
					returnWrapper.setHasFilteredElements(true);
					continue;
				}
				
				// The kind tests run in a fixed order and the first match wins, so a macro that is
				// both an ifndef guard and a config macro counts only as a guard.
				if (macro.isIfndefGuard()) {
					returnWrapper.addIfndefGuard();
				} else if(macro.isUndefConfigMacro()) {
					returnWrapper.addUndefConfig();
				}else if(macro.isDefinedConfigMacro()) {
					returnWrapper.addDefinedConfig();
				}else {
					returnWrapper.addReplacement();
				}
				
				// Counts every macro that passes the filters, including one the TreeSet below
				// drops as a duplicate name.
				returnWrapper.incrementElementCount();
				
				// The macro goes into the set of the category node it reports; that node has to be
				// one of the seeded keys, since otherwise get returns null and the resulting
				// exception sends the method to its catch block.
				tempCategories.get(macro.getCategory()).add(macro);
			}
			
			for (Map.Entry<CategoryWrapper, TreeSet<VlogMacroInfo>> categoryEntry : tempCategories.entrySet()) {
				// new ArrayList copies the sorted set, so clearing the set afterwards leaves the
				// wrapper's list intact.
				categories.put(categoryEntry.getKey(), new ArrayList<Object>(categoryEntry.getValue()));
				categoryEntry.getValue().clear();
			}
			tempCategories.clear();
			
			return returnWrapper;
		} catch (Exception e) {
			//nothing else to do here
			DVTLogger.INSTANCE.logError(e);
			return createEmptyWrapper();
		}
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public boolean adaptsTo(Object element) {
		// Accepts model elements, the root language element, and tree wrappers around either.
		if (element instanceof RfNamedElement || element instanceof VlogLanguageElement 
				|| (element instanceof DVTTreeElementWrapper && (((DVTTreeElementWrapper) element).getRfElement() instanceof RfNamedElement || ((DVTTreeElementWrapper) element).getRfElement() instanceof VlogLanguageElement))) {
			return true;
		}
		
		return false;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return labelProvider;
	}

	@Override
	public String getComment(Object lastSelection) {
		RfNamedElement namedElement = getNamedElement(lastSelection);
		
		// Gives an empty string, not null, when the selection is not a tree wrapper around a named
		// element.
		return namedElement == null ? "" : namedElement.getComment();
	}

	private RfNamedElement getNamedElement(Object lastSelection) {
		if (!(lastSelection instanceof RfTreeElementWrapper)) {
			return null;
		}
		
		if (!(((RfTreeElementWrapper) lastSelection).getRfElement() instanceof RfNamedElement)) {
			return null;
		}
		
		return (RfNamedElement) ((RfTreeElementWrapper) lastSelection).getRfElement();
	}

	@Override
	public void gotoElement(IProject project, Object selection) {
		try {
			if (selection == null) {
				return;
			}
			
			// Only raw named elements can be opened; tree wrappers and other objects are ignored.
			// When createHyperlink returns null nothing opens, and failures while opening are
			// logged.
			if(!(selection instanceof RfNamedElement)){
				return;
			}
			RfNamedElement rfNamedElement = (RfNamedElement)selection;
			RfNamedElementActionHyperlink hlink = RfUtils.createHyperlink(rfNamedElement, project, null);
			if(hlink == null){
				return;
			}
			
			hlink.open();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}
	}
	
	@Override
	public boolean isSelectable(Object element, Object lastFinalSelection, StringMatcher filter) {
		// Only wrappers around a macro are selectable, and when a text filter is given the label
		// provider's text must match it; lastFinalSelection plays no part.
		if (!(element instanceof RfTreeElementWrapper)) {
			return false;
		}
		
		if (!(((IDVTElementWrapper) element).getRfElement() instanceof VlogMacroInfo)) {
			return false;
		}
		
		if (filter != null && !ViewsUtils.matches(filter, this.labelProvider.getText(element))) {
			return false;
		}

		return true;
	}

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator symbolCollectConfig) {
		// An exhausted configurator yields no prerequisites before any project lookup.
		if (symbolCollectConfig == null || symbolCollectConfig.isExhausted()) {
			return Collections.emptyList();
		}
		
		IProject project = symbolCollectConfig.getProject();
		if(project == null){
			return Collections.emptyList();
		}
		
		RfProject rfProject = RfManager.getInstance().getVlogProject(project);
		if (rfProject == null) {
			return Collections.emptyList();
		}
		
		// A NullProgressMonitor is never cancelled, so only the configurator's own cancellation
		// can stop this collection early.
		Collection<VlogMacroInfo> macroCollection = collectMacros(rfProject, symbolCollectConfig, new NullProgressMonitor());
		if (macroCollection == null || macroCollection.isEmpty()) {
			return Collections.emptyList();
		}
				
		return sortedPrerequisites(macroCollection);
	}
	
	/**
	 * Flattens the macros category by category in enum order, each category sorted by name.
	 * Example: FOO_H (Ifndef Guards), then B and A (Defines) come out as A, B, FOO_H. Macros
	 * without a category are dropped, and so are duplicate names within one category.
	 */
	private List<ISymbolCollectorPrerequisite> sortedPrerequisites(Collection<VlogMacroInfo> macroList) {
		if (macroList == null || macroList.isEmpty()) {
			return Collections.emptyList();
		}
		
		LinkedHashMap<CategoryWrapper, TreeSet<VlogMacroInfo>> tempCategories = new LinkedHashMap<CategoryWrapper, TreeSet<VlogMacroInfo>>();
		for (VlogMacroType macroType : VlogMacroType.values()) {
			tempCategories.put(macroType.getCategoryWrapper(), new TreeSet<VlogMacroInfo>(nameComparator));
		}
		
		
		for (VlogMacroInfo macroInfo : macroList) {
			CategoryWrapper category = macroInfo.getCategory();
			if (category == null) {
				continue;
			}
			
			tempCategories.get(category).add(macroInfo);
		}
		
		List<ISymbolCollectorPrerequisite> sortedPrerequisites = new ArrayList<>(macroList.size());
		for (TreeSet<VlogMacroInfo> sortedCategory : tempCategories.values()) {
			sortedPrerequisites.addAll(sortedCategory);
		}
				
		return sortedPrerequisites;
	}


	/**
	 * Runs the same sequence of checks as isCollectable: predefined/undef rejection, prerequisite
	 * match, the recursive shortcut, then project, parser path and MACRO view filter.
	 */
	private boolean isMacroIncluded(VlogMacroInfo macro, SymbolCollectorConfigurator config) {
		if (macro == null || macro.isPredefined() || macro.isUndef()) {
			return false;
		}
		if (config == null) {
			return true;
		}
		if (!matchesPrerequisite((ISymbolCollectorPrerequisite)macro, config)) {
			return false;
		}
		if (config.isRecursive()) {
			return true;
		}
		IProject project = config.getProject();
		if (project == null) {
			return false;
		}
		ParserPath parserPath = macro.getMacroParserPath();
		if (parserPath == null) {
			return false;
		}
		List activeViewSets = DVTViewManager.getFilters(project);
		if (DVTVlogMacroGUIFilterMatcher.matchFilter(ViewSet.ViewName.MACRO, parserPath.toString(), activeViewSets, project, macro.getName()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
			return false;
		}
		return true;
	}

	/**
	 * Follows buildWrapper step for step with raw collections. It seeds the category sets, applies
	 * the same skips and filter flags and the same counter order, then copies each set into the
	 * wrapper's category map.
	 */
	private MacrosWrapper buildMacrosWrapper(Collection<VlogMacroInfo> macros, RfProject rfProject, IRfFilterableTreeAccessor filterableTreeAccessor, IProgressMonitor monitor) {
		try {
			IProject project = rfProject.getProject();
			List activeViewSets = DVTViewManager.getFilters(project);
			MacrosWrapper uvmWrapper = createEmptyWrapper();
			LinkedHashMap mapping = uvmWrapper.getCategories();
			LinkedHashMap elements = new LinkedHashMap();
			for (VlogMacroType type : VlogMacroType.values()) {
				elements.put(type.getCategoryWrapper(), new TreeSet(nameComparator));
			}
			for (VlogMacroInfo macro : macros) {
				if (monitor.isCanceled()) {
					break;
				}
				if (macro.isInsideEncrypted()) {
					continue;
				}
				VlogFileInstance fileInstance = macro.getFileInstance();
				if (fileInstance == null) {
					continue;
				}
				ParserPath parserPath = fileInstance.getParserPath();
				if (parserPath == null) {
					continue;
				}
				String parserPathText = parserPath.toString();
				if (DVTVlogMacroGUIFilterMatcher.matchFilter(ViewSet.ViewName.MACRO, parserPathText, activeViewSets, project, macro.getName()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					if (!uvmWrapper.hasFilteredSelection() && filterableTreeAccessor != null && ViewsUtils.matchesAccessor(new DVTTreeElementWrapper(macro), filterableTreeAccessor)) {
						uvmWrapper.setHasFilteredSelection(true);
					}
					uvmWrapper.setHasFilteredElements(true);
					continue;
				}
				if (macro.isIfndefGuard()) {
					uvmWrapper.addIfndefGuard();
				} else if (macro.isUndefConfigMacro()) {
					uvmWrapper.addUndefConfig();
				} else if (macro.isDefinedConfigMacro()) {
					uvmWrapper.addDefinedConfig();
				} else {
					uvmWrapper.addReplacement();
				}
				uvmWrapper.incrementElementCount();
				CategoryWrapper categoryWrapper = macro.getCategory();
				TreeSet treeSet = (TreeSet)elements.get(categoryWrapper);
				treeSet.add(macro);
			}

			Iterator iterator = elements.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry pairs = (Entry)iterator.next();
				mapping.put((IRfNamedElement)pairs.getKey(), new ArrayList((Collection)pairs.getValue()));
				((TreeSet)pairs.getValue()).clear();
			}
			elements.clear();
			return uvmWrapper;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return createEmptyWrapper();
		}
	}

	/**
	 * Unwraps a tree wrapper to its named element, as getNamedElement does, and gives null
	 * otherwise.
	 */
	private RfNamedElement toNamedElement(Object element) {
		if (!(element instanceof RfTreeElementWrapper)) {
			return null;
		}
		if (!(((RfTreeElementWrapper)element).getRfElement() instanceof RfNamedElement)) {
			return null;
		}
		return (RfNamedElement)((RfTreeElementWrapper)element).getRfElement();
	}

	/**
	 * Same category-then-name flattening as sortedPrerequisites, done with raw collections.
	 */
	private List<ISymbolCollectorPrerequisite> toPrerequisites(Collection<VlogMacroInfo> macros) {
		if (macros == null || macros.isEmpty()) {
			return Collections.emptyList();
		}
		LinkedHashMap elements = new LinkedHashMap();
		for (VlogMacroType type : VlogMacroType.values()) {
			elements.put(type.getCategoryWrapper(), new TreeSet(nameComparator));
		}
		for (VlogMacroInfo macro : macros) {
			CategoryWrapper categoryWrapper = macro.getCategory();
			if (categoryWrapper == null) {
				continue;
			}
			TreeSet treeSet = (TreeSet)elements.get(categoryWrapper);
			treeSet.add(macro);
		}
		List prerequisites = new ArrayList(macros.size());
		Iterator iterator = elements.values().iterator();
		while (iterator.hasNext()) {
			TreeSet set = (TreeSet)iterator.next();
			prerequisites.addAll(set);
		}
		return prerequisites;
	}
}
