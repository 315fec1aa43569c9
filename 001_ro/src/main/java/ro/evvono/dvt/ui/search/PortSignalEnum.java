package ro.evvono.dvt.ui.search;

/**
 * Whether a searched element is a port, a signal or neither.
 */
public enum PortSignalEnum
{
	PORT_MATCH, SIGNAL_MATCH, NO_MATCH
}
