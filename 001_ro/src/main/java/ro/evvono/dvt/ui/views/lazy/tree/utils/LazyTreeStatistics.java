package ro.evvono.dvt.ui.views.lazy.tree.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Single shared counter of alive tree paths per view id. The HashMap has no synchronization, so
 * concurrent callers must coordinate among themselves.
 */
public enum LazyTreeStatistics {
	INSTANCE;
	
	private Map<String, Integer> alivePathsByViewId = new HashMap<String, Integer>();

	/**
	 * Register a {@link TreePath} for a view
	 * @param viewId
	 */
	public void registerTreePath(String viewId) {
		Integer alivePaths = alivePathsByViewId.get(viewId);
		if (alivePaths == null) {
			alivePaths = 0;
		}
		alivePaths += 1;
		alivePathsByViewId.put(viewId, alivePaths);
	}

	/**
	 * Unregister a {@link TreePath} for a view
	 * 
	 * @param viewId
	 */
	public void unRegisterTreePath(String viewId) {
		// There is no null check here: unregistering for a view id that was never registered or
		// reset unboxes null and throws a NullPointerException. Calls are not clamped, so the
		// count can drop below zero.
		Integer alivePaths = alivePathsByViewId.get(viewId);
		alivePaths -= 1;
		alivePathsByViewId.put(viewId, alivePaths);
	}

	/**
	 * Reset tree statistics for a view
	 * 
	 * @param viewId
	 */
	public void resetTreeStatistics(String viewId) {
		alivePathsByViewId.put(viewId, 0);
	}
	
	/**
	 * Get the number of alive paths in a tree
	 * 
	 * @param viewId
	 */
	public int getAlivePathForView(String viewId) {
		// An unknown view id counts as zero alive paths.
		Integer alivePaths = alivePathsByViewId.get(viewId);
		if (alivePaths == null) {
			return 0;
		}
		return alivePaths;
	}
}
