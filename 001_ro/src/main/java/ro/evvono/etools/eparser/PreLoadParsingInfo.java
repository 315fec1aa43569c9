package ro.evvono.etools.eparser;

/**
 * Parsing event: a module is about to be loaded.
 */
public class PreLoadParsingInfo implements IParsingInfo
{
	private final String fileName;

	public PreLoadParsingInfo(String fileName)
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
		// Kind 1: the first event of a load, before parsing starts (2).
		return 1;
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
	 * 0 until setNofModules is called.
	 */
	private int nofModules;

	/**
	 * How many modules the load about to start reads.
	 */
	public int getNofModules()
	{
		return nofModules;
	}

	public void setNofModules(int nofModules)
	{
		this.nofModules = nofModules;
	}
}
