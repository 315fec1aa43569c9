package ro.evvono.dvt.interpreter;

/**
 * The events fired to listeners waiting for updates.
 */
public enum XUpdateEvent {
	/**
	 * A project was closed.
	 */
	PROJECT_CLOSE,
	/**
	 * A resource was selected.
	 */
	RESOURCE_SELECTION
}
