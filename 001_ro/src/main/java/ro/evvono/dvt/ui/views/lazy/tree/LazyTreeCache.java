package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The child providers already made for the tree paths of the lazy trees, kept per model so that
 * the children of a path are computed once. One cache is shared by all the tree iterators.
 */
public class LazyTreeCache {

	private static final LazyTreeCache INSTANCE = new LazyTreeCache();

	/** The providers by parent path, for each model; a model no longer used drops out. */
	private final Map<IModel, Map<TreePath, TreePathChildProvider>> providers = new WeakHashMap<>();

	public static LazyTreeCache getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the child provider of the parent path in the model, made and kept on the first call
	 */
	public synchronized TreePathChildProvider getChildProvider(TreePath parent, IModel model) {
		// Both map levels are made on demand under the lock, so two callers asking for the same
		// path get the same provider instance.
		return providers.computeIfAbsent(model, m -> new HashMap<>())
				.computeIfAbsent(parent, p -> new TreePathChildProvider(p, model));
	}

	/**
	 * @return the number of paths whose child providers are kept
	 */
	public synchronized int size() {
		int size = 0;
		// Counts paths across all models, not the number of models.
		for (Map<TreePath, TreePathChildProvider> modelProviders : providers.values()) {
			size += modelProviders.size();
		}
		return size;
	}

	/**
	 * Drops all the child providers, when the window of a tree is reset.
	 */
	public synchronized void clear() {
		providers.clear();
	}

	/**
	 * Drops all the child providers, when the trees' data changed and their children must be
	 * computed again.
	 */
	public synchronized void invalidate() {
		// Same effect as clear(): every model's providers are dropped, not just those of one
		// model.
		providers.clear();
	}
}
