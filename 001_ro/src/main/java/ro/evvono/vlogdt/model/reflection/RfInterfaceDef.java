/*
 * Subtype of RfGenerateHolderDef that adds no state, only forwarding both constructor arguments.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfInterfaceDef extends RfGenerateHolderDef {

	private static final long serialVersionUID = 2L;

	public RfInterfaceDef(RfFileDef file, WrapperInfo wi) {
		super(file, wi);
	}

}
