/*
 * Builds the lists of candidate top-level design elements for a top selection dialog, grouped by
 * language. Two parallel pipelines exist: collectTopElements with groupDesignElementsByLanguage
 * and createTopElement, and collectDialogElements with collectPairsByLanguage and
 * createDialogElement. Each pipeline first checks the project's natures against feature checks,
 * then lists the tops through LazyDHUtils, drops those hidden by the top selector filters and
 * wraps the rest in pairs with no configuration. The second stage skips shallow compiled designs,
 * maps VHDL architectures and configurations to their entity, drops elements hidden by the design
 * hierarchy filters and builds dialog elements keyed VHDL first, then VLOG.
 */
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

public class LazyDesignHierarchyViewSelectTopUtils {

    /**
     * Returns null for a null project or a failed feature check, and an empty map when no tops
     * were collected. Otherwise it returns a map whose key order is VHDL then VLOG, holding only
     * languages with at least one kept element.
     */
    public static Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> collectTopElements(
            final IProject project, boolean progressMonitorDialogShown) throws CoreException {
        Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> topElements = new LinkedHashMap<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>>();

        if (project == null) {
            return null;
        }

        // A project with both natures must pass both feature checks; failing either returns null
        // before anything is collected.
        if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
            if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7668646C"))
                return null;
        }

