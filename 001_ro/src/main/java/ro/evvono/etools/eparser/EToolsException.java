package ro.evvono.etools.eparser;

/**
 * Error raised by the e parser and its tools, with the file and line it concerns and an error code.
 */
public class EToolsException extends Exception
{
	private static final long serialVersionUID = 1L;

	private String filename;
	private int line;
	public String errorCode;
	private Object severityAfterWaive;

	/**
	 * Filename and errorCode stay null and line stays 0 with this constructor.
	 */
	public EToolsException(String message)
	{
		super(message);
	}

	/**
	 * The line refers to the named file; errorCode is kept as given.
	 */
	public EToolsException(String message, String filename, int line, String errorCode)
	{
		super(message);
		this.filename = filename;
		this.line = line;
		this.errorCode = errorCode;
	}

	public String getFilename()
	{
		return filename;
	}

	public int getLine()
	{
		return line;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public Object getSeverityAfterWaive()
	{
		return severityAfterWaive;
	}

	/**
	 * Null until set; nothing here fixes the type of the value.
	 */
	public void setSeverityAfterWaive(Object severityAfterWaive)
	{
		this.severityAfterWaive = severityAfterWaive;
	}
}
