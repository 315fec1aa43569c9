/*
 * Restricts the elaborated instance tree to the part under one path of the project. Each query
 * finds the project's RfMixedLangProject and ELManager, reads the instances under that path from
 * the ELManager memory and takes the first entry as an anchor. It then either resolves that anchor
 * to a tree path or returns the instances between a query path and the anchor. One method family
 * works from getRootPath and another from getTrimPath; every query returns null when the monitor
 * is cancelled or a lookup fails, and the instance count is cached in count until clearCache.
 */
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
     * A value of -1 means not counted yet; getInstanceCount fills it and clearCache resets it.
     */
    private long count = -1;

    /**
     * Computed once in the constructor: true only for a non-null project with GUI filters for the
     * design hierarchy view.
     */
    private boolean designHierarchy;

    public LazyELTrimDesignHierarchy(TreePath rootPath, IProject project) {
        super(rootPath, project);
        this.designHierarchy = project != null
                && DVTViewManagerCommon.hasFilterForView(project, ViewSet.ViewName.DESIGN_HIERARCHY);
    }

    /**
     * Cancellation is checked both before and after the project lookups; the result is the tree
     * path of the first instance under the root, resolved relative to the root path.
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
        // Called with false, unlike the view's getPorts, which passes true.
        RfMixedLangProject rfProject = mixedLangManager.getRfMixedLangProject(project, false);
        if (rfProject == null) {
            return null;
        }

        ELManager elManager = rfProject.getELManager();
        if (elManager == null) {
            return null;
        }

        Map<ElementPath, ELInstance> memory = elManager.getMemory().getInstancesUnder(rootPath, true);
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

        // The map is non-empty here, so next() cannot throw; which instance comes first depends on
        // the iteration order of the map returned by getInstancesUnder.
        Map.Entry<ElementPath, ELInstance> entry = iterator.next();
        if (entry == null) {
            return null;
        }

        ELInstance instance = entry.getValue();

        return TreePathUtils.resolveInstancePath(this.getRootPath(), instance, elManager, true,
                monitor);

    }

    /**
     * ROOT input returns the project's top tree path from LazyDHUtils, whatever the root is; any
     * other input must lie under the root, else the result is null. The first instance from
     * getInstancesFrom is then resolved relative to the input.
     */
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

        TreePath instanceTreePath = TreePathUtils.resolveInstancePath(input,
                memory.get(memory.keySet().iterator().next()), elManager, true, monitor);

        return instanceTreePath;

    }

    /**
     * The anchor is the first instance under the root, found as in getFirstTreePath; the result is
     * the instances between the given path and the anchor's path, with flags true, true, false,
     * where getInstancesUpTo passes true, true, true.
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

        Map<ElementPath, ELInstance> memory = manager.getMemory().getInstancesUnder(rootPath, true);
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

    /**
     * Returns null when the path is the root itself; otherwise returns the instances between the
     * root and the path.
     */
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

        if (rootPath.equals(path)) {
            return null;
        }

        return manager.getMemory().getInstancesBetween(rootPath, true, path, true, true);
    }

    /**
     * A failed lookup returns 0 without caching, so the next call tries again; a computed count,
     * zero included, is kept until clearCache.
     */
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
        int instanceCount = elManager.getMemory().countInstances(rootPath, true);

        // include the root instance itself
        if (instanceCount > 0) {
            // For example, 4 instances under the root give 5; a count of 0 stays 0, so an empty
            // hierarchy is not counted as the lone root.
            ++instanceCount;
        }

        count = instanceCount;

        return count;

    }

    @Override
    public void clearCache() {
        // The next getInstanceCount call recounts from the ELManager memory.
        count = -1;
    }

    /**
     * Does nothing, so a cached count survives dispose.
     */
    @Override
    public void dispose() {
    }

	/**
	 * Keep the number of instances
	 */
	private long instanceCountCache = -1;

	/**
	 * Always return the top remainder element after the trim
	 * @param queryTreePath path
	 * @param monitor progress monitor
	 */
	public TreePath getTopPath(final TreePath queryTreePath, final IProgressMonitor monitor) {
		// Mirrors getFirstTreePath, but both the anchor lookup and the resolution use getTrimPath
		// instead of the root path.
		if (monitor.isCanceled()) return null;
		
		ElementPath elementPath = TreePathUtils.toElementPath(getTrimPath());
		
		if (elementPath == null)
			return null;
		
		final IProject project = getProject();
		if (project == null || monitor.isCanceled())
			return null;
		RfMixedLangProject mlProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mlProject == null)
			return null;
		ELManager elManager = mlProject.getELManager();
		if (elManager == null)
			return null;
		
		
		Map<ElementPath, ELInstance> results = elManager.getMemory().getInstancesUnder(elementPath, true);
		if (results == null || results.isEmpty()) {
			return null;
		}
		Set<Map.Entry<ElementPath, ELInstance>> entrySet = results.entrySet();
		if (entrySet == null)
			return null;
		Iterator<Map.Entry<ElementPath, ELInstance>> iterator = entrySet.iterator();
		if (iterator == null) {
			return null;
		}
		Map.Entry<ElementPath, ELInstance> next = iterator.next();
		
		if (next == null)
			return null;
		ELInstance instance = next.getValue();

		return TreePathUtils.resolveInstancePath(getTrimPath(), instance, 
				elManager, true, monitor);
	}

	/**
	 * Mirrors resolveTreePath with getTrimPath and getInstances: ROOT gives the project's top tree
	 * path, and a path outside the trim path gives null.
	 */
	public TreePath resolvePath(final TreePath queryTreePath, final IProgressMonitor monitor) {
		
		if (monitor.isCanceled()) return null;
		
		final IProject project = getProject();
		
		if (project == null)
			return null;
		RfMixedLangProject mlProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mlProject == null)
			return null;
		
		ELManager elManager = mlProject.getELManager();
		if (elManager == null)
			return null;
		
		ElementPath elementPath = TreePathUtils.toElementPath(getTrimPath());
		
		if (elementPath == null)
			return null;
		
		ElementPath remainingPath = TreePathUtils.toElementPath(queryTreePath);
		if (queryTreePath == TreePath.ROOT) {
			return LazyDHUtils.getInstance().getTreePath(project, false, true);
		}
		// check if we are dealing with a prefix:
		if (!elementPath.isPrefixOf(remainingPath)) {
			return null;
		}

		// the elements for the remaining path:
		Map<ElementPath, ELInstance> queryInstancesMap = getInstances(TreePathUtils.toElementPath(queryTreePath), elManager, null, monitor);
		
		if (queryInstancesMap == null || queryInstancesMap.isEmpty())
			return null;

		// Resolves the instance under the map's first key relative to the query path.
		return TreePathUtils.resolveInstancePath(queryTreePath, queryInstancesMap.get(queryInstancesMap.keySet().iterator().next()), 
				elManager, true, monitor);

	}

	/**
	 * Mirrors getInstancesFrom with getTrimPath: it returns the instances between the given path
	 * and the first instance under the trim path, with flags true, true, false.
	 */
	public Map<ElementPath, ELInstance> getInstances(ElementPath elementPath, ELManager elManager,
			ElTreeIteratorConfig config, IProgressMonitor monitor) {
		if (monitor.isCanceled()) return null;
		
		ElementPath trimPath = TreePathUtils.toElementPath(getTrimPath());
		
		if (trimPath == null)
			return null;
		
		Map<ElementPath, ELInstance> trimPathInstances = elManager.getMemory().getInstancesUnder(trimPath, true);
		if (trimPathInstances == null || trimPathInstances.isEmpty()) {
			return null;
		}
		Set<Map.Entry<ElementPath, ELInstance>> entrySet = trimPathInstances.entrySet();
		if (entrySet == null)
			return null;
		Iterator<Map.Entry<ElementPath, ELInstance>> iterator = entrySet.iterator();
		if (iterator == null) {
			return null;
		}
		Map.Entry<ElementPath, ELInstance> next = iterator.next();
		
		if (next == null)
			return null;
		ELInstance instance = next.getValue();

		Map<ElementPath, ELInstance> list = elManager.getMemory().getInstancesBetween(
				elementPath, true, instance.getPath(), true, false);
		
		return list;
	}

	/**
	 * Mirrors getInstancesUpTo with getTrimPath: null when the path equals the trim path, and
	 * otherwise the instances between the two, with flags true, true, true.
	 */
	public Map<ElementPath, ELInstance> getPathInstances(ElementPath elementPath, ELManager elManager,
			ElTreeIteratorConfig config, IProgressMonitor monitor) {
		if (monitor.isCanceled()) return null;
		
		ElementPath trimPath = TreePathUtils.toElementPath(getTrimPath());
		
		if (trimPath == null)
			return null;
		if (trimPath.equals(elementPath)) {
			return null;
		}
		
		return elManager.getMemory().getInstancesBetween(trimPath, true, elementPath, true, true);
	}

	/**
	 * Invalidates the cached instance count.
	 */
	public void invalidate() {
		instanceCountCache = -1;
	}

	/**
	 * Does nothing, so the cached count stays until clearCache.
	 */
	@Override
	public void clear() {
	}
}
