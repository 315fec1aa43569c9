package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.views.lazy.tree.GenerateInstanceCache;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

/**
 * Abstract class for Design Hierarchy and Ports Views. Contains common functionality.
 * 
 */
public abstract class AbstractElDesignHierarchyModel implements IELModel {

	/**
	 * Cache for elements to avoid accessing each time the memory to find if it is a block/if has children.
	 */
	private GenerateInstanceCache cache;

	/**
	 * CTOR.
	 */
	protected AbstractElDesignHierarchyModel() {
		// The cache is a shared instance, so clear() and resetCache() also drop entries that other
		// models have stored.
		cache = GenerateInstanceCache.getInstance();
	}

	@Override
	public void clear() {
		getCache().clear();
	}

	@Override
	public void dispose() {
		clear();
	}

	/**
	 * @return the cache for elements related to children of a node.
	 * @see GenerateInstanceCache
	 */
	public GenerateInstanceCache getCache() {
		return cache;
	}

	/**
	 * Resets the cache
	 * 
	 * @see GenerateInstanceCache#clear()
	 */
	public void resetCache() {
		cache.clear();
	}

	/**
	 * If children of current path were analyzed before, returns the cache entry, otherwise analyzes the memory.
	 * 
	 * @param path
	 *            represents the path tree corresponding to the node for which we analyze the elements under
	 * @param manager
	 *            current {@link ELManager}
	 * 
	 * @return true if the node under the specified path has children (of any kind), otherwise false
	 */
	public boolean hasExpandableChildren(TreePath path, ELManager manager) {
		// Cache lookup comes first, so a stored answer is returned even when manager is null.
		final GenerateInstanceCache cache = getCache();
		ElementPath elementPath = TreePathUtils.toElementPath(path);
		if (cache.contains(elementPath)) {
			return cache.get(elementPath);
		}

		if (manager == null) {
			return false;
		}

		IELMemory memory = manager.getMemory();
		// A manager with no memory yet is treated as having no children.
		if (memory == null) {
			return false;
		}

		final Map<ElementPath, ?> instancesUnderElement = memory.getInstancesUnder(elementPath, true);
		if (instancesUnderElement == null || instancesUnderElement.isEmpty()) {
			cache.put(elementPath, false);
			return false;
		}

		final Set<ElementPath> keySet = instancesUnderElement.keySet();
		for (ElementPath block : keySet) {
			// A block found under the path is marked as having no children only from this scan; a
			// later scan that starts at that block may overwrite the entry.
			if (memory.isBlockAt(block)) {
				cache.put(block, false);
				continue;
			}
			ElementPath path1 = block;
			// Walks up from a non-block instance to the root, marking every enclosing block as
			// expandable. For a/b/c where a and a/b are blocks, both get true.
			while (!path1.isEmpty()) {
				path1 = path1.removeLastSegment();
				if (!memory.isBlockAt(path1)) {
					continue;
				}
				// the enclosing blocks have children
				cache.put(path1, true);
			}
			// Returns at the first non-block instance, so later keys are not cached; the result
			// for elementPath itself is cached only if it is a block on that walk.
			return true;
		}
		// Reached only when every instance under the path is a block; elementPath is then not
		// cached as false.
		return false;
	}
}
