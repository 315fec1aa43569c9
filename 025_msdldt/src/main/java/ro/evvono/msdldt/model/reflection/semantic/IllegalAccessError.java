/*
 * Wraps another reflection-model element as a named placeholder for a private/package access
 * error. getElement returns the wrapped element, while image, signature, context type and
 * duplicate error code are all null.
 */
package ro.evvono.msdldt.model.reflection.semantic;

import org.eclipse.swt.graphics.Image;

import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class IllegalAccessError extends RfNamedElement {

	private RfNamedElement element;
	
	public IllegalAccessError(RfNamedElement element) {
		super("[private/package access error]");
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
	public String getContextType() {
		return null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return null;
	}

	public RfNamedElement getElement() {
		return element;
	}
}
