package ro.evvono.dvt.csp.constraints;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * x (variables[0]) is a member of the set made of the other variables. A member that is a
 * constant stands for every value of its domain (a range); any other member stands for its own
 * value.
 */
public class InConstraint extends AbstractConstraint {

	protected InConstraint(Model model, IntVariable x, Variable[] set) {
		super(model, join(x, set));
	}

	private static Variable[] join(Variable x, Variable[] set) {
		Variable[] vars = new Variable[set.length + 1];
		vars[0] = x;
		System.arraycopy(set, 0, vars, 1, set.length);
		return vars;
	}

	/**
	 * Posts x inside {set}.
	 */
	public static AbstractConstraint create(Model model, IntVariable x, Variable[] set) {
		return new InConstraint(model, x, set).post();
	}

	/**
	 * @return true if the member's whole domain is in the set
	 */
	private static boolean fixed(Variable member) {
		return member.isConstant() || member.isInstantiated();
	}

	@Override
	public boolean propagate(DomainHistory h) {
		Variable x = variables[0];
		IDomain union = null;
		for (int i = 1; i < variables.length; i++) {
			IDomain d = variables[i].getDomain();
			union = union == null ? d : union.merge(d);
		}
		if (union == null) return false;
		if (!narrow(x, union, h)) return false;
		if (!x.isInstantiated()) return true;
		// a fixed x is held by a fixed member, or else by the only member that can take its value
		BigInteger value = x.getDomain().value();
		Variable only = null;
		int candidates = 0;
		for (int i = 1; i < variables.length; i++) {
			Variable member = variables[i];
			if (!member.getDomain().contains(value)) continue;
			if (fixed(member)) return true;
			only = member;
			candidates++;
		}
		if (candidates == 0) return false;
		return candidates > 1 || fix(this, only, value, h);
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		Variable x = variables[0];
		for (int i = 1; i < variables.length; i++) {
			Variable member = variables[i];
			if (!fixed(member)) continue;
			IDomain left = x.getDomain().remove(member.getDomain());
			if (left.isEmpty()) return false;
			if (left != x.getDomain()) x.updateDomain(left, h);
		}
		if (x.isInstantiated()) {
			for (int i = 1; i < variables.length; i++) {
				if (!exclude(variables[i], x.getDomain().value(), h)) return false;
			}
		}
		return true;
	}

	@Override
	public Boolean isSatisfied() {
		Variable x = variables[0];
		IDomain dx = x.getDomain();
		boolean possible = false;
		if (x.isInstantiated()) {
			BigInteger value = dx.value();
			for (int i = 1; i < variables.length; i++) {
				Variable member = variables[i];
				if (!member.getDomain().contains(value)) continue;
				if (fixed(member)) return Boolean.TRUE;
				possible = true;
			}
			return possible ? null : Boolean.FALSE;
		}
		IDomain outside = dx;
		for (int i = 1; i < variables.length; i++) {
			Variable member = variables[i];
			if (!dx.intersect(member.getDomain()).isEmpty()) possible = true;
			if (fixed(member)) outside = outside.remove(member.getDomain());
		}
		if (!possible) return Boolean.FALSE;
		return outside.isEmpty() ? Boolean.TRUE : null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(variables[0].getName()).append(" inside {");
		for (int i = 1; i < variables.length; i++) {
			if (i > 1) sb.append(", ");
			sb.append(variables[i].isConstant() ? variables[i].getDomain().toString() : variables[i].getName());
		}
		return sb.append('}').toString();
	}
}
