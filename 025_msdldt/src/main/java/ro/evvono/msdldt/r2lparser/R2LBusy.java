/*
 * Placeholder named element labelled "Loading..." whose signature reads "Computing proposals." and
 * which has no image.
 */
package ro.evvono.msdldt.r2lparser;

import org.eclipse.swt.graphics.Image;

public class R2LBusy extends R2LDummyElement {

	
	private static final long serialVersionUID = 1L;

	public R2LBusy() {
		super("Loading...");
	}

	@Override
	public String getSignature() {
		return "Computing proposals.";
	}

	@Override
	public Image getImage() {
		return null;
	}
}
