package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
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

/**
 * Contributes the Verilog macros view: collects macros from the project model, drops filtered ones
 * and groups the rest into three categories.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class VlogMacrosViewContributor implements IMacrosViewContributor {

	// Each constant owns exactly one CategoryWrapper, built in its constructor, so the wrapper can
	// serve as a stable map key for its category.
	public static enum VlogMacroType {

		REPLACEMENT("Defines"),
		DEF_CONFIGURATION("If(n)def Controls"),
		IFNDEF_GUARD("Ifndef Guards");

		private final String displayName;

		private final CategoryWrapper categoryWrapper;

		private VlogMacroType(String displayName) {
			this.displayName = displayName;
			this.categoryWrapper = new CategoryWrapper(this);
		}

		public CategoryWrapper getCategoryWrapper() {
			return categoryWrapper;
		}

	}

	// Tree node for one macro category; its name and signature are the category's display name.
	public static class CategoryWrapper extends RfNamedElement {

		private static final long serialVersionUID = 1L;

		private VlogMacroType macroType;

		private CategoryWrapper(VlogMacroType macroType) {
			super(macroType.displayName, false);
			this.macroType = macroType;
		}

		@Override
		public String getSignature(RfTypesResolver typesResolver) {
			return macroType.displayName;
		}
	}

	// Orders named elements by name. Any other pair compares as -1 in both directions, so such
	// elements never collapse in a TreeSet but their order is unstable.
	public static final Comparator<Object> nameComparator = (o1, o2) -> {
		if (!(o1 instanceof IRfNamedElement && o2 instanceof IRfNamedElement)) {
			return -1;
		}
		return ((IRfNamedElement)o1).getName().compareTo(((IRfNamedElement)o2).getName());
	};

	private MacroViewLabelProvider labelProvider = new MacroViewLabelProvider();

	@Override
	public MacrosWrapper getLanguageMacrosWrapper(IProject project, IRfFilterableTreeAccessor filterableTreeAccessor, IProgressMonitor monitor) {
		RfProject rfProject;
		try {
			// A closed project, one without the Verilog nature, or a cancelled monitor yields an
			// empty view rather than an error.
			if (!project.isAccessible() || !project.hasNature("ro.evvono.vlogdt.VlogNature") || monitor.isCanceled()) {
				return createEmptyWrapper();
			}
			if (!DVTPlugin.getDefault().getFeatureManager().isFeatureEnabled(project, "F7376")) {
				return createEmptyWrapper();
			}
			rfProject = RfManager.getInstance().getProject(project);
			if (rfProject == null) {
				return createEmptyWrapper();
			}
			// A null configurator means no collection limit and no view-set filtering while
			// collecting.
			Collection macros = collectMacros(rfProject, null /* config */, monitor);
			if (macros == null || macros.isEmpty()) {
				return createEmptyWrapper();
			}
			return buildMacrosWrapper(macros, rfProject, filterableTreeAccessor , monitor);
		} catch (CoreException cex) {
			DVTLogger.INSTANCE.logError(cex);
			return createEmptyWrapper();
		}
	}

	private MacrosWrapper createEmptyWrapper() {
		return new MacrosWrapper(new VlogLanguageElement(getLanguageKind().VIEW_NAME));
	}

	// Macros are keyed by name, so when several zone layers share a name the last one visited
	// wins. The visitor never finishes early and stops only on cancellation or an exhausted
	// configurator.
	private Collection<VlogMacroInfo> collectMacros(RfProject rfProject, SymbolCollectorConfigurator config, IProgressMonitor monitor) {
		final HashMap macros = new HashMap();
		rfProject.visitMacros(new IRfMacroVisitor() {

			@Override
			public boolean isFinished() {
				return false;
			}

			@Override
			public boolean visitMacro(VlogMacroInfo macro) {
				List macroZoneLayers = macro.getMacroZoneLayers();
				if (macroZoneLayers == null) {
					return true;
				}
				for (VlogMacroInfo macroToVisit : (List<VlogMacroInfo>)macroZoneLayers) {
					if (monitor.isCanceled()) {
						return false;
					}
					if (config != null && config.isExhausted()) {
						return false;
					}
					if (!isMacroIncluded(macroToVisit, config)) {
						continue;
					}
					// The counter grows only for names not seen before, so redefinitions do not
					// use up the configurator's limit.
					if (config != null && !macros.containsKey(macroToVisit.getName())) {
						config.incrementCount();
					}
					macros.put(macroToVisit.getName(), macroToVisit);
				}
				return true;
			}
		});
		return macros.values();
	}

	// Predefined and undef macros are always excluded. With a non-recursive configurator, a macro
	// also needs a project and a parser path, and must not be filtered by the active view sets.
	private boolean isMacroIncluded(VlogMacroInfo macro, SymbolCollectorConfigurator config) {
		if (macro == null || macro.isPredefined() || macro.isUndef()) {
			return false;
		}
		if (config == null) {
			return true;
		}
		if (!matchesConfigurator((ISymbolCollectorPrerequisite)macro, config)) {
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
		List activeViewSets = DVTViewManager.getActiveViewSets(project);
		if (DVTVlogMacroGUIFilterMatcher.match(ViewSet.ViewName.MACRO, parserPath.toString(), activeViewSets, project, macro.getName()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
			return false;
		}
		return true;
	}

	// Builds one TreeSet per category, keyed by the enum's wrappers in declaration order, so
	// categories appear in enum order and macros sorted by name.
	private MacrosWrapper buildMacrosWrapper(Collection<VlogMacroInfo> macros, RfProject rfProject, IRfFilterableTreeAccessor filterableTreeAccessor, IProgressMonitor monitor) {
		try {
			IProject project = rfProject.getProject();
			List activeViewSets = DVTViewManager.getActiveViewSets(project);
			MacrosWrapper uvmWrapper = createEmptyWrapper();
			LinkedHashMap mapping = uvmWrapper.getCategoryMap();
			LinkedHashMap elements = new LinkedHashMap();
			for (VlogMacroType type : VlogMacroType.values()) {
				elements.put(type.getCategoryWrapper(), new TreeSet(nameComparator));
			}
			for (VlogMacroInfo macro : macros) {
				if (monitor.isCanceled()) {
					// Cancellation keeps what was gathered so far and still returns a partly
					// filled wrapper.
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
				if (DVTVlogMacroGUIFilterMatcher.match(ViewSet.ViewName.MACRO, parserPathText, activeViewSets, project, macro.getName()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					// Filtered macros are not shown but are recorded. The visible flag is set only
					// if the filter accessor would have matched one, and the check is skipped once
					// it is already set.
					if (!uvmWrapper.hasVisibleFilteredElements() && filterableTreeAccessor != null && ViewsUtils.isMatchedByAccessor(new DVTTreeElementWrapper(macro), filterableTreeAccessor)) {
						uvmWrapper.setHasVisibleFilteredElements(true);
					}
					uvmWrapper.setHasFilteredElements(true);
					continue;
				}
				// The first matching kind wins: ifndef guard, then undef config, then defined
				// config, otherwise a plain define. Every shown macro also adds to the total.
				if (macro.isIfndefGuard()) {
					uvmWrapper.incrementIfndefGuardCount();
				} else if (macro.isUndefConfigMacro()) {
					uvmWrapper.incrementUndefConfigCount();
				} else if (macro.isDefinedConfigMacro()) {
					uvmWrapper.incrementDefinedConfigCount();
				} else {
					uvmWrapper.incrementDefineCount();
				}
				uvmWrapper.incrementTotalCount();
				CategoryWrapper categoryWrapper = macro.getCategory();
				// Assumes getCategory returns one of the enum's wrappers; any other key yields a
				// null set here, and the outer catch then returns an empty view.
				TreeSet treeSet = (TreeSet)elements.get(categoryWrapper);
				treeSet.add(macro);
			}

			Iterator iterator = elements.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry pairs = (Entry)iterator.next();
				// Copies each sorted set into a list before clearing it, so the wrapper keeps its
				// own contents.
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

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public boolean adaptsTo(Object object) {
		if (!((object instanceof RfNamedElement) ||
			(object instanceof VlogLanguageElement) ||
			((object instanceof DVTTreeElementWrapper) &&
				(((DVTTreeElementWrapper)object).getRfElement() instanceof RfNamedElement || ((DVTTreeElementWrapper)object).getRfElement() instanceof VlogLanguageElement)))) {
			return false;
		}
		return true;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object object) {
		return labelProvider;
	}

	@Override
	public String getComment(Object element) {
		RfNamedElement namedElement = toNamedElement(element);
		// Elements that are not wrapped named elements get an empty comment rather than null.
		return namedElement == null ? "" : ((RfNamedElement)namedElement).getComment();
	}

	private RfNamedElement toNamedElement(Object element) {
		if (!(element instanceof RfTreeElementWrapper)) {
			return null;
		}
		if (!(((RfTreeElementWrapper)element).getRfElement() instanceof RfNamedElement)) {
			return null;
		}
		return (RfNamedElement)((RfTreeElementWrapper)element).getRfElement();
	}

	@Override
	public void gotoElement(IProject project, Object element) {
		try {
			if (element == null || !(element instanceof RfNamedElement)) {
				return;
			}
			RfNamedElementActionHyperlink hyperlink = RfUtils.createHyperlink((RfNamedElement)element, project, null);
			if (hyperlink == null) {
				return;
			}
			hyperlink.open();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean isSelectable(Object element, Object viewerInput, StringMatcher matcher) {
		if (!(element instanceof RfTreeElementWrapper)) {
			return false;
		}
		if (!(((IDVTElementWrapper)element).getRfElement() instanceof VlogMacroInfo)) {
			return false;
		}
		if (matcher != null && !ViewsUtils.matches(matcher, labelProvider.getText(element))) {
			return false;
		}
		return true;
	}

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator config) {
		RfProject rfProject;
		if (config == null || config.isCancelled()) {
			return Collections.emptyList();
		}
		IProject project = config.getProject();
		if (project == null) {
			return Collections.emptyList();
		}
		rfProject = RfManager.getInstance().getProject(project);
		if (rfProject == null) {
			return Collections.emptyList();
		}
		Collection macros = collectMacros(rfProject, config, new NullProgressMonitor());
		if (macros == null || macros.isEmpty()) {
			return Collections.emptyList();
		}
		return toPrerequisites(macros);
	}

	// Flattens the macros category by category, each sorted by name. Macros without a category are
	// left out.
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
