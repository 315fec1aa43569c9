package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTViewManagerCommon;
import ro.evvono.dvt.ui.views.lazy.tree.ElTreeIteratorConfig;
import ro.evvono.dvt.ui.views.lazy.tree.LazyELTrimModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

public class LazyELTrimDesignHierarchy extends LazyELTrimModel {

    /**
     * A count of -1 means not yet computed; any value of zero or more is cached until clearCache.
     */
    private long count = -1;

    private boolean designHierarchy;

    public LazyELTrimDesignHierarchy(TreePath rootPath, IProject project) {
        super(rootPath, project);
        this.designHierarchy = project != null
                && DVTViewManagerCommon.isViewEnabled(project, ViewSet.ViewName.DESIGN_HIERARCHY);
    }

    /**
     * Opens the first instance found under the root, in the map's iteration order.
     */
    @Override
    public TreePath getFirstTreePath(TreePath input, IProgressMonitor monitor) {

        if (monitor.isCanceled()) {
            return null;
        }

        TreePath rootInstanceTreePath = this.getRootPath();

        ElementPath rootPath = TreePathUtils.toElementPath(rootInstanceTreePath);
        if (rootPath == null) {
            return null;
        }

        IProject project = getProject();

        if (project == null) {
            return null;
        }

        if (monitor.isCanceled()) {
            return null;
        }

        RfMixedLangManager mixedLangManager = RfMixedLangManager.getInstance();
        RfMixedLangProject rfProject = mixedLangManager.getRfMixedLangProject(project, false);
        if (rfProject == null) {
            return null;
        }

        ELManager elManager = rfProject.getELManager();
        if (elManager == null) {
            return null;
        }

        Map<ElementPath, ELInstance> memory = elManager.getMemory().getInstances(rootPath, true);
        if (memory == null || memory.isEmpty()) {
            return null;
        }

        Set<Map.Entry<ElementPath, ELInstance>> set = memory.entrySet();
        if (set == null) {
            return null;
        }
        Iterator<Map.Entry<ElementPath, ELInstance>> iterator = set.iterator();
        if (iterator == null) {
            return null;
        }

        Map.Entry<ElementPath, ELInstance> entry = iterator.next();
        if (entry == null) {
            return null;
        }

        ELInstance instance = entry.getValue();

        TreePath instanceTreePath = TreePathUtils.createInstanceTreePath(this.getRootPath(), instance, elManager, true,
                monitor);
        return instanceTreePath;

    }

    @Override
    public TreePath resolveTreePath(TreePath input, IProgressMonitor monitor) {

        if (monitor.isCanceled()) {
            return null;
        }
        IProject project = getProject();

        if (project == null) {
            return null;
        }
        RfMixedLangManager mixedLangManager = RfMixedLangManager.getInstance();
        RfMixedLangProject rfProject = mixedLangManager.getRfMixedLangProject(project, false);
        if (rfProject == null) {
            return null;
        }

        ELManager elManager = rfProject.getELManager();
        if (elManager == null) {
            return null;
        }

        TreePath rootInstanceTreePath = this.getRootPath();
        ElementPath rootPath = TreePathUtils.toElementPath(rootInstanceTreePath);
        if (rootPath == null) {
            return null;
        }

        ElementPath inputPath = TreePathUtils.toElementPath(input);

        // if the provided input tree path is empty, return the top instances
        if (input == TreePath.ROOT) {
            return LazyDHUtils.getInstance().getTreePath(project, false, true);
        }

        // the input path must lie under the root instance
        if (!rootPath.isPrefixOf(inputPath)) {
            return null;
        }

        Map<ElementPath, ELInstance> memory = this.getInstancesFrom(TreePathUtils.toElementPath(input), elManager, null,
                monitor);
        if (memory == null || memory.isEmpty()) {
            return null;
        }

        // Only the first instance of the map is expanded into a tree path.
        TreePath instanceTreePath = TreePathUtils.createInstanceTreePath(input,
                memory.get(memory.keySet().iterator().next()), elManager, true, monitor);

        return instanceTreePath;

    }

    /**
     * The config argument is ignored; the range always ends at the first instance under the root,
     * so a path past it gives whatever the memory returns for that range.
     */
    @Override
    public Map<ElementPath, ELInstance> getInstancesFrom(ElementPath path, ELManager manager, ElTreeIteratorConfig config,
            IProgressMonitor monitor) {

        if (monitor.isCanceled()) {
            return null;
        }
        TreePath rootInstanceTreePath = this.getRootPath();
        ElementPath rootPath = TreePathUtils.toElementPath(rootInstanceTreePath);
        if (rootPath == null) {
            return null;
        }

        Map<ElementPath, ELInstance> memory = manager.getMemory().getInstances(rootPath, true);
        if (memory == null || memory.isEmpty()) {
            return null;
        }

        Set<Map.Entry<ElementPath, ELInstance>> set = memory.entrySet();
        if (set == null) {
            return null;
        }
        Iterator<Map.Entry<ElementPath, ELInstance>> iterator = set.iterator();
        if (iterator == null) {
            return null;
        }

        Map.Entry<ElementPath, ELInstance> entry = iterator.next();
        if (entry == null) {
            return null;
        }

        ELInstance instance = entry.getValue();

        return manager.getMemory().getInstancesBetween(path, true, instance.getPath(), true, false);

    }

    @Override
    public Map<ElementPath, ELInstance> getInstancesUpTo(ElementPath path, ELManager manager, ElTreeIteratorConfig config,
            IProgressMonitor monitor) {

        if (monitor.isCanceled()) {
            return null;
        }

        TreePath rootInstanceTreePath = this.getRootPath();
        ElementPath rootPath = TreePathUtils.toElementPath(rootInstanceTreePath);
        if (rootPath == null) {
            return null;
        }

        // Asking up to the root itself gives null rather than an empty map.
        if (rootPath.equals(path)) {
            return null;
        }

        return manager.getMemory().getInstancesBetween(rootPath, true, path, true, true);
    }

    @Override
    public long getInstanceCount() {
        if (count >= 0) {
            return count;
        }

        IProject project = getProject();

        RfMixedLangManager mixedLangManager = RfMixedLangManager.getInstance();
        RfMixedLangProject rfProject = mixedLangManager.getRfMixedLangProject(project, false);
        if (rfProject == null) {
            return 0;
        }

        ELManager elManager = rfProject.getELManager();
        if (elManager == null) {
            return 0;
        }

        TreePath rootInstanceTreePath = this.getRootPath();
        ElementPath rootPath = TreePathUtils.toElementPath(rootInstanceTreePath);
        // A null project or root path is passed straight on to the memory.
        int instanceCount = elManager.getMemory().countInstances(rootPath, true);

        // include the root instance itself
        if (instanceCount > 0) {
            ++instanceCount;
        }

        count = instanceCount;

        return count;

    }

    /**
     * Forces the next getInstanceCount to recount from elaboration memory.
     */
    @Override
    public void clearCache() {
        count = -1;
    }

    @Override
    public void dispose() {
    }
}
