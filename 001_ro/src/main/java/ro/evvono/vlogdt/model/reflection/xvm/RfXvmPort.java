/*
 * Wraps the field that declares a port so it can appear as a breadcrumb element, exposing the
 * field's name, type and enclosing scope. The field is the only link to the model. Once it is
 * null, as after deepClean, getName and getPortType return null and toString returns an empty
 * string.
 */
package ro.evvono.vlogdt.model.reflection.xvm;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * A specialized element that wraps the {@link RfField} of a port.
 */
public class RfXvmPort extends RfXvmBase implements IRfVHBreadcrumbElement {

    private static final long serialVersionUID = 1L;
    
    private RfField fRfField;
    /**
     * Starts false. setArray only ever raises it and nothing here clears it.
     */
    private boolean fArray;

    public RfXvmPort(RfField field) {
        fRfField = field;
    }

    public RfField getRfField() {
        return fRfField;
    }

    /*
     * (non-Javadoc)
     * @see ro.evvono.dvt.model.reflection.IRfNamedElement#getName()
     */
    @Override
    public String getName() {
        if (fRfField == null) {
            return null;
        }
        return fRfField.getName();
    }

    /**
     * @return the type of this port {@link RfNamedElement} if such exists
     *         or null if not found
     */
    public RfNamedElement getPortType() {
        if (fRfField == null) {
            return null;
        }
        IRfNamedElement type = fRfField.getAssociatedType();
        // Only an associated type that is an RfNamedElement is returned. Any other kind of type
        // yields null, just like a missing one.
        return (type instanceof RfNamedElement) ? (RfNamedElement) type : null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        if (fRfField == null) {
            return "";
        }
        final RfNamedElement rfType = getPortType();
        RfNamedElement type = rfType;
        // The list wrapper is peeled first and the specialization second, so a list of a
        // specialized type shows its generic element's name. For a field p whose type is such a
        // list, the result is "p : " followed by that generic element's name.
        if (rfType instanceof RfComputedListType) {
            type = (RfNamedElement) ((RfComputedListType) rfType).getAssociatedType();
        } 
        if (type instanceof IRfSpecializedTypeElement) {
            type = (RfNamedElement) ((IRfSpecializedTypeElement) type).getGenericElement();
        }
        // Without a resolved type only the name is shown, with no trailing separator.
        return getName() + (type != null ? " : " + type.getName() : "");
    }

    @Override
    public IRfNamedElement getNamedElement() {
        return fRfField;
    }

    @Override
    public IRfScopeElement getEnclosingScope() {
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
        // Drops the only reference to the wrapped field, after which the getters above fall back
        // to null or an empty string.
        fRfField = null;
    }
}
