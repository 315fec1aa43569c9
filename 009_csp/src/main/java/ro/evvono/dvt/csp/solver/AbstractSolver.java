/*
 * Drives a backtracking search over a Model and reports why it fails. solve runs the subclass's
 * search once per seed, up to the retry limit. After a contradiction or iteration-limit failure it
 * undoes the domain store and moves to the next seed. After a solution, while foreach expanders
 * remain, it expands them and searches again. Counters filled during search feed the diagnostics
 * after a failed run: iteration overruns per variable and failure counts per constraint. findFirst
 * installs a default visitor that stops at the first solution and records it in a shared
 * one-element flag.
 */
package ro.evvono.dvt.csp.solver;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.ReifConstraint;
import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.SoftConstraintVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * Base class for constraints solver.
 */
public abstract class AbstractSolver {

	protected Model model;

	protected String label;

	/**
	 * Set by solve; isInterrupted compares it with the timeout, so every solve call, including
	 * those made by findFirst, restarts the clock.
	 */
	protected long startTime;

	/**
	 * Built lazily by getRandom from the option seed; setting it back to null makes the next
	 * getRandom use the current seed.
	 */
	protected Random random;

	/**
	 * Snapshots that search pushes and undoes; solve and the diagnostics call undoAll and
	 * resetIterations on it before each fresh search.
	 */
	protected DomainHistory store;

	/**
	 * Called by Solver.search on each solution; returning false stops the search.
	 */
	protected SolutionVisitor visitor;
	protected IExternValidator validator;

	/**
	 * Overruns per named variable; insertion order makes ties in getMaxIterationVariable resolve
	 * to the earliest recorded variable.
	 */
	protected Map<Variable, Integer> iterationCounts;
	protected Map<AbstractConstraint, Integer> candidateCounts;

	private Options options;
	private int interruptCounter;
	private boolean interrupted;
	private BooleanSupplier interruptSupplier;
	/**
	 * Holds the add argument of the most recent addContradictionCandidate call; when true,
	 * getContradiction reports every candidate.
	 */
	private boolean contradictionFlag;
	private IRestartListener restartListener;

	/**
	 * An array so the findFirst lambda can set it; solve also reads it to decide whether foreach
	 * expansion runs.
	 */
	private final boolean[] solutionFound = new boolean[1];

	/**
	 * SolverOptions may be null and then it is created a new one object if it is null.
	 *
	 * @param model   The model to solve.
	 * @param options The solver options to use.
	 */
	protected AbstractSolver(Model model, Options options, BooleanSupplier interruptSupplier) {
		this.model = model;
		// A null argument gets defaults, so getOptions never returns null.
		this.options = options == null ? new Options() : options;
		this.interruptSupplier = interruptSupplier;
		this.store = new DomainHistory(this);
		this.iterationCounts = new LinkedHashMap<>();
		this.candidateCounts = new IdentityHashMap<>();
	}

	/**
	 * @param model   The model to solve.
	 */
	protected AbstractSolver(Model model, BooleanSupplier interruptSupplier) {
		this(model, null, interruptSupplier);
	}

