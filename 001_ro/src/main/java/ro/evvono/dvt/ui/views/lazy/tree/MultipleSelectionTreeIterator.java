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
		// Leaves exactly one path on the stack, even a null one, unlike pushPath, which ignores
		// null.
		pathStack.add(currPath);
		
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

		newRoot = TreePathUtils.relocatePath(rootPath, children, paths, newPaths,
				getLazyView(), monitor);
		
		if (newRoot != null) {
			this.setRootPath(newRoot);
		
		}	
		
		//For getting the previous children that are currently selected		
		if (focusPaths != null) {
			for (TreePath focusPath : focusPaths) {
				TreePath tempFocus = TreePathUtils.relocatePath(focusPath, children, paths, newPaths,
						getLazyView(), monitor);
				if (tempFocus != null) {
					addFirstNode(tempFocus);
				}
			}
		}

		
		// Iterates a copy because relocatePath receives the original set and may work on it during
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
			
			TreePath newPath = TreePathUtils.relocatePath(stored, children, paths, newPaths,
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
	
	


}
