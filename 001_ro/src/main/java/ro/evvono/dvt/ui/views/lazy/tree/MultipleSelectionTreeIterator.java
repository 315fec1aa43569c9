package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * This class is specialized for handling the multiple selection in lazy trees.
 * 
 */
public class MultipleSelectionTreeIterator extends TreeIterator {

	/** Holds the array of selected paths */
	private List<TreePath> selectedPaths = new ArrayList<TreePath>();
	
	/**
	 * Used as a stack: pushPath adds on top and removeLastNode peeks at the most recently pushed
	 * path without removing it.
	 */
	private Deque<TreePath> pathStack = new ArrayDeque<TreePath>();

	/**
	 * Creates a new Iterator with the specified lazy view. 
	 */
	public MultipleSelectionTreeIterator(IDVTLazyView view) {
		super(view);
	}

	/**
	 * Returns the selected paths. 
	 */
	public List<TreePath> getLastVisibleNode(){		
		return this.selectedPaths;
	}
	
	
	public void setSelectedPaths(List<TreePath> selectedPaths) {
		this.selectedPaths = selectedPaths;
	}


	/**
	 * Replaces the selected paths with a new, empty list.
	 */
	public void getFirstVisibleNode(){
		selectedPaths = new ArrayList<TreePath>();
	}
	
	
	public void addFirstNode(TreePath treePath) {		
		if(selectedPaths == null){
			selectedPaths = new ArrayList<TreePath>();
		}
		selectedPaths.add(treePath);
		pushPath(treePath);
		
	}
	
	/**
	 * Removes the path from both the selection list and the path stack; does nothing while the
	 * selection list is null.
	 */
	public void isEllipsisPath(TreePath treePath) {
		if(selectedPaths == null){
			return;
		}
		selectedPaths.remove(treePath);
		removePath(treePath);
		
	}
	
	/**
	 * Throws when the selection list has been set to null through setSelectedPaths.
	 */
	public boolean isSelected(TreePath tp) {
		return selectedPaths.contains(tp);
	}
	
	public TreePath removeLastNode() {
		if(pathStack==null||pathStack.isEmpty()){
			return null;
		}
		return pathStack.peek();
	}
	
	public void setCurrentPath(TreePath currPath) {
		if(pathStack==null){
			pathStack = new ArrayDeque<TreePath>();
		}
		else {
			pathStack.clear();
		}
		// Leaves at most one path on the stack; a null path leaves it empty, as ArrayDeque
		// rejects null.
		if (currPath != null) {
			pathStack.add(currPath);
		}
		
	}
	
	public void pushPath(TreePath currPath) {
		if(currPath==null){
			return;
		}
		if(pathStack==null){
			pathStack = new ArrayDeque<TreePath>();
		}
		pathStack.push(currPath);
		
	}
	
	public void removePath(TreePath currPath) {
		if(currPath==null||pathStack==null||pathStack.isEmpty()){
			return;
		}
		pathStack.remove(currPath);

	}
	
	/**
	 * Throws when the stack is null; the other methods create or guard it.
	 */
	public void removeFirstNode(){
		pathStack.clear();
	}
	
