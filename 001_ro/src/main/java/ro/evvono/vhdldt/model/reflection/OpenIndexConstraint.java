/*
 * Index constraint whose consumeConstraint accepts exactly a non-null constraint that is itself
 * open, ignoring names and resolved types entirely.
 */
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Represents an OPEN index constraint.
 *
 */
public class OpenIndexConstraint extends IndexConstraint {

	private static final long serialVersionUID = 1L;

	public OpenIndexConstraint(IHidObject constraint) {
		super(constraint);
	}

	@Override
	public boolean consumeConstraint(IndexConstraint constraint) {
		if (constraint != null && constraint.isOpen()) {
			return true;
		}
		return false;
	}

}
