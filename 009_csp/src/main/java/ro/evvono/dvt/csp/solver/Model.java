/*
 * Holds the variables, the posted constraints and the indexes the solver reads. Variables register
 * through add and keep an index equal to their position in the list; a removed variable is
 * replaced by a placeholder, so the other positions stay the same. Post and unpost keep three
 * things in step: the per-variable constraint lists, the map of reusable constraints, and the set
 * of variables named by disable constraints. Changed variables are queued by markModified, and
 * pollPendingConstraints turns that queue into the constraints of the next propagation round. That
 * round skips a constraint when its own fixed value was the only change to a variable. prepare
 * must run before solving to order the variables and mark all of them; saveModelState and
 * restoreModelState take back what was added in between.
 */
package ro.evvono.dvt.csp.solver;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.IntConstraint;
import ro.evvono.dvt.csp.constraints.LessEquals;
import ro.evvono.dvt.csp.constraints.ListConstraint;
import ro.evvono.dvt.csp.constraints.NotEquals;
import ro.evvono.dvt.csp.constraints.ReifConstraint;
import ro.evvono.dvt.csp.constraints.WeightedChoice;
import ro.evvono.dvt.csp.order.OrderRelations;
import ro.evvono.dvt.csp.solver.string.IStringMapping;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.CompoundVariable;
import ro.evvono.dvt.csp.variables.Disable;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IRandomDelegate;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.csp.variables.SoftConstraintVariable;
import ro.evvono.dvt.csp.variables.StrVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.csp.variables.WeightedIntVariable;

/**
 * A constraint satisfaction problem: the variables, the posted constraints over them, and the
 * order in which the solver takes the variables.
 * <br>
 * Variables register themselves when built with a model. Constraints are enforced while posted.
 * Before solving, {@link #prepare()} puts the variables in solving order: soft-constraint and dist
 * choice variables first, then the others as solveBefore asks (and in creation order otherwise),
 * deferred variables last.
 */
public class Model {

	/**
	 * Stands in the place of a removed variable, so the other variables keep their index. The
	 * solver never picks it.
	 */
	public static final Variable SENTINEL_VARIABLE = new Variable(null, new IntDomain(BigInteger.ZERO), "____removed");

	/**
	 * Run when the variable it names has a value, to add the parts of the model that depend on it
	 * (the items of an array whose size was solved, for example). The solver then searches again.
	 */
	public interface IForeachExpander {
		void expand();

		Variable getVariable();
	}

	/**
	 * The posted constraints of each variable.
	 */
	public final class ConstraintIndex {
		/**
		 * Only the model builds the one instance; it reads the live index map, so the lists it
		 * returns are the model's own and change with later posts and unposts.
		 */
		private ConstraintIndex() {
		}

		public List<AbstractConstraint> getConstraints(Variable var) {
			List<AbstractConstraint> list = index.get(var);
			// A variable with no posted constraint gets an empty list instead of null.
			return list == null ? Collections.emptyList() : list;
		}
	}

	/**
	 * What saveModelState records: the number of variables and the constraints posted at that point.
	 */
	public static final class ModelState {
		private final int variableCount;
		/**
		 * An identity set, so constraints are matched by reference and not by equals.
		 */
		private final Set<AbstractConstraint> saved = Collections.newSetFromMap(new IdentityHashMap<>());

		private ModelState(int variableCount) {
			this.variableCount = variableCount;
		}
	}

	private final BooleanSupplier interruptSupplier;

	private final IStringMapping stringMapping;

	private final List<Variable> variables = new ArrayList<>();

	private final Map<String, Variable> namedVariables = new HashMap<>();

	/**
	 * Values of an earlier solution, by variable name; see setIncrementalValue.
	 */
	private final Map<String, BigInteger> incrementalValues = new HashMap<>();

	/**
	 * Every constraint posted, in order; unposted ones are dropped when the list is next read.
	 */
	private final List<AbstractConstraint> constraints = new ArrayList<>();

	private boolean constraintsDirty;

	private final Map<Variable, List<AbstractConstraint>> index = new IdentityHashMap<>();

