package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * ArgInfo class encapsulates meta information about a parameter for a method call.
 * This includes its name, data type and default value (initial value) or startInfo.
 */

public class ArgInfo implements Serializable
{

	private static final long serialVersionUID = 1L;

	public static final String UNKNOWN_ARG_NAME_PREFIX = "<unknown_arg_name_";

	private String fName;
	private DataType fDataType;
	private String fInitialValue;
	private LineInfo fStartInfo;
	private CommentBlock fComment;
	private boolean isOptional;
	/**
	 * Not part of equals or hashCode and set only through its setter, so it carries no identity.
	 */
	private IRfNamedElement transientAssociatedType;

	public ArgInfo(String name, DataType type, CommentBlock comment)
	{
		this(name, type, null, comment);
	}

	/**
	 * Optional arguments never get an initial value through this constructor.
	 */
	public ArgInfo(String name, DataType type, CommentBlock comment, boolean isOptional)
	{
		this(name, type, null, comment);
		this.isOptional = isOptional; 
	}

	public ArgInfo(String name, DataType type, String initialValue, CommentBlock comment)
	{
		this.fName = name;
		this.fDataType = type;
		this.fInitialValue = initialValue;
		this.fComment = comment;

	}

	/**
	 * Creates an argument that has only a name and a start position.
	 * @param name : name of the argument to be created
	 * @param startInfo : contains meta information about the position: line and offset in 
	 * the source file where is located 
	 */
	public ArgInfo(String name, LineInfo startInfo)
	{
		this.fName = name;
		this.fStartInfo = startInfo;
	}

	public String getName()
	{
		return fName;
	}

	public DataType getDataType()
	{
		return fDataType;
	}

	public String getInitialValue()
	{
		return fInitialValue;
	}

	/** 
	 * Printable form of this element as composed of the type and name of the parameter.
	 */
	public String toString()
	{
		return this.getTypeName("") + " " + fName;
	}

	/**
	 * With no data type the indent alone is returned, so callers still get a string.
	 */
	public String getTypeName(String indent)
	{
		if (fDataType == null)
		{
			return indent;
		}
		
		return fDataType.getTypeName(indent, null);
	}

	public void setDataType(DataType dataType)
	{
		this.fDataType = dataType;
	}

	/**
	 * Uses only type, initial value and name; start position, comment and optional flag are
	 * ignored, so two arguments differing only in those are equal.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fDataType == null) ? 0 : fDataType.hashCode());
		result = prime * result + ((fInitialValue == null) ? 0 : fInitialValue.hashCode());
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ArgInfo other = (ArgInfo) obj;
		if (fDataType == null)
		{
			if (other.fDataType != null)
				return false;
		}
		else if (!fDataType.equals(other.fDataType))
			return false;
		if (fInitialValue == null)
		{
			if (other.fInitialValue != null)
				return false;
		}
		else if (!fInitialValue.equals(other.fInitialValue))
			return false;
		if (fName == null)
		{
			if (other.fName != null)
				return false;
		}
		else if (!fName.equals(other.fName))
			return false;
		return true;
	}

	public void setStartInfo(LineInfo startInfo)
	{
		this.fStartInfo = startInfo; 
	}

	public LineInfo getStartInfo()
	{
		return this.fStartInfo; 
	}
	
	public CommentBlock getComment() {
		return fComment;
	}

	/**
	 * Returns -1 when no start position was recorded.
	 */
	public int getStartLine() { return fStartInfo == null ? -1 : fStartInfo.line ; }

	public boolean isOptional() {
		return isOptional;
	}

	public IRfNamedElement getTransientAssociatedType() {
		return transientAssociatedType;
	}

	public void setTransientAssociatedType(IRfNamedElement transientAssociatedType) {
		this.transientAssociatedType = transientAssociatedType;
	}
	
}
