package ro.evvono.etools.eparser;

import java.util.List;
import java.util.Map;

import antlr.collections.AST;

/**
 * Parsing event: a module was loaded, with its AST, errors, warnings, comments and the MD5 and size of
 * its text. Kind 4 when the module was loaded again after a reset, else 3.
 */
public class ModuleLoadedParsingInfo implements IParsingInfo
{
	private final int kind;
	private final String fileName;
	private final AST moduleAST;
	private final List<Object> moduleErrors;
	private final List<Object> moduleWarnings;
	private final Map<Integer, Comment> moduleComments;
	private final byte[] md5;
	private final long fileSize;

	public ModuleLoadedParsingInfo(boolean reset, String fileName, AST moduleAST, List<Object> moduleErrors, List<Object> moduleWarnings,
			Map<Integer, Comment> moduleComments, byte[] md5, long fileSize)
	{
		// Kind 4 marks a load after a reset and 3 a first load, so listeners can tell them apart
		// through getKind.
		this.kind = reset ? 4 : 3;
		this.fileName = fileName;
		this.moduleAST = moduleAST;
		// The lists and the map are held as given, not copied, so later changes by the caller show
		// here.
		this.moduleErrors = moduleErrors;
		this.moduleWarnings = moduleWarnings;
		this.moduleComments = moduleComments;
		// The md5 array is held by reference too.
		this.md5 = md5;
		this.fileSize = fileSize;
	}

	@Override
	public int getKind()
	{
		return kind;
	}

	public String getFileName()
	{
		return fileName;
	}

	public AST getModuleAST()
	{
		return moduleAST;
	}

	/**
	 * Raw List types: the elements are whatever the loader put into the Object lists.
	 */
	public List getModuleErrors()
	{
		return moduleErrors;
	}

	public List getModuleWarnings()
	{
		return moduleWarnings;
	}

	public Map<Integer, Comment> getModuleComments()
	{
		return moduleComments;
	}

	public byte[] getMD5()
	{
		return md5;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public String getModuleFullName()
	{
		return fileName;
	}

	public String getModuleName()
	{
		// Only the last path element; null when no file name was given.
		return fileName == null ? null : new java.io.File(fileName).getName();
	}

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

	private boolean dvtEncrypted;
	private boolean snEncrypted;
	/**
	 * Defaults to 1, a cluster holding only this module.
	 */
	private int clusterNofModules = 1;

	public boolean isDVTEncrypted()
	{
		return dvtEncrypted;
	}

	public boolean isSNEncrypted()
	{
		return snEncrypted;
	}

	/**
	 * Both flags are always set together; neither has a setter of its own.
	 */
	public void setEncrypted(boolean dvtEncrypted, boolean snEncrypted)
	{
		this.dvtEncrypted = dvtEncrypted;
		this.snEncrypted = snEncrypted;
	}

	/**
	 * How many modules the cluster (modules loaded together) of this module holds.
	 */
	public int getClusterNofModules()
	{
		return clusterNofModules;
	}

	public void setClusterNofModules(int clusterNofModules)
	{
		this.clusterNofModules = clusterNofModules;
	}

	/**
	 * 0 until setClusterIndex is called.
	 */
	private int clusterIndex;

	/**
	 * Index of the cluster (modules loaded together) this module belongs to.
	 */
	public int getClusterIndex()
	{
		return clusterIndex;
	}

	public void setClusterIndex(int clusterIndex)
	{
		this.clusterIndex = clusterIndex;
	}
}
