package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Remembers, per instance path of the design hierarchy, whether the node there has children, so
 * the elaborated memory is scanned once per node. One cache is shared by the design hierarchy
 * models.
 */
public class GenerateInstanceCache {

	private static final GenerateInstanceCache INSTANCE = new GenerateInstanceCache();

	/**
	 * ConcurrentHashMap, since the single shared instance can be reached from any thread; it
	 * rejects null paths.
	 */
	private final Map<ElementPath, Boolean> hasChildren = new ConcurrentHashMap<ElementPath, Boolean>();

	public static GenerateInstanceCache getInstance() {
		return INSTANCE;
	}

	public boolean contains(ElementPath path) {
		return hasChildren.containsKey(path);
	}

	/**
	 * @return whether the node at the path has children; false when the path isn't cached
	 */
	public boolean get(ElementPath path) {
		// get cannot tell an uncached path from a node without children; call contains first when
		// that matters.
		Boolean value = hasChildren.get(path);
		return value != null && value.booleanValue();
	}

	public void put(ElementPath path, boolean value) {
		hasChildren.put(path, Boolean.valueOf(value));
	}

	public void clear() {
		hasChildren.clear();
	}
}
