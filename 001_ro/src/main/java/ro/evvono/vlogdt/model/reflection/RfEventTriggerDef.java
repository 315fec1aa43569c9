/*
 * Definition element for an event trigger, built from file and wrapper info; getInfo gives no
 * text.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfEventTriggerDef extends RfDefElement {

	private static final long serialVersionUID = 1L;

	public RfEventTriggerDef(RfFileDef aFileDef, WrapperInfo aWrapperInfo) {
		super(aFileDef, aWrapperInfo);
	}

	@Override
	public String getInfo() {
		return null;
	}
}
