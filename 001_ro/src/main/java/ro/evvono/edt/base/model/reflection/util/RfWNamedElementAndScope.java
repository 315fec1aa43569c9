/*
 * Pairs a resolved RfNamedElement with the IRfScope it was found in. It also carries a
 * multiple-hyperlink flag, an optional scope determinant and an optional original element.
 * getOriginalElement falls back to the current element, so an element recorded with
 * setOriginalElement stays available after setNamedElement replaces it.
 */
package ro.evvono.edt.base.model.reflection.util;

import java.util.Deque;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

public class RfWNamedElementAndScope implements IRfNamedElementAndScope{

	private RfNamedElement namedElement;
	private IRfScope scope;
	private boolean allowMultipleHyperlinks;
	private Determinant scopeDeterminant;
	
	private RfNamedElement originalElement;

	public RfWNamedElementAndScope(RfNamedElement namedElement, IRfScope scope) {
		this.scope = scope;
		this.namedElement = namedElement;
	}

	/**
	 * Same as the two-argument form but also sets whether several hyperlinks may be offered; the
	 * two-argument form leaves this false.
	 */
	public RfWNamedElementAndScope(RfNamedElement namedElement, IRfScope scope,
			boolean multipleHyperlinks) {
		this.scope = scope;
		this.namedElement = namedElement;
		this.allowMultipleHyperlinks = multipleHyperlinks;
	}

	/**
	 * Copies scope, element, flag and determinant but not originalElement, so the copy's
	 * getOriginalElement returns its named element; a null argument leaves every field at its
	 * default.
	 */
	public RfWNamedElementAndScope(RfWNamedElementAndScope namedElementAndScope) {
		if (namedElementAndScope != null) {
			this.scope = namedElementAndScope.scope;
			this.namedElement = namedElementAndScope.namedElement;
			this.allowMultipleHyperlinks = namedElementAndScope.allowMultipleHyperlinks;
			this.scopeDeterminant = namedElementAndScope.scopeDeterminant;
		}
	}
	
	public void setOriginalElement(RfNamedElement originalElement) {
		this.originalElement = originalElement;
	}
	
	public RfNamedElement getOriginalElement() {
		return originalElement != null ? originalElement : namedElement;
	}
	
	@Override
	public IRfScope getScope() {
		return scope;
	}


	public RfNamedElement getNamedElement() {
		return namedElement;
	}
	
	public void setNamedElement(RfNamedElement namedElement) {
		this.namedElement = namedElement;
	}

	public boolean isAllowMultipleHyperlinks() {
		return allowMultipleHyperlinks;
	}
	
	@Override
	public IRfNamedElement getIRfNamedElement() {
		return namedElement;
	}

	@Override
	public Deque<RfWNamedElementAndScope> getElementAndScopeStack() {
		//TODO: not implemented now
		return null;
	}

	@Override
	public LanguageKind getLanguageKind() {
		// Reports LanguageKind.E whatever element is wrapped.
		return LanguageKind.E;
	}

	public Determinant getScopeDeterminant() {
		return scopeDeterminant;
	}

	public void setScopeDeterminant(Determinant scopeDeterminant) {
		this.scopeDeterminant = scopeDeterminant;
	}
	
}
