package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * <code>TreeIterator</code>
 * <p>
 * A generic implementation of a tree iterator that uses a simple model to
 * search for root and children paths.
 */
public class TreeIterator extends AbstractTreeIterator {
	/** The node cache where we retrieve the already computed elements */
	private LazyTreeCache cache;

	/**
	 * Creates a new Iterator with the specified lazy view.
	 * 
	 * @param view
	 *            The parent lazy view
	 */
	public TreeIterator(final IDVTLazyView view) {
		super(view);
		// Every iterator shares the single LazyTreeCache instance, so clearing it on a window
		// reset affects the other iterators too.
		if (this.cache == null) {
			this.cache = LazyTreeCache.getInstance();
		}
	}

	/**
	 * Creates a new Iterator with the specified lazy view and the comparator
	 * that is passed as parameter
	 * 
	 * @param view
	 *            The parent lazy view
	 */
	public TreeIterator(final IDVTLazyView view, final Comparator<TreePath> nodeComparator) {
		super(view, nodeComparator);
		if (this.cache == null) {
			this.cache = LazyTreeCache.getInstance();
		}
	}

	@Override
	public boolean isVisibleAt(final TreePath parentPath, final IProgressMonitor monitor) {
		// Here hasChildren reports whether the parent matches the stored expand state, not whether
		// the model has children.
		if (!hasChildren(parentPath)) {
			return false;
		}
		TreePathChildProvider parentProvider = getChildProvider(parentPath, monitor);
		if (parentProvider != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean shouldExpand(TreePath path, IProgressMonitor monitor) {
		return false;
	}

	@Override
	protected TreePath findAnchorNode(final TreePath parentPath, final IProgressMonitor monitor) {
		TreePathChildProvider parentProvider = getChildProvider(parentPath, monitor);
		if (parentProvider == null) {
			return null;
		}
		return parentProvider.getChild(0, monitor);
	}

	@Override
	public TreePath findChildNode(TreePath path, IProgressMonitor monitor) {
		IDVTModel model = getModel(IModel.class);
		if (!(model instanceof IModel)) {
			return null;
		}
		IModel l_model = (IModel) model;
		return l_model.getNextSibling(path, monitor);
	}

	@Override
	protected void reloadContent(final IProgressMonitor monitor) {
		Set<TreePath> paths = new HashSet<>(getCollapsedPaths());
		TreePath rootPath = getRootPath();
		TreePath focusPath = getFocusPath();

		TreePath newRoot;
		List<TreePath> children;
		Set<TreePath> newPaths = new HashSet<TreePath>();

		this.resetRootPath();
		this.clearCollapsedPaths();
		this.resetFocusPath();

		IDVTModel modelCandidate = getModel(IModel.class);
		if (!(modelCandidate instanceof IModel)) {
			return;
		}
		IModel model = (IModel) modelCandidate;
		children = model.getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, monitor);
		if (children == null || children.isEmpty()) {
			return;
		}

		newRoot = TreePathUtils.relocatePath(rootPath, children, paths, newPaths,
				getLazyView(), monitor);
		// Unlike the multiple selection variant, an unrelocatable root aborts the rebuild, leaving
		// focus and collapsed paths empty.
		if (newRoot == null) {
			return;
		} else {
			this.setRootPath(newRoot);
		}
		if (focusPath != null) {
			TreePath newFocus = TreePathUtils.relocatePath(focusPath, children, paths, newPaths,
					getLazyView(), monitor);
			if (newFocus != null) {
				setFocusPath(newFocus);
			}
		}
		List<TreePath> copyPaths = new ArrayList<>(paths);
		for (TreePath stored : copyPaths) {
			if (monitor.isCanceled()) {
				this.setCollapsedPaths(newPaths);
				return;
			}
			if (newPaths.contains(stored)) {
				continue;
			}
			TreePath newPath = TreePathUtils.relocatePath(stored, children, paths, newPaths,
					getLazyView(), monitor);
			if (newPath == null) {
				continue;
			}
			newPaths.add(newPath);
		}
		this.setCollapsedPaths(newPaths);
	}

	protected TreePathChildProvider getChildProvider(final TreePath parent,
					final IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return null;
		}
		IDVTModel model = getModel(IModel.class);
		if (!(model instanceof IModel)) {
			return null;
		}

		TreePathChildProvider provider = cache.getChildProvider(parent, (IModel) model);
		// An empty provider is turned into null, so callers use null to mean no children or
		// cancellation.
		if (provider.isEmpty(monitor)) {
			return null;
		}
		return provider;
	}

