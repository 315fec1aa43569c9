package ro.evvono.dvt.diagrams.wave;

/**
 * Enumeration with the possible Open Mode in the DVT
 *
 */
public enum DVTOpenMode {

	/**
	 * CONNECTION and DECLARATION are the two modes a DVT element can be opened in.
	 */
	CONNECTION, DECLARATION
}
