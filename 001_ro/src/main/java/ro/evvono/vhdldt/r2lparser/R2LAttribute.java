package ro.evvono.vhdldt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

/**
 * Represent a VHDL attribute for R2L completion.
 * If attribute is added in the content proposals list this object is propagated to reflection
 * for retrieving possible completion.
 *
 */
public class R2LAttribute extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	public R2LAttribute(String name) {
		super(name);
	}

	@Override
	public String getContextType() {
		return null;
	}
	
	@Override
	public String getSignature() {
		// For an attribute named "range" this gives "'RANGE attribute".
		return "'" + getName().toUpperCase() + " attribute";
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ATTRIBUTE);
	}

}
