package ro.evvono.etools.eparser.ascomputed;

/**
 * Output of as_computed execution, one message a line with its severity.
 */
public interface IAsComputedExecutionPrintStream
{
	/**
	 * The meaning of each severity value is left to the implementation.
	 */
	void println(int severity, String message);
}
