package ro.evvono.vlogdt.model.reflection;

/**
 * Placeholder element whose signature is the name it was created with.
 */
public class DummyScopeBCElement extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	private String language;

	public DummyScopeBCElement(String language, boolean isExplicitElement) {
		super(language, isExplicitElement);
		this.language = language;
	}

	/**
	 * Signature is the string passed as the first constructor argument, whatever the resolver.
	 */
	@Override
	public String getSignature(RfTypesResolver design) {
		return language;
	}

}
