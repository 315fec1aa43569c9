package ro.evvono.etools.eparser;

/**
 * Parsing event: a file is being scanned.
 */
public class ScanningParsingInfo implements IParsingInfo
{
	private final String fileName;

	public ScanningParsingInfo(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	@Override
	public int getKind()
	{
		// Kind 0: scanning comes before the load events 1 to 4.
		return 0;
	}

	public String getModuleFullName()
	{
		return fileName;
	}

	public String getModuleName()
	{
		return fileName == null ? null : new java.io.File(fileName).getName();
	}

	/**
	 * Milliseconds; 0 until setDuration is called.
	 */
	private long duration;

	/**
	 * Milliseconds the scan or load took.
	 */
	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}
}
