package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Carries only an event type; subclasses add a payload.
 */
public class TreeIteratorEvent {

	private TreeIteratorEventType type;
	
	/**
	 * Create a new instance of TreeIteratorEvent
	 * @param type specify the type of the event.
	 */
	public TreeIteratorEvent(TreeIteratorEventType type) {
		super();
		this.type = type;
	}

	/**
	 * @return the type of the event
	 */
	public TreeIteratorEventType getType() {
		return type;
	}
	
}
