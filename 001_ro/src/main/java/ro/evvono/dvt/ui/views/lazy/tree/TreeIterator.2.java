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
 * Walks the lazy tree in depth-first order, reading children through a shared cache of child
 * providers.
 */
public class TreeIterator extends AbstractTreeIterator {
	// reference to LazyTreeCache
	private LazyTreeCache cache;
	
	/**
	 * Create a new instance of TreeIterator
	 * @param view the view used to propagate UI changes to.
	 */
	public TreeIterator(IDVTLazyView view) {
		
		super(view);
		
		// obtain a cache instance only if one isn't already created
		if (this.cache == null) 
			this.cache = LazyTreeCache.getInstance();
	}
	
	
	/**
	 * Create a new instance of TreeIterator
	 * @param view the view used to propagate UI changes to.
	 * @param comparator the comparator used to compare the tree paths
	 */
	public TreeIterator(IDVTLazyView view, Comparator<TreePath> comparator) {
		
		super(view, comparator);
		
		// obtain a cache instance only if one isn't already created
		if (this.cache == null) 
			this.cache = LazyTreeCache.getInstance();
	}

	
	@Override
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
	@Override
	public boolean isExpandable(TreePath path, IProgressMonitor monitor) {
		return false;
	}

	@Override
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
	@Override
	public TreePath findNextPath(TreePath path, IProgressMonitor monitor) {
		
		// get access to the filtered model 
		IDVTModel globalModel = getModel(IModel.class);
		if (!(globalModel instanceof IModel))
			return null;
		IModel filteredModel = (IModel) globalModel;
		
		// get the next path using the same method from the filtered model
		TreePath nextPath = filteredModel.findNextPath(path, monitor);
		
		// return the result
		return nextPath;
	}
	
	@Override
	protected void refreshTree(IProgressMonitor monitor) {
		Set<TreePath> expandedPaths = new HashSet<>(getTrackedPaths());
		TreePath currentPath = getCurrentPath();
		TreePath goToPath = getSelection();
		Set<TreePath> newExpandedPaths = new HashSet<>();
		
		// clear current expanded paths
		clearTrackedPaths();
		resetTrackingState();
		// reset goToPath
		resetSelection();
		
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
		TreePath newCurrentPath = TreePathUtils.findMatchingPath(currentPath, rootPaths, expandedPaths, newExpandedPaths,
				getComparator(), monitor); 
		// If the current path no longer matches anything, the go-to path and expanded paths are
		// not restored and the tracked set stays empty.
		if (newCurrentPath == null)
			return;
		
		// current path found; set it
		setCurrentPath(newCurrentPath);
		
		// 2. extract goTo path
		if (goToPath != null) {
			TreePath newGoToPath = TreePathUtils.findMatchingPath(goToPath, rootPaths, expandedPaths, newExpandedPaths,
					getComparator(), monitor);			
			if (newGoToPath != null) {
				// don't crash for Go To failure; just ignore it
				// goTo path found; set it
				setSelection(newGoToPath);
			}
		}
		
		// now extract every expanded path object
		
		// we iterate over a copy of the object set to have the same reference
		// while we modify the original one
		List<TreePath> entryArray = new ArrayList<>(expandedPaths);
		for (TreePath path : entryArray) {
			
			if(monitor.isCanceled()) {
				// store last expanded paths
				setTrackedPaths(newExpandedPaths);
				return;
			}
			// if path already in the new expanded paths set, skip to next one
			if (newExpandedPaths.contains(path))
				continue;
			
			// obtain path for current entry path
			TreePath newPath = TreePathUtils.findMatchingPath(path, rootPaths, expandedPaths, newExpandedPaths,
					getComparator(), monitor);
			
			if (newPath == null)
				continue;
			
			// add new path to expanded paths set
			newExpandedPaths.add(newPath);
		}

		// store last expanded paths
		setTrackedPaths(newExpandedPaths);
	}

	/**
	 * Returns the childProvider to use for finding children for the given path.
	 * 
	 * @param parentPath
	 *            the path whose children to find
	 * @param monitor
	 *            monitor object used to cancel possible long waits
	 * @return a childProvider for the given parent path
	 */
	protected TreePathChildProvider getChildProvider(TreePath parentPath, IProgressMonitor monitor) {

		if (monitor.isCanceled())
			return null;

		// get the filtered model
		IDVTModel globalModel = getModel(IModel.class);
		if (!(globalModel instanceof IModel))
			return null;

		// get the appropriate child provider
		IModel model = (IModel) globalModel;
		// Assumes the cache never returns null here.
		TreePathChildProvider childProvider = cache.getChildProvider(parentPath, model);

		// if child provider is empty (no children, then there's no provider)
		if (childProvider.isEmpty(monitor))
			return null;

		// return the childProvider for this parentPath
		return childProvider;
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

	@Override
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
	
	@Override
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

	@Override
	public boolean isPathExpanded(TreePath refNode) {

		// The tracked paths mean opposite things by state: in EXPANDED they list open nodes, in
		// COLLAPSED they list closed ones. Any other state throws.
		ExpandCollapseState state = getExpandCollapseState();
		/*
		 * - expand means we track the expanded nodes - collapse means we track the collapsed nodes
		 */
		if (state == ExpandCollapseState.EXPANDED) {
			/*
			 * - if expand, only deeper nodes (which are expanded) are in the cache
			 */
			for (TreePath collapsedPath : getTrackedPaths())
				if (refNode.equals(collapsedPath))
					return true;

			return false;
		} else if (state == ExpandCollapseState.COLLAPSED) {
			/*
			 * - if collapse, only deeper nodes (which are collapsed) are in the cache
			 */
			for (TreePath collapsedPath : getTrackedPaths())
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
	@Override
	protected void invalidateCache() {
		this.cache.invalidate();
	}
	
	@Override
	protected void invalidateWindow() {
		getWindow().invalidate();
	}
}
