/*
 * Wraps a single `RfField` so it can appear as a breadcrumb element; its name, named element and
 * enclosing scope all come from the wrapped field.
 */
package ro.evvono.vlogdt.model.reflection.xvm;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.model.reflection.RfField;

public class RfXvmField extends RfXvmBase {

	private static final long serialVersionUID = 1L;

	private RfField fRfField;

	public RfXvmField(RfField rfField) {
		fRfField = rfField;
	}

	public RfField getRfField() {
		return fRfField;
	}

	@Override
	public String getName() {
		return fRfField.getName();
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return fRfField;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return getNamedElement().getEnclosingScope();
	}

	/**
	 * After this runs the field reference is null, so `getName`, `toString` and
	 * `getEnclosingScope` throw `NullPointerException`.
	 */
	@Override
	public void deepClean() {
		fRfField = null;
	}
}