	private final ConstraintIndex constraintIndex = new ConstraintIndex();

	/**
	 * Keyed by operator and operands, as built by reuseKey; it holds the first posted
	 * IntConstraint for each key.
	 */
	private final Map<List<Object>, IntConstraint> reusable = new HashMap<>();

	/**
	 * A key is the list (signed, bits, value); list equality compares its elements, so equal
	 * requests map to one variable.
	 */
	private final Map<List<Object>, IntVariable> constants = new HashMap<>();

	private final List<IForeachExpander> foreachExpanders = new ArrayList<>();

	/**
	 * Pairs (first, second) of solveBefore, as variables or as names not yet resolved.
	 */
	private final List<Object[]> solveBefore = new ArrayList<>();

	private final Set<Variable> deferred = Collections.newSetFromMap(new IdentityHashMap<>());

	/**
	 * Variables that a posted disable constraint names; default constraints on them give way.
	 */
	private final Set<Variable> disabledDefaults = Collections.newSetFromMap(new IdentityHashMap<>());

	private boolean hasSoftConstraints;

	private Solver solver;

	private int sorterCounter;

	/**
	 * Incremented on each poll, so the first stamp is 1 and each round has its own.
	 */
	private int pollStamp;

	/**
	 * Variables marked modified since the last propagation round, in order.
	 */
	private final ArrayDeque<Variable> modified = new ArrayDeque<>();

	/**
	 * The constraint changing domains now, through a value it fixes; null for any other change.
	 */
	private AbstractConstraint cause;

	/**
	 * By variable index: the only constraint that changed the variable since the last round, which
	 * that round need not propagate again; null when another change came too.
	 */
	private AbstractConstraint[] causes = new AbstractConstraint[64];

	/**
	 * @param interruptSupplier tells the solver to stop; may be null
	 * @param stringMapping codes of the string values; may be null when no string variable is used
	 */
	public Model(BooleanSupplier interruptSupplier, IStringMapping stringMapping) {
		this.interruptSupplier = interruptSupplier;
		this.stringMapping = stringMapping;
	}

	/**
	 * @return the solver of this model, made on first use
	 */
	public Solver getSolver() {
		if (solver == null) {
			solver = new Solver(this, interruptSupplier);
		}
		return solver;
	}

	public IStringMapping getStringMapping() {
		return stringMapping;
	}

	/* ------------------------------------------------------------------ */
	/* variables                                                           */
	/* ------------------------------------------------------------------ */

	/**
	 * Registers a variable; called by the variable's constructor.
	 */
	public void add(Variable var) {
		// The index is the position before adding, so index and list position agree until
		// orderVariables renumbers them.
		var.setIndex(variables.size());
		variables.add(var);
		if (!var.isAnonymous()) {
			namedVariables.put(var.getName(), var);
			// A preferred value set before the variable existed is applied here, when the variable
			// registers.
			BigInteger preferred = incrementalValues.get(var.getName());
			if (preferred != null) {
				// The new delegate wraps the current one, which stays as the fallback when the
				// preferred value is no longer in the domain.
				var.setRandomCandidateDelegate(new PreferredValue(preferred, var.getRandomCandidateDelegate()));
			}
		}
	}

	/**
	 * Asks that the variable of the given name first tries the value it had in an earlier solution,
	 * so that solving again changes as little as it can.
	 */
	public void setIncrementalValue(String name, BigInteger value) {
		incrementalValues.put(name, value);
		Variable var = namedVariables.get(name);
		if (var != null) {
			// Calling this twice wraps twice, and the newest value is tried first. Example: after
			// setting 5 and then 7, the variable gets 7 while 7 is in the domain, and otherwise
			// the inner delegate offers 5.
			var.setRandomCandidateDelegate(new PreferredValue(value, var.getRandomCandidateDelegate()));
		}
	}

	/**
	 * The same for a string variable: its value is the code of the string.
	 */
	public void setIncrementalValue(String name, String value) {
		if (stringMapping == null) return;
		// The string goes through the mapping as a one-element array and its code is stored.
		// Without a mapping the call does nothing.
		setIncrementalValue(name, stringMapping.strValueAsInt(new String[] { value })[0]);
	}

