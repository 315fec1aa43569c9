package ro.evvono.msdldt.model.reflection.util;

import java.util.Deque;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class RfWNamedElementAndScope implements IRfNamedElementAndScope {

	private IRfNamedElement element;

	private IRfScope scope;

	/**
	 * c'tor
	 */
	public RfWNamedElementAndScope(IRfNamedElement element, IRfScope scope) {
		this.scope = scope;
		this.element = element;
	}

	/**
	 * copy c'tor
	 * 
	 * @param element
	 */
	public RfWNamedElementAndScope(RfWNamedElementAndScope element) {
		// Copying null gives a wrapper whose element and scope are both null.
		if (element != null) {
			this.element = element.element;
			this.scope = element.scope;
		}
	}

	/**
	 * @return the scope (may be <code>null</code>)
	 */
	public IRfScope getScope() {
		return scope;
	}

	public IRfNamedElement getIRfNamedElement() {
		return element;
	}

	/**
	 * @return the element if it is an {@link RfNamedElement}, <code>null</code> otherwise
	 */
	public RfNamedElement getNamedElement() {
		return (element instanceof RfNamedElement) ? (RfNamedElement)element : null;
	}

	/**
	 * @return always <code>null</code>
	 */
	public Deque<RfWNamedElementAndScope> getElementAndScopeStack() {
		return null;
	}

	/**
	 * Get the language kind of this element and scope
	 * 
	 * @return <code>LanguageKind.MSDL</code>
	 */	
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}
}
