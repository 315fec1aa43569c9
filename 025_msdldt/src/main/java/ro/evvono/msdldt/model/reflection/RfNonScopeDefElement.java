/*
 * A file-level layer with no scope: it passes null for the scope arguments, uses one LineInfo as
 * both start and end, and answers isNonScopeLayer with true.
 */
package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

/**
 * RfNonScopeDefElement = file-level layer without scope/symbol.
 */

public class RfNonScopeDefElement extends RfDefElement {

	public RfNonScopeDefElement(RfFileDef fileDef, String packageName, LineInfo lineInfo) {
		super(fileDef, null, null, packageName, lineInfo, lineInfo, true, null);
	}

	public boolean isNonScopeLayer() {
		return true;
	}

}
