package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Tree model of the verification hierarchy view: child paths built on demand below a selected
 * top, the GUI filter state of the view's contributor and the wrapped tree of the whole
 * hierarchy.
 */
public interface IVHViewModel extends IModel {

	/**
	 * @return the children of the parent path from index begin up to index end (exclusive)
	 */
	public List<TreePath> getChildPaths(TreePath parentPath, int begin, int end, IProgressMonitor monitor);

	/**
	 * @return the deepest last descendant of the path, or the path itself when it has no children
	 */
	public TreePath getDeepestLeaf(TreePath path, IProgressMonitor monitor);

	/**
	 * @return true when the contributor shows a GUI filtered tree
	 */
	public boolean isFilteredTree();

	/**
	 * @return true when the contributor filters by default
	 */
	public boolean isFiltered();

	public void setHasGuiFilteredTree(boolean isFiltered);

	public void setFilteredTree(boolean active);

	/**
	 * @return true when the contributor shows a GUI filtered tree
	 */
	public boolean hasFilteredTree();

	/**
	 * @return true when the contributor supports a filtered tree
	 */
	public boolean isFilterSupported();

	public void setHasFilteredTree(boolean hasFilteredTree);

	/**
	 * Enabling the filter is a separate state from whether the contributor supports it, which
	 * isFilterSupported reports.
	 */
	public void setFilterEnabled(boolean enabled);

	/**
	 * @return the wrappers of the root paths, each with its whole subtree of wrappers
	 */
	public List<Object> getRootWrappers(Object element);

	/**
	 * @return the wrappers of the root paths, each with its whole subtree of wrappers
	 */
	public List<Object> getRootElements(Object element);

	/**
	 * @return true when the tree was to come from the interpreter and the interpreter gave none;
	 *         a model that does not read the interpreter never has such an error
	 */
	public default boolean hasInterpreterError() {
		// Defaults to false, so models that never read the interpreter need not override it.
		return false;
	}

	/**
	 * Reloads what the model holds.
	 */
	public void refresh();

	/**
	 * Passes the event to the state listeners of the model.
	 */
	public void fireModelEvent(DVTModelEvent modelEvent);
}
