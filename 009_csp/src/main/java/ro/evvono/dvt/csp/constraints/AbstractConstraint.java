/*
 * Holds the state every constraint shares: its model, its variables, whether it is posted or
 * disabled, its creation number and the propagation round it was last queued in. It also gives
 * subclasses helpers that narrow one variable's domain and return false when nothing would be
 * left. Post and unpost go through the model, which calls setPosted back, so the posted flag
 * follows the model's own lists. markPending pairs with the model's pollPendingConstraints, which
 * hands out a new stamp each round so that a constraint is queued at most once per round. fix sets
 * the model's cause around its domain update, so the model can credit that change to the
 * constraint.
 */
package ro.evvono.dvt.csp.constraints;

import java.math.BigInteger;
import java.util.Arrays;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * Base of all constraints over variables of one model.
 * <br>
 * A constraint is enforced while it is posted: the create methods of the subclasses and the
 * model's builders post what they make; a constructor alone does not. Reifying a constraint unposts
 * it, and a boolean variable then tells whether it holds.
 */
public abstract class AbstractConstraint {

	protected final Model model;

	protected Variable[] variables;

	private boolean posted;

	private boolean disabled;

	private boolean ignore;

	private final int sorterIndex;

	private AbstractConstraint reifConstraint;

	/**
	 * Starts at 0, while the model's first stamp is 1, so a new constraint is never taken as
	 * already queued.
	 */
	private int pendingStamp;

	protected AbstractConstraint(Model model, Variable[] variables) {
		this.model = model;
		this.variables = variables;
		// Taken at construction, so the number follows creation order even for a constraint that
		// is never posted; it is -1 without a model.
		this.sorterIndex = model == null ? -1 : model.nextSorterIndex();
	}

	public final Model getModel() {
		return model;
	}

	/**
	 * @return the variables the constraint is written over; for an IntConstraint the result is the
	 *         first one
	 */
	public Variable[] getVariables() {
		return variables;
	}

	/**
	 * @return every variable whose change may affect the constraint, those of nested constraints
	 *         included
	 */
	public Variable[] getAllVariables() {
		return variables;
	}

	/**
	 * @return true for a default constraint, which a disable on its variable overrides
	 */
	public boolean isDefault() {
		return false;
	}

	/**
	 * Unposts this constraint and returns a new boolean variable that is 1 exactly when it holds.
	 */
	public ReifBoolVariable reify() {
		// Unposting first means the constraint is no longer enforced directly; from then on the
		// returned variable decides whether it must hold.
		unpost();
		return new ReifBoolVariable(model, this);
	}

	/**
	 * Enforces the constraint from now on.
	 */
	public AbstractConstraint post() {
		model.post(this);
		return this;
	}

	/**
	 * Stops enforcing the constraint.
	 */
	public void unpost() {
		model.unpost(this);
	}

	public final boolean isPosted() {
		return posted;
	}

	/**
	 * Kept by the model's post and unpost.
	 */
	public final void setPosted(boolean posted) {
		this.posted = posted;
	}

	/**
	 * Narrows the domains of the variables to the values the constraint allows.
	 *
	 * @return false if no value is left for some variable
	 */
	public abstract boolean propagate(DomainHistory h);

	/**
	 * Narrows the domains to the values the negation of the constraint allows; by default only
	 * fails once the constraint is known to hold.
	 *
	 * @return false if the constraint can only hold
	 */
	public boolean propagateNegation(DomainHistory h) {
		// Only a TRUE result fails; FALSE or null (not yet known) returns true and narrows
		// nothing.
		return !Boolean.TRUE.equals(isSatisfied());
	}

	/**
	 * @return TRUE if the constraint holds for every value left, FALSE if for none, null if not yet
	 *         known
	 */
	public Boolean isSatisfied() {
		return null;
	}

	/**
	 * @return the reification constraint that decides this one, if it was reified
	 */
	public AbstractConstraint getReifConstraint() {
		return reifConstraint;
	}

	public void setReifConstraint(AbstractConstraint reifConstraint) {
		this.reifConstraint = reifConstraint;
	}

	public final boolean isDisabled() {
		return disabled;
	}

	/**
	 * Takes the constraint out of solving until enabled again, as when the solver searches for the
	 * constraints that contradict.
	 */
	public final void disable() {
		disabled = true;
	}

	public final void enable() {
		disabled = false;
		// The model skips disabled constraints when it polls, so enabling marks the variables
		// again to have the constraint taken in the next round.
		model.touch(this);
	}

