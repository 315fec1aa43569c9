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

/**
 * Extends LazyELTrimModel for a trim path with two or more elements:
 * TOP
 * TOP.INST1
 * 
 * and returns only TOP.INST1 tree path data.
 */
public class LazyELTrimDesignHierarchy extends LazyELTrimModel {
	
	/**
	 * Keep the number of instances
	 */
	private long instanceCountCache = -1;
	
	/**
	 *  Do we use design hierarchy.
	 */
	private boolean designHierarchy;

	/**
	 * Constructor
	 * @param elementPath Path element
	 * @param project Project
	 */
	public LazyELTrimDesignHierarchy(TreePath elementPath,
			IProject project) {
		super(elementPath, project);
		
		// False when there is no project.
		this.designHierarchy = project != null && DVTViewManagerCommon.isViewEnabled(project, ViewSet.ViewName.DESIGN_HIERARCHY);
	}
	
	/**
	 * Always return the top remainder element after the trim
	 * @param queryTreePath path
	 * @param monitor progress monitor
	 */
	@Override
	public TreePath getTopPath(final TreePath queryTreePath, final IProgressMonitor monitor) {
		// Only the first instance that matches the trim path is used, even when the lookup finds
		// several.
		if (monitor.isCanceled()) return null;
		
		ElementPath elementPath = TreePathUtils.toElementPath(getTrimPath());
		
		if (elementPath == null)
			return null;
		
		final IProject project = getProject();
		if (project == null || monitor.isCanceled())
			return null;
		// Passing false here, unlike getPorts, so without an existing mixed-language project the
		// method gives null.
		RfMixedLangProject mlProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mlProject == null)
			return null;
		ELManager elManager = mlProject.getELManager();
		if (elManager == null)
			return null;
		
		
		Map<ElementPath, ELInstance> results = elManager.getInstanceManager().findInstances(elementPath, true);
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
	
	@Override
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
		// The root query is answered with the project's top path instead of a trimmed path; it is
		// checked before the prefix test.
		if (queryTreePath == TreePath.ROOT) {
			return LazyDHUtils.getInstance().getTopTreePath(project, false, true);
		}
		// check if we are dealing with a prefix:
		if (!elementPath.isPrefixOf(remainingPath)) {
			return null;
		}

		// the elements for the remaining path:
		Map<ElementPath, ELInstance> queryInstancesMap = getInstances(TreePathUtils.toElementPath(queryTreePath), elManager, null, monitor);
		
		if (queryInstancesMap == null || queryInstancesMap.isEmpty())
			return null;

		// Resolves through whichever instance the map's iterator yields first.
		return TreePathUtils.resolveInstancePath(queryTreePath, queryInstancesMap.get(queryInstancesMap.keySet().iterator().next()), 
				elManager, true, monitor);

	}
	
	@Override
	public Map<ElementPath, ELInstance> getInstances(ElementPath elementPath, ELManager elManager,
			ElTreeIteratorConfig config, IProgressMonitor monitor) {
		if (monitor.isCanceled()) return null;
		
		ElementPath trimPath = TreePathUtils.toElementPath(getTrimPath());
		
		if (trimPath == null)
			return null;
		
		Map<ElementPath, ELInstance> trimPathInstances = elManager.getInstanceManager().findInstances(trimPath, true);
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

		// Collection starts from the first elaborated match of the trim path; if there are several
		// matches the rest are ignored.
		Map<ElementPath, ELInstance> list = elManager.getInstanceManager().collectInstances(
				elementPath, true, instance.getPath(), true, false);
		
		return list;
	}
	
	@Override
	public Map<ElementPath, ELInstance> getPathInstances(ElementPath elementPath, ELManager elManager,
			ElTreeIteratorConfig config, IProgressMonitor monitor) {
		if (monitor.isCanceled()) return null;
		
		ElementPath trimPath = TreePathUtils.toElementPath(getTrimPath());
		
		if (trimPath == null)
			return null;
		// Asking for the trim path itself yields no path instances.
		if (trimPath.equals(elementPath)) {
			return null;
		}
		
		return elManager.getInstanceManager().collectInstances(trimPath, true, elementPath, true, true);
	}
	
	/**
	 * Calculates instance count.
	 */
	@Override
	public long getInstanceCount() {
		if (instanceCountCache >= 0) {
			return instanceCountCache;
		} else {
			RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance()
				.getRfMixedLangProject(getProject(), false);
			
			if (mixedLangProject == null) {
				return 0;
			}
			final ELManager manager = mixedLangProject.getELManager();
			
			if (manager == null) {
				return 0;
			}
			
			ElementPath elementPath = TreePathUtils.toElementPath(getTrimPath());
			
			// The count is cached even when it is zero, so it is not recomputed until invalidate
			// is called.
			int instanceCount = manager.getInstanceManager().countInstances(elementPath, true);
			
			// One is added for the trim root itself, so three instances below it show as 4; zero
			// stays 0.
			if (instanceCount > 0) {
				instanceCount += 1;
			}
			instanceCountCache = instanceCount;
			
			return instanceCount;
		}
	}
	
	/**
	 * Invalidates the cached instance count.
	 */
	@Override
	public void invalidate() {
		instanceCountCache = -1;
	}

	@Override
	public void clear() {
	}

}
