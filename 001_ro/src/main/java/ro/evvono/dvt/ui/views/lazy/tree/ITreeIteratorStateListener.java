package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Hears the state changes of a tree iterator (window moves, search changes ...).
 */
public interface ITreeIteratorStateListener {

	/**
	 * Called after each change of the iterator's state, such as a window move.
	 */
	public void stateChanged(TreeIteratorEvent event);
}