	/**
	 * Retrieves the child provider of the given parent, unless the parent
	 * matches the stored expand state.
	 * 
	 * @return The child provider corresponding to the required parent, or null.
	 */
	protected TreePathChildProvider getExpandedChildProvider(final TreePath parent,
					final IProgressMonitor monitor) {
		// Returns null for parents matching the expand state, which stops traversal from
		// descending into them.
		if (hasChildren(parent)) {
			return null;
		}
		return getChildProvider(parent, monitor);
	}

	@Override
	protected TreePath nextNode(final TreePath currPath, final boolean checkExpandState,
					final IProgressMonitor monitor) {
		TreePathChildProvider currProvider =
						checkExpandState ? getExpandedChildProvider(currPath, monitor)
										: getChildProvider(currPath, monitor);
		if (currProvider != null) {
			return currProvider.getChild(0, monitor);
		}
		TreePath next = findNextSiblingChild(currPath, monitor);
		if (next != null) {
			return next;
		}
		// After the last child, climbs the ancestors and takes the first following sibling found,
		// giving pre-order traversal.
		TreePath temp = currPath;
		while ((temp = temp.getParent()) != null) {
			if (monitor.isCanceled()) {
				return null;
			}
			next = findNextSiblingChild(temp, monitor);
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private TreePath findNextSiblingChild(final TreePath currPath,
					final IProgressMonitor monitor) {
		try {
			if (currPath == null) {
				return null;
			}
			TreePathChildProvider currProvider = getChildProvider(currPath.getParent(), monitor);
			if (currProvider == null) {
				return null;
			}

			// Asking past the last child yields null or a TreeIteratorException, and either ends
			// the search for this level.
			return currProvider.getChild(currPath.getLastIndex() + 1, monitor);
		} catch (TreeIteratorException e) {
			return null;
		}
	}

	@Override
	protected TreePath previousNode(final TreePath currPath, final IProgressMonitor monitor,
					boolean checkExpandState) {
		TreePath previous = findPreviousSiblingChild(currPath, monitor);
		if (previous == null) {
			// The first child steps back to its parent; the root parent may be null.
			return currPath.getParent();
		}
		TreePathChildProvider currProvider = null;
		// Descends to the last child repeatedly, so the predecessor is the deepest last descendant
		// of the previous sibling.
		while ((currProvider = checkExpandState ? getExpandedChildProvider(previous, monitor)
						: getChildProvider(previous, monitor)) != null) {
			if (monitor.isCanceled()) {
				return null;
			}
			previous = currProvider.getLastChild(monitor);
		}
		return previous;
	}



	private TreePath findPreviousSiblingChild(final TreePath currPath,
					final IProgressMonitor monitor) {
		try {
			TreePathChildProvider currProvider = getChildProvider(currPath.getParent(), monitor);
			if (currProvider == null) {
				return null;
			}
			// At index 0 this requests index -1, which is expected to give null or throw, so the
			// caller returns the parent.
			return currProvider.getChild(currPath.getLastIndex() - 1, monitor);
		} catch (TreeIteratorException e) {
			return null;
		}
	}

	@Override
	public boolean hasChildren(final TreePath parent) {
		if (this.getExpandState() == ExpandCollapseState.EXPANDED) {
			// The stored paths are compared by equality, so only exact paths count, not their
			// ancestors.
			return this.getCollapsedPaths().contains(parent);
		} else if (this.getExpandState() == ExpandCollapseState.COLLAPSED) {
			return !this.getCollapsedPaths().contains(parent);
		}
		throw new TreeIteratorException();
	}
	
	public int createNoMatchesPath() {
		if (cache == null) {
			return 0;
		}
		return cache.size();
	}
	public int getChildCount() {
		if (getMatchCache() == null) {
			return 0;
		}
		return getMatchCache().size();
	}

	@Override
	protected void onWindowReset() {
		cache.clear();
	}

	@Override
	protected void onFilterChanged() {
		getMatchCache().clear();
		
	}
}
