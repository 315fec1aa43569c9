package ro.evvono.vlogdt.model.reflection;

/**
 * Definition record for a function call site, bound to its owner file and wrapper.
 */
public class RfFunctionCallDef extends RfDefElement {

	private static final long serialVersionUID = 1L;

	/**
	 * @param file
	 *            the {@link RfFileDef} owner file
	 * @param wrapper
	 *            the {@link WrapperInfo}
	 */
	public RfFunctionCallDef(RfFileDef file, WrapperInfo wrapper) {
		super(file, wrapper);
	}

	/**
	 * A call definition carries no extra info text, so this always returns null.
	 */
	public String getInfo() {
		return null;
	}

}
