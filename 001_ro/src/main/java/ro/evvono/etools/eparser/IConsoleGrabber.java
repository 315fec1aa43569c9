package ro.evvono.etools.eparser;

/**
 * Receives the parser's console output and the errors it logs.
 */
public interface IConsoleGrabber
{
	void console(String message);

	/**
	 * The message describes the failure; p carries the trace that belongs to it.
	 */
	void printStackTrace(String message, Throwable p);
}
