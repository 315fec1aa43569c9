/*
 * Depth-first backtracking over integer domains: each level propagates pending constraints, picks
 * a variable and tries random values one at a time. The domain is narrowed to the value, a
 * snapshot is pushed and the next level runs. Each tried value is removed before the next.
 * Snapshots are undone on return or failure, so each branch's edits stay local. Failed propagation
 * records contradiction candidates for the base class's diagnostics.
 */
package ro.evvono.dvt.csp.solver;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.IntConstraint;
import ro.evvono.dvt.csp.constraints.ReifConstraint;
import ro.evvono.dvt.csp.variables.BitPatternDomain;
import ro.evvono.dvt.csp.variables.CompoundVariable;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.SoftConstraintVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.csp.variables.WeightedIntVariable;

public class Solver extends AbstractSolver {

	/**
	 * Variables of the last constraint whose propagation failed.
	 */
	private final Set<Variable> constraintVariables = Collections.newSetFromMap(new IdentityHashMap<>());
	private Variable branchVariable;

	protected Solver(Model model, Options options, BooleanSupplier interruptSupplier) {
		super(model, options, interruptSupplier);
	}

	protected Solver(Model model, BooleanSupplier interruptSupplier) {
		super(model, interruptSupplier);
	}

	public boolean evaluateDomains() {
		model.prepare();
		return propagateConstraints();
	}

	/**
	 * Propagates the pending constraints until none is left.
	 * @return false if a constraint failed to propagate
	 */
	protected boolean propagateConstraints() {
		while (true) {
			if (isInterrupted())
				throw new InterruptSolverException();

			List<AbstractConstraint> posconst = model.pollPendingConstraints(false);
			if (posconst.isEmpty()) return true;

			for (AbstractConstraint cstr : posconst) {

				if (isInterrupted())
					throw new InterruptSolverException();

				try {
					if (!cstr.propagate(store)) {

						recordConflictVariables(cstr);
						addContradictionCandidate(cstr, false);

						return false;
					}
				} catch (IterationLimitException blex) {
					// Dropping the generator makes getRandom rebuild it from the bumped seed for
					// the next attempt.
					random = null;
					getOptions().setSeed(getOptions().getSeed() + 1);
					addContradictionCandidate(cstr, false);
					throw blex;
				}
			}
		}
	}


	private final void recordConflictVariables(AbstractConstraint cstr) {
		constraintVariables.clear();
		constraintVariables.addAll(Arrays.asList(cstr.getVariables()));
	}


	private static final BigInteger largeDomainSize = BigInteger.valueOf(25000);

	/**
	 * The first eligible variable without the non-random flag decides the result. Non-random ones
	 * are chosen only when none exists, preferring the first named one; null means nothing is
	 * eligible.
	 */
	protected Variable selectVariable(int seed) {
		Variable best = null;
		for (Variable var : model.getVariables()) {
			if (var == Model.SENTINEL_VARIABLE) continue;
			if (var.isDisabled()) continue;

			if (var instanceof CompoundVariable) continue;

			if (var.isInstantiated()) continue;
			if (var.isConstant()) continue;

			if (var.isNonRandom()) {
				if (best == null) {
					best = var;
					continue;
				}
				if (!var.isAnonymous() && best.isAnonymous())
					best = var;
				continue;
			}

			IDomain dom = var.getDomain();

			if (dom instanceof BitPatternDomain) return var;

			// Past 25000 values, an AND constraint's index-0 variable is preferred when var is at
			// index 1 or 2, the other is instantiated, and index 0 is unassigned with fewer
			// values.
			if (dom.size().compareTo(largeDomainSize) > 0) {
				for (AbstractConstraint cstr: model.getConstraints()) {
					if (cstr.isIgnore()) continue;
					if (!(cstr instanceof IntConstraint)) continue;
					if (((IntConstraint)cstr).getOperator() != IntConstraint.Operator.AND) continue;
					Variable vars[] = cstr.getVariables();
					if (vars[1] == var && vars[2].isInstantiated() && !vars[0].isInstantiated() && vars[0].getDomain().size().compareTo(largeDomainSize) < 0)
						return vars[0];
					if (vars[2] == var && vars[1].isInstantiated() && !vars[0].isInstantiated() && vars[0].getDomain().size().compareTo(largeDomainSize) < 0)
						return vars[0];
				}
				/* array element variable: name[<index>] */
				String name = var.getName();
				// For an element like buf[4], a compound parent buf keeps the element; a
				// non-random parent with more sub-domains is chosen instead.
				if (name.charAt(name.length() - 1) == ']') {
					String parentName = name.substring(0, name.lastIndexOf('['));
					IntVariable sv = model.getVariable(parentName);
					if (sv instanceof CompoundVariable)
						return var;
					if (sv != null && sv.isNonRandom() && ((IntDomain) sv.getDomain()).getSubDomains().size() > ((IntDomain)var.getDomain()).getSubDomains().size()) {
						return sv;
					}
				}
				return var;
			}

			return var;
		}
		return best;
	}

