/*
 * A named element whose signature is the string it was built with, which also goes to the
 * superclass constructor.
 */
package ro.evvono.edt.base.model.reflection;

public class DummyScopeBCElement extends RfNamedElement{
	private String signature;

	public DummyScopeBCElement(RfProject project, String signature) {
		super(project, signature);
		this.signature = signature;
	}
	
	@Override
	public String getSignature() {
		return signature;
	}

}
