package ro.evvono.dvt.csp.constraints;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * The conjunction of constraints: it holds when all of them hold. Built unposted, like the
 * constraints it joins.
 */
public class ListConstraint extends AbstractConstraint {

	private final AbstractConstraint[] constraints;

	private final Variable[] allVariables;

	public ListConstraint(Model model, AbstractConstraint[] constraints) {
		// The constructor gets only the direct variables of the joined constraints, while
		// getAllVariables also covers the nested ones.
		super(model, collect(constraints, false));
		this.constraints = constraints;
		this.allVariables = collect(constraints, true);
	}

	/**
	 * LinkedHashSet keeps the first-seen order and lists a variable shared by several constraints
	 * only once.
	 */
	private static Variable[] collect(AbstractConstraint[] constraints, boolean all) {
		Set<Variable> vars = new LinkedHashSet<>();
		for (AbstractConstraint c : constraints) {
			for (Variable v : all ? c.getAllVariables() : c.getVariables()) {
				vars.add(v);
			}
		}
		return vars.toArray(new Variable[vars.size()]);
	}

	public AbstractConstraint[] getConstraints() {
		return constraints;
	}

	@Override
	public Variable[] getAllVariables() {
		return allVariables;
	}

	@Override
	public boolean propagate(DomainHistory h) {
		// This stops at the first constraint that fails, and the earlier ones may already have
		// narrowed domains.
		for (AbstractConstraint c : constraints) {
			if (!c.propagate(h)) return false;
		}
		return true;
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		// only when all but one are known to hold, the last one must fail
		AbstractConstraint open = null;
		for (AbstractConstraint c : constraints) {
			Boolean s = c.isSatisfied();
			// A constraint that is already false makes the conjunction false, so the negation
			// already holds.
			if (Boolean.FALSE.equals(s)) return true;
			if (s == null) {
				// With two open constraints either one could be the one that fails, so nothing is
				// narrowed.
				if (open != null) return true;
				open = c;
			}
		}
		// When every constraint is true, open stays null and the negation fails. When exactly one
		// is open, that one must fail.
		return open != null && open.propagateNegation(h);
	}

	@Override
	public Boolean isSatisfied() {
		// The result is TRUE only if every constraint is true. A FALSE ends the loop even when an
		// earlier constraint was open.
		Boolean result = Boolean.TRUE;
		for (AbstractConstraint c : constraints) {
			Boolean s = c.isSatisfied();
			if (Boolean.FALSE.equals(s)) return Boolean.FALSE;
			if (s == null) result = null;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (AbstractConstraint c : constraints) {
			if (sb.length() > 0) sb.append(" && ");
			sb.append('(').append(c).append(')');
		}
		return sb.toString();
	}
}
