/*
 * Placeholder element that holds only a name: its signature is the name prefixed by "[dummy] ",
 * and it has no image, scope name or duplicate message.
 */
package ro.evvono.msdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

public class RfDummyElement extends RfNamedElement {

	public RfDummyElement(final String name) {
		super(name);
	}

	@Override
	public String getSignature() {
		return "[dummy] " + getName();
	}

	@Override
	public Image getImage() {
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
}
