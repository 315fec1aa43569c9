/*
 * Holds one call: the called object, its resolved element, the argument values per parameter (as
 * resolved sets and as raw objects) and where the call occurs, and derives the call's name and
 * occurrence from the called object.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class MethodCall {
    public final IHidObject methodHidObject;
    public final IRfNamedElement method;
    public final Map<IRfFieldElement, Set<IHid>> argumentValuesMap;
    /**
     * Raw argument objects per parameter; toString prints this map, so a null map shows as empty
     * parentheses.
     */
    public final Map<IRfFieldElement, IHidObject> argumentValuesMapRaw;
    public final HidOccurrence occurrence;
    public IHidEvaluator methodValueHolder;

    public MethodCall(IHidObject methodHid, IRfNamedElement method, Map<IRfFieldElement, Set<IHid>> argumentValuesMap, Map<IRfFieldElement, IHidObject> argumentValuesMapRaw, HidOccurrence occurence) {
		this.methodHidObject = methodHid;
        this.method = method;
        this.argumentValuesMap = argumentValuesMap;
        this.argumentValuesMapRaw = argumentValuesMapRaw;
        this.occurrence = occurence;
    }

    @Override
    public String toString() {
        return getMethodName() + "(" + (argumentValuesMapRaw != null ? argumentValuesMapRaw.toString() : "")
                + ")";
    }

    public String getMethodName() {
    	
    	// The name depends on the kind: a HID gives its name, an OPERATOR gives its operator text,
    	// and any other kind falls through to an empty string.
    	switch(methodHidObject.getHidKind()) {
		case HID:
			return ((IHid)methodHidObject).getName();
		case OPERATOR:
			return ((HidOperator)methodHidObject).getOperatorText();
		default:
			break;
    	}
    	
    	return "";
    }
    
    public Hid getMethodHid() {
    	// Null whenever HidUtils.isHid rejects the called object, such as for an operator.
    	return HidUtils.isHid(methodHidObject)? (Hid) methodHidObject : null;
    }
    
    public HidOccurrence getOccurrence() {
    	// Read from the called object through HidUtils, not from the occurrence field set by the
    	// constructor.
    	return HidUtils.getOccurrence(methodHidObject);
    }
}