	/**
	 * Offers a preferred value once, when it is still in the domain; then gives way to the
	 * delegate it wraps.
	 */
	private static final class PreferredValue implements Variable.ChainedRandomDelegate {
		private final BigInteger value;
		private final IRandomDelegate next;

		private PreferredValue(BigInteger value, IRandomDelegate next) {
			this.value = value;
			this.next = next;
		}

		@Override
		public BigInteger randomCandidate(IDomain domain, IDomain.SearchStrategy strategy, Random random, DomainHistory history) {
			if (domain.contains(value)) return value;
			// Without a wrapped delegate, a bound strategy takes that bound, and any other
			// strategy leaves the choice to the domain.
			if (next != null) return next.randomCandidate(domain, strategy, random, history);
			if (strategy == IDomain.SearchStrategy.LOWER_BOUND) return domain.getLowerBound();
			if (strategy == IDomain.SearchStrategy.UPPER_BOUND) return domain.getUpperBound();
			return domain.randomCandidate(strategy, random);
		}

		@Override
		public IRandomDelegate unwrap() {
			return next;
		}
	}

	public List<Variable> getVariables() {
		return variables;
	}

	/**
	 * @return the variable of the given name (anonymous ones by the name they print with), or null
	 */
	public IntVariable getVariable(String name) {
		Variable var = namedVariables.get(name);
		// Example: for "____var_3", the character at index 7 is '_' and the text from index 8
		// parses to 3. The variable at position 3 must also carry that exact name, because
		// reordering may have moved it.
		if (var == null && name.startsWith("____") && name.length() > 8 && name.charAt(7) == '_') {
			// generated names end in the variable's index, as ____var_3
			try {
				int i = Integer.parseInt(name.substring(8));
				if (i >= 0 && i < variables.size() && variables.get(i).getName().equals(name)) {
					var = variables.get(i);
				}
			} catch (NumberFormatException e) {
				// not a generated name
			}
		}
		// Only an IntVariable whose name matches exactly is returned; a variable of another type
		// gives null.
		if (var != null && var.getName().equals(name) && var instanceof IntVariable) {
			return (IntVariable) var;
		}
		return null;
	}

	/**
	 * Takes a variable and the constraints over it out of the model; the other variables keep
	 * their index.
	 */
	public void removeVariable(Variable var) {
		int i = var.getIndex();
		// A stale index or a variable already removed leaves the model unchanged.
		if (i < 0 || i >= variables.size() || variables.get(i) != var) return;
		variables.set(i, SENTINEL_VARIABLE);
		if (!var.isAnonymous() && namedVariables.get(var.getName()) == var) {
			namedVariables.remove(var.getName());
		}
		// The list is copied because unpost removes entries from the very list being read.
		for (AbstractConstraint c : new ArrayList<>(constraintIndex.getConstraints(var))) {
			unpost(c);
		}
	}

	/**
	 * @return a constant of the given value, shared by the requests of the same sign, width and
	 *         value
	 */
	public IntVariable getCachedConstant(boolean signed, int bits, BigInteger value) {
		// Example: (true, 8, 5) always yields the same variable, while (false, 8, 5) gets a
		// variable of its own.
		List<Object> key = Arrays.asList(signed, bits, value);
		IntVariable var = constants.get(key);
		if (var == null) {
			var = new IntVariable(this, signed, bits, value, (String) null);
			constants.put(key, var);
		}
		return var;
	}

	public IntVariable intVar(String name, boolean signed, int bits, BigInteger min, BigInteger max) {
		return new IntVariable(this, signed, bits, min, max, name);
	}

	public IntVariable intVar(String name, boolean signed, int bits, IntDomain domain) {
		return new IntVariable(this, signed, bits, domain, name);
	}

	/**
	 * A named variable holding one value; unlike a constant it keeps its name.
	 */
	public IntVariable intVar(String name, boolean signed, int bits, BigInteger value) {
		return new IntVariable(this, signed, bits, new IntDomain(value), name);
	}

