/*
 * Holds the whole state of one elaboration run: index-addressed lists of action, scheduling and
 * restorable instances, a scheduler proxy, and stacks for symbol-call contexts, activities, repeat
 * ids, traversed action handles and trace. It also keeps identity maps of constraint, bind and
 * exec descriptors. To apply constraints it climbs from an action through its parents and down its
 * rand and port fields, gathers descriptors into scoped containers, and applies each one to a
 * solver model. LightSnapshot keeps only list membership, parent and child links and a scheduler
 * copy. Snapshot serializes everything, and restore then sets the transient solver again.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.string.IStringMapping;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.util.ByteArrayOutputStream;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.SolverConsole;
import ro.evvono.pssdt.model.reflection.elaboration.util.Stack;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

/**
 * Defines a forest containing traversable elements and
 * acts as a context/global object for various cross-tree evaluations.
 */
@SuppressWarnings("unused")
public final class Scenario implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * One frame of stackTrace. printStackTrace compares the rendered toString text to drop
	 * repeats, so two elements with the same line and path print once.
	 */
	public static final class TraceElement implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private int line;
		private ParserPath parserPath;
		
		public TraceElement(int line, ParserPath parserPath) {
			this.line = line;
			this.parserPath = parserPath;
		}
		@Override
		public final String toString() {
			return Utils.append("\n    ", "at line ", line, " in ", parserPath.path);
		}
	}
	
	/**
	 * The index of next inference operation.
	 */
	protected int inferenceCount;
	
	protected int solverRemainingOptions;
	
	/**
	 * The index of current traversed action instance (used for binding).
	 */
	protected int actionInstanceTraversalIndex;
	
	/**
	 * The next unique id that will be used for type instances.
	 */
	protected int uniqueTypeId;
	
	/**
	 * getTreeRoot casts this to ActionInstance. A null value means no scenario was built, and a
	 * placeholder root is returned instead.
	 */
	protected ISchedulingInstance rootAction;
	
	protected ComponentInstance rootComponent;
	
	/**
	 * Direct access store for all the action instances.
	 */
	protected List<ActionInstance> actionInstances = new ArrayList<ActionInstance>();
	/**
	 * Direct access store for all the restorable instances.
	 */
	protected List<InstancesContainer> restorableInstances = new ArrayList<>();
	/**
	 * An extra list for scheduling instances (extra optimization for scheduling queries).
	 */
	protected List<ActionInstance> schedulingInstances = new ArrayList<ActionInstance>();
	
	/**
	 * The scenario scheduler (temporal constraint interface).
	 */
	protected ISchedulerProxy scheduler = new SchedulerProxy(this);

	/**
	 * Contains the current block context for symbol call
	 * controlled traversal.
	 */
	protected Stack<NestedBlockContext> contextStack = new Stack<NestedBlockContext>();
	
	/**
	 * Contains a sequence of constraints to be applied across
	 * the active action instances, when inference process is triggered.
	 */
	protected Map<ActionInstance, List<ConstraintDescriptor>> inlineConstraintDescriptors = new IdentityHashMap<>();
	
	/**
	 * Contains all the currently active activities.
	 */
	protected Stack<ActivityDescriptor> activityDescriptors = new Stack<>();
	
	/**
	 * Contains a sequence of bind directives to be applied across
	 * the active action instances, when inference process is triggered.
	 */
	protected Map<ActionInstance, List<BindDescriptor.PortBindDescriptor>> portBindDescriptors = new IdentityHashMap<ActionInstance, List<BindDescriptor.PortBindDescriptor>>();
	
	/**
	 * The current stack trace (contains the current traversing elements).
	 */
	protected Stack<TraceElement> stackTrace = new Stack<TraceElement>();
	
	/**
	 * This is an internal repeat identifier.
	 */
	static final class RepeatId implements Serializable {
		/**
		 * Kept in a mutable holder so incrementRepeatId can change the id of the top stack level
		 * in place, without a pop and push.
		 */
		private static final long serialVersionUID = 1L;
		protected int repeatId;
		public RepeatId(int repeatId) {
			this.repeatId = repeatId;
		}
	}
	
	/**
	 * Repeat identifier for nested repeat-constraint statements: iteration.id. 
	 */
	protected Stack<RepeatId> repeatIdStack = new Stack<>();
	
	/**
	 * Reserved runtime objects for mapping string variables to handles.
	 */
	protected IStringMapping stringVariableMapping = new StringVariableMapping();

	/**
	 * A map of all the actions that are connected.
	 */
	protected Map<ActionInstance, Set<ActionInstance>> connectedActionInstances = new IdentityHashMap<ActionInstance, Set<ActionInstance>>();
	
	/**
	 * Claim instances grouped by the scheduling instance that getAllocAnchorInstance returns for
	 * them. free moves a sequence's list up to the enclosing anchor, and removeAllocatedRegions
	 * reads these lists. A claim with no anchor is stored under the null key, which
	 * IdentityHashMap allows.
	 */
	protected Map<ISchedulingInstance, List<InstancesContainer>> allocatedHandles = new IdentityHashMap<>();

	/**
	 * Emptied by clean only. lightClean leaves it as it is.
	 */
	protected Map<ActionInstance, InstancesContainer> executorAssignments = new IdentityHashMap<>();

	/**
	 * All the struct constraint descriptors.
	 */
	protected transient Map<RfNamedElement, List<ConstraintDescriptor>> constraintDescriptors = new IdentityHashMap<>();
	
	/**
	 * This is a temporary map that is used for the latest constraints.
	 */
	protected transient Map<RfNamedElement, Map<String, Expression>> dynamicConstraintDescriptors = new IdentityHashMap<RfNamedElement, Map<String, Expression>>();
	
	/**
	 * All the exec block statements.
	 */
	protected transient Map<RfStruct, List<ConstraintDescriptor.ExecStmtDescriptor>> execStmtDescriptors = new IdentityHashMap<>();
	
	/**
	 * All struct pool bind directives.
	 */
	protected transient Map<RfStruct, List<BindDescriptor.PoolBindDescriptor>> poolBindDescriptors = new IdentityHashMap<>();
	
	/**
	 * The tree traversal solver.
	 */
	protected transient Solver solver;
	
	/**
	 * Created lazily by logProblem. Null and empty both mean no problems. markProblems and
	 * restoreProblems use its size as a rollback mark.
	 */
	protected transient List<SolverProblem> problemsLogger;
	
	/**
	 * One set of action-handle fields per nesting level, and the top level is the one being read.
	 * The field is transient, but writeObject stores it by hand as int keys and readObject
	 * rebuilds it.
	 */
	protected transient Stack<Set<RfField>> traversedActionHandlesStack = new Stack<>();
	
	/**
	 * Context dependent evaluation.
	 */
	protected transient Set<InstancesContainer> proceduralRandVariables;

	/**
	 * Starts at -1 so the first incrementRepeatId yields 0. A single counter serves all repeat
	 * levels, so ids stay distinct within a run.
	 */
	protected int repeatGlobalId = -1;
	
	/**
	 * Starts at 1 and is shifted left once per getNextRuntimeId call, so each call contributes a
	 * new, higher single bit.
	 */
	protected BigInteger runtimeGlobalId = BigInteger.ONE;
	
	/**
	 * Warnings and errors
	 */
	protected transient List<Expression.ExpressionError> solverExpressionsErrors;
	
	/**
	 * Context dependent evaluation.
	 */
	protected transient boolean isTargetExec;

	/**
	 * Tree scenario.
	 * @param solver The solver instance.
	 */
	public Scenario(Solver solver) {
		// The solver is transient. After deserialization, restore installs it again through
		// setSolver.
		this.solver = solver;
		actionInstanceTraversalIndex = 0;
	}
	
	/**
	 * Cleans the scenario context.
	 */
	public final void clean() {
		// Unlike lightClean, this also empties the action, scheduling and restorable lists, the
		// allocation and executor maps and the exec descriptors, and sets the roots, scheduler and
		// solver to null. stringVariableMapping is left untouched here.
		repeatGlobalId = -1;
		runtimeGlobalId = BigInteger.ONE;
		isTargetExec = false;
		actionInstanceTraversalIndex = 0;
		uniqueTypeId = 0;
		rootAction = null;
		rootComponent = null;
		actionInstances.clear();
		restorableInstances.clear();
		schedulingInstances.clear();
		scheduler = null;
		inferenceCount = 0;
		contextStack.clear();
		inlineConstraintDescriptors.clear();
		activityDescriptors.clear();
		constraintDescriptors.clear();
		dynamicConstraintDescriptors.clear();
		poolBindDescriptors.clear();
		portBindDescriptors.clear();
		repeatIdStack.clear();
		connectedActionInstances.clear();
		allocatedHandles.clear();
		executorAssignments.clear();
		execStmtDescriptors.clear();
		stackTrace.clear();
		solver = null;
		problemsLogger = null;
		traversedActionHandlesStack.clear();
		solverExpressionsErrors = null;
		proceduralRandVariables = null;
	}

	/**
	 * Clears the internal mappings.
	 */
	public final void lightClean() {
		// Resets only the counters, stacks and descriptor maps, and sets stringVariableMapping to
		// null. It keeps the instance lists, roots, scheduler, solver, restorable instances,
		// allocations, exec descriptors and inference count, so instances already built stay
		// reachable.
		repeatGlobalId = -1;
		runtimeGlobalId = BigInteger.ONE;
		uniqueTypeId = 0;
		contextStack.clear();
		inlineConstraintDescriptors.clear();
		activityDescriptors.clear();
		portBindDescriptors.clear();
		stackTrace.clear();
		repeatIdStack.clear();
		stringVariableMapping = null;
		connectedActionInstances.clear();
		constraintDescriptors.clear();
		dynamicConstraintDescriptors.clear();
		poolBindDescriptors.clear();
		problemsLogger = null;
		traversedActionHandlesStack.clear();
		solverExpressionsErrors = null;
		proceduralRandVariables = null;
	}
	
	public final void addActionInstance(ActionInstance actionInstance) {
		// The index is the list position at insertion, and restore(ActionInstance) looks instances
		// up by it. Removal does not renumber the instances after the removed one.
		actionInstance.instanceIndex = actionInstances.size();
		actionInstances.add(actionInstance);
	}

	public final void removeActionInstance(ActionInstance actionInstance) {
		actionInstances.remove(actionInstance);
	}
	
	public final ActionInstance getActionInstance(int index) {
		return actionInstances.get(index);
	}
	
	public final void addSchedulingInstance(ActionInstance actionInstance) {
		// Uses the same instanceIndex field as addActionInstance, but counts positions in
		// schedulingInstances. restore(ActionInstance) chooses the list by testing for
		// ISchedulingInstance.
		actionInstance.instanceIndex = schedulingInstances.size();
		schedulingInstances.add(actionInstance);
	}
	
	public final void removeSchedulingInstance(ActionInstance actionInstance) {
		schedulingInstances.remove(actionInstance);
	}
	
	public final ActionInstance getSchedulingInstance(int index) {
		return schedulingInstances.get(index);
	}

	public final boolean isBefore(ActionInstance a, ActionInstance b) {
		// Initial state objects count as preceding everything. a is tested first, so two initial
		// state objects give true.
		if (a.isInitialStateObject()) {
			return true;
		}
		if (b.isInitialStateObject()) {
			return false;
		}
		return scheduler.isBefore(a, b);
	}
	
	public final boolean isParallel(ActionInstance a, ActionInstance b) {
		// An initial state object is never reported parallel to anything, and the scheduler is not
		// consulted.
		if (a.isInitialStateObject() || b.isInitialStateObject()) {
			return false;
		}
		return scheduler.isParallel(a, b);
	}
	
	public final boolean canScheduleBefore(ActionInstance a, ActionInstance b) {
		// Same order of tests as isBefore: an initial a wins over an initial b.
		if (a.isInitialStateObject()) {
			return true;
		}
		if (b.isInitialStateObject()) {
			return false;
		}
		return scheduler.canScheduleBefore(a, b);
	}
	
	public final boolean canScheduleParallel(ActionInstance a, ActionInstance b) {
		if (a.isInitialStateObject() || b.isInitialStateObject()) {
			return false;
		}
		return scheduler.canScheduleParallel(a, b);
	}

    public final boolean canScheduleSequential(ActionInstance a, ActionInstance b) {
        // Unlike canScheduleParallel, an initial state object on either side gives true here.
        if (a.isInitialStateObject() || b.isInitialStateObject()) {
            return true;
        }
        return scheduler.canScheduleSequential(a, b);
    }

	public final void scheduleBefore(ActionInstance a, ActionInstance b) {
		// Initial state objects are not passed to the scheduler by this method or the other
		// schedule methods, so a request involving one has no effect.
		if (a.isInitialStateObject() || b.isInitialStateObject()) {
			return;
		}
		scheduler.scheduleBefore(a, b);
	}
	
	public final void scheduleParallel(ActionInstance a, ActionInstance b) {
		if (a.isInitialStateObject() || b.isInitialStateObject()) {
			return;
		}
		scheduler.scheduleParallel(a, b);
	}
	
    public final void scheduleSequential(ActionInstance a, ActionInstance b) {
        if (a.isInitialStateObject() || b.isInitialStateObject()) {
            return;
        }
        scheduler.scheduleSequential(a, b);
    }

	public final void scheduleSchedule(ActionInstance a, ActionInstance b) {
		if (a.isInitialStateObject() || b.isInitialStateObject()) {
			return;
		}
		scheduler.scheduleSchedule(a, b);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Default serialization writes the non-transient fields. The transient descriptor maps and
		// the handle stack follow, each as a count and then entries. Reflection elements are
		// written as ScenarioUtils.getKeyOfRf ints rather than as objects. readObject reads back
		// in exactly this order, so both methods must change together.
		out.defaultWriteObject();

		// handle maps
		out.writeInt(poolBindDescriptors.size());
		for (Map.Entry<RfStruct, List<BindDescriptor.PoolBindDescriptor>> bindDescriptorEntry : poolBindDescriptors.entrySet()) {
			int key = ScenarioUtils.getKeyOfRf(bindDescriptorEntry.getKey());
			out.writeInt(key);
			out.writeObject(bindDescriptorEntry.getValue());
		}

		out.writeInt(execStmtDescriptors.size());
		for (Map.Entry<RfStruct, List<ConstraintDescriptor.ExecStmtDescriptor>> execDescriptorEntry : execStmtDescriptors.entrySet()) {
			int key = ScenarioUtils.getKeyOfRf(execDescriptorEntry.getKey());
			out.writeInt(key);
			out.writeObject(execDescriptorEntry.getValue());
		}

		out.writeInt(constraintDescriptors.size());
		for (Map.Entry<RfNamedElement, List<ConstraintDescriptor>> constraintDescriptorEntry : constraintDescriptors.entrySet()) {
			int key = ScenarioUtils.getKeyOfRf(constraintDescriptorEntry.getKey());
			out.writeInt(key);
			out.writeObject(constraintDescriptorEntry.getValue());
		}

		out.writeInt(dynamicConstraintDescriptors.size());
		for (Map.Entry<RfNamedElement, Map<String, Expression>> constraintDescriptorEntry : dynamicConstraintDescriptors.entrySet()) {
			int key = ScenarioUtils.getKeyOfRf(constraintDescriptorEntry.getKey());
			out.writeInt(key);
			out.writeObject(constraintDescriptorEntry.getValue());
		}

		// store the action handles stack
		out.writeInt(traversedActionHandlesStack.size());
		// readObject pushes the levels in the order written here, so the level order after reading
		// follows the iteration order of the Stack class.
		for (Set<RfField> uninitRfActionHandles : traversedActionHandlesStack) {
			out.writeInt(uninitRfActionHandles.size());
			for(RfField uninitRfActionHandle: uninitRfActionHandles) {
				int key = ScenarioUtils.getKeyOfRf(uninitRfActionHandle);
				out.writeInt(key);
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Deserialization does not run this class's field initializers, so every transient
		// collection stays null until rebuilt below. Keys go back to elements through
		// ScenarioUtils.getRfOfKey, the counterpart of getKeyOfRf in writeObject. solver,
		// problemsLogger, solverExpressionsErrors and proceduralRandVariables stay null, and the
		// code using them handles null or restore sets them.
		in.defaultReadObject();

		// read bind maps
		int size = in.readInt();
		poolBindDescriptors = new IdentityHashMap<>(size);
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			RfStruct rfStruct = (RfStruct) ScenarioUtils.getRfOfKey(key);
			List<BindDescriptor.PoolBindDescriptor> value = (List<BindDescriptor.PoolBindDescriptor>) in.readObject();
			poolBindDescriptors.put(rfStruct, value);
		}

		size = in.readInt();
		execStmtDescriptors = new IdentityHashMap<>(size);
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			RfStruct rfStruct = (RfStruct) ScenarioUtils.getRfOfKey(key);
			List<ConstraintDescriptor.ExecStmtDescriptor> value = (List<ConstraintDescriptor.ExecStmtDescriptor>) in.readObject();
			execStmtDescriptors.put(rfStruct, value);
		}
		
		// recreate constraints
		size = in.readInt();
		constraintDescriptors = new IdentityHashMap<>(size);
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			RfNamedElement rfNamedElement = ScenarioUtils.getRfOfKey(key);
			List<ConstraintDescriptor> value = (List<ConstraintDescriptor>) in.readObject();
			constraintDescriptors.put(rfNamedElement, value);
		}
		
		// recreate dynamic constraints
		size = in.readInt();
		dynamicConstraintDescriptors = new IdentityHashMap<>(size);
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			RfNamedElement rfNamedElement = ScenarioUtils.getRfOfKey(key);
			Map<String, Expression> value = (Map<String, Expression>) in.readObject();
			dynamicConstraintDescriptors.put(rfNamedElement, value);
		}

		// recreate the uninit action handles stack
		size = in.readInt();
		traversedActionHandlesStack = new Stack<Set<RfField>>();
		for (int i = 0; i < size; i++) {
			int size2 = in.readInt();
			// Levels come back as plain HashSets. getTraversedActionHandle builds identity-based
			// copies only when a working copy is asked for.
			Set<RfField> uninitRfActionHandles = new HashSet<RfField>();
			for (int j = 0; j < size2; j++) {
				int key = in.readInt();
				RfField rfActionHandle = (RfField) ScenarioUtils.getRfOfKey(key);
				uninitRfActionHandles.add(rfActionHandle);
			}
			traversedActionHandlesStack.push(uninitRfActionHandles);
		}
	}
	
	/**
	 * Snapshot container for the action tree state.
	 */
	static final class LightSnapshot {
		/**
		 * Saves only the tree shape and scheduler: list membership, each instance's children list
		 * and parent at the same index as in the lists, and a scheduler copy. Field values,
		 * descriptor maps, allocations and stacks are not included.
		 */
		private List<ActionInstance> actionInstancesState;
		private List<ActionInstance>[] actionInstancesChildrenState;
		private ActionInstance[] actionInstancesParentState;
		private List<ActionInstance> schedulingInstancesState;
		private List<ActionInstance>[] schedulingInstancesChildrenState;
		private ActionInstance[] schedulingInstancesParentState;
		private ISchedulerProxy scheduler;
	
		@SuppressWarnings("unchecked")
		private LightSnapshot(int actionInstancesSize, int schedulingInstancesSize) {
			this.actionInstancesChildrenState = new List[actionInstancesSize];
			this.actionInstancesParentState = new ActionInstance[actionInstancesSize];
			this.schedulingInstancesChildrenState = new List[schedulingInstancesSize];
			this.schedulingInstancesParentState = new ActionInstance[schedulingInstancesSize];
		}
		
		private void setActionInstanceState(int i, ActionInstance actionInstance) {
			this.actionInstancesChildrenState[i] = Utils.copy(actionInstance.childrenActionInstances);
			// The parent is kept as a plain reference. The children list goes through Utils.copy
			// on both save and restore.
			this.actionInstancesParentState[i] = actionInstance.parentActionInstance;
		}
		
		private void setSchedulingInstanceState(int i, ActionInstance actionInstance) {
			this.schedulingInstancesChildrenState[i] = Utils.copy(actionInstance.childrenActionInstances);
			this.schedulingInstancesParentState[i] = actionInstance.parentActionInstance;
		}
		
		private void restoreActionInstanceState(int i, ActionInstance actionInstance) {
			actionInstance.childrenActionInstances = Utils.copy(actionInstancesChildrenState[i]);
			actionInstance.parentActionInstance = actionInstancesParentState[i];
		}

		private void restoreSchedulingInstanceState(int i, ActionInstance actionInstance) {
			actionInstance.childrenActionInstances = Utils.copy(schedulingInstancesChildrenState[i]);
			actionInstance.parentActionInstance = schedulingInstancesParentState[i];
		}
	}
	
	/**
	 * Serialized scenario bytes.
	 */
	static final class Snapshot {
		/**
		 * buf may be longer than the data. Only the first count bytes are valid, which is why
		 * restore passes count to ByteArrayInputStream.
		 */
		private byte[] buf; private int count;
		public Snapshot(byte[] buf, int count) {
			this.buf = buf;
			this.count = count;
		}
	}
	
	public final LightSnapshot saveState() {
		// Both lists are copied, so instances added or removed after this call do not change the
		// snapshot's membership.
		LightSnapshot snapshot = new LightSnapshot(actionInstances.size(), schedulingInstances.size());
		snapshot.actionInstancesState = new ArrayList<ActionInstance>(actionInstances);
		snapshot.schedulingInstancesState = new ArrayList<ActionInstance>(schedulingInstances);
		// restoreState calls copy() again on this saved scheduler instead of installing it, so
		// several restores from one snapshot all start from the same saved scheduler.
		snapshot.scheduler = scheduler.copy();
		for (int i=0; i<actionInstances.size(); i++) {
			snapshot.setActionInstanceState(i, actionInstances.get(i));
		}
		for (int i=0; i<schedulingInstances.size(); i++) {
			snapshot.setSchedulingInstanceState(i, schedulingInstances.get(i));
		}
		return snapshot;
	}

	public final void restoreState(LightSnapshot snapshot) {
		// The lists are replaced by new ArrayLists of the same instance objects, and only their
		// parent and child links are reset. Instances added after saveState drop out of the lists,
		// but they keep whatever state they hold. The descriptor maps, stacks and allocations are
		// not rolled back.
		actionInstances = new ArrayList<ActionInstance>(snapshot.actionInstancesState);
		schedulingInstances = new ArrayList<ActionInstance>(snapshot.schedulingInstancesState);
		scheduler = snapshot.scheduler.copy();
		for (int i=0; i<actionInstances.size(); i++) {
			snapshot.restoreActionInstanceState(i, actionInstances.get(i));
		}
		for (int i=0; i<schedulingInstances.size(); i++) {
			snapshot.restoreSchedulingInstanceState(i, schedulingInstances.get(i));
		}
	}
	
	/**
	 * Creates a serializable scenario.
	 * @return buffered scenario as byte array.
	 */
	public final Snapshot snapshot() {
		// Writes the whole object through writeObject into the package's own
		// ByteArrayOutputStream, whose getByteArray and getSize together form the Snapshot. Any
		// exception is logged and null is returned, so callers must check the result.
		try {
			try (ByteArrayOutputStream barray = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(barray)) {
				out.writeObject(this);
				return new Snapshot(barray.getByteArray(), barray.getSize());
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}
	
	/**
	 * Restores a serializable scenario.
	 * @param serialData The snapshot as byte array.
	 * @param solver The new solver referenced by the old scenario.
	 * @return buffered scenario.
	 */
	public static final Scenario restore(Snapshot serialData, Solver solver) {
		// Builds a separate Scenario graph from the bytes and attaches the given solver, because
		// the solver is transient. A null snapshot or any read failure throws inside the try
		// block, so it is logged and the method returns null.
		try {
			try (ByteArrayInputStream barray = new ByteArrayInputStream(serialData.buf, 0, serialData.count);
					ObjectInputStream in = new ObjectInputStream(barray)) {
				Scenario ctree = (Scenario) in.readObject();
				ctree.setSolver(solver);
				return ctree;
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}
	
	public final ActionInstance getTreeRoot() {
		// Never returns null. Without a root it returns a placeholder action with index -1 and the
		// default runtime id, whose name carries the error text.
		if (rootAction == null) {
			return new ActionInstance("Scenario could not be generated due to errors (see error log)", -1, Solver.DEFAULT_RUNTIME_ID, null, null, this);
		}
		return (ActionInstance) rootAction;
	}

	protected <T> T pickCandidate(List<T> connectCandidates) {
		// Delegates the random choice to the solver. clean sets the solver to null, so these calls
		// need a solver set again after it.
		return solver.pickCandidate(connectCandidates);
	}
	
	public final int pickIndex(int size) {
		return solver.pickIndex(size);
	}
	
	public final Solver getSolver() {
		return solver;
	}
	
	public final void setSolver(Solver solver) {
		this.solver = solver;
	}

	/**
	 * Pairs a descriptor with the scope it is applied in (instanceScope) and the scope it was
	 * collected from (descriptorScope). It defines no equals, so the LinkedHashSet holding these
	 * keeps insertion order and never merges two containers, even for the same descriptor.
	 */
	private static final class DescriptorContainer {
		private ConstraintDescriptor constraintDescriptor;
		private InstancesContainer instanceScope;
		
		private InstancesContainer descriptorScope;
	
		public DescriptorContainer(ConstraintDescriptor constraintDescriptor, InstancesContainer instanceScope,
				InstancesContainer descriptorScope) {
			this.constraintDescriptor = constraintDescriptor;
			this.instanceScope = instanceScope;
			this.descriptorScope = descriptorScope;
		}
	}

	/**
	 * Groups descriptors by collecting scope, in first-insertion order. The set of names lets
	 * collectInstanceTypeConstraints skip a constraint in a parent struct when a subtype already
	 * added one with the same name.
	 */
	private static final class ConstraintsContainer {
		private Map<InstancesContainer, List<ConstraintDescriptor>> constraintsInScopeMap = new LinkedHashMap<>();
		private Set<String> shadowedConstraintNames = new HashSet<>();
		
		public final void addConstraint(int index, InstancesContainer instanceScope, ConstraintDescriptor constraint) {
			// Null descriptors are ignored. Unnamed ones never shadow anything.
			if (constraint == null) {
				return;
			}
			List<ConstraintDescriptor> constraintsInScope = constraintsInScopeMap.get(instanceScope);
			if (constraintsInScope == null) {
				constraintsInScope = new LinkedList<>();
				constraintsInScopeMap.put(instanceScope, constraintsInScope);
			}
			if (constraint.name != null) {
				shadowedConstraintNames.add(constraint.name);
			}
			// -1 appends, which is what inline constraints use. Type constraints pass their
			// position in the struct's own list, so a parent's entries go in front. Example: a
			// child struct with [a,b] gives [a,b], and then the parent's [c] inserted at 0 gives
			// [c,a,b].
			if (index == -1) {
				constraintsInScope.add(constraint);
			} else {
				constraintsInScope.add(index, constraint);
			}
		}
	
		public final boolean isEmpty() {
			return constraintsInScopeMap.isEmpty();
		}
		
		public final Set<Map.Entry<InstancesContainer, List<ConstraintDescriptor>>> entrySet() {
			return constraintsInScopeMap.entrySet();
		}

		public final Set<String> getShadowedConstraintNames() {
			// Returns a copy, so a caller holding it does not see names added afterwards.
			// collectInstanceTypeConstraints takes it once per struct level, so two same-named
			// constraints in one struct are both kept.
			return new HashSet<>(shadowedConstraintNames);
		}
	}
	
	/**
	 * Applies the constraint blocks collected from the current action and its parents.
	 */
	public final void applyConstraints(Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Set<InstancesContainer> alreadyVisited,
			ActionInstance actionInstance, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap) {
		// Constraints from the action and its ancestors are gathered into constraints first, but
		// they enter descriptorContainers only after the field constraints. So the constraints of
		// fields and nested fields are applied before the action's own. All applies in this call
		// share one cspDefaultConstraintsMap, and action-level descriptors are applied with
		// actionInstance as instance scope even when found on an ancestor.
		Set<DescriptorContainer> descriptorContainers = new LinkedHashSet<>();
		ConstraintsContainer constraints = collectConstraints(actionInstance, alreadyVisited);
		Map<String, FieldInstance> fieldInstances = actionInstance.getFieldInstances();
		
		recursiveCollectConstraints(model, variableSolverMap, alreadyVisited, fieldInstances, descriptorContainers,
				cspToReadableTextMap);
		
		collectConstraints(actionInstance, constraints, descriptorContainers);

		Map<Variable, Expression.CspConstraint> cspDefaultConstraintsMap = new IdentityHashMap<>();
		for (DescriptorContainer descriptorContainer : descriptorContainers) {
			descriptorContainer.constraintDescriptor.apply(this, model, variableSolverMap, descriptorContainer.instanceScope, descriptorContainer.descriptorScope, cspDefaultConstraintsMap, cspToReadableTextMap);
		}
	}

	/**
	 * Applies the constraint blocks collected from the given field instances.
	 */
	public void applyConstraints(Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Set<InstancesContainer> alreadyVisited, Map<String, FieldInstance> fieldInstances, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap) {
		// Same as the other overload, but only for the given fields and their nested fields, with
		// no action or ancestor constraints.
		Set<DescriptorContainer> descriptorContainers = new LinkedHashSet<>();
		recursiveCollectConstraints(model, variableSolverMap, alreadyVisited, fieldInstances, descriptorContainers,
				cspToReadableTextMap);

		Map<Variable, Expression.CspConstraint> cspDefaultConstraintsMap = new IdentityHashMap<>();
		for (DescriptorContainer descriptorContainer : descriptorContainers) {
			descriptorContainer.constraintDescriptor.apply(this, model, variableSolverMap, descriptorContainer.instanceScope, descriptorContainer.descriptorScope, cspDefaultConstraintsMap, cspToReadableTextMap);
		}
	}
	
	private void collectConstraints(ConstraintsContainer result, ActionInstance actionInstance, int maxTraversalIndex, Set<InstancesContainer> alreadyVisited) {
		// The action is marked visited before anything is collected, so a second call with the
		// same alreadyVisited set adds nothing for it. Type constraints come first, then the
		// inline ones recorded for this exact action.
		if (alreadyVisited.contains(actionInstance)) {
			return;
		}
		alreadyVisited.add(actionInstance);
	
		collectInstanceTypeConstraints(result, actionInstance);
		List<ConstraintDescriptor> constraints = inlineConstraintDescriptors.get(actionInstance);
		if (constraints == null || constraints.isEmpty()) {
			return;
		}
		for (ConstraintDescriptor constraint : constraints) {
			// This sets the value on the shared descriptor object, so the walk that ran last
			// decides the index the descriptor carries.
			constraint.setMaxTraversalIndex(maxTraversalIndex);
			result.addConstraint(-1, actionInstance, constraint);
		}
	}	
	
	private ConstraintsContainer collectConstraints(ActionInstance actionInstance, Set<InstancesContainer> alreadyVisited) {
		ConstraintsContainer result = new ConstraintsContainer();
		// a scheduling instance (the block of an activity if, match or select, which holds the
		// indexes of the enclosing repeat and foreach) sees the actions its parent action sees
		ActionInstance traversed = actionInstance instanceof ISchedulingInstance && actionInstance.getParentActionInstance() != null
				? actionInstance.getParentActionInstance() : actionInstance;
		// Every level of the walk uses this one index, taken from the starting action (or from its
		// parent in the case described above).
		int maxTraversalIndex = traversed.getTraversalIndex();
		ActionInstance instanceScope = actionInstance;
		// Climbs to the root, or stops at the first ancestor already in alreadyVisited. Stopping
		// there also skips everything above it. Example: if parent A was handled earlier with the
		// same set, applying for child B collects B only. Interruption is checked at every level.
		while (true) {
			if (alreadyVisited.contains(instanceScope)) {
				break;
			}
			solver.checkInterrupted();
			collectConstraints(result, instanceScope, maxTraversalIndex, alreadyVisited);
			instanceScope = instanceScope.getParentActionInstance();
			if (instanceScope == null) {
				break;
			}
		}
		return result;
	}
	
	private void collectConstraints(InstancesContainer currentInstanceScope, ConstraintsContainer constraints, Set<DescriptorContainer> descriptorContainers) {
		// Flattens the scoped groups. Each descriptor gets the caller's scope as instance scope
		// and its group key as descriptor scope.
		if (constraints == null || constraints.isEmpty()) {
			return;
		}
		
		for (Map.Entry<InstancesContainer, List<ConstraintDescriptor>> constraintsInScopeEntry : constraints.entrySet()) {
			InstancesContainer constraintDescriptorScope = constraintsInScopeEntry.getKey();
			List<ConstraintDescriptor> constraintsInScope = constraintsInScopeEntry.getValue();
			for (ConstraintDescriptor constraintDescriptor : constraintsInScope ) {
				descriptorContainers.add(new DescriptorContainer(constraintDescriptor, currentInstanceScope,
						constraintDescriptorScope));
			}
		}
	}
	
	private void recursiveCollectConstraints(Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
			Set<InstancesContainer> alreadyVisited, Map<String, FieldInstance> fieldInstances,
			Set<DescriptorContainer> descriptorContainers,
			Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap) {
		// Depth-first over fields. Nested fields are added before the field's own type
		// constraints, so the innermost constraints are applied first. model, variableSolverMap
		// and cspToReadableTextMap are only passed through.
		if (fieldInstances == null || fieldInstances.isEmpty()) {
			return;
		}
		
		for (FieldInstance fieldInstance : fieldInstances.values()) {
			if (alreadyVisited.contains(fieldInstance)) {
				continue;
			}
			List<PortInstance> binds = fieldInstance.getBinds();
			// A field bound to an already visited port has its constraints handled through that
			// partner, so it is skipped. This keeps a bound group from being constrained once per
			// member.
			if (binds != null && !binds.isEmpty()) {
				boolean visited = false;
				for (FieldInstance bind : binds) {
					if (alreadyVisited.contains(bind)) {
						visited = true;
						break;
					}
				}
				if (visited) {
					// is visited through its binds
					continue;
				}
			}
			List<PortInstance> hierarchicalBinds = fieldInstance.getHierarchicalBinds(FieldInstance.HierarchicalBindKind.BOTH);
			if (hierarchicalBinds != null && !hierarchicalBinds.isEmpty()) {
				boolean visited = false;
				for (FieldInstance bind : hierarchicalBinds) {
					if (alreadyVisited.contains(bind)) {
						visited = true;
						break;
					}
				}
				if (visited) {
					// is visited through its hierarchical binds
					continue;
				}
			}
			// The field is marked before the rand, port and action-handle filters, so a field
			// filtered out here is not examined again in the same pass.
			alreadyVisited.add(fieldInstance);
			// Only rand fields or ports carry constraints collected here. Action handles are left
			// out even if they are rand.
			if (!fieldInstance.isPort() && !fieldInstance.isRand()) {
				continue;
			}
			if (fieldInstance.isActionHandle()) {
				continue;
			}
			ConstraintsContainer constraints = new ConstraintsContainer();
			collectInstanceTypeConstraints(constraints, fieldInstance);
			Map<String, FieldInstance> tempFieldInstances = fieldInstance.getFieldInstances();
			recursiveCollectConstraints(model, variableSolverMap, alreadyVisited, tempFieldInstances,
					descriptorContainers, cspToReadableTextMap);
			collectConstraints(fieldInstance, constraints, descriptorContainers);
		}
	}
	
	private void collectInstanceTypeConstraints(ConstraintsContainer result, InstancesContainer instanceScope) {
		// Only struct-typed instances have type constraints. A missing type instance or a
		// non-struct type adds nothing.
		if (instanceScope.typeInstance == null) {
			return;
		}
		if (!(instanceScope.typeInstance.rfInstanceType instanceof RfStruct)) {
			return;
		}
		RfStruct rfStructType = (RfStruct) instanceScope.typeInstance.rfInstanceType;
		
		// Walks from the instance's struct up through its parent structs until getParent returns
		// null. The shadowed names are read once per level, so a name declared at a lower level
		// hides same-named constraints at every level above it.
		while (true) {
			solver.checkInterrupted();
			Set<String> shadowedConstraintNames = result.getShadowedConstraintNames();
			List<ConstraintDescriptor> constraints = constraintDescriptors.get(rfStructType);
			if (constraints != null && !constraints.isEmpty()) {
				for(int i=0; i<constraints.size(); i++) {
					ConstraintDescriptor constraint = constraints.get(i);
					String constraintName = constraint.name;
					if (constraintName != null && shadowedConstraintNames.contains(constraintName)) {
						continue;
					}
					result.addConstraint(i, instanceScope, constraint);
				}
			}
			rfStructType = (RfStruct) rfStructType.getParent();
			if (rfStructType == null) {
				break;
			}
		}
	}

	/**
	 * Applies only the type constraints of this one field. Nested fields are not visited and no
	 * visited set is kept, so each call applies them again.
	 */
	protected void applyInitialStateObjectConstraints(FieldInstance fieldInstance, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap) {
		ConstraintsContainer constraints = new ConstraintsContainer();
		collectInstanceTypeConstraints(constraints, fieldInstance);
		Set<DescriptorContainer> descriptorContainers = new LinkedHashSet<>();
		collectConstraints(fieldInstance, constraints, descriptorContainers);
		Map<Variable, Expression.CspConstraint> cspDefaultConstraintsMap = new IdentityHashMap<>();
		for (DescriptorContainer descriptorContainer : descriptorContainers) {
			descriptorContainer.constraintDescriptor.apply(this, model, variableSolverMap, descriptorContainer.instanceScope, descriptorContainer.descriptorScope, cspDefaultConstraintsMap, cspToReadableTextMap);
		}
	}
	
	/**
	 * Creates a new type instance.
	 */
	public final TypeInstance createTypeInstance(InstancesContainer holderInstance, boolean isRef, RfNamedElement rfInstanceType) {
		// A null type returns null without using up an id. Otherwise ids run 0, 1, 2 and so on,
		// until clean or lightClean resets them to 0.
		if (rfInstanceType == null) {
			return null;
		}
		TypeInstance typeInstance = TypeInstance.create(holderInstance, rfInstanceType, isRef, uniqueTypeId, this);
		uniqueTypeId++;
		return typeInstance;
	}
	
	public final void initSolverExpressionsErrors() {
		// Must run before addSolverExpressionsErrors, which adds to the list without a null check.
		// printSolverExpressionsErrors tolerates a list that was never created.
		solverExpressionsErrors = new ArrayList<>();
	}
	
	public final void addSolverExpressionsErrors(List<Expression.ExpressionError> errors) {
		solverExpressionsErrors.addAll(errors);
	}
	
	public final void printSolverExpressionsErrors() {
		if (solverExpressionsErrors == null) {
			return;
		}
		for (Expression.ExpressionError solverExpressionsError : solverExpressionsErrors) {
			solverExpressionsError.logMessage();
		}
	}
	
	public final void logProblem(SolverProblem.Severity severity, String message, LineInfo lineInfo, ParserPath parserPath) {
		if (problemsLogger == null) {
			problemsLogger = new ArrayList<>();
		}
		problemsLogger.add(new SolverProblem(severity, message, lineInfo, parserPath));
	}
	
	public final void printProblems(SolverConsole console) {
		if (problemsLogger == null || problemsLogger.isEmpty()) {
			return;
		}
		for (SolverProblem problem : problemsLogger) {
			console.print(problem.message);
		}
	}
	
	public final int markProblems() {
		// Returns 0 when no list exists. restoreProblems treats 0 as a return to that state.
		return problemsLogger == null ? 0 : problemsLogger.size();
	}
	
	public final void restoreProblems(int mark) {
		// Drops problems logged after the mark, newest first. Example: mark 2, then three more
		// problems give size 5, and the loop removes entries until size is 2. Mark 0 sets the list
		// to null instead of emptying it.
		if (mark == 0) {
			problemsLogger = null;
			return;
		}
		while (problemsLogger.size() > mark) {
			problemsLogger.remove(problemsLogger.size()-1);
		}
	}

	public final void addRecoverableInstance(InstancesContainer instance) {
		// Pure components are not stored and keep whatever instanceIndex they had.
		// restore(ComponentInstance) returns them unchanged to match.
		if (instance instanceof ComponentInstance && ((ComponentInstance) instance).isPure()) {
			return;
		}
		// The index is the position in restorableInstances, the lookup key for the restore
		// overloads and getComponentInstance.
		instance.instanceIndex = restorableInstances.size();
		restorableInstances.add(instance);
	}

	public final PoolItem restore(PoolItem oldInstance) {
		// Returns the instance at the old instance's index in this scenario, so it finds the
		// counterpart only when both scenarios added restorable instances in the same order.
		return (PoolItem) restorableInstances.get(oldInstance.instanceIndex);
	}

	public final PortInstance restore(PortInstance oldInstance) {
		return (PortInstance) restorableInstances.get(oldInstance.instanceIndex);
	}
	
	public final ComponentInstance restore(ComponentInstance oldInstance) {
		// This is a pure component
		if (oldInstance.isPure()) {
			return oldInstance;
		}
		return (ComponentInstance) restorableInstances.get(oldInstance.instanceIndex);
	}
	
	public final ActionInstance restore(ActionInstance oldInstance) {
		// The list is chosen the same way the index was assigned: scheduling instances index into
		// schedulingInstances, and all other actions into actionInstances.
		if (oldInstance instanceof ISchedulingInstance) {
			return schedulingInstances.get(oldInstance.getInstanceIndex());
		}
		return actionInstances.get(oldInstance.getInstanceIndex());
	}

	public final void pushActivityDescriptor(ActivityDescriptor currActivityDescriptor) {
		activityDescriptors.push(currActivityDescriptor);
	}
	
	public final void push0ActivityDescriptor(ActivityDescriptor currActivityDescriptor) {
		activityDescriptors.push0(currActivityDescriptor);
	}
	
	/**
	 * Pops the current active activity.
	 * @return The activity descriptor or null.
	 */
	public final ActivityDescriptor popActivityDescriptor() {
		// An empty stack gives null here, unlike popSymbolCallContext, which pops without
		// checking.
		if (activityDescriptors.isEmpty()) {
			return null;
		}
		return activityDescriptors.pop();
	}

	/**
	 * Peeks at the current active activity.
	 * @return The activity descriptor.
	 */
	public final ActivityDescriptor peekActivityDescriptor() {
		if (activityDescriptors.isEmpty()) {
			return null;
		}
		return activityDescriptors.peek();
	}

	/**
	 * Checks if any activity is active.
	 * @return The status.
	 */
	public final boolean hasActivityDescriptors() {
		return !activityDescriptors.isEmpty();
	}
	
	public final ComponentInstance getComponentInstance(int componentInstanceIndex) {
		// The list also holds pool items and ports, so the index must come from a component's
		// instanceIndex, or the cast fails.
		return (ComponentInstance) restorableInstances.get(componentInstanceIndex);
	}
	
	/**
	 * Pushes current symbol call context.
	 * @param context The symbol call context.
	 */
	public final void pushSymbolCallContext(NestedBlockContext context) {
		contextStack.push(context);
	}

	/**
	 * Pops current symbol call context.
	 * @return The poped nested block context.
	 */
	public final NestedBlockContext popSymbolCallContext() {
		// There is no empty check. Calls must pair with pushSymbolCallContext.
		return contextStack.pop();
	}
	
	/**
	 * Gets the current sub-action traverse context.
	 * @return The current sub-action traverse context or null.
	 */
	public final NestedBlockContext getSymbolCallContext() {
		if (contextStack.isEmpty()) {
			return null;
		}
		return contextStack.peek();
	}
	
	/**
	 * Gets the accumulated bind directives for the current action.
	 * @param actionInstance The action instance.
	 * @return The bind directives of the action and of its parents.
	 */
	public final List<BindDescriptor.PortBindDescriptor> getPortBindDescriptors(ActionInstance actionInstance) {
		// Collects the action's own binds first, then each ancestor's up to the root.
		// actionInstance must not be null, because the loop reads its parent before testing.
		List<BindDescriptor.PortBindDescriptor> bindDescriptors = new ArrayList<BindDescriptor.PortBindDescriptor>();
		
		while (true) {
			List<BindDescriptor.PortBindDescriptor> binds = portBindDescriptors.get(actionInstance);
			if (binds != null && !binds.isEmpty()) {
				bindDescriptors.addAll(binds);
			}
			
			actionInstance = actionInstance.getParentActionInstance();
			if (actionInstance == null) {
				break;
			}
		}
		return bindDescriptors;
	}
	
	/**
	 * Holds a sequential set of exec statements.
	 */
    static final class ExecDescriptors {
        /**
         * The struct where the returned descriptors were found. This may be an ancestor of the
         * type asked for.
         */
        protected RfStruct rfStructType;
	    protected List<ConstraintDescriptor.ExecStmtDescriptor> descriptors;
	    public ExecDescriptors(RfStruct rfStructType, List<ConstraintDescriptor.ExecStmtDescriptor> descriptors) {
	        this.rfStructType = rfStructType;
	        this.descriptors = descriptors;
        }
	}
	
	/**
	 * Gets the exec directives of the given kind from the struct type or its closest parent that has any.
	 * @param rfStructType The struct type.
	 * @param execKind The exec block kind.
	 * @return The exec descriptors or null.
	 */
	public final ExecDescriptors getExecDescriptors(RfStruct rfStructType, ExecBlockKind execKind) {
        if (rfStructType == null) {
            return null;
        }
		// The result is reused across levels, but it only gets returned from the first level that
		// holds descriptors of this kind, and ancestors are then ignored. If a struct only has
		// exec descriptors of other kinds, the search moves on to its parent. If none match
		// anywhere, the result is null.
		ExecDescriptors result = new ExecDescriptors(rfStructType, new ArrayList<>());
		while (true) {
	        List<ConstraintDescriptor.ExecStmtDescriptor> descriptors = execStmtDescriptors.get(rfStructType);
	        if (descriptors != null && !descriptors.isEmpty()) {
	            for (ConstraintDescriptor.ExecStmtDescriptor descriptor: descriptors) {
	                if (descriptor.getExecKind() != execKind) {
	                    continue;
	                }
	                result.descriptors.add(descriptor);
	                result.rfStructType = rfStructType;
	            }
	            if (!result.descriptors.isEmpty()) {
	                return result;
	            }
	        }
            rfStructType = (RfStruct) rfStructType.getParent();
            if (rfStructType == null) {
                break;
            }
        }
        return null;
	}
	
	/**
	 * Prints the current stack trace, latest element first, skipping duplicates.
	 * @return The stack trace text.
	 */
	public final String printStackTrace() {
		StringBuilder result = new StringBuilder();
		Set<String> alreadyPrinted = new HashSet<String>();
		// Walks from the last element backwards. A frame whose text was already printed is
		// skipped, so a recursive path shows each location once, at its latest occurrence.
		for(ListIterator<TraceElement> iterator = stackTrace.listIterator(stackTrace.size()); iterator.hasPrevious(); ) {
			String traceElementText = iterator.previous().toString();
			if (alreadyPrinted.contains(traceElementText)) {
				continue;
			}
			alreadyPrinted.add(traceElementText);
			result.append(traceElementText);
		}
		return result.toString();
	}
	
	public final void addTraversedActionHandle(RfField rfActionHandle) {
		// Does nothing when no level has been pushed.
		if (traversedActionHandlesStack.isEmpty()) {
			return;
		}
		traversedActionHandlesStack.peek().add(rfActionHandle);
	}
	
	public final void removeTraversedActionHandle(RfField rfActionHandle) {
		// With no level pushed this reaches Collections.emptySet(), where removing an absent
		// element just returns false.
		peekTraversedActionHandles().remove(rfActionHandle);
	}
	
	public final boolean isUninitActionHandle(RfNamedElement rfActionHandle) {
		// True only for an action-handle field not yet in the top level. With no level pushed,
		// every action-handle field counts as not initialized.
		if (!(rfActionHandle instanceof RfField)) {
			return false;
		}
		Set<RfField> traversedActionHandles = peekTraversedActionHandles();
		
		if (traversedActionHandles.contains(rfActionHandle)) {
			return false;
		}
		
		if (((RfField) rfActionHandle).isActionHandle()) {
			return true;
		} else {
			return false;
		}
	}
	
	public final Set<RfField> getTraversedActionHandle(boolean createWorkingCopy) {
		// The working copy is an identity-based set detached from the stack. Without it the caller
		// gets the live top set, or the immutable empty set when no level exists, which rejects
		// additions.
		if (createWorkingCopy) {
			Set<RfField> workingCopy = Collections.newSetFromMap(new IdentityHashMap<RfField, Boolean>());
			workingCopy.addAll(peekTraversedActionHandles());
			return workingCopy;
		} else {
			return peekTraversedActionHandles();
		}
	}
	
	public final void pushTraversedActionHandles(Set<RfField> traversedActionHandles) {
		// The given set is stored as is, so later changes by the caller show in the top level.
		traversedActionHandlesStack.push(traversedActionHandles);
	}

	public final Set<RfField> peekTraversedActionHandles() {
		if (traversedActionHandlesStack.isEmpty()) {
			return Collections.emptySet();
		} else {
			return traversedActionHandlesStack.peek();
		}
	}
	
	public final void popTraversedActionHandles() {
		// There is no empty check. Pops must pair with pushTraversedActionHandles.
		traversedActionHandlesStack.pop();
	}
	
	/**
	 * Enables repeat id generation for a repeat constraint block.
	 */
	public final void pushRepeatId() {
		// The id stays -1 until incrementRepeatId runs for this level.
		repeatIdStack.push(new RepeatId(-1));
	}
	
	/**
	 * Increments the current repeat iteration id.
	 */
	public final void incrementRepeatId() {
		// A level must have been pushed. Ids come from the global counter, so they never repeat
		// across levels. Example: an outer increment gives 0, a nested push and increment gives 1,
		// and after the pop the next outer increment gives 2.
		repeatIdStack.peek().repeatId = ++repeatGlobalId;
	}
	
	/**
	 * Gets the current repeat iteration id.
	 * @return The repeat iteration id.
	 */
	public final int peekRepeatId() {
		// Gives -1 outside any repeat block, and also inside one before its first increment.
		if (repeatIdStack.isEmpty()) {
			return -1;
		} else {
			return repeatIdStack.peek().repeatId;
		}
	}
	
	public final void popRepeatId() {
		repeatIdStack.pop();
	}
	
	/**
	 * Post-connect the provided instances.
	 * @param fieldInstance1 The instance to be connected (left hand).
	 * @param fieldInstance2 The other instance.
	 */
	public final void postConnectConstraint(FieldInstance fieldInstance1, FieldInstance fieldInstance2) {
		// Records an undirected edge between the two fields' parent actions, stored in both
		// directions. If either field has no parent action nothing is recorded. Two fields of one
		// action link that action to itself.
		ActionInstance parentActionInstance1 = fieldInstance1.getParentActionInstance();
		
		if (parentActionInstance1 == null) {
			return;
		}
		
		ActionInstance parentActionInstance2 = fieldInstance2.getParentActionInstance();
		if (parentActionInstance2 == null) {
			return;
		}
		
		Set<ActionInstance> instances = connectedActionInstances.get(parentActionInstance1);
		if (instances == null) {
			instances = Collections.newSetFromMap(new IdentityHashMap<ActionInstance, Boolean>());
			connectedActionInstances.put(parentActionInstance1, instances);
		}
		instances.add(parentActionInstance2);

		instances = connectedActionInstances.get(parentActionInstance2);
		if (instances == null) {
			instances = Collections.newSetFromMap(new IdentityHashMap<ActionInstance, Boolean>());
			connectedActionInstances.put(parentActionInstance2, instances);
		}
		instances.add(parentActionInstance1);
	}
	
	/**
	 * Gets the connected actions for specific ones.
	 * @param fieldInstances The field instances whose parent actions are used.
	 * @return The list of connected actions.
	 */
	public final List<ActionInstance> getConnectedActions(FieldInstance... fieldInstances) {
		// Returns each parent action plus every action reachable through postConnectConstraint
		// edges, sorted by instanceIndex. The working sets are borrowed from the Utils pool and
		// given back in finally, so the result is copied into a new list first.
		Set<ActionInstance> connectedInstances = Utils.popReusableSet(ActionInstance.class);
		Set<ActionInstance> visited = Utils.popReusableSet(ActionInstance.class);
		try {
			for(FieldInstance fieldInstance: fieldInstances) {
				ActionInstance parentActionInstance = fieldInstance.getParentActionInstance();
				if (parentActionInstance == null) {
					continue;
				}
				connectedInstances.add(parentActionInstance);
				// visited is shared across arguments, so an action already reached from an earlier
				// argument is added but not explored again.
				collectConnectedActions(visited, connectedInstances, parentActionInstance);
			}
			List<ActionInstance> result = new ArrayList<ActionInstance>(connectedInstances);
			Collections.sort(result, (o1, o2)-> o1.instanceIndex - o2.instanceIndex);
			return result;
		} finally {
			Utils.pushReusableSet(visited);
			Utils.pushReusableSet(connectedInstances);
		}
	}

	/**
	 * Gets the connected actions for specific ones.
	 * @param actionInstances The action instances.
	 * @return The list of connected actions.
	 */
	public final List<ActionInstance> getConnectedActions(ActionInstance... actionInstances) {
		// Same as the field overload, but it starts from the actions directly and skips null
		// entries.
		Set<ActionInstance> connectedInstances = Utils.popReusableSet(ActionInstance.class);
		Set<ActionInstance> visited = Utils.popReusableSet(ActionInstance.class);
		try {
			for(ActionInstance actionInstance: actionInstances) {
				if (actionInstance == null) {
					continue;
				}
				connectedInstances.add(actionInstance);
				collectConnectedActions(visited, connectedInstances, actionInstance);
			}
			List<ActionInstance> result = new ArrayList<ActionInstance>(connectedInstances);
			Collections.sort(result, (o1, o2)-> o1.instanceIndex - o2.instanceIndex);
			return result;
		} finally {
			Utils.pushReusableSet(visited);
			Utils.pushReusableSet(connectedInstances);
		}
	}

	/**
	 * Goes through the constraints and collects all the connected actions.
	 * @param visited The already visited actions.
	 * @param actionInstance The current visited action.
	 * @param result The final result.
	 */
	private void collectConnectedActions(Set<ActionInstance> visited, Set<ActionInstance> result, ActionInstance actionInstance) {
		// Recursive depth-first search. The recursion depth grows with the length of the longest
		// chain of connected actions.
		if (visited.contains(actionInstance)) {
			return;
		}
		visited.add(actionInstance);
		
		Set<ActionInstance> instances = connectedActionInstances.get(actionInstance);
		if (instances == null) {
			return;
		}
		for (ActionInstance connectedInstance : instances) {
			result.add(connectedInstance);
			collectConnectedActions(visited, result, connectedInstance);
		}
	}
	
	public final BigInteger getNextRuntimeId(BigInteger runtimeId) {
		// Each call moves to the next higher bit and ORs in the caller's id, so the result keeps
		// the caller's bits. Example: the counter goes 1 to 2, and getNextRuntimeId(1) returns 3;
		// the next call moves it to 4, and getNextRuntimeId(3) returns 7.
		runtimeGlobalId = runtimeGlobalId.shiftLeft(1);
		return runtimeGlobalId.or(runtimeId);
	}
	
	public final void setInferredActionAnchor(ActionInstance inferredActionInstance, ActionInstance anchorActionInstance) {
	}
	
	public final void debugBeginEvaluate(Expression expression, InstancesContainer currentInstanceScope) {
		solver.debugBeginEvaluate(expression, currentInstanceScope);
	}
	
	public final void debugFinishEvaluate(Expression expression, InstancesContainer currentInstanceScope) {
		solver.debugFinishEvaluate(expression, currentInstanceScope);
	}
	
	public final void alloc(InstancesContainer claimInstance) {
		// Files the claim under its anchor from getAllocAnchorInstance. A null anchor is a valid
		// key in this map.
		ISchedulingInstance anchorInstance = getAllocAnchorInstance(claimInstance);
		List<InstancesContainer> claimInstances = allocatedHandles.get(anchorInstance);
		if (claimInstances == null) {
			claimInstances = new ArrayList<>();
			allocatedHandles.put(anchorInstance, claimInstances);
		}
		claimInstances.add(claimInstance);
	}

	private final ISchedulingInstance getAllocAnchorInstance(InstancesContainer instance) {
		// An action is its own starting point, and any other instance starts from its owning
		// action. The search starts one level higher, climbs to the top of a run of nested
		// sequences, and then climbs until it reaches a sequence or a node directly under one.
		ActionInstance parentActionInstance;
		if (instance instanceof ActionInstance) {
			parentActionInstance = (ActionInstance) instance;
		} else {
			parentActionInstance = instance.getParentActionInstance();
		}
		
		if (parentActionInstance == null) {
			return null;
		}
		
		// The search starts one level above the owning action
		parentActionInstance = parentActionInstance.parentActionInstance;
		if (parentActionInstance == null) {
			return null;
		}
		// Example: owner X sits under sequence S1, S1 under sequence S2, and S2 under a
		// non-sequence P. The climb stops at S2, and the next loop breaks at once because S2 is a
		// sequence.
		while (parentActionInstance instanceof ActionInstance.SequenceActionInstance) {
			if (parentActionInstance.parentActionInstance instanceof ActionInstance.SequenceActionInstance) {
				parentActionInstance = parentActionInstance.parentActionInstance;
			} else {
				break;
			}
		}

		// Example: owner X under non-sequence P, and P under sequence S. The loop stops at P
		// because its parent is a sequence, so P is returned if it is a scheduling instance.
		while (true) {
			if (parentActionInstance instanceof ActionInstance.SequenceActionInstance) {
				break;
			} else if (parentActionInstance.parentActionInstance instanceof ActionInstance.SequenceActionInstance) {
				break;
			}
			parentActionInstance = parentActionInstance.parentActionInstance;
		}
		
		if (parentActionInstance instanceof ISchedulingInstance) {
			return (ISchedulingInstance) parentActionInstance;
		}
		return null;
	}
	
	public final void free(ISchedulingInstance anchorInstance) {
		// The claims are always removed from this anchor. When the anchor is a sequence, they are
		// re-filed under the sequence's own anchor, so the enclosing level still sees them. For
		// any other anchor they are dropped.
		List<InstancesContainer> claimInstances = allocatedHandles.remove(anchorInstance);
		if (claimInstances == null || claimInstances.isEmpty()) {
			return;
		}
		if (anchorInstance instanceof ActionInstance.SequenceActionInstance) {
			ISchedulingInstance parentAnchorInstance = getAllocAnchorInstance((InstancesContainer) anchorInstance);
			if (parentAnchorInstance != null) {
				List<InstancesContainer> parentClaimList = allocatedHandles.get(parentAnchorInstance);
				if (parentClaimList == null) {
					parentClaimList = new ArrayList<>();
					allocatedHandles.put(parentAnchorInstance, parentClaimList);
				}
				parentClaimList.addAll(claimInstances);
			}
		}
	}

	public final void removeAllocatedRegions(ComponentInstance.AllocatableRegions allocatableRegions, ActionInstance actionInstance) {
		// We save computation power in case the domain is already empty
		if (allocatableRegions.allocatableDomain.isEmpty()) {
			return;
		}
		
		// Climbs anchor by anchor from the action until an anchor is not a scheduling instance,
		// which includes null. Sequence anchors are passed over, but the climb continues from
		// them.
		while (true) {
			actionInstance = (ActionInstance) getAllocAnchorInstance(actionInstance);
			if (!(actionInstance instanceof ISchedulingInstance)) {
				break;
			}
			if (actionInstance.isSequenceActionInstance()) {
				continue;
			}
			ISchedulingInstance anchorInstance = (ISchedulingInstance) actionInstance;
			List<InstancesContainer> claimInstances = allocatedHandles.get(anchorInstance);
			if (claimInstances == null || claimInstances.isEmpty()) {
				continue;
			}
			// Only claims in the same runtime and in one of the given regions narrow the domain:
			// their handle's lower-to-upper address range is removed. Each claim's value must be a
			// handle value for the cast to hold.
			for (InstancesContainer claimInstance : claimInstances) {
				if (!Solver.inSameRuntime(actionInstance, claimInstance)) {
					continue;
				}
				Expression.Value.HndlValue handleValue = (Expression.Value.HndlValue) claimInstance.getVariableValue();
				if (allocatableRegions.regionInstances.contains(handleValue.getRegion())) {
					allocatableRegions.allocatableDomain = allocatableRegions.allocatableDomain.remove(handleValue.getLowerAddress(), handleValue.getUpperAddress());
				}
			}
		}
	}
	
	/**
	 * Removes all the currently stored procedural rand instances.
	 */
	public void clearProceduralRand() {
		// Empties the set in place. A set never created stays null.
		if (proceduralRandVariables == null) {
			return;
		}
		proceduralRandVariables.clear();
	}

	/**
	 * Adds a new procedural rand variable.
	 * @param instanceContainer The rand variable.
	 */
	public void addProceduralRand(InstancesContainer instanceContainer) {
		// Created lazily as an identity set, so membership depends on object identity and not
		// equals.
		if (proceduralRandVariables == null) {
			proceduralRandVariables = Collections.newSetFromMap(new IdentityHashMap<>());
		}
		proceduralRandVariables.add(instanceContainer);
	}
	
	/**
	 * Checks if the variable is in the procedural rand set.
	 * @param instanceContainer The rand variable.
	 * @return The status of procedural rand.
	 */
	public boolean isProceduralRand(InstancesContainer instanceContainer) {
		// False when no procedural rand variable has been added since the set was last dropped.
		if (proceduralRandVariables == null) {
			return false;
		}
		return proceduralRandVariables.contains(instanceContainer);
	}
}