	public final boolean isIgnore() {
		return ignore;
	}

	/**
	 * Marks a constraint the model adds by itself, to tie variables together; it is still enforced.
	 */
	public final AbstractConstraint setIgnore(boolean ignore) {
		this.ignore = ignore;
		return this;
	}

	/**
	 * Marks the constraint as taken by the model's propagation round of the given number.
	 *
	 * @return false if it was already taken in that round
	 */
	public final boolean markPending(int stamp) {
		// Example: in round 5 the first changed variable queues the constraint and stores 5; a
		// second changed variable in the same round sees 5 and does not queue it again.
		if (pendingStamp == stamp) return false;
		pendingStamp = stamp;
		return true;
	}

	/**
	 * @return the order of creation in the model
	 */
	public final int getSorterIndex() {
		return sorterIndex;
	}

	/* ------------------------------------------------------------------ */
	/* helpers of the subclasses                                           */
	/* ------------------------------------------------------------------ */

	/**
	 * Narrows the variable to the given domain, intersected with its own.
	 *
	 * @return false if nothing is left
	 */
	protected static boolean narrow(Variable var, IDomain domain, DomainHistory h) {
		IDomain current = var.getDomain();
		IDomain result = current.intersect(domain);
		// An empty intersection fails before any update, so the variable's domain is left as it
		// was.
		if (result.isEmpty()) return false;
		// This is a reference comparison: the update, and the change mark it brings, is skipped
		// only when intersect returns the current domain object itself.
		if (result != current) var.updateDomain(result, h);
		return true;
	}

	/**
	 * Narrows the variable to the values from lower to upper; a null bound leaves that side open.
	 */
	protected static boolean narrow(Variable var, BigInteger lower, BigInteger upper, DomainHistory h) {
		IDomain current = var.getDomain();
		BigInteger lo = lower == null ? current.getLowerBound() : lower;
		BigInteger hi = upper == null ? current.getUpperBound() : upper;
		// Crossed bounds fail at once, for example a lower bound of 5 with an upper bound of 3.
		if (lo.compareTo(hi) > 0) return false;
		IDomain result = current.intersect(lo, hi);
		if (result.isEmpty()) return false;
		if (result != current) var.updateDomain(result, h);
		return true;
	}

	/**
	 * Narrows the variable to one value.
	 */
	protected static boolean assign(Variable var, BigInteger value, DomainHistory h) {
		IDomain current = var.getDomain();
		// A variable that already has one value is not updated; with domain {4}, assigning 4 gives
		// true and assigning 5 gives false.
		if (var.isInstantiated()) return current.value().equals(value);
		if (!current.contains(value)) return false;
		var.updateDomain(new IntDomain(value), h);
		return true;
	}

	/**
	 * Narrows the variable to the one value that the cause's other variables give it. The model
	 * then knows that the cause holds after this change and need not propagate it again for it.
	 */
	protected static boolean fix(AbstractConstraint cause, Variable var, BigInteger value, DomainHistory h) {
		IDomain current = var.getDomain();
		if (var.isInstantiated()) return current.value().equals(value);
		if (!current.contains(value)) return false;
		Model m = cause.model;
		// The cause is set only for this one update, and finally clears it even if the update
		// throws, so later changes are not credited to this constraint.
		m.setCause(cause);
		try {
			var.updateDomain(new IntDomain(value), h);
		} finally {
			m.setCause(null);
		}
		return true;
	}

	/**
	 * Takes one value out of the variable's domain.
	 */
	protected static boolean exclude(Variable var, BigInteger value, DomainHistory h) {
		IDomain current = var.getDomain();
		// A value that is not in the domain needs no change and is not a failure.
		if (!current.contains(value)) return true;
		IDomain result = current.remove(value);
		// Removing the last value is a failure, and the domain is left unchanged.
		if (result.isEmpty()) return false;
		var.updateDomain(result, h);
		return true;
	}

	protected static boolean allInstantiated(Variable[] vars, int from) {
		// Starting at from lets a subclass skip leading slots; for example, from 1 checks only the
		// variables after slot 0.
		for (int i = from; i < vars.length; i++) {
			if (!vars[i].isInstantiated()) return false;
		}
		return true;
	}

	protected String name() {
		return getClass().getSimpleName();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name()).append('(');
		if (variables != null) {
			// Null entries print as "null" rather than failing.
			sb.append(String.join(", ", Arrays.stream(variables).map(v -> v == null ? "null" : v.getName()).toArray(String[]::new)));
		}
		return sb.append(')').toString();
	}
}
