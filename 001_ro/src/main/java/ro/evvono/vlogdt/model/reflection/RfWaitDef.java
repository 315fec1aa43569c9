/*
 * Describes a wait definition element whose templates come from the statement context type.
 */
package ro.evvono.vlogdt.model.reflection;

/**
 * Definition element for {@link RfWait}.
 */
public class RfWaitDef extends RfDefElement {
	private static final long serialVersionUID = 1L;

	public RfWaitDef(RfFileDef fileDef, WrapperInfo wrapperInfo) {
		super(fileDef, wrapperInfo);
	}

	/**
	 * Always null: a wait definition carries no info text.
	 */
	public String getInfo() { return null; }

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.statement";
	}

}
