package ro.evvono.dvt.ui.views.lazy.tree.utils;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Pairs a TreePath with its diff segment strings so both travel together.
 */
public class TreePathAndDiffSegments {
	private TreePath treePath;
	private String[] diffSegments;

	public TreePathAndDiffSegments(TreePath treePath, String[] diffSegments) {
		this.treePath = treePath;
		// The array reference is stored as given, so later changes by the caller show through
		// getDiffSegments.
		this.diffSegments = diffSegments;
	}

	public TreePath getTreePath() {
		return treePath;
	}

	public String[] getDiffSegments() {
		return diffSegments;
	}
}
