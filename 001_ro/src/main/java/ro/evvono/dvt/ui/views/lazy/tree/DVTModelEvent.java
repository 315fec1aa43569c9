package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Tells the listeners of a lazy tree model what happened to it.
 */
public class DVTModelEvent {

	/**
	 * Fixed at creation: one event tells one kind of change.
	 */
	private final DVTModelEventType type;

	public DVTModelEvent(DVTModelEventType type) {
		this.type = type;
	}

	public DVTModelEventType getType() {
		return type;
	}
}
