/*
 * Named element that carries only a name. Its signature is the name after a dummy tag, its
 * qualified name is the bare name, and its image, context type and duplicate error code are null.
 */
package ro.evvono.pssdt.model.reflection;

import org.eclipse.swt.graphics.Image;

/**
 * Simple element. Models a name.
 * 
 */
public class RfDummyElement extends RfNamedElement {

	/**
	 * <code>RfDummyElement</code> constructor
	 */
	public RfDummyElement(String name) {
		super(name);
	}

	@Override
	public String getSignature() {
		return new StringBuilder("[dummy] ").append(getName()).toString();
	}

	@Override
	public Image getImage() {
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

	@Override
	public void getQualifiedName(StringBuilder name) {
		name.append(getName());
	}
}
