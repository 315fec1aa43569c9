/*
 * Pairs a resolved named element with the scope it was found in and its Hid, and always reports
 * the language as VHDL. The fields are set only in the constructors.
 */
package ro.evvono.vhdldt.model.reflection.util;

import java.util.Deque;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

public class RfWNamedElementAndScope implements IRfNamedElementAndScope {

	private IRfNamedElement namedElement;

	private IRfScope scope;

	private Hid hid;

	public RfWNamedElementAndScope(IRfNamedElement namedElement,
			IRfScope scope, Hid hid) {
		super();
		this.scope = scope;
		this.namedElement = namedElement;
		this.hid = hid;
	}

	/**
	 * Copies the three references; a null other leaves all three null.
	 */
	public RfWNamedElementAndScope(RfWNamedElementAndScope other) {
		super();
		if (other != null) {
			this.namedElement = other.namedElement;
			this.scope = other.scope;
			this.hid = other.hid;
		}
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public IRfScope getScope() {
		return scope;
	}

	@Override
	public IRfNamedElement getIRfNamedElement() {
		return namedElement;
	}

	public RfNamedElement getNamedElement() {
		// Returns null when the element is not a VHDL RfNamedElement, even if getIRfNamedElement
		// is non-null.
		return (namedElement instanceof RfNamedElement)
				? (RfNamedElement)namedElement : null;
	}

	@Override
	public Hid getHid() {
		return this.hid;
	}

	@Override
	public Deque<RfWNamedElementAndScope> getElementAndScopeStack() {
		// No stack is kept, so this always returns null.
		return null;
	}
}