	/**
	 * A named variable over the given values.
	 */
	public IntVariable intVar(String name, boolean signed, int bits, BigInteger[] values) {
		return new IntVariable(this, signed, bits, values, name);
	}

	/**
	 * A named variable of every value of its width.
	 */
	public IntVariable intVar(String name, boolean signed, int bits) {
		return new IntVariable(this, signed, bits, new IntDomain(signed, bits), name);
	}

	public BoolVariable boolVar(String name) {
		return new BoolVariable(this, name);
	}

	public BoolVariable boolVar(String name, BigInteger value) {
		return new BoolVariable(this, value, name);
	}

	/**
	 * A string variable over every string.
	 */
	public StrVariable strVar(String name) {
		return new StrVariable(this, name, null);
	}

	/**
	 * A string variable over the given strings.
	 */
	public StrVariable strVar(String name, String[] values) {
		return new StrVariable(this, name, values);
	}

	/**
	 * A string variable holding one string.
	 */
	public StrVariable strVar(String name, String value) {
		return new StrVariable(this, name, new String[] { value });
	}

	public void setHasSoftConstraints(boolean hasSoftConstraints) {
		this.hasSoftConstraints = hasSoftConstraints;
	}

	public boolean hasSoftConstraints() {
		return hasSoftConstraints;
	}

	/* ------------------------------------------------------------------ */
	/* constraints                                                         */
	/* ------------------------------------------------------------------ */

	/**
	 * @return the next creation number of a constraint
	 */
	public int nextSorterIndex() {
		return sorterCounter++;
	}

	/**
	 * Enforces a constraint; its variables are marked so the next propagation takes it.
	 */
	public void post(AbstractConstraint c) {
		// Posting twice does nothing, so the constraint is never listed twice.
		if (c.isPosted()) return;
		c.setPosted(true);
		constraints.add(c);
		for (Variable v : c.getAllVariables()) {
			List<AbstractConstraint> list = index.computeIfAbsent(v, k -> new ArrayList<>(4));
			// The contains check keeps one entry even when a constraint lists the same variable
			// more than once.
			if (!list.contains(c)) list.add(c);
			// Marking each variable queues it, so the next pollPendingConstraints takes the new
			// constraint.
			v.setModified(true);
		}
		// Slot 0 is the result; a probe whose result slot is null is not registered. putIfAbsent
		// keeps the first constraint posted for a key.
		if (c instanceof IntConstraint && c.getVariables()[0] != null) {
			reusable.putIfAbsent(reuseKey((IntConstraint) c), (IntConstraint) c);
		}
		if (c instanceof ReifConstraint && ((ReifConstraint) c).getConstraint() instanceof Disable) {
			// While a reified disable is posted, the default constraints over its variable are
			// passed over in polling; see isOverridden.
			disabledDefaults.add(((ReifConstraint) c).getConstraint().getVariables()[0]);
		}
	}

	public void unpost(AbstractConstraint c) {
		if (!c.isPosted()) return;
		c.setPosted(false);
		// The posted list is not searched here; getConstraints drops unposted entries the next
		// time it is read, so many unposts cost one pass.
		constraintsDirty = true;
		for (Variable v : c.getAllVariables()) {
			List<AbstractConstraint> list = index.get(v);
			if (list != null) list.remove(c);
		}
		if (c instanceof IntConstraint && c.getVariables()[0] != null) {
			// The two-argument remove deletes the entry only if it maps to this constraint.
			reusable.remove(reuseKey((IntConstraint) c), c);
		}
		if (c instanceof ReifConstraint && ((ReifConstraint) c).getConstraint() instanceof Disable) {
			Variable d = ((ReifConstraint) c).getConstraint().getVariables()[0];
			boolean still = false;
			// c is already marked unposted, so only another posted disable reification over the
			// same variable keeps the variable in the set.
			for (AbstractConstraint o : constraints) {
				if (o.isPosted() && o instanceof ReifConstraint && ((ReifConstraint) o).getConstraint() instanceof Disable
						&& ((ReifConstraint) o).getConstraint().getVariables()[0] == d) still = true;
			}
			if (!still) disabledDefaults.remove(d);
		}
	}

