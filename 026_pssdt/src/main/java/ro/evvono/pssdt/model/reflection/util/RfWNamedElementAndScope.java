/*
 * Pairs a PSS reflection element with the scope it was looked up in; either part may be null, as
 * when no identifier matched at an offset.
 */
package ro.evvono.pssdt.model.reflection.util;

import java.util.Deque;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

public class RfWNamedElementAndScope implements IRfNamedElementAndScope {

	private IRfScope scope;
	private IRfNamedElement element;

	public RfWNamedElementAndScope(IRfNamedElement element, IRfScope scope) {
		this.scope = scope;
		this.element = element;
	}

	/**
	 * Copies both references, and a null source yields a pair with a null element and scope. The
	 * cache relies on this so that the stored pair and the pairs it returns are separate objects.
	 */
	public RfWNamedElementAndScope(RfWNamedElementAndScope element) {
		if (element != null) {
			this.element = element.element;
			this.scope = element.scope;
		}
	}

	@Override
	public IRfScope getScope() {
		return scope;
	}

	@Override
	public IRfNamedElement getIRfNamedElement() {
		return element;
	}

	/**
	 * Gives null when the element is not an RfNamedElement.
	 */
	public RfNamedElement getNamedElement() {
		return element instanceof RfNamedElement ? (RfNamedElement) element : null;
	}

	public Deque<RfWNamedElementAndScope> getElementAndScopeStack() {
		return null;
	}

	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}
}
