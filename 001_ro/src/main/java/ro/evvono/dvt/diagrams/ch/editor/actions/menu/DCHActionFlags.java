package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

/**
 * Constants for the UI actions on the diagram (e.g. show sources/destinations)
 * 
 */
public enum DCHActionFlags {
	/**
	 * The flag for Show Destinations menu action
	 */
	SHOW_DESTINATIONS,
	/**
	 * The flag for Show Sources menu action
	 */
	SHOW_SOURCES,
	/**
	 * The flag for Show connections menu action
	 */
	SHOW_CONNECTIONS,
	/**
	 * The flag for Expand menu action
	 */
	EXPAND, COLLAPSE;
}
