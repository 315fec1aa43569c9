/*
 * Named element with no signature whose project link is optional; getRfProject returns null when
 * the single-argument constructor was used.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfDummyElement extends RfNamedElement {
	private static final long serialVersionUID = 1L;
	
	private RfProject fRfProject;

	public RfDummyElement(String name) {
		super(name,false);
	}

	public RfDummyElement(String name, RfProject fRfProject) {
		super(name,false);
		this.fRfProject = fRfProject;
	}

	@Override
	public String getSignature(RfTypesResolver typesResolver) {
		// There is never a signature.
		return null;
	}

	@Override
	public RfProject getRfProject() {
		return fRfProject;
	}
}
