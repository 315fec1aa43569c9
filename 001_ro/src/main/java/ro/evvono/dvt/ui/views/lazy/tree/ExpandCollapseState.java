package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * The expand state of a lazy tree node.
 */
public enum ExpandCollapseState {
	/**
	 * A node is in exactly one of these two states.
	 */
	EXPANDED, COLLAPSED
}
