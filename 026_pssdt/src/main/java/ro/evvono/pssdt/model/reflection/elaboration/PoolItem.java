package ro.evvono.pssdt.model.reflection.elaboration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstanceVisitor;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

/**
 * Port instance standing for one item of a pool; it belongs to a pool rather than to an action, so
 * it has no parent action instance.
 */
public class PoolItem extends PortInstance {

	private static final long serialVersionUID = 1L;

	public PoolItem(RfField rfField, int arraySize, int arrayItemIndex, Scenario scenario) {
		// Uses the type associated with the field and the default runtime id.
		super(rfField, Utils.getAssociatedType(rfField), arraySize, arrayItemIndex, Solver.DEFAULT_RUNTIME_ID, scenario);
	}

	public PoolItem(RfField rfField, RfNamedElement rfFieldType, int arraySize, int arrayItemIndex, BigInteger runtimeId, Scenario scenario) {
		super(rfField, rfFieldType, arraySize, arrayItemIndex, runtimeId, scenario);
	}

	@Override
	public ActionInstance getParentActionInstance() {
		return null;
	}

	@Override
	public String toString() {
		return Utils.append(getParentComponentInstance(), ".", getDiagramName());
	}

	@Override
	public boolean canBindTo(PortInstance candidate, boolean isDisableSchedulingChecks) {
		// With scheduling checks disabled any candidate is accepted.
		if (isDisableSchedulingChecks) return true;
		List<PortInstance> connectedFieldInstances = getBinds();
		// the connected field instances are conexed only to this field instance
		if (connectedFieldInstances == null || connectedFieldInstances.isEmpty()) return true;
		// A candidate is refused only when it shares a runtime with an existing bind, one of the
		// two is a lock, and the two cannot be scheduled in sequence.
		for (FieldInstance connectedFieldInstance : connectedFieldInstances) {
			// should be in the same runtime
			if (!Solver.inSameRuntime(connectedFieldInstance, candidate)) continue;
			// at least one of the connected may be of type lock
			if (!connectedFieldInstance.isLock() && !candidate.isLock()) continue;
			// should be in sequence
			if (!connectedFieldInstance.canScheduleSequential(candidate)) return false;
		}
		return true;
	}

	@Override
	protected void addBind(PortInstance candidate) {
		// Only resource pools impose ordering here: the first bind adds no constraint, later binds
		// are ordered against earlier ones in the same runtime unless both are share.
		if (isResource()) {
			List<PortInstance> fieldCandidates = getBinds();
			// this is the first connected instance
			if (fieldCandidates == null || fieldCandidates.isEmpty());
			else {
				ActionInstance parentActionInstance = candidate.getParentActionInstance();
				for (FieldInstance fieldInstance : fieldCandidates) {
					if (!Solver.inSameRuntime(candidate, fieldInstance)) continue;
					// if share - there is no temporal restriction
					if (candidate.isShare() && fieldInstance.isShare()) continue;
					ActionInstance parentActionInstance2 = fieldInstance.getParentActionInstance();
					// Forces sequential ordering only while parallel is still possible, so
					// existing order between the two actions is kept.
					if (parentActionInstance2.canScheduleParallel(parentActionInstance)) {
						parentActionInstance2.scheduleSequential(parentActionInstance);
					}
				}
			}
		}
		// The bind is recorded only after the ordering constraints, so the loop above never
		// compares the candidate with itself.
		super.addBind(candidate);
	}

	@Override
	protected PoolItem getResourcePoolItemBind() {
		return this;
	}

