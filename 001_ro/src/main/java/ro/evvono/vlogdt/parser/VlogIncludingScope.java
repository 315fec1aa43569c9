package ro.evvono.vlogdt.parser;

import java.io.Serializable;

/**
 * Records where a file was pulled in by an include: the including file instance, and the line and
 * offset of the include. Models the include scope(s) of some construct that has been parsed from
 * an inclusion to an upper file level.
 */
public final class VlogIncludingScope implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Cleared by deepClean, after which getIncludingInstance returns null.
	 */
	private VlogFileInstance fIncludingInstance;
	
	private int fIncludingLine;
	
	private int fIncludingOffset;
	
	private boolean fIsInsideEncrypted;
	
	/**
	 * Line and offset point to the include site in the including file; the encrypted flag is fixed
	 * here and has no setter.
	 */
	public VlogIncludingScope(VlogFileInstance includingInstance, int includingLine, int includingOffset, boolean isInsideEncrypted)
	{
		fIncludingInstance = includingInstance;
		fIncludingLine = includingLine;
		fIncludingOffset = includingOffset;
		fIsInsideEncrypted = isInsideEncrypted;
	}
	
	public final void setIncludingInstance(VlogFileInstance vlogFileInstance)
	{
		fIncludingInstance = vlogFileInstance;
	}
	
	public final VlogFileInstance getIncludingInstance()
	{
		return fIncludingInstance;
	}
	
	public final int getIncludingLine()
	{
		return fIncludingLine;
	}
	
	public int getIncludingOffset()
	{
		return fIncludingOffset;
	}
	
	/**
	 * Drops only the link to the including instance so that object can be released. Line, offset
	 * and the encrypted flag stay, and getIncludingInstance returns null afterwards.
	 */
	public void deepClean()
	{
		fIncludingInstance = null;
	}

	public void setIncludingLine(int line)
	{
		fIncludingLine = line;		
	}
	
	public void setIncludingOffset(int offset)
	{
		fIncludingOffset = offset;
	}

	public boolean isInsideEncrypted()
	{
		return fIsInsideEncrypted;
	}
	
}
