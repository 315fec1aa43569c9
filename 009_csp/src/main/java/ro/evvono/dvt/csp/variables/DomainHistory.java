/*
 * Saves the domains of variables on a stack so they can be put back, and counts domain assignments
 * against the solver's iteration limit. pushSnapshot stores one array per call, undo restores and
 * drops the newest, and undoAll restores the oldest and empties the stack. RemovedValueException
 * carries a removed domain and can walk the stored frames to count steps for its variable.
 */
package ro.evvono.dvt.csp.variables;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import ro.evvono.dvt.csp.solver.AbstractSolver;

public final class DomainHistory {

	private AbstractSolver solver;

	private Deque<DomainSnapshot[]> snapshots;

	/**
	 * Assignments counted since the last reset, checked against the solver's limit.
	 */
	private int iterations;

	public DomainHistory(AbstractSolver solver) {
		super();
		this.solver = solver;
		snapshots = new ArrayDeque<>();
	}

	public final void restartCounting() {
		iterations = 0;
	}

	public final void countIteration(Variable var) {
		++iterations;
		solver.iterationLimitExcededVariable(var);

		// The counter is zeroed before the throw, so counting resumes from zero afterwards.
		if(iterations == solver.getMaxIterationLimit()) {
			iterations = 0;
			throw new AbstractSolver.IterationLimitException();
		}
	}

	public void resetIterations() {
		iterations = 0;
	}

	public final void pushSnapshot(List<Variable> dependencies) {
		/* push current state of all non-compound dependencies */
		DomainSnapshot[] thisSnapshot = new DomainSnapshot[dependencies.size()];
		for (int i = 0; i < dependencies.size(); i++) {
			Variable var = dependencies.get(i);
			if (var instanceof CompoundVariable) continue;
			thisSnapshot[i] = new DomainSnapshot(var);
		}
		snapshots.push(thisSnapshot);
	}

	private final void restoreSnapshot(DomainSnapshot[] thisSnapshot) {
		/* restore to the saved state */
		for (DomainSnapshot snapshot : thisSnapshot) {
			if (snapshot != null) {
				// The saved state was propagated already, except for the variable the solver
				// branches on, which is marked when the solver changes it; so nothing is woken.
				snapshot.variable.restoreDomain(snapshot.domain);
			}
		}
	}

	public final void undo() {
		if(snapshots.isEmpty()) return;

		DomainSnapshot[] thisSnapshot = snapshots.pop();

		restoreSnapshot(thisSnapshot);
	}

	public final void undoAll() {
		if(snapshots.isEmpty()) return;

		// push adds at the head, so the last element is the oldest frame; its variables return to
		// their earliest saved state, and later frames are dropped unapplied.
		DomainSnapshot[] domainSnapshots = snapshots.getLast();

		snapshots.clear();

		restoreSnapshot(domainSnapshots);
	}

	/** Domain Snapshot - it holds the domain at a certain iteration */
	private static class DomainSnapshot {
		/* The variable that was saved */
		private Variable variable;

		/* The domain */
		private IDomain domain;

		public DomainSnapshot(Variable variable) {
			this.variable = variable;
			this.domain = variable.getDomain();
		}
	}

	public static class RemovedValueException extends RuntimeException {

		private final static long serialVersionUID = 1L;

		private Variable variable;

		private IntDomain removedDomain;

		private boolean applyOnRestore;

		private int cachedResult;

		public RemovedValueException(Variable v, IntDomain domain) {
			super();
			variable = v;
			removedDomain = domain;
			// -2 marks that countSteps has not run yet, because -1 is one of its real results.
			cachedResult = -2;
		}

		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}

		public RemovedValueException setApplyOnRestore(boolean applyOnRestore) {
			this.applyOnRestore = applyOnRestore;
			return this;
		}

		/**
		 * Walks the frames from newest to oldest, reading the slot at the variable's own index. It
		 * skips frames with an empty slot and takes one step for each frame where the variable's
		 * current domain equals removedDomain. The first frame where they differ returns the steps
		 * left. An empty history, a slot holding another variable or running out of frames gives
		 * -1.
		 */
		private final int countSteps(DomainHistory snapshot, int remainingSteps) {
			if(snapshot.snapshots.isEmpty())
				return -1;

			int idx = variable.getIndex();

			for(DomainSnapshot[] domainSnapshots : snapshot.snapshots) {
				DomainSnapshot domainSnapshot = domainSnapshots[idx];

				if(null == domainSnapshot)
					continue;

				if(variable == domainSnapshot.variable) {
					if(domainSnapshot.variable.getDomain().equals(removedDomain)) {
						--remainingSteps;
					} else {
						return remainingSteps;
					}
				} else {
					return -1;
				}
			}

			return -1;
		}

		/**
		 * Cached after the first call, so later calls ignore their arguments.
		 */
		public final int countRemainingSteps(DomainHistory snapshot, int totalSteps) {
			if(cachedResult == -2) {
				cachedResult = countSteps(snapshot, totalSteps);
			}

			return cachedResult;
		}

		public void applyRemoval() {
			if(!applyOnRestore)
				return;

			// A removal that would leave the domain empty is dropped and the domain kept.
			IDomain domain = variable.getDomain().remove(removedDomain);

			if(domain.isEmpty())
				return;

			variable.setDomain(domain);
		}
	}
}
