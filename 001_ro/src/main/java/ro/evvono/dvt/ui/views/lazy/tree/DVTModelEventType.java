package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * What happened to a lazy tree model.
 */
public enum DVTModelEventType {
	/**
	 * The only kind of event: the model finished computing.
	 */
	MODEL_COMPUTING_DONE
}
