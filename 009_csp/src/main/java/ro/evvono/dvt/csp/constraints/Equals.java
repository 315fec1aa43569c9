package ro.evvono.dvt.csp.constraints;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * a == b; a default equality gives way to a disable of its variables.
 */
public class Equals extends AbstractConstraint {

	private final boolean isDefault;

	/**
	 * @param variables the two sides
	 */
	protected Equals(Model model, boolean isDefault, Variable[] variables) {
		super(model, variables);
		this.isDefault = isDefault;
	}

	/**
	 * Posts a == b.
	 */
	public static AbstractConstraint create(Model model, boolean isDefault, IntVariable a, IntVariable b) {
		return new Equals(model, isDefault, new Variable[] { a, b }).post();
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public boolean propagate(DomainHistory h) {
		return propagateEquals(this, variables[0], variables[1], h);
	}

	@Override
	public boolean propagateNegation(DomainHistory h) {
		return NotEquals.propagateNotEquals(variables[0], variables[1], h);
	}

	@Override
	public Boolean isSatisfied() {
		return equalsSatisfied(variables[0], variables[1]);
	}

	static boolean propagateEquals(AbstractConstraint cause, Variable a, Variable b, DomainHistory h) {
		if (a.isInstantiated()) {
			return fix(cause, b, a.getDomain().value(), h);
		}
		if (b.isInstantiated()) {
			return fix(cause, a, b.getDomain().value(), h);
		}
		return narrow(a, b.getDomain(), h) && narrow(b, a.getDomain(), h);
	}

	static Boolean equalsSatisfied(Variable a, Variable b) {
		IDomain da = a.getDomain();
		IDomain db = b.getDomain();
		if (a.isInstantiated()) {
			BigInteger va = da.value();
			if (b.isInstantiated()) return va.equals(db.value());
			return db.contains(va) ? null : Boolean.FALSE;
		}
		if (b.isInstantiated()) {
			return da.contains(db.value()) ? null : Boolean.FALSE;
		}
		if (da.getUpperBound().compareTo(db.getLowerBound()) < 0 || db.getUpperBound().compareTo(da.getLowerBound()) < 0) {
			return Boolean.FALSE;
		}
		return null;
	}

	@Override
	public String toString() {
		if (variables.length < 2) return super.toString();
		return (isDefault ? "default " : "") + variables[0].getName() + " == " + variables[1].getName();
	}
}
