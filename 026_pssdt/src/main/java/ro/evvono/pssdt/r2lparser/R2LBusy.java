/*
 * Placeholder proposal named "Loading..." that has a fixed signature and no image.
 */
package ro.evvono.pssdt.r2lparser;

import org.eclipse.swt.graphics.Image;

public class R2LBusy extends R2LDummyElement {

	private static final long serialVersionUID = 1L;

	public R2LBusy() {
		super("Loading...");
	}

	public String getSignature() {
		return "Computing proposals.";
	}

	@Override
	public Image getImage() {
		return null;
	}
}
