package ro.evvono.dvt.csp.constraints;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * a != b.
 */
public class NotEquals extends AbstractConstraint {

	protected NotEquals(Model model, IntVariable a, IntVariable b) {
		super(model, new Variable[] { a, b });
	}

	/**
	 * Posts a != b.
	 */
	public static AbstractConstraint create(Model model, IntVariable a, IntVariable b) {
		return new NotEquals(model, a, b).post();
	}

	@Override
	public boolean propagate(DomainHistory h) {
		return propagateNotEquals(variables[0], variables[1], h);
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		return Equals.propagateEquals(this, variables[0], variables[1], h);
	}

	@Override
	public Boolean isSatisfied() {
		Boolean eq = Equals.equalsSatisfied(variables[0], variables[1]);
		// This inverts the equality test, and an undecided result stays null.
		return eq == null ? null : !eq;
	}

	static boolean propagateNotEquals(Variable a, Variable b, DomainHistory h) {
		// a value is taken out of the other side once one side is fixed
		if (a.isInstantiated()) {
			// If both sides are fixed, only this branch runs, and it takes a's value out of b's
			// domain.
			return exclude(b, a.getDomain().value(), h);
		}
		if (b.isInstantiated()) {
			return exclude(a, b.getDomain().value(), h);
		}
		return true;
	}

	@Override
	public String toString() {
		return variables[0].getName() + " != " + variables[1].getName();
	}
}
