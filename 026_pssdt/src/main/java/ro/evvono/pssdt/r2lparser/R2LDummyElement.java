/*
 * Abstract base for placeholder proposals that carries a name, with context type, image, signature
 * and duplicate error code all returning null unless a subclass overrides them.
 */
package ro.evvono.pssdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IR2LDummyElement;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

public abstract class R2LDummyElement extends RfNamedElement implements IR2LDummyElement {

	/**
	 * Public constructor that sets the name.
	 * 
	 * @param name
	 *            Name of the element.
	 */
	public R2LDummyElement(String name) {
		super(name);
	}

	public String getContextType() {
		return null;
	}

	public Image getImage() {
		return null;
	}

	public String getSignature() {
		return null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return null;
	}
}
