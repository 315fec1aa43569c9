package ro.evvono.vlogdt.model.reflection;

/**
 * Type used to store a "covercross" field (with a def) in a "covergroup" struct.
 */
public class RfCovercrossDef extends RfFieldDef {

	private static final long serialVersionUID = 1L;

	public RfCovercrossDef(RfFileDef containingFile, WrapperInfo wrapperInfo) {
		// Passes false to the field definition constructor for every cross definition.
		super(containingFile, wrapperInfo, false);
	}

	@Override
	public String getInfo() {
		// Always null: cross definitions supply no info text.
		return null;
	}
}
