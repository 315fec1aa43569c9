/*
 * Placeholder named element that wraps another element under a fixed access-error label; its
 * image, signature, scope name and duplicate message accessors all return null.
 */
package ro.evvono.msdldt.model.reflection.semantic;

import org.eclipse.swt.graphics.Image;

import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class IllegalAccessError extends RfNamedElement {

	private RfNamedElement element;

	public IllegalAccessError(RfNamedElement element) {
		super("[private/package access error]");
		// Stored as given; a null element is not rejected.
		this.element = element;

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
	public String getScopeName() {
		return null;
	}

	@Override
	public String getDuplicateMessage() {
		return null;
	}

	public RfNamedElement getElement() {
		return element;
	}

}
