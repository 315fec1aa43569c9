/*
 * Named element that only holds two other named elements, a from-type and a to-type. Each is set
 * and read through plain accessors. It defines no icon, signature, context type or duplicate
 * message.
 */
package ro.evvono.pssdt.model.reflection;

import org.eclipse.swt.graphics.Image;

public class RfPropTypeOverride extends RfNamedElement {
	public final static String OVERRIDE_TYPE_NAME_PREFIX = "__override__type__";
	public final static String OVERRIDE_INST_NAME_PREFIX = "__override__inst__"; 
	/**
	 * Both references stay null until their setters are called, and nothing here checks that they
	 * agree in kind.
	 */
	private RfNamedElement typeTo;
	private RfNamedElement typeFrom;
	
	public RfPropTypeOverride(String name) {
		super(name);
	}

	@Override
	public Image getImage() {
		//TODO: implement image method for this artificial elem type 
		return null;
	}

	@Override
	public String getSignature() {
		//TODO: implement getSignature method for this artificial elem type 
		return null;
	}

	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return null;
	}
	

	public void setTypeFrom(RfNamedElement typeFrom) {
		this.typeFrom = typeFrom;
	}
	
	public void setTypeTo(RfNamedElement typeTo) {
		this.typeTo = typeTo;
	}
	
	public RfNamedElement getTypeFrom() {
		return typeFrom;
	}
	
	public RfNamedElement getTypeTo() {
		return typeTo;
	}
}
