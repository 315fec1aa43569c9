package ro.evvono.etools.eparser;

/**
 * Warning raised by the e parser: reported like an error, without stopping the load.
 */
public class EToolsWarning extends EToolsException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Same fields as an error; only the subclass marks it a warning.
	 */
	public EToolsWarning(String message, String filename, int line, String errorCode)
	{
		super(message, filename, line, errorCode);
	}
}
