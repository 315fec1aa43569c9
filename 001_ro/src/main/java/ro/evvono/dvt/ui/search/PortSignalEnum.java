package ro.evvono.dvt.ui.search;

/**
 * Whether a searched element is a port, a signal or neither.
 */
public enum PortSignalEnum
{
	/**
	 * NO_MATCH is the only constant for which matches() is false.
	 */
	PORT_MATCH, SIGNAL_MATCH, NO_MATCH;

	/** True for a port or a signal match. */
	public boolean matches() {
		return this != NO_MATCH;
	}
}
