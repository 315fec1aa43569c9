/*
 * Wraps any RfNamedElement as an INotImplementedContainer, with all behaviour inherited from
 * NamedElementWrapper; only toString changes, giving for example "not implemented container: foo".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.INotImplementedContainer;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class NotImplementedContainer extends NamedElementWrapper<RfNamedElement> implements INotImplementedContainer {

	public NotImplementedContainer(APIFactory factory, RfNamedElement element) {
		super(factory, element);
	}
	
	@Override
	public String toString() {
		return "not implemented container: " + getName();
	}
}
