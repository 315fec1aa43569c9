package ro.evvono.dvt.csp.constraints;

import java.math.BigInteger;
import java.util.LinkedHashSet;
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
			return bool.getDomain().value().signum() != 0 ? constraint.propagate(h) : constraint.propagateNegation(h);
		}
		Boolean satisfied = constraint.isSatisfied();
		if (satisfied == null) return true;
		// decided: the next round propagates the constraint or its negation
		return assign(bool, satisfied ? BigInteger.ONE : BigInteger.ZERO, h);
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		// the negation of "b <=> c" is "b <=> not c"
		Variable bool = variables[0];
		if (bool.isInstantiated()) {
			return bool.getDomain().value().signum() != 0 ? constraint.propagateNegation(h) : constraint.propagate(h);
		}
		Boolean satisfied = constraint.isSatisfied();
		if (satisfied == null) return true;
		return assign(bool, satisfied ? BigInteger.ZERO : BigInteger.ONE, h);
	}

	@Override
	public Boolean isSatisfied() {
		Variable bool = variables[0];
		Boolean satisfied = constraint.isSatisfied();
		if (!bool.isInstantiated() || satisfied == null) return null;
		return (bool.getDomain().value().signum() != 0) == satisfied;
	}

	@Override
	public String toString() {
		return variables[0].getName() + " <=> " + constraint;
	}
}
