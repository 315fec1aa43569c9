/*
 * Module definition that only forwards its file and wrapper info to RfGenerateHolderDef.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfModuleDef extends RfGenerateHolderDef {

	private static final long serialVersionUID = 2L;

	public RfModuleDef(RfFileDef file, WrapperInfo unboxingInfo) {
		super(file, unboxingInfo);
	}

}
