/*
 * Wraps a reflection wait statement, mapping its integer kind to IWait.Kind, naming anonymous
 * waits after that kind, and prefixing toString with the kind's label.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IWait;
import ro.evvono.vlogdt.model.reflection.RfWait;

public class Wait extends NamedElementWrapper<RfWait> implements IWait {

	public Wait(APIFactory factory, RfWait wait) {
		super(factory, wait);
	}

	@Override
	public String getName() {
		if (!getElement().isAnonymous()) {
			return super.getName();
		}
		// return element name built by hand for anonymous wait
		return '(' + getKind().toString().toLowerCase() + ')';
	}

	@Override
	public IWait.Kind getKind() {
		// Any kind outside 0 to 2 yields null.
		switch(getElement().getKind()) {
		case 0: 
			return IWait.Kind.WAIT;
		case 1: 
			return IWait.Kind.WAIT_FORK;
		case 2: 
			return IWait.Kind.WAIT_ORDER;
		default: 
			return null;
		}
	}

	@Override
	public String toString() {
		// Uses the same kind values as getKind; an unknown kind gives an empty string.
		switch(getElement().getKind()) {
		case 0: 
			return "wait: " + getName();
		case 1: 
			return "wait_fork: " + getName();
		case 2: 
			return "wait_order: " + getName();
		}
		return "";
	}
}
