package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.Objects;

/**
 * A typed line/column entry used for matching preprocessed lines
 * in the original file: a preprocessor marker at a line and column, typed ENTER or SKIP.
 */
public class CodePreprocLineInfo implements Serializable, Comparable<CodePreprocLineInfo> {
	
	private static final long serialVersionUID = 1L;

	public final static int ENTER = 0;
	public final static int SKIP = 1;
	
	/**
	 * Expected to be ENTER or SKIP; toString prints any other value as SKIP.
	 */
	private int fType;
	/**
	 * the line number of the entry in the original file
	 */
	private int fLine;
	/**
	 * the column of the entry in the original file
	 */
	private int fColumn;	
	
	public CodePreprocLineInfo(int type, int line, int column) {
		fType = type;
		fLine = line;
		fColumn = column;
	}
	
	/**
	 * @return the type of the line entry - {@link #ENTER} or {@link #SKIP}
	 */
	public int getType() {
		return fType;
	}
	/**
	 * @return the line number of the entry
	 */
	public int getLine() {
		return fLine;
	}
	/**
	 * @return the column of the entry
	 */
	public int getColumn() {
		return fColumn;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The column is left out of this text, so entries on the same line print alike.
		return "[" + (fType == ENTER ? "ENTER" : "SKIP") + "@" + fLine + "]";
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(CodePreprocLineInfo other) {
		// A null argument sorts before every entry.
		if (other == null) {
			return 1;
		} else if (fLine != other.getLine()) {
			// Subtraction can overflow for far-apart values; this is fine only while lines and
			// columns stay small and non-negative.
			return fLine - other.getLine();
		} else {
			// The type is not compared, so ENTER and SKIP at one position compare as 0 even though
			// equals tells them apart.
			return fColumn - other.getColumn();
		}
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(fLine, fColumn, fType);
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		
		if (object == null) {
			return false;
		}
		
		if (!(object instanceof CodePreprocLineInfo)) {
			return false;
		}
		
		final CodePreprocLineInfo other = (CodePreprocLineInfo) object;
		
		if (fLine != other.fLine
				|| fColumn != other.fColumn
				|| fType != other.fType) {
			return false;
		}
		
		return true;
	}
	
}
