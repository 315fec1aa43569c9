package ro.evvono.edt.base.r2lparser;

import ro.evvono.dvt.model.reflection.IR2LDummyElement;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * Acts as an abstract empty class for dummy proposal elements.
 */
public abstract class R2LDummyElement extends RfNamedElement implements
		IR2LDummyElement {

	/**
	 * Dummy elements never belong to a project, so the project argument is null.
	 */
	public R2LDummyElement(String name) {
		super(null, name);
	}

}
