package ro.evvono.dvt.draw.debug;

/**
 * Receives named state values of a diagram for a debug view; names are slash-separated paths.
 */
public interface DDebug
{
	/**
	 * Implementations may drop values; DNullDebug drops every one.
	 */
	void setValue(String path, Object value);
}
