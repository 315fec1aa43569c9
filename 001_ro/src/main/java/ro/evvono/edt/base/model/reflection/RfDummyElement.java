/*
 * A named element built from only a project and a name, with a null signature.
 */
package ro.evvono.edt.base.model.reflection;

public class RfDummyElement extends RfNamedElement {

	public RfDummyElement(RfProject project, String name) {
		super(project, name);
	}

	@Override
	public String getSignature() {
		return null;
	}

}
