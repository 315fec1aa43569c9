package ro.evvono.vlogdt.model.reflection.xvm;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * A port is a field of a component; fArray marks it as an array of ports.
 */
public class RfXvmPort extends RfXvmBase implements IRfVHBreadcrumbElement {

	private static final long serialVersionUID = 1L;
	private RfField fRfField;
	private boolean fArray;

	public RfXvmPort(RfField rfField) {
		fRfField = rfField;
	}

	public RfField getRfField() {
		return fRfField;
	}

	@Override
	public String getName() {
		if (fRfField == null)
			return null;
		return fRfField.getName();
	}

	public RfNamedElement getPortType() {
		if (fRfField == null)
			return null;
		IRfNamedElement associatedType = fRfField.getAssociatedType();
		// Any associated type that is not an RfNamedElement is reported as no type.
		return (associatedType instanceof RfNamedElement) ? (RfNamedElement) associatedType : null;
	}

	@Override
	public String toString() {
		if (fRfField == null)
			return "";

		// Unwraps a list type to its element type, then a specialized type to its generic, so "p :
		// my_port#(T)[]" shows as "p : my_port".
		RfNamedElement portType = getPortType();
		if (portType instanceof RfComputedListType) {
			RfComputedListType portTypeList = (RfComputedListType) portType;
			portType = (RfNamedElement) portTypeList.getAssociatedType();
		}
		if (portType instanceof IRfSpecializedTypeElement) {
			IRfSpecializedTypeElement type=(IRfSpecializedTypeElement)portType;
			portType = (RfNamedElement) type.getGenericElement();
		}
		
		// getName is non-null here because fRfField was checked above.
		return getName() + ((portType != null) ? " : " + portType.getName() : "");
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return fRfField;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		// Throws NullPointerException after deepClean, unlike getName and toString.
		return getNamedElement().getEnclosingScope();
	}

	public void setArray() {
		fArray = true;
	}

	public boolean isArray() {
		return fArray;
	}

	@Override
	public void deepClean() {
		fRfField = null;
	}
}
