package ro.evvono.pssdt.model.reflection.elaboration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstanceVisitor;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public class PortInstance extends FieldInstance {
	
	private static final long serialVersionUID = 1L;

	private List <PortInstance> binds;
	private List <PortInstance> poolBinds;
	private List <PortInstance> hierarchicalBinds;
	
	protected PortInstance(RfField rfField, RfNamedElement rfFieldType, int arraySize, int arrayItemIndex,
			BigInteger runtimeId, Scenario scenario) {
		super (rfField, rfFieldType, arraySize, arrayItemIndex, runtimeId, scenario);
		// Only ports built from a field are registered with the scenario. Ports created by name
		// are not.
		scenario.addRecoverableInstance(this);
	}
		
	protected PortInstance(String name) {
		super (name);
	}
		
	@Override
	public boolean isPort() { return true; }
	
	@Override
	public boolean isOutput() { 
		if (fieldModifier == FieldModifier.OUTPUT) return true;
		return false;
	}
	
	@Override
	public boolean isInput() { 
		if (fieldModifier == FieldModifier.INPUT) return true;
		return false;		
	}
	
	@Override
	public boolean isLock() { 
		if (fieldModifier == FieldModifier.LOCK) return true;
		return false;		
	}
	
	@Override
	public boolean isShare() { 
		if (fieldModifier == FieldModifier.SHARE) return true;
		return false;
	}
	
	@Override
	public boolean isLockOrShare() { 
		if (fieldModifier != FieldModifier.LOCK && fieldModifier != FieldModifier.SHARE) return false;
		return true;
	}

	@Override
	protected boolean isLocalFieldRand() {
		return true;
	}
	
	@Override
	public boolean isRand() {
		return false;
	}

	@Override
	protected boolean hasBinds(BigInteger runtimeId) {
		if (binds == null || binds.isEmpty()) return false;
		// Check only for the connections in the same runtime
		for (PortInstance bind : binds) {
			if (Solver.inSameRuntime(this, bind)) return true;
		}
		return false;
	}
	
	@Override
	protected boolean hasHierarchicalBinds(BigInteger runtimeId, HierarchicalBindKind hierarchicalBindKind) {
		if (hierarchicalBinds == null || hierarchicalBinds.isEmpty()) return false;
				
		boolean hasHierarchicalUpBinds = false;
		boolean hasHierarchicalDownBinds = false;
		// For hierarchical connections, check in the same scope that the connection is of the same kind
		for (PortInstance bind : hierarchicalBinds) {
			if (!Solver.inSameRuntime(this, bind)) continue;
				
			ActionInstance parentActionInstance1 = getParentActionInstance();
			ActionInstance parentActionInstance2 = bind.getParentActionInstance();
			// If requested bind kind is UP => requires that the other action is the parent of this action
			if ((hierarchicalBindKind == HierarchicalBindKind.UP || hierarchicalBindKind == HierarchicalBindKind.BOTH) &&
					parentActionInstance2.isParentInstanceOf(parentActionInstance1)) {
				if (hierarchicalBindKind == HierarchicalBindKind.UP) return true;
				// If requesting both and there was already a DOWN bind with same runtime, then we may be returning TRUE
				if (hasHierarchicalDownBinds) return true;
				hasHierarchicalUpBinds = true;
			}
			// If requested bind kind is DOWN => requires that this action is the parent of the other action 
			if ((hierarchicalBindKind == HierarchicalBindKind.DOWN || hierarchicalBindKind == HierarchicalBindKind.BOTH) &&
					parentActionInstance1.isParentInstanceOf(parentActionInstance2)) {
				if (hierarchicalBindKind == HierarchicalBindKind.DOWN)return true;
				// If requesting both and there was already an UP bind with same runtime, then we may be returning TRUE
				if (hasHierarchicalUpBinds) return true;
				hasHierarchicalDownBinds = true;
			}
		}
		return false;
	}

	@Override
	protected boolean hasPoolBinds(BigInteger runtimeId) {
		if (poolBinds == null || poolBinds.isEmpty()) return false;
		// Check only for the connections in the same runtime
		for (PortInstance bind : poolBinds) {
			if (Solver.inSameRuntime(this, bind)) return true;
		}
		return false;
	}

	@Override
	public List<PortInstance> getBinds() {
		return binds;
	}
	
	@Override
	public List<PortInstance> getPoolBinds() {
		return poolBinds;
	}	
	
	@Override
	public List<PortInstance> getHierarchicalBinds(HierarchicalBindKind hierarchicalBindKind) {
		// This returns null, not an empty list, when there are no hierarchical binds. Callers must
		// check for null.
		if (hierarchicalBinds == null || hierarchicalBinds.isEmpty()) return null;
		
		// If requested bind kind is BOTH, just return the list of hierarchical binds
		if (hierarchicalBindKind == HierarchicalBindKind.BOTH) return hierarchicalBinds;
		
		// For hierarchical connections, check in the same scope that the binds are of the kind requested
		List<PortInstance> result = new ArrayList<PortInstance> (hierarchicalBinds.size());
		for (PortInstance bind : hierarchicalBinds) {
			if (!Solver.inSameRuntime(this, bind)) continue;
				
			ActionInstance parentActionInstance1 = getParentActionInstance();
			ActionInstance parentActionInstance2 = bind.getParentActionInstance();
			// If requested bind kind is UP => requires that the other action is the parent of this action
			if (hierarchicalBindKind == HierarchicalBindKind.UP &&
					parentActionInstance2.isParentInstanceOf(parentActionInstance1)) {
				result.add(bind);
			}
			// If requested bind kind is DOWN => requires that this action is the parent of the other action 
			if (hierarchicalBindKind == HierarchicalBindKind.DOWN &&
					parentActionInstance1.isParentInstanceOf(parentActionInstance2)) {
				result.add(bind);
			}
		}
		return result;
	}
	
	@Override
	public boolean requiresBind(BigInteger runtimeId) {
		// If the field itself is connected return FALSE
		if (hasBinds(runtimeId)) return false;
		
		// If it is a hierarchical field and it is hierarchically connected => return FALSE
		if (hasHierarchicalBinds(runtimeId, HierarchicalBindKind.BOTH)) return false;
		
		StructKind objectKind = Solver.getStructKind(getRfFieldType());

		switch(objectKind) {
			case RESOURCE:
				// A resource requires to be connected to a pool if no pool bind and no hierarchical binds
				if (!hasPoolBinds(runtimeId) && !hasHierarchicalBinds(runtimeId, HierarchicalBindKind.UP)) return true;
				break;
			case BUFFER:
				// A buffer must be connected only if it is an input and no hierarchical binds from parent
				if (isInput()) {
					if (!hasHierarchicalBinds(runtimeId, HierarchicalBindKind.UP)) return true;
				}
				break;
			case STREAM:
				// A stream must be always connected unless it is HIERARCHICALLY connected from parent
				if (!hasHierarchicalBinds(runtimeId, HierarchicalBindKind.UP)) return true;
				break;
			case STATE:
				// A state object must be connected to a pool if no pool bind and no hierarchical binds
				if (!hasPoolBinds(runtimeId) && !hasHierarchicalBinds(runtimeId, HierarchicalBindKind.UP)) return true;
				// A state object must be connected if it is an input and no hierarchical binds from parent
				if (isInput() && !hasHierarchicalBinds(runtimeId, HierarchicalBindKind.UP)) return true;
				break;
			default:
				break;
		}
			
		return false;
	}
	
	/*
	 * Connects this port to the candidate port, scheduling the parent actions accordingly
	 */
	@Override
	public void connectTo(PortInstance candidate) {
		// Every entry point that takes another port first checks that neither port belongs to an
		// obsolete scenario, so stale instances are never linked.
		internalCheckObsoleteScenario(candidate);
		
		// Scheduling runs before the binds are added. If ordering throws, no half-made bind is
		// left behind.
		scheduleConnectTo(candidate);
		
		// Add the binds
		addBind(candidate);
		candidate.addBind(this);
	}
	
	@Override
	public void scheduleConnectTo(PortInstance candidate) {
		internalCheckObsoleteScenario(candidate);
		
		// Pool items have no parent action to order, so connecting to or from one adds binds but
		// never changes the schedule.
		if (this instanceof PoolItem || candidate instanceof PoolItem) {
			return;
		}

		// Order the sub-actions
		ActionInstance candidateParentActionInstance = candidate.getParentActionInstance();
		ActionInstance parentActionInstance = getParentActionInstance();
		
		// Do not schedule init items
		if (candidate.isInitialStateObject() || parentActionInstance.isInitialStateObject()) return;
		
		StructKind objectKind = Solver.getStructKind(getRfFieldType());
		switch(objectKind) {
			case BUFFER:
				if (isInput()) {
					// A buffer, when connected as input must be before the current action
					candidateParentActionInstance.scheduleBefore(parentActionInstance);
				} else {
					// A buffer, when connected as output, must be after the current action
					parentActionInstance.scheduleBefore(candidateParentActionInstance);
				}
				break;
			case STREAM:
				// A stream must be always connected in parallel
				candidateParentActionInstance.scheduleParallel(parentActionInstance);
				break;
			case STATE:
				if (isInput()) {
					// State object connected as input, must be before the current action
					candidateParentActionInstance.scheduleBefore(parentActionInstance);
					// Also state object connected as input, must be scheduled against other pool binds
					scheduleRelativeToPoolBinds(this, candidate);
				} else {
					// State object connected as output, must be after the current action
					parentActionInstance.scheduleBefore(candidateParentActionInstance);
					// Also state object connected as output, must be scheduled against other pool binds
					scheduleRelativeToPoolBinds(candidate, this);						
				}
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * For state object fields, after connecting to a pool candidate, establish scheduling relations between this 
	 * field instance and all other fields connected to the other pool items.
	 * @param inputStateFieldInstance the state object field connected to the input port
	 * @param outputStateFieldInstance the state object field connected to the output port
	 */
	private void scheduleRelativeToPoolBinds(PortInstance inputStateFieldInstance, PortInstance outputStateFieldInstance) {
		// If no pool items => nothing to do
		if (poolBinds == null || poolBinds.isEmpty()) return;
		
		ActionInstance outputParentActionInstance = outputStateFieldInstance.getParentActionInstance();
		PortInstance poolBind = Utils.first(poolBinds);
		// Only the first pool item is used. All its pool binds are treated as the ports that share
		// this state object's pool item.
		for (PortInstance portInstance : poolBind.poolBinds) {
			ActionInstance parentActionInstance = portInstance.getParentActionInstance();
			// The rule is that any action that happens before the action with the input port
			// must terminate before action with the output port. if the action is one with an output,
			// then it must terminate before and action that starts after output action
			// therefore any input actions not before output or an output action will be ordered against output action
			if (portInstance.isBefore(inputStateFieldInstance) && !portInstance.isInitialStateObject()) {
				// If it is an input but it is not after the output port action
				if (portInstance.isInput() && !outputParentActionInstance.isBefore(parentActionInstance)) {
					// Then order this avoid the INPUT default order
					parentActionInstance.scheduleBefore(outputParentActionInstance);
				} else if (portInstance.isOutput()) {
					// Schedule the output action
					parentActionInstance.scheduleBefore(outputParentActionInstance);				
				}
			}
			// Any port ordered after this input must also follow the writer, so the writer stays
			// between earlier and later users.
			if (inputStateFieldInstance.isBefore(portInstance)) {
				// Possible input action should be ordered against output action
				outputParentActionInstance.scheduleBefore(parentActionInstance);
			}
		}
	}

	/** 
	 * Connects the two pool items. Note that schedule SHOULD have already been done before calling
	 * @param poolItem
	 */
	@Override
	public void connectToPoolItem(PortInstance poolItem) {
		internalCheckObsoleteScenario(poolItem);
		
		addPoolBind(poolItem);
		poolItem.addPoolBind(this);
	}
	
	
	@Override
	protected void addBind(PortInstance candidate) {
		if (this == candidate) return;
		
		// The list is created only when first needed, so a port with no binds keeps null. Readers
		// check for null as well as for an empty list.
		if (binds == null) binds = new ArrayList<PortInstance>();
		if (!binds.contains(candidate)) {
			binds.add(candidate);
		}
	}

	@Override
	protected void addPoolBind(PortInstance candidate) {
		if (this == candidate) return;
		
		if (poolBinds == null) poolBinds = new ArrayList<PortInstance>();
		if (!poolBinds.contains(candidate)) {
			poolBinds.add(candidate);
		}
	}

	@Override
	public void connectHierarchicalTo(PortInstance parentActionInstanceFieldCandidate) {
		addHierarchicalBind(parentActionInstanceFieldCandidate);
		parentActionInstanceFieldCandidate.addHierarchicalBind(this);

		if (isResource()) {
			
			// If this is a resource object, we need to schedule sequentially all other connected resource objects
			// so that they are not considered in parallel for deriving connections
			for (PortInstance hierarchicalBind : hierarchicalBinds) {
				// The hierarchical binds of a neighbour include this port and its siblings, so
				// this reaches every sub-action port bound to the same compound port.
				List<PortInstance> portCandidates = hierarchicalBind.hierarchicalBinds;
				if (portCandidates == null || portCandidates.isEmpty()) continue; 
				ActionInstance parentActionInstance1 = getParentActionInstance();
					// Now iterate all this candidates and schedule sequentially
				for (PortInstance fieldInstance : portCandidates) {
					// Do not schedule the current field
					if (fieldInstance == this) continue;
					// Two share ports may use the same resource at the same time, so only pairs
					// that involve a lock are forced to run one after the other.
					if (isShare() && fieldInstance.isShare()) continue;
						
					ActionInstance parentActionInstance2 = fieldInstance.getParentActionInstance();
					// If it inferred in parallel already, throw an error
					if (parentActionInstance2.isParallel(parentActionInstance1)) {
						ScenarioUtils.logError(Utils.append("Cannot connect '", this, "' and '", fieldInstance, "' in parallel to the same resource pool item"), -1, null);
						throw new Solver.InterruptException();
					}
						
					// Just schedule sequentially to avoid possible conflicts
					if (parentActionInstance2.canScheduleParallel(parentActionInstance1)) {
						parentActionInstance2.scheduleSequential(parentActionInstance1);
					}
				}
			}
		}
		if (parentActionInstanceFieldCandidate.binds == null) {
			parentActionInstanceFieldCandidate.binds = new ArrayList<PortInstance>();
		}
		// Both ends of a hierarchical bind end up sharing one binds list object, so a direct bind
		// added through either port is seen by both. The candidate's list is created first, if it
		// is null, so that the alias is never null.
		binds = parentActionInstanceFieldCandidate.binds;
	}

	protected void addHierarchicalBind(PortInstance candidate) {
		if (hierarchicalBinds == null) hierarchicalBinds = new ArrayList<PortInstance>();
		if (!hierarchicalBinds.contains(candidate)) {
			hierarchicalBinds.add(candidate);
		}
	}

	@Override
	public Status canHierarchicallyBindTo(PortInstance compoundActionPortInstance) {
		if (compoundActionPortInstance == this) {
			return Status.FAIL("cannot connect to itself");
		}
		
		// Check there exists a parent action of the candidate
		ActionInstance compoundActionInstance = compoundActionPortInstance.getParentActionInstance();
		if (compoundActionInstance == null) {
			return Status.FAIL("null");
		}
		ActionInstance subActionInstance = getParentActionInstance();
		if (subActionInstance == null) {
			return Status.FAIL("null");
		}
		
		// Internal check
		if (!compoundActionInstance.isParentInstanceOf(subActionInstance)) {
			scenario.getSolver().print("*** Error: Internal error CHB_1");
			return Status.FAIL("null");
		}		
				
		// Cannot connect state object with output to more than one sub-action
		// First check this rule
		if (isOutput() && isState() && 
				compoundActionPortInstance.hasHierarchicalBinds(runtimeId, HierarchicalBindKind.DOWN))  {
			// Connection exists to one action and this is the output state
			return Status.FAIL("only one sub-action may be bound to the compound action\u2019s state object output");
		}		
		
		// Check port instances are of the same type
		if (!Solver.equals(this.getRfFieldType(), compoundActionPortInstance.getRfFieldType())) {
			return Status.FAIL ("the ports are not of the same type");
		}
		
		// Must have compatible modifiers
		if (this.isOutput() && compoundActionPortInstance.isInput()) {
			return Status.FAIL ("the ports direction does not match");
		}
		if (this.isInput() && compoundActionPortInstance.isOutput()) {
			return Status.FAIL ("the ports direction does not match");
		}
		// Cannot connect lock to shared
		if (this.isLock() && compoundActionPortInstance.isShare()) {
			return Status.FAIL ("the lock port of the sub-action cannot be bound to a compound action share port");
		}

		// A stream passed down from the compound must run alongside it, so the sub-action must be
		// able to run in parallel with the compound.
		if (isStream() && !compoundActionInstance.canScheduleParallel(subActionInstance)) {
			return Status.FAIL ("the sub-action is not in parallel with the compound action");
		}
		
		// If it is a lock port, check that there is no parallel connection to the same
		// compound action port instance
		if (this.isLock()) {
			List<PortInstance> subActionPortBinds = compoundActionPortInstance.getHierarchicalBinds(HierarchicalBindKind.DOWN);
			if (subActionPortBinds != null && !subActionPortBinds.isEmpty()) {
				for (PortInstance subActionPortInstance : subActionPortBinds) {
					// If it is parallel to one existing, then return FALSE
					if (subActionInstance.isParallel(subActionPortInstance.getParentActionInstance())) {
						return Status.FAIL (Utils.append("multiple parallel sub-actions requesting lock cannot hierarchically bind to same compound action lock"));
					}
				}
			}
		}
				
		return Status.OK();
	}

	@Override
	public boolean canBindTo(PortInstance candidate, boolean isDisableSchedulingChecks) {
		internalCheckObsoleteScenario(candidate);

		// Do not bind to itself
		if (candidate == this) return false;
		
		// Directions must be opposite: input to output and output to input. Lock and share may
		// pair in any mix. Any other modifier never binds.
		switch(this.fieldModifier) {
			case INPUT:
				if (!candidate.isOutput()) return false; 
				break;
			case OUTPUT:
				if (!candidate.isInput()) return false; 
				break;
			case LOCK:
			case SHARE:
				if (!candidate.isLockOrShare()) return false; 
				break;
			default: 
				return false;
		}
		// Check port instances are of the same type
		if (!Solver.equals(this.getRfFieldType(), candidate.getRfFieldType())) {
			return false;
		}
		
		// This connection works only if this field instance does not have hierarchical connections existing to parent action
		if (hasHierarchicalBinds(runtimeId, HierarchicalBindKind.UP)) return false;
		// If both field instances are already connected hierarchically, we cannot connect them directly
		ActionInstance parentActionInstance1 = getParentActionInstance();
		ActionInstance parentActionInstance2 = candidate.getParentActionInstance();
		// A direct bind between a parent action and its own sub-action is refused, because such a
		// link must go through connectHierarchicalTo.
		if (parentActionInstance1.isParentInstanceOf(parentActionInstance2) ||
			parentActionInstance2.isParentInstanceOf(parentActionInstance1)) {
			return false;
		}
		
		// Stream objects can only be bound to one object at a time
		StructKind objectKind = Solver.getStructKind(getRfFieldType());
		// A stream takes only one direct partner in this runtime.
		if (objectKind == StructKind.STREAM && (hasBinds(runtimeId) || candidate.hasBinds(runtimeId))) return false;
	
		// It is allowed to disable solving rules
		if (isDisableSchedulingChecks) return true;
		
		// Solving rules for binding compatibility of sub-actions
		// for each field used as input => call solve to check is feasible
		if (isInput()) {
			switch (objectKind) {
				case BUFFER:
				case STATE:
					// If the candidate output can be scheduled to finish before this input, we can connect them
					return candidate.canScheduleBefore(this);
				case STREAM:
					// For stream objects it can be only connected in parallel
					return canScheduleParallel(candidate);
				default:
					return false;
			}
		} else if (isOutput()) {
			switch (objectKind) {
				case BUFFER:
				case STATE:
					// If this output can be scheduled to finish before the candidate, we can connect them
					return canScheduleBefore(candidate);
				case STREAM:
					// For stream objects it can be only connected in parallel
					return canScheduleParallel(candidate);
				default:
					return false;
			}
		} else if (isLockOrShare() && candidate.isLockOrShare()) {
			// For locks/shared ports, the connection is possible if they can be scheduled in parallel, before or after
			if (canScheduleParallel(candidate)) {
				return true;
			}
			if (canScheduleBefore(candidate)) {
				return true;
			}
			if (candidate.canScheduleBefore(this)) {
				return true;
			}
		}
			
		return false;
	}
	
	/**
	 * Compare if the sub-action this port is part of can be scheduled before the sub-action the candidate part of
	 * @param candidate
	 * @return
	 */
	@Override
	protected boolean canScheduleBefore(final PortInstance candidate) {
		internalCheckObsoleteScenario(candidate);
		ActionInstance candidateParentActionInstance = candidate.getParentActionInstance();
		ActionInstance parentActionInstance = getParentActionInstance();
		
		return parentActionInstance.canScheduleBefore(candidateParentActionInstance);
	}

	/**
	 * Compare if the sub-action this port is part of can be scheduled to happen in parallel with the sub-action the candidate part of
	 * @param candidate
	 * @return
	 */
	@Override
	protected boolean canScheduleParallel(final PortInstance candidate) {
		internalCheckObsoleteScenario(candidate);
		ActionInstance candidateParentActionInstance = candidate.getParentActionInstance();
		ActionInstance parentActionInstance = getParentActionInstance();
		
		return parentActionInstance.canScheduleParallel(candidateParentActionInstance);
	}
	
	/**
	 * Compare if the sub-action this port is part of can be scheduled to happen sequentially with the sub-action the candidate part of
	 * @param candidate
	 * @return
	 */
	@Override
	protected boolean canScheduleSequential(final PortInstance candidate) {
		internalCheckObsoleteScenario(candidate);
		ActionInstance candidateParentActionInstance = candidate.getParentActionInstance();
		ActionInstance parentActionInstance = getParentActionInstance();
		
		return parentActionInstance.canScheduleSequential(candidateParentActionInstance);
	}
	
	@Override
	public Set<Pool> getPoolCandidates() {
		final Set<Pool> result = new LinkedHashSet<Pool> ();
		ComponentInstance parentComponentInstance = getParentComponentInstance();
		
		// Collect candidates from the parent
		InstanceVisitor<ComponentInstance> visitor = new InstanceVisitor<ComponentInstance>() {
			@Override
			public boolean visit(ComponentInstance instance) {
				instance.collectPoolCandidates(result, PortInstance.this);
				return true;
			}
			
		};
				
		parentComponentInstance.accept(visitor);
		
		// Collect candidates from all parents
		do {
			parentComponentInstance.collectPoolCandidates(result, this);			
		} while ((parentComponentInstance = parentComponentInstance.getParentComponentInstance()) != null);
		
		return result;
	}
	
	@Override
	public boolean isUniqueIdField() {
		return false;
	}

	@Override
	public PortInstance getStateOutputPortBefore() {
		if (!isState() || poolBinds == null || poolBinds.isEmpty()) return null;
		// If a state object is connected to an output port before, we need to find it
		
		PortInstance outputPortBefore = ((PoolItem) Utils.first(poolBinds)).getInitialStateObject();
		ActionInstance parentActionInstance = getParentActionInstance();
		
		for (PortInstance poolBind : poolBinds) {
			if (poolBind instanceof PoolItem) {
				// Get the objects from there
				List<PortInstance> portInstances = ((PoolItem) poolBind).getPoolBinds();
				if (portInstances == null || portInstances.isEmpty()) continue;
				for (PortInstance candidate : portInstances) {
					if (candidate == this) continue;
					ActionInstance candidateParentActionInstance = candidate.getParentActionInstance();
					// Ignore actions that are part of the same sub-action and orphan sub-actions that are not inferred
					if (candidateParentActionInstance == parentActionInstance ||
							candidateParentActionInstance.isOrphan() && !candidateParentActionInstance.isInferred()) continue;
					// Ignore input connected ports or those too far before
					if (candidate.isInput() || isBefore(candidate)) continue;
					// If there is not outputPortBefore or this candidate is after it, it is a better candidate
					if (outputPortBefore == null || outputPortBefore.isBefore(candidate)) {
						outputPortBefore = candidate;
					}
				}
			}
		}
			
		return outputPortBefore;
	}
	
	@Override
	public List<PortInstance> getStateOutputPortBeforeCandidates() {
		if (!isState() || poolBinds == null || poolBinds.isEmpty()) return null;
		// If a state object is connected to an output port before, we need to find all candidates
		
		PortInstance outputPortBefore = ((PoolItem) Utils.first(poolBinds)).getInitialStateObject();
		ActionInstance parentActionInstance = getParentActionInstance();
		List<PortInstance> outputCandidates = new ArrayList<PortInstance> ();
		
		for (PortInstance poolBind : poolBinds) {
			if (poolBind instanceof PoolItem) {
				// Get the objects from there
				List<PortInstance> portInstances = ((PoolItem) poolBind).getPoolBinds();
				if (portInstances == null || portInstances.isEmpty()) continue;
				for (PortInstance candidate : portInstances) {
					if (candidate == this) continue;
					// Ignore field instances that are in other runtimes
					if (!Solver.inSameRuntime(this, candidate)) continue;
					ActionInstance candidateParentActionInstance = candidate.getParentActionInstance();
					// Ignore actions that are part of the same sub-action and orphan sub-actions that are not inferred
					if (candidateParentActionInstance == parentActionInstance ||
							candidateParentActionInstance.isOrphan() && !candidateParentActionInstance.isInferred()) continue;
					// Ignore input connected ports or those too far before
					if (candidate.isInput() || isBefore(candidate)) continue;
					// If there is not outputPortBefore or this candidate is after it, it is a better candidate
					if (outputPortBefore == null || outputPortBefore.isBefore(candidate)) {
						outputPortBefore = candidate;
					}
				}
				// If no writer is found, the method returns what has been collected so far and
				// stops scanning the rest of the pool binds.
				if (outputPortBefore == null) return outputCandidates;
				outputCandidates.add(outputPortBefore);
				for (PortInstance candidate : portInstances) {
					if (candidate == this) continue;
					// Ignore field instances that are in other runtimes
					if (!Solver.inSameRuntime(this, candidate)) continue;
					ActionInstance candidateParentActionInstance = candidate.getParentActionInstance();
					// Ignore actions that are part of the same sub-action
					if (candidateParentActionInstance == parentActionInstance) continue;
					// Ignore input connected ports or those too far before
					if (candidate.isInput() || isBefore(candidate)) continue;
					// Skip already collected candidates and those that cannot follow the output port before
					if ((outputCandidates.contains(candidate)) || !outputPortBefore.isBefore(candidate) && 
							!outputPortBefore.canScheduleBefore(candidate)) continue;
					outputCandidates.add(candidate);
				}
			}
		}
			
		return outputCandidates;
	}

	@Override
	public List<PortInstance> getStateParallelInputPorts() {
		if (!isState() || poolBinds == null || poolBinds.isEmpty()) return Collections.emptyList();
		// Collect the input ports bound to the same pool items that are in parallel with this port
		
		List<PortInstance> inputPortParallel = new ArrayList<PortInstance> ();
		ActionInstance parentActionInstance = getParentActionInstance();
		
		for (PortInstance poolBind : poolBinds) {
			if (poolBind instanceof PoolItem) {
				// Get the objects from there
				List<PortInstance> fieldInstances = ((PoolItem) poolBind).getPoolBinds();
				if (fieldInstances == null || fieldInstances.isEmpty()) continue;
				for (PortInstance candidate : fieldInstances) {
					// Ignore current
					if (candidate == this) continue;	
					// Ignore output connected ports
					if (candidate.isOutput()) continue;
					ActionInstance candidateParentActionInstance = candidate.getParentActionInstance();
					// If parallel then add to the list
					if (parentActionInstance.isParallel(candidateParentActionInstance)) {
						inputPortParallel.add(candidate);
					}
				}
			}
		}
			
		return inputPortParallel;
	}

	@Override
	protected PoolItem getResourcePoolItemBind() {
		if (binds == null) return null;
		for (PortInstance bind : binds) {
			if (bind instanceof PoolItem) {
				return (PoolItem) bind;
			}
		}
		return null;
	}	

	@Override
	protected boolean isInitialStateObjectBind() {
		if (isInitialStateObject()) return true;
		if (binds == null) return false;
		for (PortInstance bind : binds) {
			if (bind.isInitialStateObject()) return true;
		}
		return false;
	}	
	
	@Override
	public boolean isInferred() {
		ActionInstance parentActionInstance = getParentActionInstance();
		if (parentActionInstance != null && parentActionInstance.isInferred()) return true;
		return false;
	}

	@Override
	public boolean isBefore(PortInstance connectedFieldInstance) {
		// Special case: Initial state object is always before
		if (isInitialStateObject()) return true;
		if (connectedFieldInstance.isInitialStateObject()) return false;
		
		return getParentActionInstance().isBefore(connectedFieldInstance.getParentActionInstance());
	}
	
	@Override
	protected boolean hasPoolConnectedOutput() {
		PortInstance poolItem = Utils.first(getPoolBinds());
		if (poolItem == null) {
			return false;
		}
		// This assumes the first pool bind is a PoolItem. A plain port stored first would fail the
		// cast.
		return ((PoolItem) poolItem).hasPoolConnectedOutput(getParentActionInstance());
	}
	
	@Override
	public PortInstance getPairPort() {
		// Iterate the parent action instance fields until finding a port instance
		// of the opposite direction and the same type
		ActionInstance actionInstance = getParentActionInstance();
		if (actionInstance == null) {
			return null;
		}
		for (FieldInstance candidate : actionInstance.getFieldInstances().values()) {
			// Only input and output ports can pair. Lock and share fields are skipped.
			if (!candidate.isInput() && !candidate.isOutput()) {
				continue;
			}
			if (candidate.isInput() && isInput() || candidate.isOutput() && isOutput()) {
				continue;
			}
			// Check candidate type matches 
			if (candidate.typeInstance.rfInstanceType != typeInstance.rfInstanceType) {
				continue;
			}
			
			// The first matching field is returned. The order depends on the map behind
			// getFieldInstances.
			return (PortInstance) candidate;
		}
		return null;
	}

	
	@Override
	protected boolean isValueCopyAssignment() {
		return false;
	}
	
	public static class StatePrevPortInstance extends PortInstance {

		private static final long serialVersionUID = 1L;

		/**
		 * This port refers to an existing port through variableValue. The type and its text both
		 * come from that port, and it never takes part in binding.
		 */
		public StatePrevPortInstance(String name, PortInstance portInstance) {
			super(name);
			variableValue = Expression.Value.from(portInstance, -1, false);
			this.scenario = portInstance.scenario;
		}
		
		@Override
		protected void addBind(PortInstance candidate) {
			throw new UnsupportedOperationException();
		}

		public PortInstance getStatePrevFieldInstance() {
			return (PortInstance) variableValue.getRefValue();
		}
		
		@Override
		protected void addPoolBind(PortInstance candidate) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected void addHierarchicalBind(PortInstance candidate) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isPort() {
			return false;
		}

		@Override
		public String toStringVariableValue() {
			return variableValue.getRefValue().toStringVariableValue();
		}
		
		@Override
		protected TypeInstance unwrapRefTypeInstance() {
			return variableValue.getRefValue().unwrapRefTypeInstance();
		}
		
		@Override
		public RfNamedElement getRfFieldType() {
			return variableValue.getRefValue().getRfFieldType();
		}

		@Override
		public String getInspectInfo(String fieldName) {
			return ""; // Do not inspect
		}
		
	}
}