	/**
	 * Marks the variables of a constraint, so the next propagation takes it again.
	 */
	public void touch(AbstractConstraint c) {
		for (Variable v : c.getAllVariables()) {
			v.setModified(true);
		}
	}

	/**
	 * @return the posted constraints, in the order they were posted
	 */
	public List<AbstractConstraint> getConstraints() {
		if (constraintsDirty) {
			// The list is trimmed lazily, once for all the unposts since the last read.
			constraints.removeIf(c -> !c.isPosted());
			constraintsDirty = false;
		}
		return constraints;
	}

	public ConstraintIndex getConstraintIndex() {
		return constraintIndex;
	}

	/**
	 * Operands are the same when they are the same variable, or constants of the same value.
	 */
	private static List<Object> reuseKey(IntConstraint c) {
		Variable[] vars = c.getVariables();
		List<Object> key = new ArrayList<>(vars.length);
		// The result in slot 0 is left out of the key, so a probe with an empty result slot
		// matches a posted constraint.
		key.add(c.getOperator());
		for (int i = 1; i < vars.length; i++) {
			Variable v = vars[i];
			// An instantiated constant is keyed by its domain rather than by the variable itself,
			// so two separate constants of the same value give the same key.
			key.add(v.isConstant() && v.isInstantiated() ? v.getDomain() : v);
		}
		return key;
	}

	/**
	 * @param probe a constraint whose result slot is empty
	 * @return a posted constraint of the same operator over the same operands, whose result can be
	 *         used in place of a new one; null if there is none
	 */
	public AbstractConstraint getReusableConstraint(AbstractConstraint probe) {
		if (!(probe instanceof IntConstraint)) return null;
		IntConstraint found = reusable.get(reuseKey((IntConstraint) probe));
		// A stored constraint is not offered for reuse once it is unposted or disabled.
		if (found == null || !found.isPosted() || found.isDisabled()) return null;
		return found;
	}

	/**
	 * @return true for a default constraint over a variable that a disable constraint names
	 */
	private boolean isOverridden(AbstractConstraint c) {
		// This returns early when no disable is posted or the constraint is not a default one.
		if (disabledDefaults.isEmpty() || !c.isDefault()) return false;
		// The reified disable itself is never passed over, or it could not take effect.
		if (c instanceof ReifConstraint && ((ReifConstraint) c).getConstraint() instanceof Disable) return false;
		for (Variable v : c.getVariables()) {
			if (disabledDefaults.contains(v)) return true;
		}
		return false;
	}

	/**
	 * Posts "if a then b"; a and b are no longer enforced on their own.
	 */
	public AbstractConstraint ifThen(AbstractConstraint a, AbstractConstraint b) {
		// for booleans, a <= b is the implication
		return LessEquals.create(this, a.reify(), b.reify());
	}

	/**
	 * Posts "if c then a else b"; c, a and b are no longer enforced on their own.
	 */
	public AbstractConstraint ifThenElse(AbstractConstraint c, AbstractConstraint a, AbstractConstraint b) {
		ReifBoolVariable cond = c.reify();
		// create posts the implication, and unposting it right away leaves it enforced only as a
		// part of the ListConstraint.
		AbstractConstraint then = LessEquals.create(this, cond, a.reify());
		then.unpost();
		// The else branch applies when cond is false, which is why it uses cond.not().
		AbstractConstraint otherwise = LessEquals.create(this, cond.not(), b.reify());
		otherwise.unpost();
		return new ListConstraint(this, new AbstractConstraint[] { then, otherwise }).post();
	}

