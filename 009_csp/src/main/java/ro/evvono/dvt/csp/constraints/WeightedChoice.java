package ro.evvono.dvt.csp.constraints;

import java.math.BigInteger;
import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.csp.variables.WeightedIntVariable;

/**
 * A distribution: the constraint whose index the weighted choice variable (variables[0]) takes
 * holds. Choices of weight zero, and choices that cannot hold, are taken out of the choice
 * variable's domain.
 */
public class WeightedChoice extends AbstractConstraint {

	private final AbstractConstraint[] choices;

	private final BigInteger[] weights;

	private final Variable[] allVariables;

	public WeightedChoice(Model model, WeightedIntVariable choice, AbstractConstraint[] choices, BigInteger[] weights) {
		// Only the choice variable is a direct variable. allVariables adds the choices' variables
		// so that post indexes them all.
		super(model, new Variable[] { choice });
		this.choices = choices;
		this.weights = weights;
		Set<Variable> vars = new LinkedHashSet<>();
		vars.add(choice);
		for (AbstractConstraint c : choices) {
			for (Variable v : c.getAllVariables()) {
				vars.add(v);
			}
		}
		this.allVariables = vars.toArray(new Variable[vars.size()]);
	}

	@Override
	public Variable[] getAllVariables() {
		return allVariables;
	}

	@Override
	public boolean propagate(DomainHistory h) {
		Variable choice = variables[0];
		IDomain domain = choice.getDomain();
		// left starts as the domain itself, and the identity check below tells whether any index
		// was taken out.
		IDomain left = domain;
		for (int i = 0; i < choices.length; i++) {
			BigInteger index = BigInteger.valueOf(i);
			// Indexes already out of the domain are skipped, and indexes past the last choice are
			// never looked at here.
			if (!left.contains(index)) continue;
			// A choice of weight zero or below, or one already known to be false, can never be
			// picked.
			if (weights[i].signum() <= 0 || Boolean.FALSE.equals(choices[i].isSatisfied())) {
				left = left.remove(index);
			}
		}
		// When no choice is left, the distribution cannot hold.
		if (left.isEmpty()) return false;
		// The domain is updated only when the loop produced a different object.
		if (left != domain) choice.updateDomain(left, h);
		if (choice.isInstantiated()) {
			BigInteger i = choice.getDomain().value();
			// A fixed index outside the choices cannot name a constraint, so propagation fails.
			if (i.signum() < 0 || i.compareTo(BigInteger.valueOf(choices.length)) >= 0) return false;
			// Once the index is fixed, the chosen constraint is enforced.
			return choices[i.intValue()].propagate(h);
		}
		return true;
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		Variable choice = variables[0];
		// The negation narrows nothing until the index is fixed, and then it negates the chosen
		// constraint.
		if (!choice.isInstantiated()) return true;
		BigInteger i = choice.getDomain().value();
		// An index outside the choices already makes the distribution false, so its negation
		// holds.
		if (i.signum() < 0 || i.compareTo(BigInteger.valueOf(choices.length)) >= 0) return true;
		return choices[i.intValue()].propagateNegation(h);
	}

	@Override
	public Boolean isSatisfied() {
		Variable choice = variables[0];
		if (choice.isInstantiated()) {
			BigInteger i = choice.getDomain().value();
			if (i.signum() < 0 || i.compareTo(BigInteger.valueOf(choices.length)) >= 0) return Boolean.FALSE;
			return choices[i.intValue()].isSatisfied();
		}
		// While the index is open, the result stays null as long as some index in the domain has
		// positive weight and a choice not yet known to be false.
		for (int i = 0; i < choices.length; i++) {
			if (choice.getDomain().contains(BigInteger.valueOf(i)) && weights[i].signum() > 0
					&& !Boolean.FALSE.equals(choices[i].isSatisfied())) {
				return null;
			}
		}
		// No index can still be picked, so the distribution is false.
		return Boolean.FALSE;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("dist {");
		for (int i = 0; i < choices.length; i++) {
			if (i > 0) sb.append(", ");
			sb.append('(').append(choices[i]).append(") := ").append(weights[i]);
		}
		return sb.append('}').toString();
	}
}
