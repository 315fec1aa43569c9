package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.designhierarchy.InstancesToBindContainer;

/**
 * Tree model that provides root-level and child nodes to the lazy views.
 */
public interface IModel extends IDVTModel {

	 /**
	 * Retrieves a slice of the children of the given path.
	 * 
	 * @param path
	 *            The parent
	 * @param from
	 *            Index of the first element to be shown, starting from zero
	 * @param howMuch
	 *            How many elements to load
	 * @param monitor
	 *            The progress monitor
	 * @return The requested children
	 */
	List<TreePath> getChildren(TreePath path, int from, int howMuch, final IProgressMonitor monitor);

	/**
	 * Checks if a tree path has children.
	 * 
	 * @param parent
	 *            The parent path to query
	 * @param monitor
	 *            The progress monitor
	 * @return True if the parent has any children. Both Boolean and null
	 *         possibility are returned to emulate ternary logics.
	 */
	Boolean hasChildren(TreePath parent, final IProgressMonitor monitor);

	/**
	 * Returns the first child of the given parent.
	 * 
	 * @param parent
	 *            The parent path
	 * @param monitor
	 *            The progress monitor
	 * @return The first child, or null
	 */
	TreePath getFirstChild(TreePath parent, final IProgressMonitor monitor);

	/**
	 * Returns the sibling that follows the given path, or null if there isn't
	 * any.
	 * 
	 * @param current
	 *            The current child
	 * @param monitor
	 *            The progress monitor
	 * @return The model element corresponding to the next sibling of the
	 *         current path
	 */
	TreePath getNextSibling(TreePath current, final IProgressMonitor monitor);

	/**
	 * Refreshes the given path. Does nothing by default.
	 * 
	 * @param path
	 *            The path that must be refreshed
	 */
	public default void refreshPath(TreePath path){};

	/**
	 * Returns the last child of the given parent, or null if it has none.
	 */
	public default TreePath getLastChild(TreePath parent, final IProgressMonitor monitor) {
		List<TreePath> children = getChildren(parent, 0, Integer.MAX_VALUE, monitor);
		return (children == null || children.isEmpty()) ? null : children.get(children.size() - 1);
	}

	/**
	 * Follows the last child at each level down to a leaf and returns it (the path itself when it
	 * has no children); on cancel the deepest path reached so far is returned.
	 */
	public default TreePath getDeepestLeaf(TreePath path, final IProgressMonitor monitor) {
		TreePath leaf = path;
		TreePath child;
		while (!monitor.isCanceled() && (child = getLastChild(leaf, monitor)) != null) {
			leaf = child;
		}
		return leaf;
	}

	
	public default InstancesToBindContainer getInstancesToBind()
	{
		return null;
	}
}
