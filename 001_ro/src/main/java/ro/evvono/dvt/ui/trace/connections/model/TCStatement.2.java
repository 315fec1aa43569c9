package ro.evvono.dvt.ui.trace.connections.model;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Wrapper for {@link GoToInfo} with an extended set of statement kinds.
 */
public class TCStatement 
{
	/**
	 * Only ASSIGN, ALIAS and the two always-block kinds count as assign-like in TCPathPoint.
	 */
	public static enum TCStatementKind
	{
		/*
		 * Two statements could potentially be created for each port connection: one for the "port" (formal) parameter and one for the "expression" (actual)
		 * parameter. When the "expression" parameter is missing also only one statement is created.
		 */
		PORT_CONNECTION,
		
		ASSIGN,
		
		ALIAS,
		
		PORT_EXPRESSION,
		
		/* Some blocking or non-blocking assignments could be ASSIGN or ALIAS statements. Yet the other assignments are collected to a single 
		 * CONCURRENT_ALWAYS_BLOCK statement for the entire "always/always_comb/always_ff" block 
		 */
		CONCURRENT_ALWAYS_BLOCK,
		
		/* Some blocking or non-blocking assignments could be ASSIGN or ALIAS statements. Yet the other assignments are collected to a single 
		 * SEQUENTIAL_ALWAYS_BLOCK statement for the entire block. Such a 'block' always starts from one of the "always_t" keywords
		 */
		SEQUENTIAL_ALWAYS_BLOCK,
		
		WRITER,
		
		READER
	}
	
	
	public final TCStatementKind kind;
	
	public final IHidOperator operator;
	
	public final GoToInfo info;
	private final GoToInfo endInfo;
	
	public static TCStatement create(TCStatementKind kind, GoToInfo info)
	{
		return new TCStatement(kind, info, null, null);
	}

	public static TCStatement create(TCStatementKind kind, GoToInfo info, final IHidOperator operator)
	{
		// Only this overload returns null for a missing kind or info; the others build the
		// statement regardless.
		if(kind == null || info == null)
			return null;
		
		return new TCStatement(kind, info, operator, null);
	}
	
	public static TCStatement create(TCStatementKind kind)
	{
		return new TCStatement(kind, null, null, null);
	}

	public static TCStatement create(TCStatementKind kind, GoToInfo info, final GoToInfo endInfo)
	{
		return new TCStatement(kind, info, null, endInfo);
	}
		
	private TCStatement(TCStatementKind kind, GoToInfo info, final IHidOperator operator, final GoToInfo endInfo)
	{
		this.kind = kind;
		this.info = info;
		this.operator= operator;
		this.endInfo = endInfo;
	}

	
	/**
	 * A statement without info reports "[dummy]", so equals can call equals on the path without a
	 * null check.
	 */
	public String getFilePath()
	{
		if(info == null)
			return "[dummy]";
		
		return info.filePath;
	}
	
	/**
	 * -1 marks a statement without info, and the same applies to the virtual offset and the line.
	 */
	public int getOffset()
	{
		if(info == null)
			return -1;
		
		return info.offset;
	}
	
	public int getVirtualOffset()
	{
		if(info == null)
			return -1;
		
		return info.virtualOffset;
	}
	
	public int getLine()
	{
		if(info == null)
			return -1;
		
		return info.line;
	}
	
	public String getText()
	{
		if(info == null)
			return "";
		
		return info.text;
	}
	
	/**
	 * Prefers the end location when one was given, otherwise the start location.
	 */
	public GoToInfo getInfo()
	{
		return endInfo==null?info:endInfo;
	}
	
	/**
	 * Equality uses kind and location only; the operator, the text and the end location are
	 * ignored.
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((kind == null) ? 0 : kind.hashCode());
		result = prime * result + getOffset();
		result = prime * result + getVirtualOffset();
		result = prime * result + getLine();
		result = prime * result
				+ ((getFilePath() == null) ? 0 : getFilePath().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		TCStatement other = (TCStatement) obj;
		if (kind != other.kind)
		{
			return false;
		}
		if (getOffset() != other.getOffset())
		{
			return false;
		}
		
		if (getVirtualOffset() != other.getVirtualOffset())
		{
			return false;
		}
		
		if (getLine() != other.getLine())
		{
			return false;
		}
		// Throws NullPointerException when info exists but its filePath is null.
		if (!getFilePath().equals(other.getFilePath()))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder("(");
		
		sb.append(getOffset());
		sb.append(", ");
		sb.append(getVirtualOffset());
		sb.append(", ");
		sb.append(getLine());
		sb.append(", ");
		sb.append(getFilePath());
		sb.append(", ");
		sb.append(kind);
		
		sb.append(")");
		
		return sb.toString();
				
	}
	
}
