package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.designhierarchy.DesignElementConfigurationPair;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;

/**
 * Provides necessary utils for the design hierarchy view 
 * select top dialog.
 */
public class LazyDesignHierarchyViewSelectTopUtils {
	
	/**
	 * Returns a mapped collection with all the top level
	 * design elements that are going to be displayed in the select top dialog
	 * 
	 * @param project to check
	 * @param fork perform fork operation
	 * @return Map of identified elements
	 * @throws CoreException in case of a project related exception
	 */
	public static Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> collectDialogElements(
			final IProject project, final boolean fork) 
			throws CoreException {
		// LinkedHashMap keeps the VHDL-then-Verilog insertion order of the loop below for display.
		final Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> result =
				new LinkedHashMap<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>>();
		
		// A null project gives null, while having no tops gives an empty map; callers must handle
		// both.
		if (project == null) return null;
		
		// A project with either nature that fails its access check gets null rather than an empty
		// map.
		if (project.hasNature("ro.evvono.vhdldt.VhdlNature") //$NON-NLS-1$
				&& !DVTPlugin.getDefault().getAccessManager().isAllowed(project, "F7668646C")) { //$NON-NLS-1$
			return null;
		}			
		
		if (project.hasNature("ro.evvono.vlogdt.VlogNature") //$NON-NLS-1$
				&& !DVTPlugin.getDefault().getAccessManager().isAllowed(project, "F7376")) { //$NON-NLS-1$
			return null;
		}			
		
		final Map<LanguageKind, List<DesignElementConfigurationPair>> collectedTops =
			new EnumMap<LanguageKind, List<DesignElementConfigurationPair>>(LanguageKind.class);
		
		// Results go into an outer map because the lambda cannot return a value; failures are
		// logged and leave the map empty.
		final Runnable runnable = () -> {
			try {
				// retrieve top level elements
				Map<LanguageKind, List<DesignElementConfigurationPair>> retrurnedCollectedTops =
						collectPairsByLanguage(project);
				
				if (retrurnedCollectedTops != null)  {
					collectedTops.putAll(retrurnedCollectedTops);
				}
				
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		};
		
		// When forked, the code below reads collectedTops straight away, so it relies on runForked
		// finishing before it returns.
		if (fork) {
			DVTJobsUtils.runForked(runnable);
		} else {
			runnable.run();
		}

		if (collectedTops.isEmpty()) {
			return Collections.emptyMap();
		} 
		
		// check the registered languages for calculated tops
		for (LanguageKind languageKind : new LanguageKind[]{LanguageKind.VHDL, LanguageKind.VLOG}) {
			if (!collectedTops.containsKey(languageKind)) continue;
			// for each pair
			for (DesignElementConfigurationPair top : collectedTops.get(languageKind)) {
				final IRfDesignElement designElement = top.getDesignElement();
				// skip shallow compiled / incremental compiled
				if ((designElement == null) || designElement.isShallowCompiled() || designElement.isIncrementalShallowCompiled()) continue;
				LazyDesignHierarchyViewSelectTopDialogElement dialogElement = createDialogElement(designElement, top);
				if (dialogElement == null) continue;
				if (result.get(languageKind) == null) {
					result.put(languageKind, new ArrayList<LazyDesignHierarchyViewSelectTopDialogElement>());
				}
				result.get(languageKind).add(dialogElement);
			}
		}
		
		return result;
	}
	
	/**
	 * Creates a {@link LazyDesignHierarchyViewSelectTopDialogElement} from an {@link IRfDesignElement}
	 * @param designElement design element 
	 * @param topPair design element configuration pair that wraps the design element
	 * @return dialog element
	 */
	public static LazyDesignHierarchyViewSelectTopDialogElement createDialogElement(
			IRfDesignElement designElement, 
			DesignElementConfigurationPair topPair) {

		// Only VHDL components, architectures and entities use their qualified name; other kinds
		// fall back to the pair's label.
		String qualifiedName = null;
		if (designElement.getKind() == IRfNamedElement.ElementKind.VHDL_COMPONENT
				|| (designElement.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE)
				|| (designElement.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY)) {
			qualifiedName = designElement.getQualifiedName();
		}
		String label = (qualifiedName != null) ? qualifiedName : topPair.getLabel();
		
		// retrieve the entity for architecture.
		if ((designElement.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) 
				|| (designElement.getKind() == IRfNamedElement.ElementKind.VHDL_CONFIGURATION)) {
			// Architectures and configurations are replaced by their entity, so the tree path and
			// filter check use the entity. The label stays as computed above.
			designElement = ((IRfEntityComplement)designElement).getEntity();
		} 
		
		TreePath treePath = TreePathUtils.findTreePathForElement(designElement.getRfProject().getProject(), designElement);
			
		// filter check for the element:
		if (DVTNamedElementGUIFilterMatcher.match(ViewSet.ViewName.DESIGN_HIERARCHY, designElement, () -> label) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
			return null;
		}

		// create dialog element:
		return new LazyDesignHierarchyViewSelectTopDialogElement(treePath, topPair.getLabel(), topPair.getConfiguration(), label);
	}
	
	/**
	 * Collects all top-level design elements for the project, grouped by language.
	 * Apply filtering using {@link ViewSet.ViewName#DESIGN_HIERARCHY_TOP_SELECTOR} to exclude entities/configurations
	 * filtered out by the top selector view filters.
	 *
	 * @param project to process
	 * @return Map containing tops by language
	 */
	public static Map<LanguageKind, List<DesignElementConfigurationPair>> collectPairsByLanguage(final IProject project) {
		// Any exception is logged and turned into an empty map, so callers never see it.
		try {
		
			if (project == null) {
				return Collections.emptyMap();
			}
			
			final Map<LanguageKind, List<DesignElementConfigurationPair>> result = new EnumMap<>(LanguageKind.class);
			// prepare mixed language project:
			final RfMixedLangProject mixedLanguageProject =
				RfMixedLangManager.getInstance().getRfMixedLangProject(project, true);
			
			// no project found, quit early:
			if (mixedLanguageProject == null) {
				return Collections.emptyMap();
			}
			
			final List<IRfDesignElement> tops = LazyDHUtils.getInstance().getTopElements(mixedLanguageProject);
	
			if (tops == null || tops.isEmpty()) {
				// An empty mutable map here, unlike the immutable empty maps returned above.
				return result;
			}
				
			for (final IRfDesignElement de : tops) {
				// filter check for the element:
				if (DVTNamedElementGUIFilterMatcher.match(ViewSet.ViewName.DESIGN_HIERARCHY_TOP_SELECTOR, de, 
						() -> de.getName()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					continue;
				}
	
				LanguageKind languageKind = de.getLanguageKind();
	
				if (!result.containsKey(languageKind)) {
					result.put(languageKind, new ArrayList<>());
				}
	
				// Every pair is made with a null configuration.
				result.get(languageKind).add(new DesignElementConfigurationPair(de, null));
			}
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyMap();
		}

	}
}
