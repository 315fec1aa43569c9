package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.Objects;

/**
 * A preprocessor marker at a line and column, typed ENTER or SKIP.
 */
public class CodePreprocLineInfo implements Serializable, Comparable<CodePreprocLineInfo> {
	private static final long serialVersionUID = 1L;
	public static final int ENTER = 0;
	public static final int SKIP = 1;
	
	private int fType;
	private int fLine;
	private int fColumn;
	
	public CodePreprocLineInfo(final int type, final int line, final int column)
	{
		this.fType = type;
		this.fLine = line;
		this.fColumn = column;
	}
	
	public int getType()
	{
		return this.fType;
	}
	
	public int getLine()
	{
		return this.fLine;
	}
	
	public int getColumn()
	{
		return this.fColumn;
	}
	
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("["); //$NON-NLS-1$
		// Any type other than ENTER prints as SKIP.
		sb.append(this.fType == ENTER ? "ENTER" : "SKIP");
		sb.append("@").append(this.fLine);
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Orders by line, then by column; type is ignored, so two markers at the same spot with
	 * different types compare as 0 although equals says they differ.
	 */
	@Override
	public int compareTo(final CodePreprocLineInfo other)
	{
		if (other == null)
			return 1;
		
		if (this.fLine != other.getLine())
			return this.fLine - other.getLine();
		else
			return this.fColumn - other.getColumn();
	}
	
	@Override
	public int hashCode() {

		return Objects.hash(fLine, fColumn, fType);
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof CodePreprocLineInfo)) {
			return false;
		}
		
		CodePreprocLineInfo other = (CodePreprocLineInfo)obj;
		if (fLine == other.fLine && fColumn == other.fColumn && fType == other.fType) {
			return true;
		}
		
		return false;
	}
}
