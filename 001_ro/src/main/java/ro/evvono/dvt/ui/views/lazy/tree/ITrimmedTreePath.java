package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.List;

/**
 * A tree path shown trimmed: only the part below a chosen ancestor is shown. The shadow path is
 * the untrimmed path the trimmed one stands for.
 */
public interface ITrimmedTreePath {

	/**
	 * The ancestors still shown, from the nearest parent up to the top of the trimmed tree.
	 */
	public List<TreePath> getAncestors();

	/**
	 * The untrimmed path, so a node shown trimmed can still be found in the full tree.
	 */
	public TreePath getShadowPath();

	public void setShadowPath(TreePath shadowPath);
}
