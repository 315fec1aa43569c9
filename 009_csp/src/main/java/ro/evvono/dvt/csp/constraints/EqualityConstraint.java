package ro.evvono.dvt.csp.constraints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.CompoundVariable;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * Two compound variables are equal: each sub-variable equals the sub-variable of the same name on
 * the other side (names only one side has are left out).
 */
public class EqualityConstraint extends AbstractConstraint {

	private final boolean isDefault;

	/**
	 * Pairs of leaf variables: left at even, right at odd index.
	 */
	protected final Variable[] pairs;

	protected EqualityConstraint(Model model, boolean isDefault, CompoundVariable a, CompoundVariable b) {
		this(model, isDefault, pairsOf(a, b));
	}

	private EqualityConstraint(Model model, boolean isDefault, Variable[] pairs) {
		super(model, pairs);
		this.isDefault = isDefault;
		this.pairs = pairs;
	}

	/**
	 * Posts a == b.
	 */
	public static AbstractConstraint create(Model model, boolean isDefault, CompoundVariable a, CompoundVariable b) {
		return new EqualityConstraint(model, isDefault, a, b).post();
	}

	static Variable[] pairsOf(CompoundVariable a, CompoundVariable b) {
		List<Variable> pairs = new ArrayList<>();
		collect(a, b, pairs);
		return pairs.toArray(new Variable[pairs.size()]);
	}

	private static void collect(CompoundVariable a, CompoundVariable b, List<Variable> pairs) {
		for (Map.Entry<String, Variable> e : a.getVariables().entrySet()) {
			Variable va = e.getValue();
			Variable vb = b.getVariables().get(e.getKey());
			if (va == null || vb == null) continue;
			if (va instanceof CompoundVariable && vb instanceof CompoundVariable) {
				collect((CompoundVariable) va, (CompoundVariable) vb, pairs);
			} else if (!(va instanceof CompoundVariable) && !(vb instanceof CompoundVariable)) {
				pairs.add(va);
				pairs.add(vb);
			}
		}
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public boolean propagate(DomainHistory h) {
		for (int i = 0; i < pairs.length; i += 2) {
			if (!Equals.propagateEquals(this, pairs[i], pairs[i + 1], h)) return false;
		}
		return true;
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		return NotEqualConstraint.propagateDifferent(pairs, h);
	}

	@Override
	public Boolean isSatisfied() {
		return allEqual(pairs);
	}

	/**
	 * @return TRUE if all pairs are equal, FALSE if one pair differs, null if not yet known
	 */
	static Boolean allEqual(Variable[] pairs) {
		Boolean result = Boolean.TRUE;
		for (int i = 0; i < pairs.length; i += 2) {
			Boolean eq = Equals.equalsSatisfied(pairs[i], pairs[i + 1]);
			if (Boolean.FALSE.equals(eq)) return Boolean.FALSE;
			if (eq == null) result = null;
		}
		return result;
	}
}
