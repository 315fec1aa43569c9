package ro.evvono.vlogdt.parser;

import antlr.CommonToken;

import java.util.List;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * ANTLR token with extra context: owning file instance, reparse state, macro zone and an optional
 * linked token.
 */
public class DVTCustomToken extends CommonToken
{
	private VlogFileInstance fileInstance;
	private ReparseInfo reparseInfo;
	private DVTCustomToken linkedToken;
	/**
	 * -1 means no virtual offset was set.
	 */
	private int virtualOffset = -1;
	private List<LibrarySpecPath> librarySpecPaths;
	private VlogMacroZone macroZone;
	private boolean reparse;
	private boolean reparsed;
	private IBuildConfigParserConstants.LanguageSyntax languageSyntax;
	private boolean preprocessed;
	private boolean inactive;
	
	public DVTCustomToken()
	{
		super();
	}

	public DVTCustomToken(final String tokenText)
	{
		super(tokenText);
	}

	public DVTCustomToken(final int tokenType, final String tokenText)
	{
		super(tokenType, tokenText);
	}

	public DVTCustomToken(final int tokenType)
	{
		this(tokenType, ""); //$NON-NLS-1$
	}
	
	@Override
	public String getFilename() 
	{
		// Throws NullPointerException when no file instance was set, unlike getVirtualIndex and
		// getLanguageSyntax, which fall back.
		return fileInstance.getParserPath().path;
	}
	
	public void setFileInstance(final VlogFileInstance fileInstance)
	{
		this.fileInstance = fileInstance;
	}
	
	public VlogFileInstance getFileInstance()
	{
		return this.fileInstance;
	}
	
	public ParserPath getParserPath()
	{
		return fileInstance.getParserPath();
	}
	
	/**
	 * Sets the info and flag together; setReparse alone is ignored until an info exists.
	 */
	public void setReparseInfo(final ReparseInfo info, boolean reparse)
	{
		this.reparseInfo = info;
		this.reparse = reparse;
	}
	
	public ReparseInfo getReparseInfo()
	{
		return reparseInfo;
	}
	
	public boolean isReparse() 
	{
		return reparse;
	}
	
	public void setReparse(final boolean reparse)
	{
		// Without reparse info, the reparse flag cannot be switched.
		if (reparseInfo == null)
		{
			return;
		}		
		
		this.reparse = reparse;
	}
	
	public void markReparsed()
	{
		this.reparsed = true;
	}
	
	public boolean isReparsed()
	{
		return this.reparsed;
	}
	
	public int getVirtualIndex()
	{
		if (fileInstance == null)
		{
			return 0;
		}
		else
		{
			return fileInstance.getIndex();
		}
	}
	
	/**
	 * An explicit syntax wins, then the file instance's syntax, and with neither set
	 * SYSTEMVERILOG_1800_2012 is used.
	 */
	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax()
	{
		if (languageSyntax != null)
		{
			return languageSyntax;
		}
		
		if (fileInstance == null)
		{
			return IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_1800_2012;
		}
		else
		{
			return fileInstance.getLanguageSyntax();
		}		
	}
	
	public void setLanguageSyntax(final IBuildConfigParserConstants.LanguageSyntax languageSyntax)
	{
		this.languageSyntax = languageSyntax;
	}
	
	public void setVirtualOffset(final int virtualOffset) 
	{
		this.virtualOffset = virtualOffset;
	}
	
	@Override
	public int getVirtualOffset() 
	{
		return this.virtualOffset;
	}
	
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		
		sb.append("["); //$NON-NLS-1$		
		sb.append(getText());
		sb.append(", "); //$NON-NLS-1$
		sb.append(getType());
		sb.append(", line = "); //$NON-NLS-1$
		sb.append(getLine());
		sb.append(", column = "); //$NON-NLS-1$
		sb.append(getColumn());
		sb.append(", offset = "); //$NON-NLS-1$
		sb.append(getOffset());
		sb.append(", virtual = "); //$NON-NLS-1$
		sb.append(getVirtualOffset());
		sb.append("]"); //$NON-NLS-1$
		
		return sb.toString();
	}
	
	public void setLinkedToken(final DVTCustomToken linkedDVTCustomToken) 
	{
		this.linkedToken = linkedDVTCustomToken;
	}
	
	public DVTCustomToken getLinkedToken() 
	{
		return this.linkedToken;
	}
	
	public void setLibrarySpecPaths(final List<LibrarySpecPath> librarySpecPaths)
	{
		this.librarySpecPaths = librarySpecPaths;
	}
	
	public List<LibrarySpecPath> getLibrarySpecPaths()
	{
		return this.librarySpecPaths;
	}
	
	public void setMacroZone(VlogMacroZone vlogMacroZone)
	{
		this.macroZone = vlogMacroZone;
	}
	
	public VlogMacroZone getMacroZone()
	{
		return macroZone;
	}

	public void setPreprocessed(boolean preprocessed) 
	{
		this.preprocessed = preprocessed;
	}
	
	public boolean isPreprocessed() 
	{
		return this.preprocessed;
	}
	
	public boolean isInactive() 
	{
		return this.inactive;
	}
	
	public void setInactive(final boolean inactive)
	{
		this.inactive = inactive;
	}
}