	// action instance 1 may be inserted before action instance 2
	protected boolean canInsertBefore(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		// must be a state pool
		if (!isState()) return true;
		// must be in same runtime
		if (!Solver.inSameRuntime(actionInstance1, actionInstance2)) return false;

		// Pools that are not state pools always allow insertion; pools with no binds allow it too.
		List<PortInstance> poolBinds = getPoolBinds();
		// the connected field instances are connected only to this field instance
		if (poolBinds == null || poolBinds.isEmpty()) return true;
		
		// just 1, if the pool is "Init"
		List<PortInstance> connectedPortInstances1 = new ArrayList<>();
		List<PortInstance> connectedPortInstances2 = new ArrayList<>();

		for (PortInstance portInstance : poolBinds) {
			ActionInstance parentActionInstance = portInstance.getParentActionInstance();
			if (parentActionInstance == actionInstance1) connectedPortInstances1.add(portInstance);
			else if (parentActionInstance == actionInstance2) connectedPortInstances2.add(portInstance);
		}
		// When one of the two actions has no port bound to this pool, the check descends into
		// compound children instead and recurses pairwise.
		if (connectedPortInstances1.isEmpty() || connectedPortInstances2.isEmpty()) {
			// one of the action instances may use this state item
			List<ActionInstance> children1 = getChildrenOfCompound(actionInstance1);
			// A compound contains itself in the visited list; it is removed only when real
			// children exist, so a leaf keeps itself as its single entry.
			if (children1.size() > 1) children1.remove(actionInstance1);
			List<ActionInstance> children2 = getChildrenOfCompound(actionInstance2);
			if (children2.size() > 1) children2.remove(actionInstance2);
			// there is only one action to be inserted between the two - no need to check it
			if (children1.size() == 1 && children2.size() == 1) return true;
			for (ActionInstance actionInstance3 : children1) {
				// one of the children should be in the same runtime
				if (!Solver.inSameRuntime(actionInstance3, actionInstance1) && !Solver.inSameRuntime(actionInstance3, actionInstance2)) return false;
				// only consider leaf or parallel actions
				if (actionInstance3 != actionInstance1 && !actionInstance3.isParallel(actionInstance1)) continue;
				for (ActionInstance actionInstance4 : children2) {
					// one of the children should be in the same runtime
					if (!Solver.inSameRuntime(actionInstance4, actionInstance1) && !Solver.inSameRuntime(actionInstance4, actionInstance2)) return false;
					// only consider leaf or parallel actions
					if (actionInstance4 != actionInstance2 && !actionInstance4.isParallel(actionInstance2)) continue;
					// Recursion ends because children are strictly lower in the hierarchy than the
					// compound being examined.
					if (!canInsertBefore(actionInstance3, actionInstance4)) return false;
				}
			}
			return true;
		}

		// Insertion is allowed if action 1 only reads the pool or action 2 only writes it,
		// provided action 1 can still be scheduled before action 2.
		boolean hasOnlyInputs1 = true;
		boolean hasOnlyOutputs2 = true;
		for (PortInstance portInstance1 : connectedPortInstances1) {
			for (PortInstance portInstance2 : connectedPortInstances2) {
				// should be in the same runtime
				if (!Solver.inSameRuntime(portInstance1, portInstance2)) continue;
				// same references
				if (portInstance1.typeInstance == portInstance2.typeInstance) return portInstance1.canScheduleBefore(portInstance2);
				if (portInstance2.isInput()) hasOnlyOutputs2 = false;
			}
			if (portInstance1.isOutput()) hasOnlyInputs1 = false;
		}
		if ((hasOnlyInputs1 || hasOnlyOutputs2) && actionInstance1.canScheduleBefore(actionInstance2)) {
			// - is it possible to insert the input between the writer and reader -> it seems OK
			return true;
		}
		for (PortInstance portInstance2 : connectedPortInstances2) {
			// - if the field instance is inputted more than once -> return false, we cannot provide the input twice
			if (portInstance2.isInput() && portInstance2.typeInstance.getReferences().size() > 1) return false;
		}
		return true;
	}


	/**
	 * Collects every action reached by the visitor, skipping scheduling instances.
	 */
	private final List<ActionInstance> getChildrenOfCompound(ActionInstance ai) {
		List<ActionInstance> children = new ArrayList<>();
		InstanceVisitor<ActionInstance> visitor = instance -> { 
			if (instance instanceof ISchedulingInstance) return true; // the scheduling instance is excluded
			children.add(instance);
			return true; 
		};
		ai.accept(visitor);
		return children;
	}

	@Override
	protected void addPoolBind(PortInstance candidate) {
		// For state pools, parallel actions may not both bind if either writes; parallel readers
		// must agree through the solver on the same state object; sequential writers are forced
		// into sequence.
		if (isState()) {
			List<PortInstance> poolBinds = getPoolBinds();
			// this is the first connected instance
			if (poolBinds == null || poolBinds.isEmpty());
			else {
				ActionInstance parentActionInstance1 = candidate.getParentActionInstance();
				for (PortInstance portInstance : poolBinds) {
					if (candidate == portInstance) continue; // the same one
					if (!Solver.inSameRuntime(candidate, portInstance)) continue;
					ActionInstance parentActionInstance2 = portInstance.getParentActionInstance();
					if (parentActionInstance1 == parentActionInstance2) continue; // the same parent action instance
					boolean isParallel = parentActionInstance1.isParallel(parentActionInstance2);
					// should not be in parallel if one of the connected is of type output
					if (isParallel && (candidate.isOutput() || portInstance.isOutput())) {
						ScenarioUtils.logError(Utils.append("Cannot connect '", candidate, "' and '", portInstance, "' to the same pool of state objects (parent actions in parallel)"), -1, null);
						// Binding fails with a logged error and a solver exception, leaving the
						// bind unrecorded.
						throw new Solver.SolverException();
					}
					if (isParallel) {
						// check the constraint during solving
						boolean solutionFound = ScenarioUtils.getSolver().checkConnectConstraint(false, true, candidate, portInstance);
						if (!solutionFound) {
							ScenarioUtils.logError(Utils.append("Cannot connect '", candidate, "' and '", portInstance, "' to the same pool of state objects (parallel consumers requesting different state object)"), -1, null);
							throw new Solver.SolverException();
						}
					}
					// should be also in sequence if one of the connected is of type output
					if (!isParallel && (candidate.isOutput() || portInstance.isOutput())) {
						if (parentActionInstance1.canScheduleParallel(parentActionInstance2)) parentActionInstance1.scheduleSequential(parentActionInstance2);
					}
				}
			}
		}
		super.addPoolBind(candidate);
	}

	/**
	 * 
	 * @return the pool item from which the state is initialized
	 */
	public PortInstance getInitialStateObject() {
		return getPool().getInitialStateObject();
	}

	/**
	 * 
	 * @return the pool associated with this pool item
	 */
	public Pool getPool() {
		// The parent instance of a pool item is always expected to be a Pool; otherwise the cast
		// throws.
		return (Pool) getParentInstance();
	}

	protected boolean hasPoolConnectedOutput(ActionInstance actionInstance) {
		return getPool().hasPoolConnectedOutput(actionInstance);
	}

	@Override
	protected boolean isValueCopyAssignment() {
		// Pool items are assigned by reference, not by copying values.
		return false;
	}

	@Override
	public String toStringVariableValue() {
		return getInstancePath().toString();
	}

}
