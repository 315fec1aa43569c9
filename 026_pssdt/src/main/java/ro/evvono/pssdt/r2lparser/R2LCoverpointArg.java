/*
 * Named element wrapping an RfField: it copies the field's name once when built, asks the field
 * for its signature and image on each call, and returns null for context type and duplicate error
 * code.
 */
package ro.evvono.pssdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

public class R2LCoverpointArg extends RfNamedElement {

	private RfField coverPort;

	public R2LCoverpointArg(RfField coverPort) {
		// A null coverPort fails here, before the field is assigned.
		super(coverPort.getName());
		this.coverPort = coverPort;
	}

	public RfField getCoverPort() {
		return coverPort;
	}

	public String getContextType() {
		return null;
	}

	public String getSignature() {
		return coverPort.getSignature();
	}

	public Image getImage() {
		return coverPort.getImage();
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return null;
	}
}
