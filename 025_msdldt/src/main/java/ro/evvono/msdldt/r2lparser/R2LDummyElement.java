/*
 * Abstract base for placeholder named elements that carry only a display name. Scope name, image,
 * signature and duplicate message all return null unless a subclass overrides them.
 */
package ro.evvono.msdldt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.msdldt.model.reflection.RfNamedElement;

public abstract class R2LDummyElement extends RfNamedElement {

	public R2LDummyElement(String string) {
		super(string);
	}

	@Override
	public String getScopeName() {
		return null;
	}
	
	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public String getDuplicateMessage() {
		return null;
	}
}
