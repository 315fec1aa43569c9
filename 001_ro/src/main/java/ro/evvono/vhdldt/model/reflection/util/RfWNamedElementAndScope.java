/*
 * Holds a VHDL named element together with the scope it was found in and a Hid, implementing
 * IRfNamedElementAndScope with no setters.
 */
package ro.evvono.vhdldt.model.reflection.util;

import java.util.Deque;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

public class RfWNamedElementAndScope implements IRfNamedElementAndScope{

	private IRfNamedElement element;
	private IRfScope scope;
	private Hid hid;
	public RfWNamedElementAndScope(IRfNamedElement e, IRfScope s, Hid hid) {
		scope = s;
		element = e;
		this.hid = hid;
	}

	/**
	 * Copies the three references from the source; a null source leaves all three fields null.
	 */
	public RfWNamedElementAndScope(RfWNamedElementAndScope sourceElem) {
		if (sourceElem != null) {
			this.element = sourceElem.element;
			this.scope = sourceElem.scope;
			this.hid = sourceElem.hid;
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

	public RfNamedElement getNamedElement() {
		// Null when the element is not an RfNamedElement.
		return element instanceof RfNamedElement ? (RfNamedElement) element : null;
	}

	@Override
	public Deque<RfWNamedElementAndScope> getElementAndScopeStack() {
		// Always null; no stack of elements and scopes is kept.
		return null;
	}

	@Override
	public Hid getHid() {
		return hid;
	}

	@Override
	public LanguageKind getLanguageKind() { return LanguageKind.VHDL; }
}
