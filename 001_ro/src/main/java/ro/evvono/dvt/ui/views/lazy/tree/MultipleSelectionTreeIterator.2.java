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
 * Keeps a list of selected paths plus a stack of them; the most recently added selection sits on
 * top of the stack and is read by peekPathStack.
 */
public class MultipleSelectionTreeIterator extends TreeIterator {
	private List<TreePath> selectedPaths = new ArrayList<>();
	private Deque<TreePath> pathStack = new ArrayDeque<>();
	
	/**
	 * Create a new instance of {@link MultipleSelectionTreeIterator}
	 * @param view the view used to propagate UI changes to.
	 */
	public MultipleSelectionTreeIterator(IDVTLazyView view) {
		super(view);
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
	 * Set the selected paths list
	 * 
	 * @param selectedPathsNew The new selected paths list
	 */
	public void setSelectedPaths(List<TreePath> selectedPathsNew) {
		selectedPaths = selectedPathsNew;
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
	
    /**
     * Check if a path is selected
     * 
     * @return true if the path is selected, false otherwise
     */
    public boolean isSelected(TreePath path) {
        // Throws if the list was set to null, unlike the add and remove methods.
        return selectedPaths.contains(path);
    }
	
	public TreePath peekPathStack() {
		if (pathStack == null || pathStack.isEmpty()) {
			return null;
		}
		return pathStack.peek();
	}
	
	/**
	 * After this call the stack holds exactly one entry, which may be null, since ArrayDeque.add
	 * rejects null by throwing.
	 */
	public void replacePathStack(TreePath path) {
		if (pathStack == null) {
			pathStack = new ArrayDeque<TreePath>();
		} else {
			pathStack.clear();
		}
		
		pathStack.add(path);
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
		Set<TreePath> expandedPaths = new HashSet<>(getTrackedPaths());
		TreePath currentPath = getCurrentPath();
		// The old list is captured before clearSelectedPaths swaps in a new one, so the loop below
		// reads the old selections while addSelectedPath fills the new list.
		List<TreePath> newSelectedPaths = getSelectedPaths();
		Set<TreePath> newExpandedPaths = new HashSet<>();
		
		// clear current expanded paths
		clearTrackedPaths();
		resetTrackingState();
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
		TreePath newCurrentPath = TreePathUtils.findMatchingPath(currentPath, rootPaths, expandedPaths, newExpandedPaths,
				getComparator(), monitor); 
		// Unlike the base class, a missing current path does not stop the refresh; selections and
		// expansions are still remapped.
		if (newCurrentPath != null) {
			setCurrentPath(newCurrentPath);
		}
		
		// The stack is not cleared here, so remapped selections are pushed on top of the stale
		// paths it already holds.
		if (newSelectedPaths != null) {
			for (TreePath selectedPath : newSelectedPaths) {
				
				TreePath newSelectedPath = TreePathUtils.findMatchingPath(selectedPath, rootPaths, expandedPaths, newExpandedPaths,
						getComparator(), monitor);
				if (newSelectedPath != null)
					addSelectedPath(newSelectedPath);
			}
		} 
		
		List<TreePath> entryArray = new ArrayList<>(expandedPaths);
		for (TreePath path : entryArray) {
			
			// On cancel the expanded paths matched so far are kept; later ones are dropped.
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
	 * Replaces all selections with at most one path; the path stack is left unchanged.
	 */
	@Override
	public void setSelection(TreePath selection) {

		if (selectedPaths == null) 
			selectedPaths = new ArrayList<>();
		
		selectedPaths.clear();
		
		if (selection != null)
			selectedPaths.add(selection);
	}
}
