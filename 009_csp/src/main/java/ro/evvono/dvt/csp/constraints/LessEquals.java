package ro.evvono.dvt.csp.constraints;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * a <= b.
 */
public class LessEquals extends AbstractConstraint {

	protected LessEquals(Model model, IntVariable a, IntVariable b) {
		super(model, new Variable[] { a, b });
	}

	/**
	 * Posts a <= b.
	 */
	public static AbstractConstraint create(Model model, IntVariable a, IntVariable b) {
		return new LessEquals(model, a, b).post();
	}

	@Override
	public boolean propagate(DomainHistory h) {
		// The shared bound narrowing with strict false uses a gap of zero, so a's upper bound can
		// fall to b's upper bound and b's lower bound can rise to a's lower bound.
		return LessThan.propagateLess(variables[0], variables[1], false, h);
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		// not (a <= b) is b < a
		return LessThan.propagateLess(variables[1], variables[0], true, h);
	}

	@Override
	public Boolean isSatisfied() {
		// TRUE once a's upper bound is at most b's lower bound, FALSE once a's lower bound is
		// above b's upper bound, and null while the bounds overlap.
		return LessThan.lessSatisfied(variables[0], variables[1], false);
	}

	@Override
	public String toString() {
		return variables[0].getName() + " <= " + variables[1].getName();
	}
}