	@Override
	public void internalPreSolve() {
		store.restartCounting();
		model.prepare();
		super.internalPreSolve();
	}

	@Override
	protected void search(int level, int seed) {

		if (isInterrupted())
			throw new InterruptSolverException();

		// The validator runs only at the root; if it returns true after successful propagation,
		// propagation runs again.
		boolean ff = propagateConstraints();
		if (level == 0 && validator != null) {
			boolean validatorFound = validator.validate(model);
			if (ff && validatorFound) ff = propagateConstraints();
		}
		// Returns normally, so the caller removes the value it tried.
		if (!ff) {
			constraintVariables.remove(branchVariable);
			return;
		}

		if (isInterrupted())
			throw new InterruptSolverException();

		Variable var = selectVariable(seed);
		// With nothing to branch on, any enabled, non-constant, unassigned variable is
		// inconsistent; otherwise this is a solution, and returning lets the caller try more
		// values.
		if (var == null) {
			for (Variable v : model.getVariables()) {
				if (v.isDisabled()) continue;
				if (v.isConstant()) continue;
				if (v.isInstantiated()) continue;

				throw new RuntimeException("Inconsistent constraints solver state");
			}

			if (!visitor.visit(this))
				throw new InterruptSolverException();
			store.resetIterations();
			return;
		}

		branchVariable = var;
		// Captures the entry domain and is thrown once every value is removed, the loop's only
		// exit besides other exceptions.
		DomainHistory.RemovedValueException rvex = new DomainHistory.RemovedValueException(var, (IntDomain) var.getDomain());
		boolean tried = false;
		for (;;) {
			IntDomain dom = (IntDomain) var.getDomain();
			if (dom.isEmpty()) {
				// Not applied on restore: the tried values may still hold under the next value of
				// the level above (they may even have been solutions), so removing them there
				// loses solutions.
				throw rvex;
			}

			// After a tried value, one that an equality under a condition compares var with comes first.
			BigInteger candv = tried ? ReifConstraint.equalityValue(var, getRandom()) : null;
			if (candv == null) candv = var.randomCandidate(getRandom(), store);
			tried = true;

			if (isInterrupted()) {
				throw new InterruptSolverException();
			}

			var.updateDomain(new IntDomain(candv), store);
			try {

				store.pushSnapshot(model.getVariables());
				search(level + 1, seed);

				store.undo();

			} catch (InterruptSolverException intex) {
				throw intex;

			} catch (DomainHistory.RemovedValueException rv) {
				store.undo();
				// With a non-negative count, the removal passes up while level exceeds it and is
				// applied here otherwise; if not rethrown, candv is removed below.
				int remainingSteps = rv.countRemainingSteps(store, level);
				if (remainingSteps >= 0) {
					if (level > remainingSteps)
						throw rv;
					rv.applyRemoval();
				}

			} catch (ContradictionException cex) {
				store.undo();

			} catch (IterationLimitException blex) {
				store.undo();
				// Soft and weighted variables drop the failed value and continue, rethrowing once
				// empty; others pass the limit up to solve.
				if (var instanceof SoftConstraintVariable || var instanceof WeightedIntVariable) {
					var.updateDomain(dom.remove(candv), store);
					if (var.getDomain().isEmpty()) {
						throw blex;
					}

				} else {
					throw blex;
				}
				continue;
			}

			if (isInterrupted()) {
				throw new InterruptSolverException();
			}

			var.updateDomain(dom.remove(candv), store);
		}
	}

	@Override
	protected void cleanup() {
		super.cleanup();
	}

	@Override
	public void reset() {
		super.reset();
		model.resetState(false);
	}
}
