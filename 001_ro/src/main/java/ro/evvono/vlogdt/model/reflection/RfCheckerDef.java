/*
 * Subclass adding no state or behaviour; its constructor only forwards file and info to the
 * parent.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfCheckerDef extends RfGenerateHolderDef {

	private static final long serialVersionUID = 1L;

	public RfCheckerDef(RfFileDef file, WrapperInfo info) {
		super(file, info);
	}
}
