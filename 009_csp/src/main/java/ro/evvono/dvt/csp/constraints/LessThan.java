package ro.evvono.dvt.csp.constraints;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * a < b.
 */
public class LessThan extends AbstractConstraint {

	protected LessThan(Model model, IntVariable a, IntVariable b) {
		super(model, new Variable[] { a, b });
	}

	/**
	 * Posts a < b.
	 */
	public static AbstractConstraint create(Model model, IntVariable a, IntVariable b) {
		return new LessThan(model, a, b).post();
	}

	@Override
	public boolean propagate(DomainHistory h) {
		return propagateLess(variables[0], variables[1], true, h);
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		// not (a < b) is b <= a
		return propagateLess(variables[1], variables[0], false, h);
	}

	@Override
	public Boolean isSatisfied() {
		return lessSatisfied(variables[0], variables[1], true);
	}

	/**
	 * Bounds of a < b (strict) or a <= b.
	 */
	static boolean propagateLess(Variable a, Variable b, boolean strict, DomainHistory h) {
		// For a < b with b in [0, 5] and a in [2, 9], a's upper bound falls to 4 and b's lower
		// bound rises to 3.
		BigInteger gap = strict ? BigInteger.ONE : BigInteger.ZERO;
		// The second narrowing runs only if the first succeeds, and it reads a's lower bound after
		// a has been narrowed.
		return narrow(a, null, b.getDomain().getUpperBound().subtract(gap), h)
				&& narrow(b, a.getDomain().getLowerBound().add(gap), null, h);
	}

	/**
	 * Returns TRUE when every pair of values holds and FALSE when none does. For strict, a in [1,
	 * 3] and b in [4, 6] give TRUE, and a in [5, 7] and b in [2, 5] give FALSE.
	 */
	static Boolean lessSatisfied(Variable a, Variable b, boolean strict) {
		int below = a.getDomain().getUpperBound().compareTo(b.getDomain().getLowerBound());
		if (strict ? below < 0 : below <= 0) return Boolean.TRUE;
		int above = a.getDomain().getLowerBound().compareTo(b.getDomain().getUpperBound());
		if (strict ? above >= 0 : above > 0) return Boolean.FALSE;
		return null;
	}

	@Override
	public String toString() {
		return variables[0].getName() + " < " + variables[1].getName();
	}
}
