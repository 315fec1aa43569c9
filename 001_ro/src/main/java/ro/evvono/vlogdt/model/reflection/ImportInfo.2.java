package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public class ImportInfo implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String fPackageName;

	private int fLine;

	private int fOffset;

	private ParserPath	fParserPath;
	
	private boolean fIgnored;
	protected boolean fChangedImport;
	
	private VlogMacroZone fMacroZone;
	private int fInvocNumber;

	/**
	 * transient: after deserialization the resolved package and the clean-up flag are gone, and
	 * the import reads as dirty and unresolved.
	 */
	private transient boolean dirtyCleanUpFlag;
	private transient IRfPackageElement packageElement;

	private boolean	fIsInsideEncrypted;

	public ImportInfo(String fullyQualifiedName, int line, int offset, int invocNumber, ParserPath parserPath, boolean isInsideEncrypted)
	{
		// The stored name is the converted form, not the raw argument, so getPackageName may
		// differ from what was passed in.
		fPackageName = DVTStringUtil.a(fullyQualifiedName, true);

		fLine = line;
		fOffset = offset;
		fInvocNumber = invocNumber;
		fParserPath = parserPath;
		fIsInsideEncrypted = isInsideEncrypted;
	}


	public boolean isInsideEncrypted()
	{
		return fIsInsideEncrypted;
	}

	public String getPackageName()
	{
		return fPackageName;
	}


	/**
	 * Returns null until a package has been set, even though the name is always known. Callers use
	 * null to mean unresolved.
	 */
	public String getResolvedName()
	{

		if(packageElement == null){
			return null;
		}
		
		return fPackageName;
	}

	public int getLine()
	{
		return fLine;
	}

	public void setLine(int line)
	{
		fLine = line;
	}

	public int getOffset()
	{
		return fOffset;
	}

	public void setOffset(int offset)
	{
		fOffset = offset;
	}

	
	public ParserPath getParserPath()
	{
		return fParserPath;
	}

	/**
	 * Dirty unless a package is resolved and that package is not dirty itself. A missing package,
	 * including after deserialization, therefore counts as dirty.
	 */
	public boolean isDirtyElement()
	{
		if((packageElement != null) && (! packageElement.isDirtyElement()))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void setDirtyCleanUpFlag(boolean dirtyCleanUpFlag)
	{
		this.dirtyCleanUpFlag = dirtyCleanUpFlag;
	}

	public boolean getDirtyCleanUpFlag()
	{
		return dirtyCleanUpFlag;
	}
	
	public IRfPackageElement getPackage()
	{
		return packageElement;
	}

	/**
	 * fChangedImport is raised only when an already resolved package is replaced by a different
	 * instance. The first resolution does not raise it, and the flag is never cleared here.
	 */
	public void setPackage(IRfPackageElement pack)
	{
		if((packageElement != null) && (pack != packageElement))
		{
			fChangedImport = true;
		}
		packageElement = pack;
	}
	
	public void setIgnored(boolean ignored)
	{
		fIgnored = ignored;
	}
	
	public boolean isIgnored()
	{
		return fIgnored;
	}	

	public boolean isChangedImport()
	{
		return fChangedImport;
	}
	
	
	public void setMacroZone(VlogMacroZone macroZone){
		fMacroZone = macroZone;
	}


	public VlogMacroZone getMacroZone(){
		return fMacroZone;
	}


	
	/**
	 * Gets getDeclarationIndex 
	 * 
	 * @return the declaration index
	 */
	public int getDeclarationIndex()	{
		// -1 means no macro zone is attached.
		return fMacroZone == null ? -1 : fMacroZone.getIndex();
	}
	

	/**
	 * Gets the macro zone invocation number.
	 * 
	 * @return the invocation number
	 */
	public int getInvocNumber()	{
		return fInvocNumber;
	}
	
	/**
	 * Sets the invocNumber attribute.
	 */
	public void setInvocNumber(int i)
	{
		fInvocNumber = i;
	}
	
	

	/**
	 * Gets the indexInfo attribute.
	 * 
	 * @return  the index info.
	 */
	public IndexInfo getIndexInfo()
	{
		// Captures the current zone index, invocation number and offset. Later setters do not
		// update an IndexInfo that has already been built.
		return new IndexInfo(getDeclarationIndex(), getInvocNumber(), getOffset());
	}
	
	
	/**
	 * Creates a declaration element that carries this import's
	 * position and parser path.
	 */
	public RfDefElement getDeclaration(){
		// Offset, line and parser path are read live from this import, so later setLine or
		// setOffset calls are reflected in the returned element.
		RfDefElement imp = new RfDefElement(null, "", null, null, null, null, null, fIsInsideEncrypted)
		{
			private static final long serialVersionUID = 1L;
			@Override
			public String getInfo()
			{
				return null;
			}
			@Override
			public int getStartOffset()
			{
				return ImportInfo.this.fOffset;
			}
			@Override
			public int getStartLine()
			{
				return ImportInfo.this.fLine;
			}
			@Override
			public ParserPath getParserPath()
			{
				return ImportInfo.this.fParserPath;
			}
			
		};
		return imp;
	}
	

	
	
	@Override
	public String toString(){
		// Always renders as a wildcard import, for example pkg::*.
		return fPackageName + "::" + '*';
	}	
	
	
}
