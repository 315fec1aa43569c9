package ro.evvono.dvt.csp.constraints;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * Links a boolean variable (variables[0]) to a constraint: the variable is 1 exactly when the
 * constraint holds.
 */
public class ReifConstraint extends AbstractConstraint {

	private final AbstractConstraint constraint;

	private final Variable[] allVariables;

	public ReifConstraint(Model model, ReifBoolVariable bool, AbstractConstraint constraint) {
		// variables holds bool first and then the constraint's direct variables. allVariables adds
		// the nested ones that post indexes, so a change to any of them brings this constraint
		// back.
		super(model, join(bool, constraint.getVariables()));
		this.constraint = constraint;
		Set<Variable> all = new LinkedHashSet<>();
		all.add(bool);
		for (Variable v : constraint.getAllVariables()) {
			all.add(v);
		}
		this.allVariables = all.toArray(new Variable[all.size()]);
		constraint.setReifConstraint(this);
	}

	private static Variable[] join(Variable first, Variable[] rest) {
		Variable[] result = new Variable[rest.length + 1];
		result[0] = first;
		System.arraycopy(rest, 0, result, 1, rest.length);
		return result;
	}

	public AbstractConstraint getConstraint() {
		return constraint;
	}

	@Override
	public Variable[] getAllVariables() {
		return allVariables;
	}

	@Override
	public boolean isDefault() {
		return constraint.isDefault();
	}

	@Override
	public boolean propagate(DomainHistory h) {
		Variable bool = variables[0];
		if (bool.isInstantiated()) {
			// Any nonzero value counts as true: the constraint is enforced when bool is true and
			// negated when it is false.
			return bool.getDomain().value().signum() != 0 ? constraint.propagate(h) : constraint.propagateNegation(h);
		}
		Boolean satisfied = constraint.isSatisfied();
		// While the constraint is undecided, bool is left open.
		if (satisfied == null) return true;
		// decided: the next round propagates the constraint or its negation
		return assign(bool, satisfied ? BigInteger.ONE : BigInteger.ZERO, h);
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		// the negation of "b <=> c" is "b <=> not c"
		Variable bool = variables[0];
		if (bool.isInstantiated()) {
			// When bool is fixed, this is the same as propagate with the constraint and its
			// negation swapped.
			return bool.getDomain().value().signum() != 0 ? constraint.propagateNegation(h) : constraint.propagate(h);
		}
		Boolean satisfied = constraint.isSatisfied();
		if (satisfied == null) return true;
		// This mirrors propagate with 0 and 1 swapped: a constraint that holds forces bool to 0.
		return assign(bool, satisfied ? BigInteger.ZERO : BigInteger.ONE, h);
	}

	@Override
	public Boolean isSatisfied() {
		Variable bool = variables[0];
		Boolean satisfied = constraint.isSatisfied();
		// The result is null until both the bool and the constraint are decided.
		if (!bool.isInstantiated() || satisfied == null) return null;
		return (bool.getDomain().value().signum() != 0) == satisfied;
	}

	/**
	 * An equality under an if/else or an || narrows nothing while its condition is open, and a
	 * random value seldom meets it.
	 *
	 * @return at random, a value that a reified equality compares var with and that var's domain
	 *         still holds; null if there is none
	 */
	public static BigInteger equalityValue(Variable var, Random random) {
		// Duplicates are kept, so a value compared in several equalities is drawn more often.
		List<BigInteger> values = new ArrayList<>();
		for (AbstractConstraint c : var.getModel().getConstraintIndex().getConstraints(var)) {
			// Only enabled reified Equals constraints over var contribute values.
			if (!(c instanceof ReifConstraint) || c.isDisabled() || !(((ReifConstraint) c).constraint instanceof Equals)) continue;
			Variable[] sides = ((ReifConstraint) c).constraint.getVariables();
			// var may sit on either side of the equality.
			Variable other = sides[0] == var ? sides[1] : sides[0];
			// Only a fixed other side counts, and only when var can still take its value.
			if (other.isInstantiated() && var.getDomain().contains(other.getDomain().value())) values.add(other.getDomain().value());
		}
		// An empty list gives null without using the random source.
		return values.isEmpty() ? null : values.get(random.nextInt(values.size()));
	}

	@Override
	public String toString() {
		return variables[0].getName() + " <=> " + constraint;
	}
}
