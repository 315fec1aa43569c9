package ro.evvono.etools.eparser.ascomputed;

/**
 * Thrown by reject_match() in as_computed code: the macro does not match, the parser tries the next one.
 */
public class RejectMatchException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RejectMatchException()
	{
		// The message is fixed; the exception type alone tells the parser to try the next macro.
		super("reject_match");
	}
}