	/**
	 * Posts that the variables take different values.
	 */
	public AbstractConstraint uniq(IntVariable... vars) {
		List<AbstractConstraint> pairs = new ArrayList<>();
		for (int i = 0; i < vars.length; i++) {
			for (int j = i + 1; j < vars.length; j++) {
				AbstractConstraint ne = NotEquals.create(this, vars[i], vars[j]);
				// One unposted NotEquals per pair is made, so n variables give n(n-1)/2 parts; for
				// example, 4 variables give 6.
				ne.unpost();
				pairs.add(ne);
			}
		}
		return new ListConstraint(this, pairs.toArray(new AbstractConstraint[pairs.size()])).post();
	}

	/**
	 * Posts that one of the constraints holds, the one chosen at random by the weights (a
	 * distribution). The constraints are no longer enforced on their own.
	 */
	public AbstractConstraint dist(AbstractConstraint[] choices, BigInteger[] weights) {
		for (AbstractConstraint c : choices) {
			// The choices are unposted, so only the WeightedChoice enforces the one that the
			// weighted variable selects.
			c.unpost();
		}
		WeightedIntVariable choice = new WeightedIntVariable(this, weights);
		return new WeightedChoice(this, choice, choices, weights).post();
	}

	/* ------------------------------------------------------------------ */
	/* solving order                                                       */
	/* ------------------------------------------------------------------ */

	/**
	 * Asks that the first variable gets its value before the second one.
	 */
	public void solveBefore(String first, String second) {
		Variable a = getVariable(first);
		Variable b = getVariable(second);
		// A name not yet known is kept as a string and resolved when orderVariables runs, so the
		// variable can be made later.
		solveBefore.add(new Object[] { a == null ? first : a, b == null ? second : b });
	}

	public void solveBefore(Variable first, Variable second) {
		solveBefore.add(new Object[] { first, second });
	}

	/**
	 * Asks that the variables get their values after all the others.
	 */
	public void deferEvaluation(Variable[] vars) {
		deferred.addAll(Arrays.asList(vars));
	}

	private Variable resolve(Object o) {
		return o instanceof Variable ? (Variable) o : getVariable((String) o);
	}

	/**
	 * Puts the variables in solving order and renumbers them.
	 */
	private void orderVariables() {
		boolean soft = false;
		for (Variable v : variables) {
			if (v instanceof SoftConstraintVariable || v instanceof WeightedIntVariable) {
				soft = true;
				break;
			}
		}
		// With no soft or weighted variable, no solveBefore and nothing deferred, the creation
		// order is kept unchanged.
		if (!soft && solveBefore.isEmpty() && deferred.isEmpty()) return;

		int n = variables.size();
		// This sets up a topological sort: after holds each variable's successors and pending
		// counts its predecessors not yet placed.
		List<List<Integer>> after = new ArrayList<>(n);
		int[] pending = new int[n];
		for (int i = 0; i < n; i++) {
			after.add(new ArrayList<>(0));
		}
		// facts that would close a cycle are dropped
		OrderRelations relations = new OrderRelations(n);
		for (Object[] pair : solveBefore) {
			Variable a = resolve(pair[0]);
			Variable b = resolve(pair[1]);
			// Pairs whose names never resolved, a variable before itself, and stale or removed
			// variables are ignored.
			if (a == null || b == null || a == b) continue;
			int ia = a.getIndex();
			int ib = b.getIndex();
			if (ia < 0 || ib < 0 || ia >= n || ib >= n || variables.get(ia) != a || variables.get(ib) != b) continue;
			// A request that contradicts an earlier one is dropped. For example, "a before b" and
			// then "b before a" keeps only the first.
			if (!relations.addLess(ia, ib)) continue;
			after.get(ia).add(ib);
			pending[ib]++;
		}
		// Among variables free to go, soft and weighted ones come first and deferred ones last,
		// with ties in current order. A solveBefore edge still wins over rank, so a deferred
		// variable that must precede another is placed earlier.
		PriorityQueue<Integer> ready = new PriorityQueue<>((x, y) -> {
			int c = Integer.compare(rank(variables.get(x)), rank(variables.get(y)));
			return c != 0 ? c : Integer.compare(x, y);
		});
		for (int i = 0; i < n; i++) {
			if (pending[i] == 0) ready.add(i);
		}
		List<Variable> ordered = new ArrayList<>(n);
		while (!ready.isEmpty()) {
			int i = ready.poll();
			ordered.add(variables.get(i));
			for (int j : after.get(i)) {
				if (--pending[j] == 0) ready.add(j);
			}
		}
		if (ordered.size() != n) return; // a cycle the relations missed: keep the order
		variables.clear();
		variables.addAll(ordered);
		for (int i = 0; i < n; i++) {
			// The shared placeholder keeps its own index; every real variable is renumbered to its
			// new position.
			if (variables.get(i) != SENTINEL_VARIABLE) variables.get(i).setIndex(i);
		}
	}

