package ro.evvono.dvt.logging;

/**
 * Marker interface for exceptions that should not be logged.
 */
public interface UnloggableException {
	
}
