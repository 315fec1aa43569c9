/*
 * Models a vunit definition exactly as a module definition, adding no state of its own.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfVunitDef extends RfModuleDef {

	private static final long serialVersionUID = 1L;

	public RfVunitDef(RfFileDef fileDef, WrapperInfo wrapperInfo) {
		super(fileDef, wrapperInfo);
	}

}
