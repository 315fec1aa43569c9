/*
 * Holds the items of a pool declared in a component and builds them in the constructor, always at
 * least one, each checked for recursive type instantiation. The pool's kind, taken from its type,
 * steers the rest of the code. A state pool lazily builds an initial state object: the single
 * output port of a synthetic action, connected to the first item and solved once. The collect
 * methods then gather ports that may be connected through the state pool by trial-scheduling on a
 * copy of the scenario scheduler, which is always restored afterwards. A resource pool instead
 * checks that no two locks on one item fall under a parallel scheduling parent.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstanceVisitor;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public class Pool extends InstancesContainer {
    private static final long serialVersionUID = 1L;
    /**
     * Serves both as the name of the synthetic output field and as the key used to fetch that port
     * back from the action's field map.
     */
    protected static final String INITIAL_STATE_OBJECT_NAME = "[initial state object]";
    protected ComponentInstance parentComponentInstance;
    private StructKind poolKind;
    /**
     * Built by the first call to getInitialStateObject; collectInitialStatePoolConnectOptions
     * dereferences it, so that call must come first.
     */
    private PortInstance initialStateObject;
    /**
     * Not serialized directly: writeObject stores an integer key for it, and readObject resolves
     * that key back to the field.
     */
    protected transient RfField rfPool;


    public Pool(Map<RfNamedElement, InstancesContainer> backPointersMap, ComponentInstance parentComponentInstance,
                RfField rfField, RfNamedElement rfFieldType, int poolSize, Scenario scenario) {
        super(ScenarioUtils.getDeduplicateName(rfField),  -1,-1, Solver.DEFAULT_RUNTIME_ID, rfFieldType, false, scenario);
        this.rfPool = rfField;
        this.parentComponentInstance = parentComponentInstance;
        this.poolKind = Solver.getStructKind(typeInstance.rfInstanceType);
        // A size of zero or less still yields one item, for example 0 becomes 1, so later code can
        // always take the first item.
        poolSize = Math.max(1, poolSize);
        scenario.addRecoverableInstance(this);
        for (int i = 0; i < poolSize; i++) {
            // An entry for the pool type in backPointersMap makes createFieldInstance report
            // infinite recursion, so the entry is removed before each item is built; item i gets
            // array index i.
            backPointersMap.remove(rfFieldType);
            createFieldInstance(backPointersMap, null, rfField, rfFieldType, -1, i, false);
        }

    }

    @Override
    public ComponentInstance getParentComponentInstance() {
        return parentComponentInstance;
    }

    @Override
    public ActionInstance getParentActionInstance() {
        return null;
    }

    @Override
    public InstancePath getInstancePath() {
        return new InstancePath(parentComponentInstance.getInstancePath(), false, this);
    }

    @Override
    public InstancePath getHierarchicalPath() {
        return getInstancePath();
    }

    public RfNamedElement getRfPoolType() {
        return typeInstance.rfInstanceType;
    }

    public RfStruct getRfComponent() {
        return parentComponentInstance.getRfComponent();
    }

    @Override
    public PoolItem createFieldInstance(Map<RfNamedElement, InstancesContainer> backPointersMap,
                                        String instanceName, RfField rfField, RfNamedElement rfFieldType,
                                        int arraySize, int arrayItemIndex, boolean isVariableInstance) {

        // Each item is created with the pool's own runtime id and is registered as a named child
        // before any expansion happens.
        PoolItem fieldInstance = new PoolItem(rfField, rfFieldType, arraySize, arrayItemIndex,
                runtimeId, scenario);
        addChildFieldInstance(instanceName, fieldInstance, false);

        // Reference-typed items are returned without the recursion check and without
        // sub-instances.
        if (fieldInstance.isRefTypeInstance()) {
            return fieldInstance;
        }

        // A back pointer for this type means the type is already being instantiated further up;
        // the error is reported at the field's declaration, and InterruptException then aborts
        // elaboration.
        InstancesContainer backPointer = backPointersMap.get(rfFieldType);
        if (backPointer != null) {
            ScenarioUtils.printError(Utils.append("Infinite recursion detected for '",
                            rfFieldType.getElabName(), "' instantiation"),
                    true, rfField.getDeclaration());

            throw new Solver.InterruptException();
        }

        fieldInstance.createSubInstances(backPointersMap, false);
        return fieldInstance;
    }

    public Map<String, FieldInstance> getPoolItems() {
        return this.getFieldInstances();
    }

    @Override
    public String toString() {
        return Utils.append(getParentComponentInstance(), ".", getDiagramName());
    }

    public RfField getRfPool() {
        return rfPool;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        // The key is written after the default fields, and readObject must read it back in the
        // same order.
        int key = ScenarioUtils.getKeyOfRf(rfPool);
        out.writeInt(key);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        int key = in.readInt();
        rfPool = (RfField) ScenarioUtils.getRfOfKey(key);
    }

    @Override
    public void createSubInstances(Map<RfNamedElement, InstancesContainer> backPointersMap, boolean isVariableInstance) {
        super.createSubInstances(backPointersMap, isVariableInstance);
    }

    @Override
    public RfField getRfField() {
        return rfPool;
    }

    public boolean isState() {
        if (poolKind == StructKind.STATE)
            return true;
        else
            return false;
    }

    public boolean isResource() {
        if (poolKind == StructKind.RESOURCE)
            return true;
        else
            return false;
    }

    /**
     * Only state pools constrain ordering; for them the decision rests on the first pool item
     * alone.
     */
    public boolean canInsertBefore(ActionInstance before, ActionInstance after) {
        if (!isState()) {
            return true;
        }

        PoolItem poolItem = (PoolItem) Utils.first(getPoolItems());

        return poolItem.canInsertBefore(before, after);
    }

    @Override
    public FieldInstance getFieldInstance(InstancesContainer instance) {
        // Field lookup goes to the type instance, not to the pool's own item map.
        return typeInstance.getFieldInstance(instance);
    }

    /**
     * Synthetic action that owns the initial state object. It reports itself before every action
     * and parallel to none, and accepts being scheduled before any candidate, but its schedule
     * methods do nothing, so the scheduler never records an order for it. Its paths are the pool's
     * paths.
     */
    class InitialStateActionInstance extends ActionInstance {
        private static final long serialVersionUID = 1L;

        public InitialStateActionInstance(RfStruct rfAction, ComponentInstance parentComponentInstance, Scenario scenario) {
            super("[initial state action]", -1, Solver.DEFAULT_RUNTIME_ID, rfAction, parentComponentInstance, scenario);
        }

        @Override
        public InstancePath getHierarchicalPath() {
            return Pool.this.getHierarchicalPath();
        }

        @Override
        public InstancePath getInstancePath() {
            return Pool.this.getInstancePath();
        }

        public Pool getPoolInstance() {
            return Pool.this;
        }

        @Override
        protected boolean canScheduleBefore(ActionInstance candidate) {
            return true;
        }

        @Override
        protected boolean canScheduleParallel(ActionInstance candidate) {
            return false;
        }

        @Override
        protected boolean canScheduleSequential(ActionInstance candidate) {
            return false;
        }

        @Override
        public void scheduleBefore(ActionInstance candidate) {
        }

        @Override
        public void scheduleParallel(ActionInstance candidate) {
        }

        @Override
        public void scheduleSequential(ActionInstance candidate) {
        }

        @Override
        public boolean isInitialStateObject() {
            return true;
        }

        @Override
        public boolean isBefore(ActionInstance actionInstance) {
            return true;
        }

        @Override
        public boolean isParallel(ActionInstance actionInstance) {
            return false;
        }

        @Override
        public boolean solve() {
            return scenario.solver.solveConstraints(true, true, false, true, this);
        }
    }

    /**
     * Returns null for non-state pools; otherwise builds the object once and returns the cached
     * port on later calls.
     */
    public PortInstance getInitialStateObject() {
        if (!isState()) {
            return null;
        }

        if (initialStateObject != null) {
            return initialStateObject;
        }

        // A synthetic OUTPUT field of the pool's type; the anonymous struct reports this field as
        // its only member for elaboration, so the action instance ends up with exactly this one
        // port.
        RfField rfField = new RfField(INITIAL_STATE_OBJECT_NAME, null);
        rfField.setAssociatedType(
                getRfPoolType());
        rfField.setFieldModifier(FieldModifier.OUTPUT);

        RfStruct rfAction = new RfStruct("[initial state action]") {
            @Override
            public Collection<RfNamedElement> getMembersForElab(Determinant determinant,
                                                                Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter elementFilter) {
                return Collections.singletonList((RfNamedElement) rfField);
            }
        };
        rfAction.setStructKind(StructKind.ACTION);

        ActionInstance actionInstance = new InitialStateActionInstance(rfAction, parentComponentInstance, scenario);
        // The index starts at 100000 and grows by one for each pool the visitor passes before
        // reaching this pool, where it returns false. For example, if the first component visited
        // holds pools [A, B] and this pool is B, A adds one and the index becomes 100001.
        actionInstance.instanceIndex = 100000;

        InstanceVisitor<ComponentInstance> visitor = componentInstance -> {
            List<Pool> poolInstances = componentInstance.getPoolInstances();

            if (poolInstances == null) {
                return true;
            }

            for (Pool poolInstance : poolInstances) {
                if (poolInstance == this) {
                    return false;
                }

                actionInstance.instanceIndex = actionInstance.instanceIndex + 1;
            }

            return true;
        };

        scenario.rootComponent.accept(visitor);

        // The synthetic action takes the pool's seed, so its solve uses the same seed that is
        // passed to solveInitialStateObjectConstraints.
        actionInstance.seed = seed;

        initialStateObject = (PortInstance) actionInstance.getFieldInstances().get(INITIAL_STATE_OBJECT_NAME);

        // Uses the first item; the constructor guarantees that at least one exists.
        initialStateObject.connectToPoolItem((PortInstance) getPoolItems().values().iterator().next());

        // The initial object is solved once, as an action is: an input connected to it reads its values
        actionInstance.preSolve();
        scenario.solver.solveInitialStateObjectConstraints(initialStateObject, false, true, seed);
        // The solve state is set between solving and postSolve, mirroring the preSolve, solve and
        // postSolve order that the synthetic action goes through.
        actionInstance.setCurrentSolveState(ExecBlockKind.SOLVE);
        actionInstance.postSolve();

        return initialStateObject;
    }

    /**
     * For resource pools, every pair of binds on an item is checked, taking only pairs where both
     * binds are locks with non-null parent actions; a shared parallel scheduling parent throws
     * SolverException. For example, binds [lockA, shareB, lockC] check only the pair (A, C). The
     * outer loop stops one bind before the end because the last bind has no later partner.
     */
    public void checkResourcePoolSchedulingConsistency() {
        if (!isResource()) {
            return;
        }

        for (FieldInstance fieldInstance : getPoolItems().values()) {
            List<PortInstance> binds = fieldInstance.getBinds();
            if (!(binds == null || binds.isEmpty())) {
                for (int i = 0; i < binds.size() - 1; i++) {
                    FieldInstance lockedBind = binds.get(i);
                    if (!lockedBind.isLock()) {
                        continue;
                    }
                    ActionInstance lockedAction = lockedBind.getParentActionInstance();
                    if (lockedAction != null) {
                        for (int j = i + 1; j < binds.size(); j++) {
                            FieldInstance otherBind = binds.get(j);
                            if (!otherBind.isLock()) {
                                continue;
                            }
                            ActionInstance otherAction = otherBind.getParentActionInstance();
                            if (otherAction != null) {
                                ActionInstance.SchedulingParent commonSchedulingParent = ActionInstance
                                        .getCommonSchedulingParent(lockedAction, otherAction);
                                if (commonSchedulingParent != null && commonSchedulingParent.isParallelSchedulingParent()) {
                                    // two locks on the same resource item must not run in parallel
                                    throw new Solver.SolverException();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects inputs that could read the initial state: taken from the first item's pool binds,
     * skipping the object itself, binds in its own action and outputs; each candidate action must
     * be able to precede every other bind's action, inputs included, before the connect constraint
     * is tested.
     */
    protected void collectInitialStatePoolConnectOptions(Collection<PortInstance> connectCandidates) {
        FieldInstance poolItem = Utils.first(getPoolItems());
        List<PortInstance> poolBinds = poolItem.getPoolBinds();

        if (poolBinds == null || poolBinds.isEmpty())
            return;

        ActionInstance actionInstance = initialStateObject.getParentActionInstance();

        for (PortInstance fieldInstanceCandidate : poolBinds) {
            if (initialStateObject == fieldInstanceCandidate)
                continue;

            ActionInstance actionInstanceCandidate = fieldInstanceCandidate.getParentActionInstance();
            if ((actionInstance == actionInstanceCandidate) || fieldInstanceCandidate.isOutput())
                continue;

            if (!canScheduleBeforeAll(poolBinds, fieldInstanceCandidate, actionInstanceCandidate, false))
                continue;

            if (scenario.solver.checkConnectConstraint(false, true, fieldInstanceCandidate, initialStateObject)) {
                connectCandidates.add(fieldInstanceCandidate);
            }
        }
    }

    protected void collectStatePoolConnectOptions(Collection<PortInstance> connectCandidates,
                                                  PortInstance fieldInstance) {
        FieldInstance poolItem = Utils.first(getPoolItems());
        List<PortInstance> poolBinds = poolItem.getPoolBinds();

        if (poolBinds == null || poolBinds.isEmpty())
            return;

        ActionInstance actionInstance = fieldInstance.getParentActionInstance();

        // An input may read the initial state only if its action can precede every non-input bind.
        // That order is applied on a copied scheduler before the constraint is tested; a
        // SchedulingException just drops this option, and the finally block restores the original
        // scheduler.
        if (fieldInstance.isInput() && fieldInstance != initialStateObject && canScheduleBeforeAll(poolBinds,
                fieldInstance, actionInstance, true)) {
            ISchedulerProxy prevScheduler = scenario.scheduler;

            try {
                scenario.scheduler = scenario.scheduler.copy();

                for (FieldInstance poolBind : poolBinds) {
                    if (poolBind == initialStateObject || poolBind.isInput() || fieldInstance == poolBind) {
                        continue;
                    }

                    ActionInstance actionInstanceCandidate = poolBind.getParentActionInstance();

                    if (actionInstance == actionInstanceCandidate) {
                        continue;
                    }

                    actionInstance.scheduleBefore(actionInstanceCandidate);
                }

                if (scenario.solver.checkConnectConstraint(false, true, fieldInstance, initialStateObject)) {
                    connectCandidates.add(initialStateObject);
                }
            } catch (SchedulerProxy.SchedulingException ignored) {
            } finally {
                scenario.scheduler = prevScheduler;
            }
        }

        // Pairs the port with binds of the opposite direction in other actions; same-direction
        // pairs and binds in the same action are skipped.
        for (PortInstance fieldInstanceCandidate : poolBinds) {
            if (fieldInstanceCandidate == initialStateObject || fieldInstance == fieldInstanceCandidate)
                continue;

            ActionInstance actionInstanceCandidate = fieldInstanceCandidate.getParentActionInstance();

            if ((actionInstance == actionInstanceCandidate)
                    || (fieldInstance.isInput() && fieldInstanceCandidate.isInput())
                    || (fieldInstance.isOutput() && fieldInstanceCandidate.isOutput())) {
                continue;
            }

            // For an input, the candidate output must be able to come first, and it is skipped if
            // another output lies between it and this action, because that later output would
            // supply the value. For example, with W1 before W2 before R, W1 is skipped and W2 is
            // kept.
            if (fieldInstance.isInput()) {
                if (!actionInstanceCandidate.canScheduleBefore(actionInstance)) {
                    continue;
                }

                // skip candidates already followed by another output that precedes this action
                boolean isAlreadyScheduled = false;

                for (FieldInstance otherBind : poolBinds) {
                    ActionInstance otherAction = otherBind.getParentActionInstance();

                    if (otherBind.isOutput() && otherAction.isBefore(actionInstance)
                            && actionInstanceCandidate.isBefore(otherAction)) {
                        isAlreadyScheduled = true;
                        break;
                    }
                }

                if (isAlreadyScheduled) {
                    continue;
                }
            }

            if (fieldInstance.isOutput() && !actionInstance.canScheduleBefore(actionInstanceCandidate)) {
                continue;
            }

            // The trial order is applied to a copy so that a failed or rejected candidate leaves
            // the real scheduler untouched.
            ISchedulerProxy prevScheduler = scenario.scheduler;

            try {
                scenario.scheduler = scenario.scheduler.copy();

                if (fieldInstance.isInput()) {
                    actionInstanceCandidate.scheduleBefore(actionInstance);
                } else {
                    actionInstance.scheduleBefore(actionInstanceCandidate);
                }

                if (fieldInstance.isInput() && fieldInstanceCandidate.isOutput()) {
                    if (scenario.solver.checkConnectConstraint(false, true, fieldInstance, fieldInstanceCandidate)) {
                        connectCandidates.add(fieldInstanceCandidate);
                    }
                } else if (fieldInstance.isOutput() && fieldInstanceCandidate.isInput()) {
                    if (scenario.solver.checkConnectConstraint(false, true, fieldInstance, fieldInstanceCandidate)) {
                        connectCandidates.add(fieldInstanceCandidate);
                    }
                }
            } catch (SchedulerProxy.SchedulingException se) {
            } finally {
                scenario.scheduler = prevScheduler;
            }
        }
    }

    /**
     * Returns true for the initial-state action. Otherwise every other bind's action must allow
     * being scheduled after this action, ignoring this bind, the initial state object, binds in
     * the same action and, when skipInputs is set, inputs.
     */
    private boolean canScheduleBeforeAll(List<PortInstance> poolBinds, FieldInstance fieldInstance,
                                         ActionInstance actionInstance, boolean skipInputs) {
        if (actionInstance.isInitialStateObject()) {
            return true;
        }

        for (FieldInstance otherBind : poolBinds) {
            if (fieldInstance == otherBind || (skipInputs && otherBind.isInput()) || otherBind.isInitialStateObject()) {
                continue;
            }

            ActionInstance otherAction = otherBind.getParentActionInstance();
            if (actionInstance != otherAction && !actionInstance.canScheduleBefore(otherAction)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Scans every pool item, not only the first, for an output bound from the given action.
     */
    protected boolean hasPoolConnectedOutput(ActionInstance actionInstance) {
        itemLoop:
        for (FieldInstance poolItem : getPoolItems().values()) {
            List<PortInstance> poolBinds = poolItem.getPoolBinds();
            if (poolBinds == null || poolBinds.isEmpty()) {
                continue itemLoop;
            }

            for (FieldInstance fieldInstance : poolBinds) {
                if (fieldInstance.isOutput() && fieldInstance.getParentActionInstance() == actionInstance) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected Collection<? extends InstancesContainer> getMembers() {
        Map<String, FieldInstance> fieldInstances = getFieldInstances();
        // A pool with no field map yields an empty list instead of null.
        if (fieldInstances == null) {
            return Collections.emptyList();
        }

        return fieldInstances.values();
    }

    @Override
    protected boolean isValueCopyAssignment() {
        return false;
    }

    @Override
    public String toStringVariableValue() {
        return getInstancePath().toString();
    }
}
