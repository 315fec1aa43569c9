/*
 * A placeholder element labelled "Loading..." with a fixed "Computing proposals." signature and no
 * image.
 */
package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class R2LBusy extends R2LDummyElement {

	private static final long serialVersionUID = 1L;
	
	public R2LBusy() {
		super("Loading...");
	}

	
	@Override
	public String getSignature(RfTypesResolver resolver) {
		return "Computing proposals.";
	}
	
	@Override
	public Image getImage() {
		// Returns null rather than an icon, so callers get no image for this element.
		return null;
	}
	
}