	private int rank(Variable v) {
		if (v instanceof SoftConstraintVariable || v instanceof WeightedIntVariable) return 0;
		if (deferred.contains(v)) return 2;
		return 1;
	}

	/* ------------------------------------------------------------------ */
	/* solving                                                             */
	/* ------------------------------------------------------------------ */

	/**
	 * Readies the model for solving: solving order, and every constraint due for propagation.
	 */
	public void prepare() {
		orderVariables();
		resetState(true);
	}

	/**
	 * Marks every variable, so the next propagation takes every constraint.
	 */
	public void resetState(boolean full) {
		modified.clear();
		// Clearing the queue and the causes drops what the last round left, so no earlier cause
		// can suppress a constraint.
		Arrays.fill(causes, null);
		for (Variable v : variables) {
			if (v instanceof CompoundVariable) continue;
			// Clearing the mark first makes setting it again count as a new change, so each
			// variable is queued again in the emptied queue.
			v.setModified(false);
			v.setModified(true);
		}
	}

	/**
	 * Called before each retry of the solver, with the retry number.
	 */
	public void prepareRetry(int seed) {
		// Retry 0 keeps the state that prepare set up; every later retry marks all the variables
		// again.
		if (seed > 0) resetState(true);
	}

	/**
	 * Called by a variable that becomes modified.
	 */
	public void markModified(Variable var) {
		int i = var.getIndex();
		// On a variable's first change since the last round it is queued once and the current
		// cause is recorded, or null when no constraint claimed the change.
		if (!var.isModified()) {
			modified.add(var);
			if (i >= 0) {
				// The array at least doubles, so growing it stays cheap as variables are added.
				if (i >= causes.length) causes = Arrays.copyOf(causes, Math.max(i + 1, causes.length * 2));
				causes[i] = cause;
			}
		} else if (i >= 0 && i < causes.length && causes[i] != cause) {
			causes[i] = null;
		}
	}

	/**
	 * Set by a constraint around a change whose cause it is; see markModified.
	 */
	public void setCause(AbstractConstraint cause) {
		this.cause = cause;
	}

	/**
	 * @param all true for every posted constraint, false for those over variables changed since the
	 *            last call
	 * @return the constraints to propagate next; the change marks are cleared
	 */
	public List<AbstractConstraint> pollPendingConstraints(boolean all) {
		// A fresh stamp each call means marks from earlier rounds do not keep a constraint out of
		// this one.
		int stamp = ++pollStamp;
		List<AbstractConstraint> result = new ArrayList<>(32);
		Variable v;
		while ((v = modified.poll()) != null) {
			// Entries whose mark was already cleared are stale and are skipped, as are compound
			// variables.
			if (v instanceof CompoundVariable || !v.isModified()) continue;
			v.setModified(false);
			int vi = v.getIndex();
			AbstractConstraint skip = null;
			if (vi >= 0 && vi < causes.length) {
				skip = causes[vi];
				causes[vi] = null;
			}
			// With all set, the queue is still drained so its marks and causes are cleared; then
			// every posted constraint is added below.
			if (all) continue;
			List<AbstractConstraint> list = index.get(v);
			if (list == null) continue;
			for (int i = 0; i < list.size(); i++) {
				AbstractConstraint c = list.get(i);
				// A constraint is skipped if it caused this variable's only change, if it is
				// disabled or overridden, or if another variable already queued it this round.
				if (c == skip || c.isDisabled() || isOverridden(c) || !c.markPending(stamp)) continue;
				result.add(c);
			}
		}
		if (all) {
			for (AbstractConstraint c : getConstraints()) {
				if (!c.isDisabled() && !isOverridden(c)) result.add(c);
			}
		}
		return result;
	}

