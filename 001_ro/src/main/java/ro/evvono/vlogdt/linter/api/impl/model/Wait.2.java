/*
 * Exposes an RfWait as an IWait, mapping the model's integer kind to the Kind enum and naming
 * anonymous waits after their kind.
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
		// An anonymous wait is named from its kind: for model kind 1, the name is "(wait_fork)".
		if (!getElement().isAnonymous()) {
			return super.getName();
		}
		return "(" + getKind().toString().toLowerCase() + ")";
	}

	@Override
	public Kind getKind() {
		// Only model kinds 0, 1 and 2 are mapped; any other value gives null.
		switch (getElement().getKind()) {
		case 0:
			return Kind.WAIT;
		case 1:
			return Kind.WAIT_FORK;
		case 2:
			return Kind.WAIT_ORDER;
		default:
			return null;
		}

	}

	@Override
	public String toString() {
		// Uses the same mapping as getKind, but returns the empty string for an unknown kind.
		switch (getElement().getKind()) {
		case 0:
			return "wait: " + getName();
		case 1:
			return "wait_fork: " + getName();
		case 2:
			return "wait_order: " + getName();
		default:
			return "";
		}
	}
}
