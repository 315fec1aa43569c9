package ro.evvono.vhdldt.model.reflection;

/**
 * Placeholder named element whose signature is the name it was created with.
 */
public class DummyScopeBCElement extends RfNamedElement {

	private static final long serialVersionUID = 1L;
	private String language = null;

	public DummyScopeBCElement(String text) {
		super(text);
		// The name is kept so that getSignature returns exactly the text the element was built
		// with.
		language = text;
	}

	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public String getSignature() {
		return language;
	}

}