	/**
	 * Assigns a validator that provides custom checks on the current model's state
	 * @param validator
	 */
	public void setCustomValidator(IExternValidator validator) {
		this.validator = validator;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Returns the used solver options
	 */
	public final Options getOptions() {
		return options;
	}

	/**
	 * Returns the seed number to be used by the random generator.
	 */
	private final long currentSeed() {
		return options.getSeed();
	}

	/**
	 * 
	 * @return  The maximum number of iterations allowed while searching a solution for current CSP model
	 */
	public final int getMaxIterationLimit() {
		return options.getMaxIterationLimit();
	}

	/**
	 * Anonymous variables are not counted, so they never appear in getErrorMessage or
	 * getMaxIterationVariable.
	 */
	public final void iterationLimitExcededVariable(Variable var) {
		if (var.isAnonymous()) return;
		Integer count = iterationCounts.get(var);
		iterationCounts.put(var, count == null ? 1 : count + 1);
	}

	/**
	 * Each call adds one to the constraint's count, while the flag keeps only the latest add
	 * value.
	 */
	public final void addContradictionCandidate(AbstractConstraint cstr, boolean add) {
		Integer count = candidateCounts.get(cstr);
		candidateCounts.put(cstr, count == null ? 1 : count + 1);
		contradictionFlag = add;
	}

	/**
	 * @return A random number generator.
	 */
	public final Random getRandom() {
		if (random == null) {
			random = new Random(currentSeed());
		}
		return random;
	}

	private final boolean pollInterrupt() {
		if (interruptSupplier == null) return false;
		return interruptSupplier.getAsBoolean();
	}

	/**
	 * Polls the supplier when the call counter is a multiple of 1000 and the clock on multiples of
	 * 100, returning the last result in between; the first call (counter 0) does both. A timeout
	 * of zero or less, like the default -1, disables the clock check.
	 */
	public final boolean isInterrupted() {
		if (interruptCounter % 1000 == 0)
			interrupted = pollInterrupt();
		if (interruptCounter % 100 == 0) {
			long timeout = getOptions().getTimeout();
			if (timeout>0 && startTime + timeout < System.currentTimeMillis())
				interrupted = true;
		}
		++interruptCounter;
		return interrupted;
	}

	public void setRestartListener(IRestartListener listener) {
		this.restartListener = listener;
	}

	/**
	 * Lists variables whose overrun count is at least half the limit, highest first, or returns
	 * null. Example: limit 100 gives threshold 50; counts a=60, b=20, c=50 sort to b, c, a and are
	 * read backwards, so a and c are named, with the plural since two matched.
	 */
	public final String getErrorMessage() {
		if (iterationCounts.isEmpty()) return null;
		List<Map.Entry<Variable, Integer>> entries = new ArrayList<>(iterationCounts.entrySet());
		Collections.sort(entries, Map.Entry.comparingByValue());

		Boolean empty = Boolean.TRUE;
		StringBuilder msg = new StringBuilder("Faster evaluation if narrowing '");
		int cnt = 0;
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).getValue() >= getMaxIterationLimit() / 2) {
				String variableName = entries.get(i).getKey().getName();
				if (!empty) msg.append("', '");
				msg.append(variableName);
				empty = Boolean.FALSE;
				cnt++;
			}
		}

		if (empty) return null;

		msg.append("' variable domain");
		if (cnt > 1) msg.append("s");

		return msg.toString();
	}

	/**
	 * Finds a conflicting subset by deletion: the constraints still enabled after the loop, plus
	 * constraints on matching .size variables and their reification targets, are returned by
	 * descending sorter index. Each trial runs findFirst, so solve repeats with all its seed
	 * retries, and constraints left out stay disabled afterwards.
	 */
	public final List<AbstractConstraint> getContradictionNew(Set<AbstractConstraint> extReif) {
		if (candidateCounts.isEmpty()) return Collections.emptyList();

		Set<AbstractConstraint> maxConstraints = Collections.emptySet();

		final Model.ConstraintIndex ii = model.getConstraintIndex();

		if (contradictionFlag) {
			maxConstraints = candidateCounts.keySet();
		}

		store.undoAll();
		store.resetIterations();
		iterationCounts.clear();
		candidateCounts.clear();

		List<AbstractConstraint> constraints = model.getConstraints();
		int index = -1;
		// Shortens each trial search; the option is not restored on return.
		getOptions().setMaxIterationLimit(100);
		// disable constraints one by one, keeping enabled those whose removal makes the model solvable
		while (!isInterrupted()) {
			store.undoAll();
			store.resetIterations();
			iterationCounts.clear();
			candidateCounts.clear();
			// The index starts at -1 and is incremented before use, so constraint 0 is tested
			// like the others.
			index++;
			if (constraints.size() <= index) break;
			AbstractConstraint cstr = constraints.get(index);
			if (cstr.isDisabled()) continue;
			cstr.disable();
			if (findFirst()) cstr.enable();
		}

		Set<AbstractConstraint> contradictionSet = Collections.newSetFromMap(new IdentityHashMap<>());
		for (AbstractConstraint cstr: constraints) {
			if (cstr.isDisabled()) continue;
			contradictionSet.add(cstr);
			addSizeDependents(cstr, contradictionSet);
		}
		for (AbstractConstraint mc: new ArrayList<>(contradictionSet)) {
			// Iterates a copy because results are added to the set being read.
			contradictionSet.add(resolveReification(ii, extReif, mc, Collections.newSetFromMap(new IdentityHashMap<>())));
		}

		List<AbstractConstraint> contraditions = new ArrayList<AbstractConstraint>(contradictionSet);
		Collections.sort(contraditions, (y,x) -> { return x.getSorterIndex() - y.getSorterIndex();});
		return contraditions;
	}

	/**
	 * With add=true last recorded, takes all candidates; otherwise starts from the most-failed
	 * constraint and gathers every enabled constraint reachable through shared variables. Each
	 * one's reification target is appended and the list is sorted by ascending sorter index.
	 */
	public final List<AbstractConstraint> getContradiction(Set<AbstractConstraint> extReif) {
		if (candidateCounts.isEmpty()) return Collections.emptyList();

		Set<AbstractConstraint> maxConstraints = Collections.emptySet();

		final Model.ConstraintIndex ii = model.getConstraintIndex();

		if (contradictionFlag) {
			maxConstraints = candidateCounts.keySet();
		} else {
			maxConstraints = Collections.newSetFromMap(new IdentityHashMap<>());

			AbstractConstraint mcc = maxCandidateConstraint();
			maxConstraints.add(mcc);
			collectConnected(ii, Collections.newSetFromMap(new IdentityHashMap<>()), mcc, maxConstraints);
		}

		List<AbstractConstraint> contraditions = new ArrayList<AbstractConstraint>(maxConstraints);
		for (AbstractConstraint mc: maxConstraints) {
			mc = resolveReification(ii, extReif, mc, Collections.newSetFromMap(new IdentityHashMap<>()));
			contraditions.add(mc);
		}
		Collections.sort(contraditions, (x,y) -> { return x.getSorterIndex() - y.getSorterIndex();});
		return contraditions;
	}

	/**
	 * Returns the first entry with the highest count met; IdentityHashMap order is unspecified, so
	 * which tie wins is too. The map must be non-empty, or next() throws.
	 */
	private final AbstractConstraint maxCandidateConstraint() {
		Iterator<Map.Entry<AbstractConstraint, Integer>> entries = candidateCounts.entrySet().iterator();
		Map.Entry<AbstractConstraint, Integer> assigned = entries.next();
		while (entries.hasNext()) {
			Map.Entry<AbstractConstraint, Integer> entry = entries.next();
			if (assigned.getValue() < entry.getValue()) assigned = entry;
		}
		return assigned.getKey();
	}

	/**
	 * Reports enabled constraints having a soft-constraint variable instantiated to zero; a
	 * constraint's scan stops at its first uninstantiated soft variable.
	 */
	public final List<AbstractConstraint> getIgnoredSoftConstraints(Set<AbstractConstraint> cstrs) {
		if (!model.hasSoftConstraints()) return Collections.emptyList();
		List<AbstractConstraint> ignored = new ArrayList<AbstractConstraint>();
		for (AbstractConstraint cstr: cstrs) {

			if (cstr.isDisabled()) continue;

			Variable vars[] = cstr.getAllVariables(); 
			if (vars == null || vars.length == 0) continue;
			for (Variable cv: vars) {
				if (!(cv instanceof SoftConstraintVariable))
					continue;
				if (!cv.isInstantiated())
					break;

				if (cv.value().equals(BigInteger.ZERO))
					ignored.add(cstr);
			}
		}
		return ignored;
	}

	/**
	 * Lifts mc to its reifying constraint, then recurses into the first other enabled constraint
	 * on its first variable, lifted the same way. It stops at a member of extReif, a constraint
	 * with no such neighbour, or one already visited, which breaks cycles. A null extReif returns
	 * mc as is.
	 */
	private final AbstractConstraint resolveReification(Model.ConstraintIndex ii, Set<AbstractConstraint> extReif,
			AbstractConstraint mc, Set<AbstractConstraint> visitedSpitem) {
		if (visitedSpitem.contains(mc)) return mc;
		visitedSpitem.add(mc);


		if (extReif == null || extReif.contains(mc)) return mc;

		if (extReif.contains(mc)) return mc;

		if (!(mc instanceof ReifConstraint)) {
			if (mc.getReifConstraint() != null) mc = mc.getReifConstraint();
		}

		List<AbstractConstraint> indexed = ii.getConstraints(mc.getVariables()[0]);
		for (AbstractConstraint oc: indexed) {

			if (oc.isDisabled()) continue;

			if (!(oc instanceof ReifConstraint)) {
				if (oc.getReifConstraint() != null) oc = oc.getReifConstraint();
			}
			if (oc == mc) continue;

			return resolveReification(ii, extReif, oc, visitedSpitem);
		}
		return mc;
	}

	/**
	 * For each array-element variable of cstr (name ending in ']'), adds constraints on a named
	 * .size variable starting with its prefix: the name before its last dot, or the whole name.
	 * Example: pkt.data[3] gives pkt, matching pkt.data.size.
	 */
	private final void addSizeDependents(AbstractConstraint cstr, Set<AbstractConstraint> spitem) {
		for (Variable cv: cstr.getAllVariables()) {
			String vname = cv.getName();
			if (!vname.endsWith("]")) continue;
			int bpos1 = vname.lastIndexOf('.');
			String vpref = bpos1<0 ? vname : vname.substring(0, bpos1);
			LOOP: for (AbstractConstraint oc: model.getConstraints()) {
				if (spitem.contains(oc)) continue;
				for (Variable ov: oc.getVariables()) {
					if (ov.isAnonymous()) continue;
					if (ov.getName().endsWith(".size") && ov.getName().startsWith(vpref)) {
						spitem.add(oc);
						continue LOOP;
					}
				}
			}
		}
	}

	/**
	 * Depth-first closure over the variable index: spitem marks expanded variables so each is
	 * followed once, and disabled constraints are neither collected nor followed. Anonymous
	 * constants are skipped, so they link no constraints.
	 */
	private final void collectConnected(Model.ConstraintIndex ii, Set<Variable> spitem, AbstractConstraint mcc,
			Set<AbstractConstraint> cstrs) {
		for (Variable spvar: mcc.getAllVariables()) {
			if (spvar.isConstant() && spvar.isAnonymous()) continue;

			if (spitem.contains(spvar)) continue;
			spitem.add(spvar);

			for (AbstractConstraint oc: ii.getConstraints(spvar)) {

				if (cstrs.contains(oc)) continue;
				if (oc.isDisabled()) continue;

				cstrs.add(oc);

				collectConnected(ii, spitem, oc, cstrs);
			}
		}
	}

	/**
	 * The main solve method, does as many seeds as needed.
	 */
	public final void solve() {
		try {
			startTime = System.currentTimeMillis();
			internalPreSolve();
		} catch (InterruptSolverException e) {
			return;
		}
		// Restored after each failed attempt so every seed starts with the same expanders.
		List<Model.IForeachExpander> initialForEachExpanders = new ArrayList<>(model.getForeachExpanders());
		for (int seed = 0; seed < options.getMaxSolverRetries(); seed++) {
			try {
				model.prepareRetry(seed);
				iterationCounts.clear();
				if (seed > 0 && restartListener != null)
					restartListener.restart(model);

				try {
					// Solver.search exits its branching loop only by throwing, so a
					// RemovedValueException from the root ends an exhausted search. An interrupt
					// after a found solution is kept back while expanders remain, so expansion can
					// run.
					search(0, seed);
				} catch (DomainHistory.RemovedValueException rvex) {
				} catch (InterruptSolverException intex) {
					if (!solutionFound[0] || !model.hasForeachExpanders()) throw intex;
				}

				
				// The list is cleared before expanding, so another round runs only if it finds a
				// solution and new expanders were registered meanwhile.
				while (solutionFound[0] && model.hasForeachExpanders()) {
					solutionFound[0] =false;
			
					if (isInterrupted()) break;

					List<Model.IForeachExpander> allForEach = new ArrayList<>(model.getForeachExpanders());
					model.getForeachExpanders().clear();

					Map<Variable, IDomain> foreachDomains = new IdentityHashMap<>();
					for (Model.IForeachExpander fe: allForEach) {
						Variable var = fe.getVariable();
						foreachDomains.put(var, var.getDomain());
					}

					// Array-element variables are skipped and keep the domains undoAll gives them.
					Map<Variable, IDomain> snapshotDomains = new IdentityHashMap<>();
					for (Variable v: model.getVariables()) {
						if (v.isAnonymous()) continue;
						if (v.getName().indexOf("[")<0) {
							snapshotDomains.put(v, v.getDomain());
						}
					}
					// Comes after both captures, since it replaces the solution's domains.
					store.undoAll();
					store.resetIterations();
					iterationCounts.clear();
					candidateCounts.clear();


					// Restored first so the instantiation check below sees the solved values.
					for (Map.Entry<Variable, IDomain> e: foreachDomains.entrySet()) {
						e.getKey().setDomain(e.getValue());
					}

					for (Model.IForeachExpander fe: allForEach) {
						if (isInterrupted()) break;

						// don't expand if the foreach variable is not instantiated anymore
						Variable var = fe.getVariable();
						if (var == null || !var.isInstantiated()) continue;

						fe.expand();
					}

					// Reapplied after expansion, fixing the last solution's non-array values for
					// the next search.
					for (Map.Entry<Variable, IDomain> e: snapshotDomains.entrySet()) {
						e.getKey().setDomain(e.getValue());
					}

					model.prepare();

					store.pushSnapshot(model.getVariables());
					model.resetState(true);

					try {
						search(0, seed);
					} catch (DomainHistory.RemovedValueException rvex) {
					} catch (InterruptSolverException intex) {
						if (solutionFound[0] && model.hasForeachExpanders()) continue;
						throw intex;
					}
				}

				// Returns even without a solution, whenever no contradiction or iteration limit
				// escaped.
				return;

			} catch (ContradictionException | IterationLimitException cex) {
				store.undoAll();
				store.resetIterations();
				store.pushSnapshot(model.getVariables());
				model.resetState(true);
				model.getForeachExpanders().clear();
				model.getForeachExpanders().addAll(initialForEachExpanders);
			} catch (InterruptSolverException intex) {
				break;
			} finally {
				cleanup();
			}
		}
	}

	public final long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	protected void internalPreSolve() {
		store.pushSnapshot(model.getVariables());
	}

	public DomainHistory getStore() {
		return store;
	}

	protected abstract void search(int depth, int seed);

	protected void cleanup() {
	}

	/**
	 * The default lambda sets the flag and returns false, which Solver.search turns into an
	 * interrupt, ending search at the first solution. It is installed only when no visitor is set.
	 */
	public final boolean findFirst() {
		solutionFound[0] = false;
		if (visitor == null) {
			visitor = solver -> {
				solutionFound[0] = true;
				return false;
			};
		}
		solve();
		return solutionFound[0];
	}

	public final void accept(SolutionVisitor visitor) {
		this.visitor = visitor;
	}

	/**
	 * Reset the solver to re-use it.
	 */
	public void reset() {
		store.undoAll();
		interrupted = false;
		iterationCounts.clear();
		candidateCounts.clear();
	}

	/**
	 * Returns the variable with the most overruns, the earliest recorded on ties, or null.
	 */
	public Variable getMaxIterationVariable() {
		Map.Entry<Variable, Integer> max = null;
		for (Map.Entry<Variable, Integer> e : iterationCounts.entrySet()) {
			if (max == null) {
				max = e;
				continue;
			}
			if (e.getValue() > max.getValue())
				max = e;
		}
		return max == null ? null : max.getKey();
	}

	/**
	 * A failed branch: solve tries the next seed, Solver.search the next value. Skipping the stack
	 * trace keeps throwing cheap.
	 */
	public static class ContradictionException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	public static class IterationLimitException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	/**
	 * Stops all search: raised on interrupt, timeout, or a visitor returning false.
	 */
	public static class InterruptSolverException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}
}
