/*
 * Holds one parsed argument: its name, data type, source LineInfo and whether it declares a
 * default value. None of these can change after construction.
 */
package ro.evvono.pssdt.parser;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.pssdt.model.reflection.DataType;

public class ArgInfo {
	private String name;

	private DataType dataType;

	private boolean hasDefault;
	
	private LineInfo lineInfo;
	
	public ArgInfo(String name_, LineInfo lineInfo_, DataType dataType_, boolean hasDefault_) {
		name = name_;
		lineInfo = lineInfo_;
		dataType = dataType_;
		hasDefault = hasDefault_;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}

	public LineInfo getLineInfo() {
		return lineInfo;
	}

	/**
	 * The start offset and start line are read from the LineInfo's realOffset and line, so
	 * lineInfo must be non-null.
	 */
	public int getStartOffset() {
		return lineInfo.realOffset;
	}

	public int getStartLine() {
		return lineInfo.line;
	}

	public boolean hasDefault() {
		return hasDefault;
	}
}
