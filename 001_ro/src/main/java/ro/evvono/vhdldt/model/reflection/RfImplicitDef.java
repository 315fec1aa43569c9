package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

/**
 * Declaration of an element implicitly associated with a file; its hash code is marked as implicit.
 */
public class RfImplicitDef extends RfDefElement {

	private static final long serialVersionUID = 1L;

	public RfImplicitDef(RfFileDef fileDef, String uniqId, LineInfo lineInfo) {
		super(fileDef, uniqId, lineInfo, lineInfo, null);
	}

	@Override
	protected void internalComputeHashCode(String uniqueId) {
		// Appending "@implicit" keeps this hash apart from that of an explicit definition with the
		// same unique id.
		fHashCode = new StringBuilder(uniqueId).append("@implicit").toString().hashCode();
	}
}
