package ro.evvono.dvt.ui.views;

/**
 * An event sent to a view: what caused it, where it came from and the data the view shows.
 */
public class DVTViewEvent {

	public enum EventKind {
		/** The user asked for the view (from a menu or a hyperlink). */
		TRIGGER
	}

	private final EventKind kind;

	private final String sourceId;

	private final ViewDataContainer data;

	/**
	 * Nothing is checked; null values are kept as given.
	 */
	public DVTViewEvent(EventKind kind, String sourceId, ViewDataContainer data) {
		this.kind = kind;
		this.sourceId = sourceId;
		this.data = data;
	}
}