        if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
            if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376"))
                return null;
        }

        // Filled only inside the runnable; it is final so the lambda can capture it.
        final Map<LanguageKind, List<DesignElementConfigurationPair>> tops = new EnumMap<LanguageKind, List<DesignElementConfigurationPair>>(
                LanguageKind.class);

        Runnable runnable = () -> {
            try {
                Map<LanguageKind, List<DesignElementConfigurationPair>> map = LazyDesignHierarchyViewSelectTopUtils
                        .groupDesignElementsByLanguage(project);

                if (map != null) {
                    tops.putAll(map);
                }
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        };

        // The flag only chooses whether the runnable goes through DVTJobsUtils.runNow or runs
        // directly on the calling thread; tops is read right after either way.
        if (progressMonitorDialogShown) {
            DVTJobsUtils.runNow(runnable);
        } else {
            runnable.run();
        }

        if (tops.isEmpty()) {
            return Collections.emptyMap();
        }

        // Only these two languages are copied; tops under any other LanguageKind are dropped.
        LanguageKind[] languages = new LanguageKind[] { LanguageKind.VHDL, LanguageKind.VLOG };

        for (LanguageKind kind : languages) {
            if (!tops.containsKey(kind)) {
                continue;
            }

            for (DesignElementConfigurationPair configurationPair : tops.get(kind)) {
                IRfDesignElement design = configurationPair.getDesignElement();
                if (design == null) {
                    continue;
                }
                // Shallow compiled and incremental shallow compiled designs are never offered as
                // tops.
                if (design.isShallowCompiled() || design.isIncrementalShallowCompiled())
                    continue;

                LazyDesignHierarchyViewSelectTopDialogElement element = createTopElement(design, configurationPair);
                if (element == null) {
                    continue;
                }

                // The list for a language is created on its first kept element, so a language with
                // no kept element gets no key.
                if (topElements.get(kind) == null) {
                    Collection<LazyDesignHierarchyViewSelectTopDialogElement> list = new ArrayList<LazyDesignHierarchyViewSelectTopDialogElement>();
                    topElements.put(kind, list);
                }

                Collection<LazyDesignHierarchyViewSelectTopDialogElement> list = topElements.get(kind);
                list.add(element);
            }
        }

        return topElements;

    }

    /**
     * Creates the top selector entry for a design element, or returns null when the
     * element is hidden by the design hierarchy filters.
     */
    public static LazyDesignHierarchyViewSelectTopDialogElement createTopElement(IRfDesignElement element,
            DesignElementConfigurationPair configuration) {
        // The qualified name is used only for VHDL components, architectures and entities; for any
        // other kind, the title falls back to the pair's name.
        String title = null;

        if (element.getKind() == IRfNamedElement.ElementKind.VHDL_COMPONENT
                || element.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE
                || element.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY) {

            title = element.getQualifiedName();
        }

        String displayTitle = title != null ? title : configuration.getName();

        // The swap happens after the title is fixed, so an architecture keeps its own qualified
        // name as title while its entity is used for the tree path and the filter; the cast
        // requires both kinds to implement IRfEntityComplement.
        if (element.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE
                || element.getKind() == IRfNamedElement.ElementKind.VHDL_CONFIGURATION) {
            element = ((IRfEntityComplement) element).getEntity();
        }

        // The tree path is looked up before the filter check, so it is computed even for elements
        // that are then dropped.
        TreePath path = TreePathUtils.findTreePathForElement(element.getRfProject().getProject(), element);

        DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher
                .filterElement(ViewSet.ViewName.DESIGN_HIERARCHY, element, () -> displayTitle);
        // Any result other than NOT_FILTERED hides the element; displayTitle is passed to the
        // matcher as the supplied text.
        if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
            return null;
        }

        // The configuration comes from the pair, and it is null for pairs built by
        // groupDesignElementsByLanguage.
        return new LazyDesignHierarchyViewSelectTopDialogElement(
                path, configuration.getName(), configuration.getConfiguration(), displayTitle);
    }

    /**
     * Returns the top design elements of the project grouped by language, skipping
     * those hidden by the top selector filters.
     */
    public static Map<LanguageKind, List<DesignElementConfigurationPair>> groupDesignElementsByLanguage(
            IProject project) {
        // Returns an empty map for a null project, a missing mixed-language project or any
        // exception, and an empty EnumMap when there are no tops; each pair wraps one top with a
        // null configuration.
        try {
            if (project == null) {
                return Collections.emptyMap();
            }

            Map<LanguageKind, List<DesignElementConfigurationPair>> tops = new EnumMap<LanguageKind, List<DesignElementConfigurationPair>>(
                    LanguageKind.class);
            RfMixedLangManager mixedLangManager = RfMixedLangManager.getInstance();

            RfMixedLangProject rfProject = mixedLangManager.getRfMixedLangProject(project, true);
            if (rfProject == null) {
                return Collections.emptyMap();
            }

            List<IRfDesignElement> list = LazyDHUtils.getInstance().listTops(rfProject);

            if (list == null || list.isEmpty()) {
                return tops;
            }

            for (IRfDesignElement element : list) {

                // skip elements hidden by the top selector filters
                DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher
                        .filterElement(ViewSet.ViewName.DESIGN_HIERARCHY_TOP_SELECTOR, element, () -> element.getName());
                // Here the top selector view's filters decide, matched against the element's plain
                // name.
                if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                    continue;
                }

                LanguageKind languageKind = element.getLanguageKind();
                // Lists are created the first time a language is seen; within one language, the
                // order from listTops is kept.
                if (!tops.containsKey(languageKind)) {
                    tops.put(languageKind, new ArrayList<DesignElementConfigurationPair>());
                }

                List<DesignElementConfigurationPair> designConfigurationList = tops.get(languageKind);
                DesignElementConfigurationPair entry = new DesignElementConfigurationPair(element, null);

                designConfigurationList.add(entry);
            }

            return tops;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return Collections.emptyMap();
    }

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
		// Same contract as collectTopElements: null for a null project or a failed feature check,
		// an empty map when nothing was collected, and otherwise VHDL entries before VLOG entries.
		final Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> result =
				new LinkedHashMap<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>>();
		
		if (project == null) return null;
		
		if (project.hasNature("ro.evvono.vhdldt.VhdlNature") //$NON-NLS-1$
				&& !DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7668646C")) { //$NON-NLS-1$
			return null;
		}			
		
		if (project.hasNature("ro.evvono.vlogdt.VlogNature") //$NON-NLS-1$
				&& !DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376")) { //$NON-NLS-1$
			return null;
		}			
		
		final Map<LanguageKind, List<DesignElementConfigurationPair>> collectedTops =
			new EnumMap<LanguageKind, List<DesignElementConfigurationPair>>(LanguageKind.class);
		
		// Exceptions are logged inside the runnable, so collectedTops stays empty and the method
		// returns the empty map.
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
		
		// When forked, the code below reads collectedTops straight away, so it relies on runNow
		// finishing before it returns.
		if (fork) {
			DVTJobsUtils.runNow(runnable);
		} else {
			runnable.run();
		}

		if (collectedTops.isEmpty()) {
			return Collections.emptyMap();
		} 
		
		// check the registered languages for calculated tops
		for (LanguageKind languageKind : new LanguageKind[]{LanguageKind.VHDL, LanguageKind.VLOG}) {
			// Tops under any other language are ignored.
			if (!collectedTops.containsKey(languageKind)) continue;
			// for each pair
			for (DesignElementConfigurationPair top : collectedTops.get(languageKind)) {
				final IRfDesignElement designElement = top.getDesignElement();
				// skip shallow compiled / incremental compiled
				if ((designElement == null) || designElement.isShallowCompiled() || designElement.isIncrementalShallowCompiled()) continue;
				// A null dialog element means the design hierarchy filters hide this element.
				LazyDesignHierarchyViewSelectTopDialogElement dialogElement = createDialogElement(designElement, top);
				if (dialogElement == null) continue;
				// Created on first use, so a language with no kept element gets no key.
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

		String qualifiedName = null;
		if (designElement.getKind() == IRfNamedElement.ElementKind.VHDL_COMPONENT
				|| (designElement.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE)
				|| (designElement.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY)) {
			qualifiedName = designElement.getQualifiedName();
		}
		// The fallback is the pair's label, which is also passed below as the element's name; for
		// kinds other than VHDL components, architectures and entities, both hold that label.
		String label = (qualifiedName != null) ? qualifiedName : topPair.getLabel();
		
		// retrieve the entity for architecture.
		if ((designElement.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) 
				|| (designElement.getKind() == IRfNamedElement.ElementKind.VHDL_CONFIGURATION)) {
			// Configurations are mapped too; the cast requires architectures and configurations to
			// implement IRfEntityComplement, while the label keeps the original element's
			// qualified name.
			designElement = ((IRfEntityComplement)designElement).getEntity();
		} 
		
		// Computed before the filter check, so it is looked up even for elements the filter then
		// drops.
		TreePath treePath = TreePathUtils.findTreePathForElement(designElement.getRfProject().getProject(), designElement);
			
		// filter check for the element:
		if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.DESIGN_HIERARCHY, designElement, () -> label) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
			// Any result other than NOT_FILTERED hides the element from the dialog.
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
		// Returns an empty map for a null project, a missing mixed-language project or any
		// exception, and an empty EnumMap when no tops are listed.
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
			
			final List<IRfDesignElement> tops = LazyDHUtils.getInstance().listTops(mixedLanguageProject);
	
			if (tops == null || tops.isEmpty()) {
				return result;
			}
				
			for (final IRfDesignElement de : tops) {
				// filter check for the element:
				if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.DESIGN_HIERARCHY_TOP_SELECTOR, de, 
						() -> de.getName()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					// Filtered by name against the top selector view's filters; any result other
					// than NOT_FILTERED skips the element.
					continue;
				}
	
				LanguageKind languageKind = de.getLanguageKind();
	
				if (!result.containsKey(languageKind)) {
					result.put(languageKind, new ArrayList<>());
				}
	
				// Each pair gets a null configuration, so createDialogElement passes null on as
				// the dialog element's configuration.
				result.get(languageKind).add(new DesignElementConfigurationPair(de, null));
			}
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyMap();
		}

	}
}