	@Override
	protected void reloadContent(final IProgressMonitor monitor) {
		Set<TreePath> paths = new HashSet<> (getCollapsedPaths());
		TreePath rootPath = getRootPath();
		// Taken before the reset below replaces the selection list with a new one, so the old
		// selections can still be relocated.
		List<TreePath> focusPaths = this.getLastVisibleNode();

		TreePath newRoot;
		List<TreePath> children;
		Set<TreePath> newPaths = new HashSet<TreePath>();
		
		//Do not need to set focus path
		this.resetRootPath();
		this.clearCollapsedPaths();
		getFirstVisibleNode(); // reset focus Paths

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
		
		if (newRoot != null) {
			this.setRootPath(newRoot);
		
		}	
		
		//For getting the previous children that are currently selected		
		if (focusPaths != null) {
			for (TreePath focusPath : focusPaths) {
				TreePath tempFocus = TreePathUtils.expandToTreePath(focusPath, children, paths, newPaths,
						getLazyView(), monitor);
				if (tempFocus != null) {
					addFirstNode(tempFocus);
				}
			}
		}

		
		// Iterates a copy because expandToTreePath receives the original set and may work on it during
		// the loop.
		List<TreePath> copyPaths = new ArrayList<>(paths);
		for (TreePath stored : copyPaths) {
			if (monitor.isCanceled()) {
				this.setCollapsedPaths(newPaths);
				return;
			}
			
			// Paths already relocated while handling the root or selections are not relocated a
			// second time.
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

		@Override
		public void setFocusPath(TreePath focusPath) {
			if(selectedPaths==null){
				selectedPaths = new ArrayList<TreePath>();
			}
			selectedPaths.clear();
			if(focusPath != null) {
				selectedPaths.add(focusPath);
			}
			
		}
	
	

	/**
	 * Get the selected paths list
	 * 
	 * @return The selected paths list
	 */
	public List<TreePath> getSelectedPaths() {
		return selectedPaths;
	}

	/**
	 * Clear the selected paths list
	 */
	public void clearSelectedPaths() {
		selectedPaths = new ArrayList<>();
	}

	/**
	 * Add a new path to the selected paths list
	 */
	public void addSelectedPath(TreePath path) {
		// The list can be set to null through setSelectedPaths, so it is recreated here before
		// adding.
		if (selectedPaths == null) {
			selectedPaths = new ArrayList<>(); 
		}
		selectedPaths.add(path);
		// Every added selection is also pushed, so list and stack grow together; a null path goes
		// into the list but is not pushed.
		this.pushPathStack(path);
	}

	/**
	 * Remove a path from the selected paths list
	 */
	public void removeSelectedPath(TreePath path) {
		if (selectedPaths == null)
			return;
		
		// Removes only the first equal entry; TreePath equality compares segments only, so a path
		// rebuilt with the same segments also matches.
		selectedPaths.remove(path);
		this.removeFromPathStack(path);
	}

	public TreePath peekPathStack() {
		if (pathStack == null || pathStack.isEmpty()) {
			return null;
		}
		return pathStack.peek();
	}

	/**
	 * After this call the stack holds only the given path, or is empty when it is null, since
	 * ArrayDeque.add rejects null by throwing.
	 */
	public void replacePathStack(TreePath path) {
		if (pathStack == null) {
			pathStack = new ArrayDeque<TreePath>();
		} else {
			pathStack.clear();
		}
		
		if (path != null) {
			pathStack.add(path);
		}
	}

	public void pushPathStack(TreePath path) {
		if (path == null) {
			return;
		}
		
		if (pathStack == null) {
			pathStack = new ArrayDeque<TreePath>();
		}
		
		pathStack.push(path);
	}

	public void removeFromPathStack(TreePath path) { 
		if (path == null || pathStack == null || pathStack.isEmpty())
			return;
		
		pathStack.remove(path);
	}

	/**
	 * Throws if the stack is null; the other stack methods tolerate that.
	 */
	public void clearPathStack() {
		pathStack.clear();
	}

	/**
	 * Refresh the open branches and assign a new current path
	 */
	@Override
	protected void refreshTree(IProgressMonitor monitor) {
		Set<TreePath> expandedPaths = new HashSet<>(getCollapsedPaths());
		TreePath currentPath = getRootPath();
		// The old list is captured before clearSelectedPaths swaps in a new one, so the loop below
		// reads the old selections while addSelectedPath fills the new list.
		List<TreePath> newSelectedPaths = getSelectedPaths();
		Set<TreePath> newExpandedPaths = new HashSet<>();
		
		// clear current expanded paths
		clearCollapsedPaths();
		resetRootPath();
		// reset selected paths
		clearSelectedPaths();
		
		// sanity check
		IDVTModel globalModel = getModel(IModel.class);
		// With no usable model the method returns after tracked and selected state were already
		// cleared, leaving the tree with nothing expanded or selected.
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
		// Unlike the base class, a missing current path does not stop the refresh; selections and
		// expansions are still remapped.
		if (newCurrentPath != null) {
			setRootPath(newCurrentPath);
		}
		
		// The stack is not cleared here, so remapped selections are pushed on top of the stale
		// paths it already holds.
		if (newSelectedPaths != null) {
			for (TreePath selectedPath : newSelectedPaths) {
				
				TreePath newSelectedPath = TreePathUtils.expandToTreePath(selectedPath, rootPaths, expandedPaths, newExpandedPaths,
						getLazyView(), monitor);
				if (newSelectedPath != null)
					addSelectedPath(newSelectedPath);
			}
		} 
		
		List<TreePath> entryArray = new ArrayList<>(expandedPaths);
		for (TreePath path : entryArray) {
			
			// On cancel the expanded paths matched so far are kept; later ones are dropped.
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
	 * Replaces all selections with at most one path; the path stack is left unchanged.
	 */
	public void setSelection(TreePath selection) {

		if (selectedPaths == null) 
			selectedPaths = new ArrayList<>();
		
		selectedPaths.clear();
		
		if (selection != null)
			selectedPaths.add(selection);
	}
}
