/*
 * A named element whose signature is always the name given at construction; the types resolver is
 * ignored.
 */
package ro.evvono.vlogdt.model.reflection;

public class DummyScopeBCElement extends RfNamedElement {

	private static final long serialVersionUID = 1L;
	private String language;
	public DummyScopeBCElement(String name, boolean resolved) {
		super(name, resolved);
		this.language = name;
	}

	@Override
	public String getSignature(RfTypesResolver typesResolver) {
		return language;
	}

}
