/*
 * A built-in named type that is its own scope owner. It shows "type <name>" with the type outline
 * image, always counts as predefined and gives no duplicate message text.
 */
package ro.evvono.msdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public class RfPredefinedType extends RfNamedElement implements IRfScope {

	public RfPredefinedType(String name) {
		super(name);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	@Override
	public String getSignature() {
		return "type " + getName(); //$NON-NLS-1$
	}

	@Override
	public String getScopeName() {
		return "ro.evvono.msdldt.templates.contextType.unknown"; //$NON-NLS-1$
	}

	@Override
	public String getDuplicateMessage() {
		return null;
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public RfNamedElement getScopeOwner() {
		return this;
	}

}