	public List<IForeachExpander> getForeachExpanders() {
		return foreachExpanders;
	}

	public boolean hasForeachExpanders() {
		return !foreachExpanders.isEmpty();
	}

	public void addForeachExpander(IForeachExpander expander) {
		foreachExpanders.add(expander);
	}

	/**
	 * Records the variables and constraints made so far, so what follows can be taken back.
	 */
	public ModelState saveModelState() {
		ModelState state = new ModelState(variables.size());
		// getConstraints trims unposted entries first, so only constraints posted at this moment
		// are recorded.
		state.saved.addAll(getConstraints());
		return state;
	}

	/**
	 * Takes back the variables and constraints made since the state was saved.
	 */
	public void restoreModelState(ModelState state) {
		List<AbstractConstraint> posted = getConstraints();
		// unpost leaves the list itself unchanged and only sets the trim flag, so the indices stay
		// valid during this loop.
		for (int i = posted.size() - 1; i >= 0; i--) {
			if (!state.saved.contains(posted.get(i))) unpost(posted.get(i));
		}
		// This read trims the entries that were just unposted.
		getConstraints();
		if (variables.size() > state.variableCount) {
			List<Variable> removed = new ArrayList<>(variables.subList(state.variableCount, variables.size()));
			Set<Variable> gone = Collections.newSetFromMap(new IdentityHashMap<>());
			gone.addAll(removed);
			for (Variable v : removed) {
				// Constraints still over the variables made after the save are unposted, and the
				// variables' index entries and names are dropped.
				for (AbstractConstraint c : new ArrayList<>(constraintIndex.getConstraints(v))) {
					unpost(c);
				}
				index.remove(v);
				if (!v.isAnonymous() && namedVariables.get(v.getName()) == v) namedVariables.remove(v.getName());
			}
			variables.subList(state.variableCount, variables.size()).clear();
			// Cached constants made after the save are forgotten, so getCachedConstant makes new
			// ones instead of returning removed variables.
			for (Iterator<IntVariable> it = constants.values().iterator(); it.hasNext();) {
				if (gone.contains(it.next())) it.remove();
			}
			deferred.removeAll(gone);
		}
	}

	/**
	 * Unary OR reduction of a constant: 1 when any bit is set.
	 */
	public static BigInteger unaryOr(BigInteger value) {
		// Any value other than zero gives 1, negative values included.
		return value.signum() != 0 ? BigInteger.ONE : BigInteger.ZERO;
	}

	/**
	 * Unary AND reduction of a constant of the given width: 1 when all its bits are set.
	 */
	public static BigInteger unaryAnd(BigInteger value, int bits) {
		BigInteger mask = BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
		// The mask holds bits ones; with 4 bits the mask is 15, so 15 gives 1 and 7 gives 0. With
		// 0 bits the mask is 0 and would always match, which the bits > 0 test rules out.
		return bits > 0 && value.and(mask).equals(mask) ? BigInteger.ONE : BigInteger.ZERO;
	}

	/**
	 * Unary XOR reduction of a constant of the given width: 1 when an odd number of its bits is set.
	 */
	public static BigInteger unaryXor(BigInteger value, int bits) {
		BigInteger mask = BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
		// Only the low bits count: with 3 bits, 5 (two bits set) gives 0 and 7 (three bits set)
		// gives 1.
		return (value.and(mask).bitCount() & 1) == 1 ? BigInteger.ONE : BigInteger.ZERO;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Variable v : variables) {
			// Placeholders of removed variables are left out of the printout.
			if (v != SENTINEL_VARIABLE) sb.append(v).append('\n');
		}
		for (AbstractConstraint c : getConstraints()) {
			sb.append(c).append('\n');
		}
		return sb.toString();
	}
}
