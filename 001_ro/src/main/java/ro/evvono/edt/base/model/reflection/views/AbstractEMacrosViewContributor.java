/*
 * Builds the macros view for a language plugin. The project's macros are grouped by macro type
 * into categories and sorted within each one, then returned either as a MacrosWrapper tree or as a
 * flat list for symbol collection. Both paths drop the same internal macros through isSkipped,
 * apply the macro GUI filter and sort with macroComparator. getCategory creates one
 * CategoryWrapper per type, so each type keeps one key.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.macros.IMacrosViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.macros.MacrosWrapper;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public abstract class AbstractEMacrosViewContributor implements IMacrosViewContributor {
	
	/**
	 * Categories in display order. Each has the title shown in the view and the internal type
	 * string that from matches.
	 */
	public enum EMacroType {
		TABLES("Tables", "__etools__expansion"),
		PREPROCESSING("Preprocessing", "preprocessing"),
		STATEMENTS("Statements", "statement"),
		STRUCT_MEMBERS("Struct Members", "struct_member"),
		ACTIONS("Actions", "action"),
		EXPRESSIONS("Expressions", "exp"),
		NAME("Names", "name"),
		COMMANDS("Commands", "command"),
		FILE("Files", "file"),
		NUM("Nums", "num"),
		BLOCK("Blocks", "block"),
		COVER_ITEMS("Cover Items", "cover_item"),
		TYPES("Types", "type"),
		OTHERS("Others", "");
		
		private final String displayName, internalName;
		
		EMacroType(String displayName, String internalName) {
			this.displayName = displayName;
			this.internalName = internalName;
					
		}
		
		/**
		 * Matches case-insensitively. For example, null gives PREPROCESSING, "STATEMENT" gives
		 * STATEMENTS, and an unknown string such as "statements" gives OTHERS; an empty string
		 * also lands in OTHERS through its empty internal name.
		 */
		public static EMacroType from(String macroType) {
			if (macroType == null) {
				return PREPROCESSING;
			}
			for (EMacroType eMacroType : values()) {
				if (eMacroType.internalName!= null && eMacroType.internalName.equalsIgnoreCase(macroType)) {
					return eMacroType;
				}
			}
			return OTHERS;
		}
	}
	
	public abstract IEPluginConfig getPluginConfig();

	/**
	 * Sorts by name, except that a macro with the special table-expansion name and a string
	 * literal is keyed by that literal. Equal keys fall back to comparing declarations. The
	 * TreeSets below use this comparator, so two macros with the same key and declaration are kept
	 * only once.
	 */
	private static final Comparator<Object> macroComparator = (o1, o2) -> {
		if (o1 instanceof RfMacro && o2 instanceof RfMacro) {
			String key1 = ((RfMacro) o1).getName();
			String key2 = ((RfMacro) o2).getName();
			if ("__etools__table'__etools__expansion".equals(key1)
					&& ((RfMacro) o1).getStringLiteral() != null) {
				key1 = ((RfMacro) o1).getStringLiteral();
			}
			if ("__etools__table'__etools__expansion".equals(key2)
					&& ((RfMacro) o2).getStringLiteral() != null) {
				key2 = ((RfMacro) o2).getStringLiteral();
			}
			if (!key1.equals(key2)) {
				return key1.compareTo(key2);
			} else {
				return ((RfMacro) o1).getDeclaration().compareTo(((RfMacro) o2).getDeclaration());
			}
		}
		return -1;
	};

	/**
	 * Tree node for one macro category. Its name and signature are the type's display name, and
	 * its language kind is that of its project, or null when there is no project.
	 */
	public static class CategoryWrapper extends RfNamedElement {

		private EMacroType macroType;

		public CategoryWrapper(RfProject parentElement, EMacroType macroType) {
			super(parentElement, macroType.displayName);
			this.macroType = macroType;
		}

		@Override
		public String getSignature() {
			return macroType.displayName;
		}

		@Override
		public LanguageKind getLanguageKind() {
			RfProject rfProject = getRfProject();
			if (rfProject == null) {
				return null;
			}
			return rfProject.getLanguageKind();
		}
	}

	/**
	 * Each guard returns an empty wrapper: an inaccessible project, a missing plugin nature, a
	 * disabled feature, no reflection project or no macros. A CoreException is logged and also
	 * yields an empty wrapper.
	 */
	@Override
	public MacrosWrapper getLanguageMacrosWrapper(IProject iProject, IRfFilterableTreeAccessor accessor,
			IProgressMonitor monitor) {
		try {
			if (!iProject.isAccessible()) {
				return createEmptyWrapper();
			}
			if (!iProject.hasNature(getPluginConfig().getNatureId())) {
				return createEmptyWrapper();
			}
			if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(iProject,
					getPluginConfig().getConfigName())) {
				return createEmptyWrapper();
			}
			final RfProject rfProject = getPluginConfig().getRfManager().getRfProject(iProject);
			if (rfProject == null) {
				return createEmptyWrapper();
			}
			final Object[] macros = rfProject.getAllMacros(true, true).toArray();
			if (macros == null || macros.length == 0) {
				return createEmptyWrapper();
			}

			return buildWrapper(macros, rfProject, accessor, monitor);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return createEmptyWrapper();
		}
	}

	private MacrosWrapper createEmptyWrapper() {
		return new MacrosWrapper(new ELanguageElement<>(getLanguageKind().VIEW_NAME));
	}

	private MacrosWrapper buildWrapper(Object[] macros, RfProject rfProject, IRfFilterableTreeAccessor accessor,
			IProgressMonitor monitor) {
		final MacrosWrapper result = createEmptyWrapper();
		final LinkedHashMap<IRfNamedElement, ArrayList<Object>> categories = result.getCategories();

		final Map<EMacroType, CategoryWrapper> cachedCategories = new LinkedHashMap<>();
		final Map<IRfNamedElement, TreeSet<Object>> aux = new LinkedHashMap<>();

		// One sorted set is registered per type in enum order before any macro is read. Categories
		// therefore appear in enum order, including types that stay empty.
		for (EMacroType macroType : EMacroType.values()) {
			aux.put(getCategory(rfProject, macroType, cachedCategories), new TreeSet<>(macroComparator));
		}
		try {
			if (macros == null) {
				return result;
			}
			for (Object obj : macros) {
				// On cancellation the wrapper is returned at once, before the copy step below, so
				// none of the collected macros reach its categories.
				if (monitor.isCanceled()) {
					return result;
				}
				if (!(obj instanceof RfMacro)) {
					continue;
				}

				RfMacro macro = (RfMacro) obj;

				if (isSkipped(macro)) {
					continue;
				}

				// gui filter
				boolean filtered = DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.MACRO,
						macro, () -> macro.getName()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED;
				// Only unfiltered macros are counted and placed. The category comes from
				// cachedCategories, so it is the same key registered above.
				if (!filtered) {
					result.incrementElementCount();
					addToCategory(aux, macro, getCategory(rfProject, EMacroType.from(macro.getMacroType()), cachedCategories));

				}
				// A filtered macro is hidden, but the wrapper records that filtering happened. It
				// also records whether the accessor's target was among the hidden macros; that is
				// checked only until one matches.
				if (filtered) {
					if (!result.hasFilteredSelection()) {
						if (ViewsUtils.matchesAccessor(new DVTTreeElementWrapper(macro), accessor)) {
							result.setHasFilteredSelection(true);
						}
					}
					result.setHasFilteredElements(true);
				}
			}
		
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Copies each sorted set into the view's category list in enum order; the working sets are
		// cleared afterwards.
		for (Map.Entry<IRfNamedElement, TreeSet<Object>> entry : aux.entrySet()) {
			categories.put(entry.getKey(), new ArrayList<>(entry.getValue()));
		}
		
		for (TreeSet<Object> trees : aux.values()) {
			trees.clear();
		}
		aux.clear();
		
		return result;
	}

	/**
	 * Null or unnamed macros and the two patch names are left out of both the view and symbol
	 * collection.
	 */
	private boolean isSkipped(RfMacro elem) {
		return elem == null || elem.getName() == null
				|| elem.getName().equals("DVT_PATCH") || elem.getName().equals("DVT_INTERNAL_PATCH");
	}

	/**
	 * The set is always present because buildWrapper registers every type first; the put just
	 * stores the same set again.
	 */
	private void addToCategory(Map<IRfNamedElement, TreeSet<Object>> categories, RfMacro elem, CategoryWrapper category) {
		final TreeSet<Object> treeSet = categories.get(category);
		treeSet.add(elem);
		categories.put(category, treeSet);
	}

	/**
	 * Creates the wrapper for a type on its first request and reuses it afterwards, so the map
	 * keys stay the same instances within one build.
	 */
	private CategoryWrapper getCategory(RfProject rfProject, EMacroType type, Map<EMacroType, CategoryWrapper> cachedCategories) {
		if (cachedCategories.containsKey(type)) {
			return cachedCategories.get(type);
		}
		CategoryWrapper c = new CategoryWrapper(rfProject, type);
		cachedCategories.put(type, c);
		return c;
	}

	/**
	 * One label provider, built from getPluginConfig during construction, serves every element.
	 */
	private final MacroViewLabelProvider labelProvider = new MacroViewLabelProvider(getPluginConfig());

	@Override
	public DVTBaseLabelProvider getLabelProvider(final Object element) {
		return labelProvider;
	}

	@Override
	public String getComment(final Object element) {
		if (!(element instanceof RfNamedElement)) {
			return null;
		}
		return ((RfNamedElement) element).getComment();
	}

	/**
	 * Opens the element through an open-action hyperlink from RfUtils. Non-named elements and a
	 * missing hyperlink do nothing, and failures are logged.
	 */
	@Override
	public void gotoElement(IProject iProject, final Object elem) {
		try {
			if (elem == null || !(elem instanceof RfNamedElement)) {
				return;
			}

			RfNamedElementActionHyperlink hyp = RfUtils.createOpenAction(getPluginConfig(), (RfNamedElement) elem, iProject, null);
			if (hyp == null) {
				return;
			}
			hyp.open();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Only macros are selectable, and when a name filter is given the macro's label text must
	 * match it.
	 */
	@Override
	public boolean isSelectable(final Object v, final Object selection, final StringMatcher nameFilter) {
		if (v == null) {
			return false;
		}
		if (!(v instanceof RfMacro)) {
			return false;
		}
		if (nameFilter != null) {
			if (!ViewsUtils.matches(nameFilter, labelProvider.getText(v))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator ec) {
		if (ec == null || ec.isExhausted()) {
			return Collections.emptyList();
		}

		IProject input = ec.getProject();
		if (input == null) {
			return Collections.emptyList();
		}

		final RfProject rfProject = getPluginConfig().getRfManager().getRfProject(input);
		if (rfProject == null) {
			return Collections.emptyList();
		}
		final Collection<RfMacro> macros = rfProject.getAllMacros(true, true);
		if (macros == null || macros.isEmpty()) {
			return Collections.emptyList();
		}

		final Map<EMacroType, TreeSet<Object>> aux = new EnumMap<>(EMacroType.class);

		for (EMacroType macroType : EMacroType.values()) {
			aux.put(macroType, new TreeSet<>(macroComparator));
		}

		// A recursive collection ignores the GUI filter. Otherwise only unfiltered macros that
		// meet the prerequisite are added and counted, and the loop stops once the configurator is
		// exhausted.
		final boolean ignoreGUIFilters = ec.isRecursive();
		for (RfMacro macro : macros) {
			if (ec.isExhausted()) {
				break;
			}
			if (isSkipped(macro)) {
				continue;
			}
			if (ignoreGUIFilters ||
					DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.MACRO,
					macro, () -> macro.getName()) == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				if (matchesPrerequisite(macro, ec)) {
					aux.get(EMacroType.from(macro.getMacroType())).add(macro);
					ec.incrementCount();
				}
			}
		}

		// EnumMap iterates in enum order, so the result lists macros category by category, each
		// category sorted by macroComparator.
		final List result = new ArrayList<>();
		for (Set<Object> values : aux.values()) {
			result.addAll(values);
		}
		return result;
	}

}
