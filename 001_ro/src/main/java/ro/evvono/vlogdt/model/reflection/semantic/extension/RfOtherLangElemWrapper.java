/*
 * Presents an element from another language's model as a named element here, taking its name and
 * escaped flag once at construction and forwarding signature and definition queries to it.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class RfOtherLangElemWrapper extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	public RfOtherLangElemWrapper(IRfNamedElement element) {
		// A null element fails here with a NullPointerException, before the field is set.
		super(element.getName(), element.isEscaped());
		this.element = element;		
	}

	/**
	 * @return the signature of the wrapped element; the resolver is not used
	 */
	@Override
	public String getSignature(RfTypesResolver rfTypesResolver) {
		return element.getSignature();
	};

	@Override
	public boolean hasNoDefs(boolean excludeDontOutputForScripting) {
		// Passes the flag through unchanged.
		return element.hasNoDefs(excludeDontOutputForScripting);
	}

	private IRfNamedElement element;
}
