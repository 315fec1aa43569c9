package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Hears the state changes of a lazy tree model (for instance that it finished computing).
 */
public interface IDVTModelStateListener {

	/**
	 * Called with the event of each state change, such as MODEL_COMPUTING_DONE.
	 */
	public void modelStateChanged(DVTModelEvent event);
}
