package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;

public interface IHid extends IHidObject, IHidOccurrenceHolder {
	String getName	();
	boolean isEscaped();
	IRfNamedElement getElement	();
	
	/**
	 * Variant of getElement that resolves through the given evaluator and guardian.
	 */
	public IRfNamedElement xGetElement(IHidEvaluator evaluator, IHidEvaluationGuardian guardian);
	public IHid getParentHid	();
	public default ElementPath getHierarchicalName() {return null;}

	boolean hasOccurrence(HidQualifier qualifier);
	default IReparseInfo getReparseInfo() {
		return null;
	}

	default boolean isMethodCall(boolean deepCheck) {
		return false;
	}
	
	default boolean isPotentialMethodCall() {
		// True when the hid carries the potential method call qualifier.
		return hasOccurrence(HidQualifierCache.POTENTIAL_METHOD_CALL_QUALIFIER);
	}
	
	/**
	 * UNKNOWN is returned when no element is resolved.
	 */
	default LanguageKind getLanguageKind() {
		IRfNamedElement element = this.getElement();
		if(element != null) {
			return element.getLanguageKind();
		} else {
			return LanguageKind.UNKNOWN;
		}
	}
	
	/**
	 * Walks from this hid up through its parent hids. It returns true at the first element that is
	 * an interface port or a type parameter, and false once the chain ends.
	 */
	default boolean hasInterfacePortOrTypeParameterReference(){
		IHid hid = this;
		do {
			IRfNamedElement element = hid.getElement();
			if(element instanceof IRfPortElement) {
				IRfPortElement portElement = (IRfPortElement)element;
				if(portElement.isInterfacePort()) {
					return true;
				}
			}
			element = hid.getElement();
			if(element instanceof IRfFieldElement){
				IRfFieldElement fieldElement = (IRfFieldElement)element;
				if(fieldElement.isTypeParameter()) {
					return true;			
				}
			}
			hid = hid.getParentHid();
		} while(hid != null);
		return false;
	}
}
