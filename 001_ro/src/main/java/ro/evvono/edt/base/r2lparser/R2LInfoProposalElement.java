/*
 * A parentless named element that returns the caller-supplied signature string unchanged from
 * getSignature.
 */
package ro.evvono.edt.base.r2lparser;

import ro.evvono.edt.base.model.reflection.RfNamedElement;

public class R2LInfoProposalElement extends RfNamedElement {

	private String signature;

	public R2LInfoProposalElement(String name, String signature) {
		super(null, name);
		this.signature = signature;
	}

	@Override
	public String getSignature() {
		return signature;
	}
}
