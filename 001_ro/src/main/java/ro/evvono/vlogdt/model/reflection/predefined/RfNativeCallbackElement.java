package ro.evvono.vlogdt.model.reflection.predefined;

import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * Pseudo function standing for a VPI callback, identified by its callback id.
 */
public class RfNativeCallbackElement extends RfFunction {

	private static final long serialVersionUID = 1L;

	private int cbId;

	public RfNativeCallbackElement(int cbId) {
		// The name embeds the callback id, so callbacks with different ids get different names.
		// Two elements with the same id share a name.
		super("vpi_callback@" + cbId, false, null, 5, 0, null, null);
		this.cbId = cbId;
	}

	@Override
	public boolean isVPICallbackEvent() {
		return true;
	}

	public int getCBId() {
		return cbId;
	}

}
