/*
 * Answers lazy tree queries for a design hierarchy from the elaboration memory of the project's
 * mixed-language reflection project. Each query first looks up that project and then its
 * ELManager, and gives up with null, or 0 for the count, when either is missing. The root path is
 * mapped to a single- or multi-design path, depending on how many local designs exist, before
 * memory is searched. getInstancesFrom and getInstancesUpTo wrap the memory queries with a
 * cancellation check. The instance count is cached in cachedCount until clearCache resets it.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTViewManagerCommon;
import ro.evvono.dvt.ui.views.lazy.tree.ElTreeIteratorConfig;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

public class LazyElDesignHierarchyModel extends AbstractElDesignHierarchyModel {
	private IProject project;
	/**
	 * A value of -1 means no count is cached; getInstanceCount fills it and clearCache puts -1
	 * back.
	 */
	private long cachedCount = -1;

	private boolean designHierarchyEnabled;

	public LazyElDesignHierarchyModel(IProject project) {
		this.project = project;
		// True only when a project is given and it has a filter for the design hierarchy view.
		designHierarchyEnabled = (project != null)
				&& DVTViewManagerCommon.hasFilterForView(project, ViewSet.ViewName.DESIGN_HIERARCHY);
	}

	@Override
	public TreePath getFirstTreePath(TreePath treePath, IProgressMonitor monitor) {
		// The monitor must be non-null, since it is read before anything else.
		if (project == null || monitor.isCanceled()) {
			return null;
		}
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance()
				.getRfMixedLangProject(project, false);
		if (rfMixedLangProject == null) {
			return null;
		}
		ELManager el = rfMixedLangProject.getELManager();
		if (el == null) {
			return null;
		}
		TreePath searchPath = treePath;
		// the root stands for the top design(s) of the project
		if (searchPath == TreePath.ROOT) {
			List<?> localDesigns = el.getLocalDesigns(false);
			if (localDesigns == null || localDesigns.isEmpty()) {
				return null;
			}
			// One local design selects the single-design path; two or more pass true and select
			// the multi-design path.
			if (localDesigns.size() == 1) {
				searchPath = LazyDHUtils.getInstance().getTreePath(project, false, false);
			}
			else {
				searchPath = LazyDHUtils.getInstance().getTreePath(project, true, false);
			}
		}
		ElementPath searchElgPath = TreePathUtils.toElementPath(searchPath);
		// Only the first entry, in the map's own iteration order, is resolved below.
		Map<ElementPath, ELInstance> children = el.getMemory().getInstancesUnder(searchElgPath, true);
		if (children == null || children.isEmpty()) {
			return null;
		}
		else {
			Set<Map.Entry<ElementPath, ELInstance>> entrySet = children.entrySet();
			if (entrySet == null) {
				return null;
			}
			Iterator<Map.Entry<ElementPath, ELInstance>> iterator = entrySet.iterator();
			if (iterator == null) {
				return null;
			}
			Map.Entry<ElementPath, ELInstance> childEntry = iterator.next();
			if (childEntry == null) {
				return null;
			}

			// The instance is resolved without a parent tree path.
			return TreePathUtils.resolveInstancePath(null, childEntry.getValue(), el, false, monitor);
		}
	}

	@Override
	public TreePath resolveTreePath(TreePath treePath, IProgressMonitor monitor) {
		if (project == null) {
			return null;
		}

		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance()
				.getRfMixedLangProject(project, false);
		if (rfMixedLangProject == null) {
			return null;
		}
		ELManager el = rfMixedLangProject.getELManager();
		if (el == null) {
			return null;
		}

		// The root's first child is the single- or multi-design path, chosen by the number of local
		// designs, and the elaboration memory is not queried for it.
		if (treePath == TreePath.ROOT) {
			List<?> localDesigns = el.getLocalDesigns(false);
			// Unlike getFirstTreePath, a null or empty design list does not return null here; it
			// selects the single-design path, as one design does, while three designs give true.
			boolean multipleDesigns = localDesigns != null && localDesigns.size() > 1;
			return LazyDHUtils.getInstance().getTreePath(project, multipleDesigns, false);
		}

		ElementPath treeElPath = TreePathUtils.toElementPath(treePath);
		Map<ElementPath, ELInstance> children = getInstancesFrom(treeElPath, el, null, monitor);
		if (children == null || children.isEmpty()) {
			return null;
		}

		// only an immediate child of the given path is accepted
		ElementPath firstChildPath = children.keySet().iterator().next();
		// For a search path of length 2, the first key must start with that path and have length
		// 3; a deeper or unrelated key gives null.
		if (!treeElPath.isPrefixOf(firstChildPath) || firstChildPath.length() != treeElPath.length() + 1) {
			return null;
		}

		return TreePathUtils.resolveInstancePath(treePath, children.get(firstChildPath), el, false, monitor);
	}

	/**
	 * Returns null, rather than an empty list, when the project, its manager or any child
	 * instances are missing; the list can still be empty if no entry passes the filter.
	 */
	public List<TreePath> getChildPaths(TreePath treePath) {
		if (project == null) {
			return null;
		}

		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance()
				.getRfMixedLangProject(project, false);
		if (rfMixedLangProject == null) {
			return null;
		}
		ELManager el = rfMixedLangProject.getELManager();
		if (el == null) {
			return null;
		}

		ElementPath treeElPath = TreePathUtils.toElementPath(treePath);
		// A NullProgressMonitor is not cancelled by anything here, so the query always reaches
		// memory.
		Map<ElementPath, ELInstance> children = getInstancesFrom(treeElPath, el, null,
				new NullProgressMonitor());
		if (children == null || children.isEmpty()) {
			return null;
		}

		List<TreePath> childPaths = new ArrayList<>();
		Set<Map.Entry<ElementPath, ELInstance>> immediateChildren = children.entrySet();
		for (Map.Entry<ElementPath, ELInstance> iChild : immediateChildren) {
			// At the root the search path has length 0 and the prefix test is skipped, so every
			// key of length 1 is kept.
			if ((iChild.getKey().length() == treeElPath.length() + 1)
					&& (treeElPath.length() <= 0 || treeElPath.isPrefixOf(iChild.getKey()))) {
				// Each child path is built from the element path's segments with no parent, and
				// then carries the instance's element.
				TreePath childPath = TreePath.createPath(null, iChild.getKey().getSegments(), null);
				childPath.setElement(iChild.getValue().getElement());
				childPaths.add(childPath);
			}
		}

		return childPaths;
	}

	@Override
	public Map<ElementPath, ELInstance> getInstancesFrom(ElementPath elementSearchPath,
			ELManager el, ElTreeIteratorConfig iterationConfig, IProgressMonitor monitor) {
		if (el == null) {
			return null;
		}
		if (monitor.isCanceled()) {
			return null;
		}
		// Returns the child instances of the path, while getInstancesUpTo returns its descendants.
		return el.getMemory().getChildInstances(elementSearchPath);
	}

	@Override
	public Map<ElementPath, ELInstance> getInstancesUpTo(ElementPath elementSearchPath,
			ELManager el, ElTreeIteratorConfig iterationConfig, IProgressMonitor monitor) {
		if (el == null) {
			return null;
		}
		if (monitor.isCanceled()) {
			return null;
		}
		return el.getMemory().getDescendants(elementSearchPath);
	}

	@Override
	public long getInstanceCount() {
		// After the first count, the value sticks until clearCache is called.
		if (cachedCount >= 0) {
			return cachedCount;
		}
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance()
				.getRfMixedLangProject(project, false);
		if (rfMixedLangProject == null) {
			// A missing project or manager returns 0 without filling the cache, so the next call
			// tries again.
			return 0;
		}
		ELManager el = rfMixedLangProject.getELManager();
		if (el == null) {
			return 0;
		}
		int nrOfInstances = el.getMemory().countInstances(null, true);
		// The int count is widened to long and kept for later calls.
		cachedCount = (long) nrOfInstances;
		return cachedCount;
	}

	@Override
	public void clearCache() {
		cachedCount = -1;
	}

}
