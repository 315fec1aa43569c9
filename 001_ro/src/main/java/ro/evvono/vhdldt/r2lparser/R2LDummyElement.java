package ro.evvono.vhdldt.r2lparser;

import ro.evvono.dvt.model.reflection.IR2LDummyElement;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

/**
 * 
 * This class is used internally when an element needs to be transported to the R2L engine, but no
 * real element exists.
 *
 */
public abstract class R2LDummyElement extends RfNamedElement implements IR2LDummyElement {

	private static final long serialVersionUID = 1L;

	public R2LDummyElement(String name) {
		super(name);
	}

	@Override
	public String getContextType() {
		return null;
	}
}
