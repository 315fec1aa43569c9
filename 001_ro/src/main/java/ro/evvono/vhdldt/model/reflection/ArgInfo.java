/*
 * Serializable record of one subprogram parameter, holding its name, kind, direction, data type,
 * initial value text, start position and attached comment, all fixed at construction except the
 * start position.
 */
package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * The <code>ArgInfo</code> holds a parameter of a function or procedure declaration & definition being parsed.
 */
public class ArgInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	/** Name of argument */
	private String fName;
	/** Kind of argument: variable, signal, constant */
	private int fKind;
	/** In, Out, Inout */
	private String fDirection;
	private DataType fDataType;
	private String fInitialValue;

	private LineInfo fStartInfo;
	private CommentBlock fComment;

	public ArgInfo(String name, int kind, String direction, DataType dataType, String initialValue, LineInfo argStart, CommentBlock comment) {
		fName = name;
		fKind = kind;
		fDirection = direction;
		fDataType = dataType;
		fInitialValue = initialValue;
		fStartInfo = argStart;
		fComment = comment;
	}

	public String getName() {
		return fName;
	}

	public DataType getDataType() {
		return fDataType;
	}

	public int getKind() {
		return fKind;
	}

	public String getDirection() {
		return fDirection;
	}

	public String getInitialValue() {
		return fInitialValue;
	}

	/**
	 * The start position is the only field that can be replaced after construction.
	 */
	public void setStartInfo(LineInfo argStart) {
		fStartInfo = argStart;
	}

	public LineInfo getStartInfo() {
		return fStartInfo;
	}

	public CommentBlock getComment() {
		return fComment;
	}

	/**
	 * Gives -1 when no start position was recorded, otherwise the line stored in the LineInfo.
	 */
	public int getStartLine() {
		return fStartInfo == null ? -1 : fStartInfo.line;
	}

}
