/*
 * One prototype or definition layer of a function, holding the return data type and argument
 * details that RfMethod.performAdditionalSemanticChecks compares across layers.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.pssdt.parser.ArgInfo;

public class RfMethodDef extends RfDefElement {

	/**
	 * Associated data type containing associated type name (MyClass) and direction, container, etc.
	 */
	private DataType dataType;

	private List<ArgInfo> argInfos;

	public RfMethodDef(RfFileDef fileDef, String layerName, String layerQualifier, LineInfo startInfo, LineInfo endInfo,
			boolean isIs, CommentBlock commentBlock) {
		super(fileDef, layerName, layerQualifier, startInfo, endInfo, isIs, commentBlock);
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public void setArgInfos(List<ArgInfo> argInfos) {
		this.argInfos = argInfos;
	}

	public DataType getDataType() {
		return dataType;
	}

	// never returns null
	public List<ArgInfo> getArgInfos() {
		// An unset list gives an empty immutable list, so callers can loop without a null check
		// but cannot add to it.
		return argInfos == null ? Collections.emptyList() : argInfos;
	}

}
