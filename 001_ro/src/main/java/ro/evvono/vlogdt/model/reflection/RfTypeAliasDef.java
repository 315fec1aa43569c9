/*
 * Models a type alias definition in a file, reporting its name as info and detecting forward
 * typedefs.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfTypeAliasDef extends RfDefElement {

	private static final long serialVersionUID = 1L;

	public RfTypeAliasDef(RfFileDef file, WrapperInfo info) {
		super(file, info);
	}

	public String getInfo() {
		return this.getName();
	}
	
	public boolean isForwardTypeDef() {
		// A null named element yields false, since instanceof never matches null.
		return getNamedElement() instanceof RfForwardTypedef;
	}
}
