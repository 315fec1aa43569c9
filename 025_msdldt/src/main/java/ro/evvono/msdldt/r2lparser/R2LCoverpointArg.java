/*
 * Wraps an RfField as a named element under the field's own name. Signature and image are
 * forwarded to the field, while scope name and duplicate message are null.
 */
package ro.evvono.msdldt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class R2LCoverpointArg extends RfNamedElement {

	private RfField coverPort;

	public R2LCoverpointArg(RfField coverPort) {
		// coverPort must be non-null, because its name is read before the field is stored.
		super(coverPort.getName());
		this.coverPort = coverPort;
	}
	
	public RfField getCoverPort() {
		return coverPort;
	}

	@Override
	public String getScopeName() {
		return null;
	}

	@Override
	public String getSignature() {
		return coverPort.getSignature();
	}

	@Override
	public Image getImage() {
		return coverPort.getImage();
	}

	@Override
	public String getDuplicateMessage() {
		return null;
	}

}
