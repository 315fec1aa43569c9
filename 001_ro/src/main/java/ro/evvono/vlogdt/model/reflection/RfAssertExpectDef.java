package ro.evvono.vlogdt.model.reflection;

/**
 * Represents the definition associated with an assert property or expect statement
 */

public class RfAssertExpectDef extends RfDefElement {
	private static final long serialVersionUID = 2L;

	public RfAssertExpectDef(RfFileDef a_fileDefinition, WrapperInfo a_info) {
		super(a_fileDefinition, a_info);
	}

	@Override
	public String getInfo() {
		return null;
	}

	@Override
	public String getContextType() {
		// Context differs from action blocks: assert definitions take statement templates.
		return "ro.evvono.vlogdt.templates.contextType.statement";
	}
}
