package ro.evvono.etools.eparser;

/**
 * Parsing event: parsing of a module started.
 */
public class ModuleStartedParsingInfo implements IParsingInfo
{
	private final String fileName;

	public ModuleStartedParsingInfo(String fileName)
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
		// Kind 2 comes after pre-load (1) and before module loaded (3, or 4 after a reset).
		return 2;
	}

	public String getModuleFullName()
	{
		return fileName;
	}

	public String getModuleName()
	{
		return fileName == null ? null : new java.io.File(fileName).getName();
	}
}
