/*
 * Models a coverpoint as a field definition that has no info text.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfCoverpointDef extends RfFieldDef {
	/**
	 * UID for serializable classes
	 */
	private static final long serialVersionUID = 1L;

	public RfCoverpointDef(RfFileDef file, WrapperInfo wrapperInfo) {
		// Passes false as the third argument to the field-definition constructor.
		super(file, wrapperInfo, false);
	}

	@Override
	public String getInfo() {
		return null;
	}
}
