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
		return parentProvider.getChildAt(0, monitor);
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

		newRoot = TreePathUtils.expandToTreePath(rootPath, children, paths, newPaths,
				getLazyView(), monitor);
		// Unlike the multiple selection variant, an unrelocatable root aborts the rebuild, leaving
		// focus and collapsed paths empty.
		if (newRoot == null) {
			return;
		} else {
			this.setRootPath(newRoot);
		}
		if (focusPath != null) {
			TreePath newFocus = TreePathUtils.expandToTreePath(focusPath, children, paths, newPaths,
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
			TreePath newPath = TreePathUtils.expandToTreePath(stored, children, paths, newPaths,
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
			return currProvider.getChildAt(0, monitor);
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
			return currProvider.getChildAt(currPath.getLastIndex() + 1, monitor);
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
			previous = currProvider.findFollowingPath(monitor);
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
			return currProvider.getChildAt(currPath.getLastIndex() - 1, monitor);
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

	public boolean hasChildren(TreePath path, IProgressMonitor monitor) {
		
		// if node is collapsed, doesn't have children (from the UI perspective)
		if (! isPathExpanded(path))
			return false;
		
		// get the child provider
		TreePathChildProvider childProvider = getChildProvider(path, monitor);
		
		// a path without a child provider doesn't have children
		if (childProvider == null)
			return false;
		
		// return true only if the path is non-leaf
		return true;
	}

	/**
	 * Always false in this class, whatever the path.
	 */
	public boolean isExpandable(TreePath path, IProgressMonitor monitor) {
		return false;
	}

	protected TreePath findFirstChild(TreePath path, IProgressMonitor monitor) {
		
		// get child provider for path
		TreePathChildProvider childProvider = getChildProvider(path, monitor);		
		
		// if there is no child provider for this path, then there's nothing to show here
		if (childProvider == null)
			return null;
		
		// extract first child at index 0 from the childProvider and return
		return childProvider.getChildAt(0, monitor);
	}

	/**
	 * Get the next path after the path parameter in a depth first sorted order
	 * 
	 * @param path the change object for which to query the next object
	 * @param monitor monitor object used to cancel possible long waits
	 * @return the following path
	 */
	public TreePath findNextPath(TreePath path, IProgressMonitor monitor) {
		
		// get access to the filtered model 
		IDVTModel globalModel = getModel(IModel.class);
		if (!(globalModel instanceof IModel))
			return null;
		IModel filteredModel = (IModel) globalModel;
		
		// get the next path using the same method from the filtered model
		TreePath nextPath = filteredModel.getNextSibling(path, monitor);
		
		// return the result
		return nextPath;
	}

	protected void refreshTree(IProgressMonitor monitor) {
		Set<TreePath> expandedPaths = new HashSet<>(getCollapsedPaths());
		TreePath currentPath = getRootPath();
		TreePath goToPath = getFocusPath();
		Set<TreePath> newExpandedPaths = new HashSet<>();
		
		// clear current expanded paths
		clearCollapsedPaths();
		resetRootPath();
		// reset goToPath
		resetFocusPath();
		
		// sanity check
		IDVTModel globalModel = getModel(IModel.class);
		if (!(globalModel instanceof IModel))
			return;
		IModel model = (IModel) globalModel;
		
		// extract root level elements and find current path
		List<TreePath> rootPaths = model.getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, monitor);
		if (rootPaths == null || rootPaths.isEmpty())
			return;
		
		// 1. extract current path
		TreePath newCurrentPath = TreePathUtils.expandToTreePath(currentPath, rootPaths, expandedPaths, newExpandedPaths,
				getLazyView(), monitor); 
		// If the current path no longer matches anything, the go-to path and expanded paths are
		// not restored and the tracked set stays empty.
		if (newCurrentPath == null)
			return;
		
		// current path found; set it
		setRootPath(newCurrentPath);
		
		// 2. extract goTo path
		if (goToPath != null) {
			TreePath newGoToPath = TreePathUtils.expandToTreePath(goToPath, rootPaths, expandedPaths, newExpandedPaths,
					getLazyView(), monitor);			
			if (newGoToPath != null) {
				// don't crash for Go To failure; just ignore it
				// goTo path found; set it
				setFocusPath(newGoToPath);
			}
		}
		
		// now extract every expanded path object
		
		// we iterate over a copy of the object set to have the same reference
		// while we modify the original one
		List<TreePath> entryArray = new ArrayList<>(expandedPaths);
		for (TreePath path : entryArray) {
			
			if(monitor.isCanceled()) {
				// store last expanded paths
				setCollapsedPaths(newExpandedPaths);
				return;
			}
			// if path already in the new expanded paths set, skip to next one
			if (newExpandedPaths.contains(path))
				continue;
			
			// obtain path for current entry path
			TreePath newPath = TreePathUtils.expandToTreePath(path, rootPaths, expandedPaths, newExpandedPaths,
					getLazyView(), monitor);
			
			if (newPath == null)
				continue;
			
			// add new path to expanded paths set
			newExpandedPaths.add(newPath);
		}

		// store last expanded paths
		setCollapsedPaths(newExpandedPaths);
	}

	/**
	 * Returns the childProvider for parentPath unless it doesn't apply as conditions for expandableOnly are not
	 * met.
	 * 
	 * @param parentPath
	 *            the path whose children to find
	 * @param monitor
	 *            a monitor for the order to cancel
	 * @return a childProvider for parentPath or null
	 */
	protected TreePathChildProvider getExpandableChildProvider(TreePath parentPath, IProgressMonitor monitor) {

		// Returns a provider only for collapsed paths; an expanded path yields null.
		if (this.isPathExpanded(parentPath))
			return null;

		return getChildProvider(parentPath, monitor);
	}

	protected TreePath findNextTreePath(TreePath currentPath, boolean expandedOnly, IProgressMonitor monitor) {
		
		TreePathChildProvider childProvider;
		// check the children of currentPath first
		if (expandedOnly)
			childProvider = getExpandableChildProvider(currentPath, monitor);
		else
			childProvider = getChildProvider(currentPath, monitor);
		
		// Moves to the first child when one exists, otherwise to the next sibling, otherwise to
		// the next sibling of the nearest ancestor that has one.
		if (childProvider != null)
			return childProvider.getChildAt(0, monitor);
		else {
			TreePath result = findNextSibling(currentPath, monitor);
			
			if (result != null)
				return result;
			
			TreePath path = currentPath;
			
			// Climbs until getParent returns null; ROOT has no parent, so the climb stops there.
			while ((path = path.getParent()) != null) {
				
				if(monitor.isCanceled())
					return null;
				
				result = findNextSibling(path, monitor);
				
				if(result != null)
					return result;
			}
		}

		// no more paths exist; return null
		return null;
	}

	private TreePath findNextSibling(TreePath path, IProgressMonitor monitor) {
		
		try {
			if (path == null)
				return null;
			
			TreePathChildProvider parentChildProvider = getChildProvider(path.getParent(), monitor);
			if(parentChildProvider == null)
				return null;
			
			// A child index past the last one makes getChildAt return null, so the last sibling
			// has no next sibling.
			return parentChildProvider.getChildAt(path.getLastIndex() + 1, monitor);
		} catch (TreeIteratorException e) {
			return null;
		}
	}

	protected TreePath findPreviousPath(TreePath prevPath, IProgressMonitor monitor, boolean filterOnly) {

		// find the previous sibling to draw
		TreePath previousPath = findPreviousSibling(prevPath, monitor);

		// if there is no previous path, then parent is returned
		if (previousPath == null)
			return prevPath.getParent();

		TreePathChildProvider childProvider = null;
		// while the currentNode is not null and not a leaf, then continue
		while ((childProvider = (filterOnly ? getExpandableChildProvider(previousPath, monitor)
				: getChildProvider(previousPath, monitor))) != null) {

			if (monitor.isCanceled())
				return null;

			// find last path which is leaf; might find the currentPath
			previousPath = childProvider.findFollowingPath(monitor);
		}

		// return last found path
		return previousPath;
	}

	private TreePath findPreviousSibling(TreePath path, IProgressMonitor monitor) {
		
		try {
			
			TreePathChildProvider siblingsProvider = getChildProvider(path.getParent(), monitor);
			if (siblingsProvider == null)
				return null;
			
			// For index 0 this asks for child -1, which getChildAt answers with null.
			return siblingsProvider.getChildAt(path.getLastIndex() - 1, monitor);
		} catch (TreeIteratorException e) {
			// if exception is thrown, it means no previous path for this one (or some other errors)
			return null;
		}
	}

	public boolean isPathExpanded(TreePath refNode) {

		// The tracked paths mean opposite things by state: in EXPANDED they list open nodes, in
		// COLLAPSED they list closed ones. Any other state throws.
		ExpandCollapseState state = getExpandState();
		/*
		 * - expand means we track the expanded nodes - collapse means we track the collapsed nodes
		 */
		if (state == ExpandCollapseState.EXPANDED) {
			/*
			 * - if expand, only deeper nodes (which are expanded) are in the cache
			 */
			for (TreePath collapsedPath : getCollapsedPaths())
				if (refNode.equals(collapsedPath))
					return true;

			return false;
		} else if (state == ExpandCollapseState.COLLAPSED) {
			/*
			 * - if collapse, only deeper nodes (which are collapsed) are in the cache
			 */
			for (TreePath collapsedPath : getCollapsedPaths())
				if (refNode.equals(collapsedPath))
					return false;

			return true;
		} else
			throw new TreeIteratorException();
	}

	/**
	 * Get the number of the actual content stored in the cache
	 * 
	 * @return Number of paths stored in cache
	 */
	public int getCacheSize() {
		if (cache == null)
			return 0;
		
		return cache.size();
	}

    /**
     * Obtain the number of visible nodes in this iterator
     * 
     * @return Number of nodes currently visible 
     */
    public int getVisibleCount() {
    	
    	// The window may not exist yet; that counts as no visible nodes.
    	if (getWindow() == null)
    		return 0;
        	
    	return getWindow().size();
    }

	/**
	 * Call this method to invalidate the parent array caches.
	 */
	protected void invalidateCache() {
		this.cache.invalidate();
	}

	protected void invalidateWindow() {
		getWindow().clear();
	}
}
