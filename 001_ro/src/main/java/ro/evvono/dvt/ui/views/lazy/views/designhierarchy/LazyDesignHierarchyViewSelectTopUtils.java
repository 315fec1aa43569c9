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
 * Helpers that gather the candidate top design elements for the top selector, grouped by language.
 */
public class LazyDesignHierarchyViewSelectTopUtils {

    /**
     * Returns null for a null project or when access is refused for a project nature, and an empty
     * map when no tops are found. Otherwise VHDL entries come before Verilog, as insertion order
     * is kept.
     */
    public static Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> collectTopElements(
            final IProject project, boolean progressMonitorDialogShown) throws CoreException {
        Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> topElements = new LinkedHashMap<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>>();

        if (project == null) {
            return null;
        }

        // A project may carry both natures, and each present one must pass its own access check.
        if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
            if (!DVTPlugin.getInstance().getAccessChecker().isAllowed(project, "F7668646C"))
                return null;
        }

        if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
            if (!DVTPlugin.getInstance().getAccessChecker().isAllowed(project, "F7376"))
                return null;
        }

        final Map<LanguageKind, List<DesignElementConfigurationPair>> tops = new EnumMap<LanguageKind, List<DesignElementConfigurationPair>>(
                LanguageKind.class);

        // Failures inside the collection are logged and leave the map empty, so the caller sees an
        // empty result rather than an exception.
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

        // In both branches the runnable is expected to have finished before the map is read below.
        if (progressMonitorDialogShown) {
            DVTJobsUtils.runWithProgress(runnable);
        } else {
            runnable.run();
        }

        if (tops.isEmpty()) {
            return Collections.emptyMap();
        }

        // The fixed order decides the order of groups in the result; languages other than these
        // two are dropped even if collected.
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
                // Shallow-compiled designs are left out because they are not offered as tops.
                if (design.isShallowCompiled() || design.isIncrementalShallowCompiled())
                    continue;

                LazyDesignHierarchyViewSelectTopDialogElement element = createTopElement(design, configurationPair);
                if (element == null) {
                    continue;
                }

                // A language key is added only once it has at least one surviving element, so no
                // group is ever empty.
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
        String title = null;

        // Only VHDL design units use the qualified name as title; all others use the configuration
        // name.
        if (element.getKind() == IRfNamedElement.ElementKind.VHDL_COMPONENT
                || element.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE
                || element.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY) {

            title = element.getQualifiedName();
        }

        String displayTitle = title != null ? title : configuration.getName();

        // Architectures and configurations are replaced by their entity, so the tree path and
        // filter refer to the entity while the title still names the original unit.
        if (element.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE
                || element.getKind() == IRfNamedElement.ElementKind.VHDL_CONFIGURATION) {
            element = ((IRfEntityComplement) element).getEntity();
        }

        TreePath path = TreePathUtils.createTreePath(element.getRfProject().getProject(), element);

        DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher
                .match(ViewSet.ViewName.DESIGN_HIERARCHY, element, () -> displayTitle);
        if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
            return null;
        }

        LazyDesignHierarchyViewSelectTopDialogElement topElement = new LazyDesignHierarchyViewSelectTopDialogElement(
                path, configuration.getName(), configuration.getConfiguration(), displayTitle);

        return topElement;
    }

    /**
     * Returns the top design elements of the project grouped by language, skipping
     * those hidden by the top selector filters.
     */
    public static Map<LanguageKind, List<DesignElementConfigurationPair>> groupDesignElementsByLanguage(
            IProject project) {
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
                        .match(ViewSet.ViewName.DESIGN_HIERARCHY_TOP_SELECTOR, element, () -> element.getName());
                if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                    continue;
                }

                LanguageKind languageKind = element.getLanguageKind();
                if (!tops.containsKey(languageKind)) {
                    tops.put(languageKind, new ArrayList<DesignElementConfigurationPair>());
                }

                List<DesignElementConfigurationPair> designConfigurationList = tops.get(languageKind);
                // Entries are created with no configuration.
                DesignElementConfigurationPair entry = new DesignElementConfigurationPair(element, null);

                designConfigurationList.add(entry);
            }

            return tops;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return Collections.emptyMap();
    }
}
