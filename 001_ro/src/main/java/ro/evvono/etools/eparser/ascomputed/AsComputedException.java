package ro.evvono.etools.eparser.ascomputed;

/**
 * Error raised while running as_computed code.
 */
public class AsComputedException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The message is the only detail; no file or line is carried.
	 */
	public AsComputedException(String message)
	{
		super(message);
	}
}
