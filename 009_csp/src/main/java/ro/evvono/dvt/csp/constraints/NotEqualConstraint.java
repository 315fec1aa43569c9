package ro.evvono.dvt.csp.constraints;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.CompoundVariable;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * Two compound variables differ: some sub-variable differs from the sub-variable of the same name
 * on the other side.
 */
public class NotEqualConstraint extends AbstractConstraint {

	/**
	 * The pairs are stored flat: for each even i, pairs[i] and pairs[i + 1] are the same-named
	 * sub-variables of a and b.
	 */
	private final Variable[] pairs;

	protected NotEqualConstraint(Model model, CompoundVariable a, CompoundVariable b) {
		this(model, EqualityConstraint.pairsOf(a, b));
	}

	private NotEqualConstraint(Model model, Variable[] pairs) {
		super(model, pairs);
		this.pairs = pairs;
	}

	/**
	 * Posts a != b.
	 */
	public static AbstractConstraint create(Model model, CompoundVariable a, CompoundVariable b) {
		return new NotEqualConstraint(model, a, b).post();
	}

	/**
	 * When all pairs but one are known equal, the last one must differ.
	 */
	static boolean propagateDifferent(Variable[] pairs, DomainHistory h) {
		int open = -1;
		for (int i = 0; i < pairs.length; i += 2) {
			Boolean eq = Equals.equalsSatisfied(pairs[i], pairs[i + 1]);
			// One pair already known to differ satisfies the constraint, so there is nothing to
			// narrow.
			if (Boolean.FALSE.equals(eq)) return true;
			if (eq == null) {
				// With two open pairs either one could differ, so nothing is narrowed.
				if (open >= 0) return true;
				open = i;
			}
		}
		// When every pair is equal, open stays -1 and this fails, because a and b are then equal.
		return open >= 0 && NotEquals.propagateNotEquals(pairs[open], pairs[open + 1], h);
	}

	@Override
	public boolean propagate(DomainHistory h) {
		return propagateDifferent(pairs, h);
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		// The negation means every pair is equal, and the loop stops at the first pair that cannot
		// be made equal.
		for (int i = 0; i < pairs.length; i += 2) {
			if (!Equals.propagateEquals(this, pairs[i], pairs[i + 1], h)) return false;
		}
		return true;
	}

	@Override
	public Boolean isSatisfied() {
		Boolean eq = EqualityConstraint.allEqual(pairs);
		return eq == null ? null : !eq;
	}
}
