/*
 * Models one elaborated component in the scenario's instance tree and the elaboration work done on
 * it. It keeps non-pure child components, actions, pools, address regions and executors, while
 * pure child components are stored in the solver under this instance's index. createSubInstances
 * builds the subtree from the type's member fields, using a map of types on the current nesting
 * chain to stop recursive instantiation. Claims for regions and executors are resolved by
 * searching the children first and then walking up the parents. Register handles are computed by
 * building a path of name/index items while climbing the parent chain, then calling offset methods
 * on the enclosing component types. The transient RfField is serialized as an integer key and
 * looked up again when read back.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.InlineInit;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.IntExpression;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.ReturnException;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.StringExpression;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.Value;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.Value.HndlValue;
import ro.evvono.pssdt.model.reflection.elaboration.util.ByteArray;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstanceVisitor;
import ro.evvono.pssdt.model.reflection.elaboration.util.ListUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfDummyField;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public class ComponentInstance extends InstancesContainer {

    private static final long serialVersionUID = 1L;

    /**
     * Transient because RfField objects are not serialized; writeObject stores a key for it and
     * readObject resolves that key back.
     */
    private transient RfField rfComponentInstance;

    /**
     * Created lazily on the first addChildActionInstance, so it stays null for a component that
     * has no actions.
     */
    private List<ActionInstance> actionInstances;
    /**
     * Holds only non-pure children, also created lazily; pure children live in the solver under
     * this instance's instanceIndex and are merged in by getComponentInstances(true).
     */
    private List<ComponentInstance> childrenInstances;

    /**
     * For an array item this is the array instance, not the enclosing component;
     * getParentComponentInstance() skips that extra level, but the recursive walkers below use
     * this raw field.
     */
    private ComponentInstance parentComponentInstance;
    private List<Pool> poolInstances;
    private List<RegionInstance> regionInstances;
    /**
     * Executor group members, kept free of duplicates by an identity check in addExecutor.
     */
    private List<ComponentInstance> executorInstances;
    /**
     * Computed once in the constructor from the component type; it decides whether
     * addChildComponentInstance stores the child locally or in the solver.
     */
    private boolean isPure;
    /**
     * Cache filled by setHandle or by the public getHandle; once non-null, later getHandle calls
     * return it directly.
     */
    private HndlValue handleValue;

    /**
     * Built lazily by getInstancePath; being transient, it is rebuilt on first use after
     * deserialization.
     */
    private transient InstancePath instancePath;

    /**
     * Result of a region claim: the candidate region instances plus the union of their free
     * address ranges, filled by RegionInstance.getFullAllocatableDomain and then trimmed by the
     * scenario.
     */
    protected static class AllocatableRegions {

        protected Set<RegionInstance> regionInstances;
        protected IntDomain allocatableDomain;

        public AllocatableRegions(final Set<RegionInstance> regionInstances, final IntDomain allocatableDomain) {
            this.regionInstances = regionInstances;
            this.allocatableDomain = allocatableDomain;
        }
    }

    /**
     * Constructor for a component declared by a field: the name is deduplicated from the field,
     * the ref flag comes from the field, and every instance registers itself with the scenario as
     * recoverable.
     */
    public ComponentInstance(final RfField rfComponentInstance, final RfNamedElement rfComponent, final int arraySize,
            final int arrayItemIndex, final ComponentInstance parentComponentInstance, final Scenario scenario) {
        super(ScenarioUtils.getDeduplicateName(rfComponentInstance), arraySize, arrayItemIndex,
                Solver.DEFAULT_RUNTIME_ID, rfComponent, rfComponentInstance.isRef(), scenario);
        this.rfComponentInstance = rfComponentInstance;
        this.parentComponentInstance = parentComponentInstance;

        this.isPure = Utils.isPure(rfComponent);

        scenario.addRecoverableInstance(this);
    }

    /**
     * Root constructor: with no declaring field, the struct is wrapped in an RfDummyField so
     * getRfField and writeObject still have a field to work with, and the instance is never a ref.
     */
    public ComponentInstance(final RfStruct rootComponent, final int arraySize, final int arrayItemIndex,
            final ComponentInstance parentComponentInstance, final Scenario scenario) {
        super(ScenarioUtils.getDeduplicateName(rootComponent), arraySize, arrayItemIndex, Solver.DEFAULT_RUNTIME_ID,
                rootComponent, false, scenario);
        this.rfComponentInstance = new RfDummyField(rootComponent);
        this.parentComponentInstance = parentComponentInstance;

        this.isPure = Utils.isPure(rootComponent);

        scenario.addRecoverableInstance(this);
    }

    /**
     * Returns null whenever the instance type is not an RfStruct; callers such as getHandleOffset
     * use getRfComponentBaseType instead, which unwraps collection types first.
     */
    public RfStruct getRfComponent() {
        if (typeInstance.rfInstanceType instanceof RfStruct) {
            return (RfStruct) typeInstance.rfInstanceType;
        } else {
            return null;
        }
    }

    public boolean isPure() {
        return isPure;
    }

    @Override
    public RfField getRfField() {
        return rfComponentInstance;
    }

    /**
     * Sets this component as the action's parent only after seeding, so the seed uses this
     * instance's state.
     */
    public void addChildActionInstance(final ActionInstance actionInstance) {
        if (actionInstances == null) {
            actionInstances = new ArrayList<ActionInstance>();
        }
        // The seeding index is the list size before the add, so each action is seeded with its own
        // position: 0 for the first, 1 for the second, and so on.
        this.hierarchicalSeeding(actionInstance, actionInstances.size());

        actionInstances.add(actionInstance);
        actionInstance.parentComponentInstance = this;
    }

    /**
     * May return null when no action was ever added.
     */
    public List<ActionInstance> getActionInstances() {
        return actionInstances;
    }

    /**
     * The parent link is set for pure and non-pure children alike, so parent walks work for both.
     */
    public void addChildComponentInstance(final ComponentInstance componentInstance) {
        componentInstance.parentComponentInstance = this;
        if (componentInstance.isPure()) {
            // Pure children skip hierarchical seeding and are not stored in childrenInstances; the
            // solver keys them by this parent's instanceIndex.
            scenario.getSolver().addPureComponentInstance(instanceIndex, componentInstance);
        } else {
            if (childrenInstances == null) {
                childrenInstances = new ArrayList<ComponentInstance>();
            }
            this.hierarchicalSeeding(componentInstance, childrenInstances.size());
            childrenInstances.add(componentInstance);
        }
    }

    /**
     * With isIncludingPure false the result is never null: an empty list is returned when no
     * non-pure child exists.
     */
    public List<ComponentInstance> getComponentInstances(final boolean isIncludingPure) {
        if (!isIncludingPure) {
            return childrenInstances == null ? Collections.emptyList() : childrenInstances;
        } else {
            // Non-pure children come first, followed by the pure children registered with the
            // solver for this instance.
            return ListUtils
                    .concat(childrenInstances, scenario.getSolver().getPureComponentInstance(instanceIndex));
        }
    }

    @Override
    public ComponentInstance getParentComponentInstance() {
        // An array item's stored parent is the array instance, so the lookup goes one level
        // further to reach the component that declares the array.
        if (isArrayItem()) {
            return parentComponentInstance.getParentComponentInstance();
        } else {
            return parentComponentInstance;
        }
    }

    @Override
    public ActionInstance getParentActionInstance() {
        return null;
    }

    public void addPool(final Pool pool) {
        if (poolInstances == null) {
            poolInstances = new ArrayList<Pool>();
        }
        this.hierarchicalSeeding(pool, poolInstances.size());
        poolInstances.add(pool);
    }

    /**
     * Adds every local pool whose pool type matches the candidate's field type according to
     * Solver.equals; because result is a set, a pool found again in later calls is kept once.
     */
    public void collectPoolCandidates(final Set<Pool> result, final FieldInstance candidate) {
        if (poolInstances == null || poolInstances.isEmpty()) {
            return;
        }
        for (Pool pool : poolInstances) {
            if (Solver.equals(pool.getRfPoolType(), candidate.getRfFieldType())) {
                result.add(pool);
            }
        }
    }

    /**
     * Identity is checked first; otherwise the first child whose name equals the instance's name
     * is used.
     */
    public ComponentInstance getComponentInstance(final InstancesContainer instance) {
        List<ComponentInstance> componentInstances = getComponentInstances(true);
        for (ComponentInstance componentInstance : componentInstances) {
            if (instance == componentInstance) {
                return componentInstance;
            }

            if (instance.name.equals(componentInstance.name)) {
                if (!instance.isArrayItem()) {
                    return componentInstance;
                } else {
                    // An array-item request first finds the array by name, then indexes into it.
                    // For example, an instance named "c" with arrayItemIndex 2 returns item 2 of
                    // child array "c".
                    return componentInstance.getComponentInstance(instance.arrayItemIndex);
                }
            }
        }
        return null;
    }

    /**
     * Array items are the children of the array instance, so any index outside 0 to size minus 1
     * reports an error and interrupts elaboration.
     */
    public ComponentInstance getComponentInstance(final int arrayItemIndex) {
        List<ComponentInstance> componentInstances = getComponentInstances(true);
        if (componentInstances == null || componentInstances.isEmpty()
                || arrayItemIndex >= componentInstances.size() || arrayItemIndex < 0) {
            // The reported size is clamped at 0, so a non-array instance, whose size is negative,
            // shows "size is 0".
            ScenarioUtils.printError(Utils.append("Index ", arrayItemIndex, " is out of bounds (",
                    typeInstance.typeCategory.toString().toLowerCase(), " size is ",
                    Math.max(0, arraySize), ")"), true, getRfField().getDeclaration());
            throw new Solver.InterruptException();
        } else {
            return componentInstances.get(arrayItemIndex);
        }
    }

    /**
     * Finds the pool with the same name, then the item at the instance's arrayItemIndex; returns
     * null when no pool or item matches.
     */
    public PoolItem getPoolItemInstance(final InstancesContainer instance) {
        if (poolInstances != null && !poolInstances.isEmpty()) {
            for (Pool poolInstance : poolInstances) {
                if (!instance.name.equals(poolInstance.name)) {
                    continue;
                }

                // The cast relies on the items held by a pool being PoolItem instances.
                FieldInstance poolInstanceCandidate = poolInstance.getFieldInstance(instance.arrayItemIndex);
                if (poolInstanceCandidate != null) {
                    return (PoolItem) poolInstanceCandidate;
                }
            }
        }
        return null;
    }

    /**
     * Matches by name only; the first pool with that name wins.
     */
    public Pool getPoolInstance(final InstancesContainer instance) {
        if (poolInstances != null && !poolInstances.isEmpty()) {
            for (Pool poolInstance : poolInstances) {
                if (poolInstance.name.equals(instance.name)) {
                    return poolInstance;
                }
            }
        }
        return null;
    }

    /**
     * Members shown in a debugger: field instances, all child components including pure ones, and
     * regions. Actions and pools are not listed.
     */
    @Override
    public Collection<? extends InstancesContainer> debuggerGetMembers() {
        List<InstancesContainer> result = new ArrayList<InstancesContainer>();
        if (typeInstance != null) {
            result.addAll(typeInstance.fieldInstances.values());
        }
        List<ComponentInstance> componentInstances = getComponentInstances(true);
        if (componentInstances != null && !componentInstances.isEmpty()) {
            result.addAll(componentInstances);
        }
        if (regionInstances != null) {
            result.addAll(regionInstances);
        }

        return result;
    }

    /**
     * Registers an executor in this executor group; adding the same instance twice reports an
     * error and interrupts elaboration.
     */
    public void addExecutor(final ComponentInstance executorInstance, final int line, final ParserPath parserPath) {
        if (executorInstances == null) {
            executorInstances = new ArrayList<>();
        }

        // make sure that the same executor is not added twice to the same executor group
        for (InstancesContainer existingExecutorInstance : executorInstances) {
            // Compared by identity, so two distinct executor instances with equal contents are
            // both accepted.
            if (existingExecutorInstance == executorInstance) {
                ScenarioUtils.printError(Utils.append("Executor '", executorInstance,
                        "' is already added to the executor group '", this, "'"), true, line, parserPath);
                throw new Solver.InterruptException();
            }
        }

        executorInstances.add(executorInstance);
    }

    /**
     * Places a region in this component's address map, merging it with adjacent compatible
     * regions. Returns the region handle at offset 0, or null when the region is ignored.
     */
    public HndlValue addRegion(final RegionInstance regionInstance, final boolean isAllocatable, final int line,
            final ParserPath parserPath) {
        if (regionInstances == null) {
            regionInstances = new ArrayList<>();
        }

        BigInteger regionSize = Utils.intValue(regionInstance.getFieldInstance("size"));
        // ZERO.compareTo(size) >= 0 means size <= 0; such a region only produces a warning, is not
        // added, and yields null.
        if (BigInteger.ZERO.compareTo(regionSize) >= 0) {
            ScenarioUtils.printWarning(Utils.append("Ignored negative or zero size address region"), true, line,
                    parserPath);
            return null;
        }

        // A region without an explicit "addr" is opaque. It is placed at the next opaque address
        // after the last region in the list, or at 0 when the list is empty.
        BigInteger regionStartAddress = Utils.intValue(regionInstance.getFieldInstance("addr"));
        boolean isOpaqueRegion = false;
        if (regionStartAddress == null) {
            // The list is kept sorted by lower address at the end of this method, so the last
            // entry is the region with the highest start.
            regionStartAddress = regionInstances.isEmpty() ? BigInteger.ZERO
                    : Utils.last(regionInstances).nextOpaqueAddress();
            isOpaqueRegion = true;
        }

        // initRegion runs before the end is computed and before the overlap and adjacency checks,
        // which read the region's lower address and size.
        regionInstance.initRegion(regionStartAddress, regionSize, isAllocatable);
        // The end is inclusive: a start of 0x1000 with a size of 0x100 gives an end of 0x10FF.
        BigInteger regionEndAddress = regionStartAddress.add(regionSize).subtract(BigInteger.ONE);

        // check overlapping
        IntDomain domain = new IntDomain();
        // The domain accumulates the ranges of all existing regions one by one, and the new
        // inclusive range is intersected against it; an overlap only warns and does not stop the
        // region from being added.
        for (RegionInstance existingRegionInstance : regionInstances) {
            final BigInteger lowerAddress = existingRegionInstance.getLowerAddress();
            final BigInteger upperAddress = existingRegionInstance.getUpperAddress();
            domain.addSubdomain(lowerAddress, upperAddress);
            domain.subDomainsSort();
            domain.updateBounds();
            IntDomain overlap = domain.intersect(regionStartAddress, regionEndAddress);
            if (!overlap.isEmpty()) {
                ScenarioUtils.printWarning(Utils.append("Address range [",
                        Utils.formatNumber(16, regionStartAddress, 64, 4), "..",
                        Utils.formatNumber(16, regionEndAddress, 64, 4),
                        "] is overllaping with other region address range"), true, line, parserPath);
            }
        }

        // Indices of neighbours that can be merged with the new region; -1 means none.
        int beforeCandidateIndex = -1;
        int afterCandidateIndex = -1;
        // Opaque regions are never merged with a neighbour.
        if (!isOpaqueRegion) {
            // find adjacent blocks of the same type
            final BigInteger nextStartAddress1 = regionInstance.nextOpaqueAddress();
            FieldInstance regionTrait = regionInstance.getFieldInstance("trait");
            // Merging needs the same allocatable flag and a true deepCompare of the "trait" field
            // instances. If several regions match, the last matching index wins.
            for (int i = 0; i < regionInstances.size(); i++) {
                RegionInstance memoryRegion = regionInstances.get(i);
                BigInteger nextStartAddress2 = memoryRegion.nextOpaqueAddress();
                // The new region ends exactly where memoryRegion begins.
                if (nextStartAddress1.equals(memoryRegion.getLowerAddress())) {
                    // end to start - append after
                    if (memoryRegion.isAllocatable() == isAllocatable) {
                        FieldInstance memoryTrait = memoryRegion.getFieldInstance("trait");
                        if (regionTrait.deepCompare(memoryTrait, false, true, line, parserPath)) {
                            afterCandidateIndex = i;
                        }
                    }
                }

                // memoryRegion ends exactly where the new region begins, so the new region can
                // extend it.
                if (nextStartAddress2.equals(regionInstance.getLowerAddress())) {
                    // start to end - insert before
                    if (memoryRegion.isAllocatable() == isAllocatable) {
                        FieldInstance memoryTrait = memoryRegion.getFieldInstance("trait");
                        if (regionTrait.deepCompare(memoryTrait, false, true, line, parserPath)) {
                            beforeCandidateIndex = i;
                        }
                    }
                }
            }
        }

        // Resolved before any list removal, so both indices still refer to the unchanged list.
        RegionInstance beforeCandidate = beforeCandidateIndex < 0 ? null : regionInstances.get(beforeCandidateIndex);
        RegionInstance afterCandidate = afterCandidateIndex < 0 ? null : regionInstances.get(afterCandidateIndex);
        // With both neighbours present, beforeCandidate grows to cover all three ranges, the
        // after-candidate is dropped from the list, and the new region is never added to it.
        if (beforeCandidate != null && afterCandidate != null) {
            // everything together
            ByteArray beforeByteArray = beforeCandidate.getByteArray();
            ByteArray afterByteArray = afterCandidate.getByteArray();

            // beforeCandidate will merge together everything
            beforeCandidate.initRegion(beforeCandidate.getLowerAddress(),
                    beforeCandidate.getSize().add(regionInstance.getSize()).add(afterCandidate.getSize()),
                    isAllocatable);

            // copy together the initial values from candidates and new region
            ByteArray concatByteArray = beforeCandidate.getByteArray();
            // The before-bytes go to the start and the after-bytes to the tail; the middle section
            // for the new region is not copied from it.
            concatByteArray.put(beforeByteArray);
            // The tail offset is computed from the lengths. For example, with a merged length of 9
            // and after-bytes of length 3, the copy starts at index 6.
            concatByteArray.put(concatByteArray.length - afterByteArray.length, afterByteArray);

            // remove the afterCandidate and point afterCandidate and the added region to beforeCandidate
            regionInstances.remove(afterCandidateIndex);
            // Both absorbed regions take beforeCandidate as their variable value, so they refer to
            // the merged region.
            afterCandidate.setVariableValue(Value.from(beforeCandidate, -1, false));
            regionInstance.setVariableValue(Value.from(beforeCandidate, -1, false));
            regionInstance.setParentInstance(this);
            // Every merge path returns the new region's handle at offset 0, just as the non-merge
            // path does.
            return regionInstance.getRegionHandle(BigInteger.ZERO);
        } else if (beforeCandidate != null) {
            // the new region needs to be appended before and it takes on beforeCandidate's value
            ByteArray beforeByteArray = beforeCandidate.getByteArray();

            // beforeCandidate will merge together everything
            beforeCandidate.initRegion(beforeCandidate.getLowerAddress(),
                    beforeCandidate.getSize().add(regionInstance.getSize()), isAllocatable);

            // copy together the initial values from candidates and new region
            ByteArray concatByteArray = beforeCandidate.getByteArray();
            // Only the old bytes are copied back, at the start; the grown tail belongs to the new
            // region.
            concatByteArray.put(beforeByteArray);

            // point the added region to beforeCandidate
            regionInstance.setVariableValue(Value.from(beforeCandidate, -1, false));
            // The new region is parented here but not added to the list, because beforeCandidate
            // now covers its range.
            regionInstance.setParentInstance(this);
            // Returns the new region's handle at offset 0, as the other paths do.
            return regionInstance.getRegionHandle(BigInteger.ZERO);
        } else if (afterCandidate != null) {
            // the new region needs to be appended after and it takes on afterCandidate's role
            ByteArray afterByteArray = afterCandidate.getByteArray();

            // afterCandidate will merge together everything
            afterCandidate.initRegion(regionInstance.getLowerAddress(),
                    afterCandidate.getSize().add(regionInstance.getSize()), isAllocatable);

            // copy together the initial values from candidates and new region
            ByteArray concatByteArray = afterCandidate.getByteArray();
            // In this branch the afterCandidate's start was moved down to the new region's start,
            // so its previous bytes now belong at the tail of the larger array.
            concatByteArray.put(concatByteArray.length - afterByteArray.length, afterByteArray);

            // afterCandidates stores everything
            regionInstance.setVariableValue(Value.from(afterCandidate, -1, false));
            // The list order is unchanged because afterCandidate's new start is exactly its old
            // start minus the new region's size.
            return regionInstance.getRegionHandle(BigInteger.ZERO);
        }

        // No merge was possible, so the region joins the list as a separate entry.
        regionInstances.add(regionInstance);
        regionInstance.setParentInstance(this);
        // The sort keeps the list ordered by lower address, which the opaque placement above
        // relies on.
        Collections.sort(regionInstances,
                (o1, o2) -> o1.getLowerAddress().compareTo(o2.getLowerAddress()));

        return regionInstance.getRegionHandle(BigInteger.ZERO);
    }

    /**
     * An action matches by identity, by diagram name, or by the deduplicated name of its declaring
     * field; the first match in list order is returned.
     */
    public ActionInstance getActionInstance(final InstancesContainer instance) {
        if (actionInstances != null && !actionInstances.isEmpty()) {
            String instanceName = instance.getDiagramName();
            for (ActionInstance actionInstance : actionInstances) {
                if (instance == actionInstance) {
                    return actionInstance;
                }

                String actionInstanceName = actionInstance.getDiagramName();
                // Lets a lookup by the handle name declared for the action find it when the
                // diagram name differs.
                String actionHandleName = ScenarioUtils.getDeduplicateName(actionInstance.getRfField());
                if (instanceName.equals(actionInstanceName) || instanceName.equals(actionHandleName)) {
                    return actionInstance;
                }
            }
        }
        return null;
    }

    /**
     * Runs the superclass work first, then creates one instance for each non-static member field.
     * Each field becomes a ref field, a child component, a pool or a plain field, checked in that
     * order.
     */
    @Override
    public void createSubInstances(final Map<RfNamedElement, InstancesContainer> backPointersMap,
            final boolean isVariableInstance) {
        super.createSubInstances(backPointersMap, isVariableInstance);
        RfNamedElement rfComponentOrArray = typeInstance.rfInstanceType;
        Collection<RfNamedElement> rfFields = rfComponentOrArray.getMembersForElab(null, SemanticUtils.MEMBER_FIELDS,
                null);
        // A type without member fields is never entered into backPointersMap.
        if (rfFields == null || rfFields.isEmpty()) {
            return;
        }

        // Marks this type as lying on the current nesting chain while its fields are built. The
        // two-argument remove later deletes only this exact mapping.
        backPointersMap.put(rfComponentOrArray, this);
        for (RfNamedElement rfField : rfFields) {
            // Static fields belong to the type rather than to each instance, so they get no
            // per-instance copy.
            if (rfField.isStatic()) {
                continue;
            }

            RfNamedElement rfFieldType = Utils.getAssociatedType((RfField) rfField);
            RfNamedElement rfFieldBaseType = Utils.getBaseElementType(rfFieldType);
            int arraySize = Utils.getAssociatedTypeArrayDim((RfField) rfField);
            final boolean isRef = ((RfField) rfField).isRef();

            // An array-typed field must have a positive dimension; for example, a dimension of 0
            // reports "Wrong array dimension '0'" and interrupts elaboration.
            if (rfFieldType instanceof RfCollectionType
                    && ((RfCollectionType) rfFieldType).getCollectionKind() == DataType.CollectionKind.ARRAY
                    && arraySize <= 0) {
                ScenarioUtils.printError(Utils.append("Wrong array dimension '", arraySize, "' for '",
                        getHierarchicalPath(), ".", rfField.getElabName(), "'"), true, rfField.getDeclaration());
                throw new Solver.InterruptException();
            }

            // Ref is checked first, so a ref to a component or pool is still created as a ref
            // field instance.
            if (isRef) {
                createRefFieldInstance(null, (RfField) rfField, rfFieldType, arraySize, -1, false);
            } else if (rfFieldBaseType instanceof RfStruct && ((RfStruct) rfFieldBaseType).getStructKind() == StructKind.COMPONENT) {
                createComponentInstance(backPointersMap, (RfField) rfField, rfFieldType, arraySize, -1);
            } else if (((RfField) rfField).getFieldModifier() == FieldModifier.POOL) {
                createPoolInstance(backPointersMap, (RfField) rfField, rfFieldBaseType, arraySize);
            } else {
                createFieldInstance(backPointersMap, null, (RfField) rfField, rfFieldType, arraySize, -1, false);
            }
        }

        // Removing the mapping keeps sibling fields of the same type from being reported as
        // recursion.
        backPointersMap.remove(rfComponentOrArray, this);
    }

    /**
     * Creates a child component, then builds its subtree unless it is a ref. For an array, it also
     * creates one item child per element under the array instance.
     */
    private void createComponentInstance(final Map<RfNamedElement, InstancesContainer> backPointersMap, RfField rfField,
            RfNamedElement rfFieldType, int arraySize, int arrayItemIndex) {
        ComponentInstance componentInstance = new ComponentInstance(rfField, rfFieldType, arraySize, arrayItemIndex,
                this, scenario);
        addChildComponentInstance(componentInstance);

        // Ref component instances have no subtree of their own, so neither recursion checking nor
        // expansion applies to them.
        if (componentInstance.isRefTypeInstance()) {
            return;
        }

        // detect infinite recursion
        InstancesContainer backPointer = backPointersMap.get(rfFieldType);
        // A type already in the map lies higher on this chain. For example, a component A that
        // contains a field of type A is reported and interrupts elaboration.
        if (backPointer != null) {
            ScenarioUtils.printError(Utils.append("Infinite recursion detected for '", rfFieldType.getElabName(),
                    "' instantiation"), true, rfField.getDeclaration());
            throw new Solver.InterruptException();
        }

        // The map holds every type on the current nesting chain, so recursion is detected along
        // the chain from the root down rather than across siblings.
        backPointersMap.put(rfFieldType, componentInstance);
        // Recursion into the child happens while its type is mapped, so any deeper use of the same
        // type is caught.
        componentInstance.createSubInstances(backPointersMap, false);
        backPointersMap.remove(rfFieldType, componentInstance);

        // The array instance's own subtree has been built; its items are then created as its
        // children, with indices 0 to arraySize - 1.
        if (componentInstance.isArrayType()) {
            RfNamedElement rfItemFieldType = Utils.getAssociatedType((RfCollectionType) rfFieldType);
            // A nested array item gets its own dimension; a non-array item gets -1, like a scalar
            // field.
            int itemArraySize = rfItemFieldType instanceof RfCollectionType
                    ? Utils.getAssociatedTypeArrayDim((RfCollectionType) rfItemFieldType) : -1;

            // Items go through createComponentInstance too, so each item is seeded, checked for
            // recursion and expanded in the same way.
            for (int i = 0; i < arraySize; i++) {
                componentInstance.createComponentInstance(backPointersMap, rfField, rfItemFieldType, itemArraySize, i);
            }
        }
    }

    /**
     * The pool is parented and added, which seeds it with its index, before getInitialStateObject
     * is called; the returned value is not used here.
     */
    private void createPoolInstance(final Map<RfNamedElement, InstancesContainer> backPointersMap, RfField rfField,
            RfNamedElement rfFieldType, int poolSize) {
        Pool poolInstance = new Pool(backPointersMap, this, rfField, rfFieldType, poolSize, scenario);
        poolInstance.parentComponentInstance = this;
        this.addPool(poolInstance);

        poolInstance.getInitialStateObject();
    }

    /**
     * The path is cached after the first call and built from the parent's path, so a whole chain
     * of ancestors is built at most once.
     */
    @Override
    public InstancePath getInstancePath() {
        if (instancePath != null) {
            return instancePath;
        }

        // The raw parent field is used, so an array item's path includes its array instance; the
        // root gets a null parent path.
        instancePath = new InstancePath(parentComponentInstance == null ? null : parentComponentInstance.getInstancePath(),
                isArrayItem(), this);
        return instancePath;
    }

    @Override
    public InstancePath getHierarchicalPath() {
        return this.getInstancePath();
    }

    /**
     * Depth-first walk: visit runs before the children, including pure ones, and postVisit runs
     * after them. Returning false from any visit stops the whole walk, skips postVisit for the
     * nodes still open, and makes every caller return false.
     */
    public boolean accept(final InstanceVisitor<ComponentInstance> visitor) {
        // Array instances are not passed to visit themselves, but their items, which are their
        // children, are.
        boolean continueVisit = this.isArrayType() ? true : visitor.visit(this);
        if (!continueVisit) {
            return false;
        }

        List<ComponentInstance> componentInstances = getComponentInstances(true);
        for (ComponentInstance child : componentInstances) {
            continueVisit = child.accept(visitor);
            if (!continueVisit) {
                return false;
            }
        }

        // postVisit runs even for array instances, unlike visit.
        visitor.postVisit(this);
        return true;
    }

    /**
     * Walks up the raw parent chain, including array instances, and returns the nearest instance,
     * starting with this one, whose declaring field is the candidate by identity; returns null
     * past the root.
     */
    public ComponentInstance getParentComponentInstance(final RfField instanceCandidate) {
        if (rfComponentInstance == instanceCandidate) {
            return this;
        }
        if (parentComponentInstance == null) {
            return null;
        }
        return parentComponentInstance.getParentComponentInstance(instanceCandidate);
    }

    /**
     * Same walk as above, matching the instance type by identity against the candidate struct.
     */
    public ComponentInstance getParentComponentInstance(final RfStruct componentCandidate) {
        if (typeInstance.rfInstanceType == componentCandidate) {
            return this;
        }
        if (parentComponentInstance == null) {
            return null;
        }
        return parentComponentInstance.getParentComponentInstance(componentCandidate);
    }

    /**
     * The int key must be written after defaultWriteObject, in the same order that readObject
     * reads it back.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        // The key comes from a scenario-wide mapping, so reading it back requires the same mapping
        // to be in place.
        int key = ScenarioUtils.getKeyOfRf(rfComponentInstance);
        out.writeInt(key);
    }

    /**
     * Restores the transient field from the key; the other transient field, instancePath, is left
     * null and rebuilt on demand.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        int key = in.readInt();
        rfComponentInstance = (RfField) ScenarioUtils.getRfOfKey(key);
    }

    /**
     * Returns true when this component has no pools; otherwise it requires every pool to allow
     * actionInstance1 before actionInstance2.
     */
    protected boolean canInsertBefore(final ActionInstance actionInstance1, final ActionInstance actionInstance2) {
        if (poolInstances == null || poolInstances.isEmpty()) {
            return true;
        }

        for (Pool pool : poolInstances) {
            if (!pool.canInsertBefore(actionInstance1, actionInstance2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Delegates the check to each local pool; child components are not visited here.
     */
    public void checkResourcePoolSchedulingConsistency() {
        if (poolInstances == null || poolInstances.isEmpty()) {
            return;
        }

        for (Pool pool : poolInstances) {
            pool.checkResourcePoolSchedulingConsistency();
        }
    }

    /**
     * Runs this component's INIT_DOWN blocks before its non-pure children and its INIT_UP blocks
     * after them. For a root R with child C the order is R down, C down, C up, R up.
     */
    protected void applyInitExecDescriptors(final Model model, final Map<String, GeneratedVar> variableSolverMap) {
        applyExecDescriptors(model, variableSolverMap, ExecBlockKind.INIT_DOWN, getRfComponent());

        // init kinds
        List<ComponentInstance> componentInstances = getComponentInstances(false);
        if (componentInstances != null && !componentInstances.isEmpty()) {
            for (ComponentInstance componentInstance : componentInstances) {
                componentInstance.applyInitExecDescriptors(model, variableSolverMap);
            }
        }

        // getRfComponent may be null here for a non-struct instance type; that value is passed
        // through unchanged.
        applyExecDescriptors(model, variableSolverMap, ExecBlockKind.INIT_UP, getRfComponent());
    }

    /**
     * Appends only the pools reported as state pools; the caller owns the list and may gather from
     * several components into it.
     */
    public void collectStateObjectPools(final List<Pool> pools) {
        if (poolInstances == null || poolInstances.isEmpty()) {
            return;
        }

        for (Pool pool : poolInstances) {
            if (pool.isState()) {
                pools.add(pool);
            }
        }
    }

    public List<Pool> getPoolInstances() {
        return poolInstances;
    }

    /**
     * Only a single index into an array instance is supported, and it returns the item child at
     * that index; a slice, or an index into a non-array, raises an EvaluationException.
     */
    @Override
    public InstancesContainer getRange(final int lsb, final int msb) {
        if (lsb == msb && arraySize > 0) {
            return childrenInstances.get(lsb);
        } else {
            throw new Solver.EvaluationException(
                    new StringBuilder("Cannot evaluate '").append(toString()).append("[").append(lsb)
                            .append("]' variable instance").toString());
        }
    }

    @Override
    protected Collection<? extends InstancesContainer> getMembers() {
        List<ComponentInstance> componentInstances = getComponentInstances(true);
        return componentInstances;
    }

    @Override
    protected boolean isValueCopyAssignment() {
        return false;
    }

    /**
     * Searches this component's non-pure children for allocatable regions. If any are found,
     * already-allocated ranges for the claim's action are removed and the result is returned. If
     * none are found, the search moves up to the parent, and reaching the root with nothing found
     * raises an error.
     */
    final public AllocatableRegions getAllocatableRegions(final InstancesContainer claimInstance, final int line,
            final ParserPath parserPath) {
        List<ComponentInstance> componentInstances = getComponentInstances(false);
        if (!componentInstances.isEmpty()) {
            // An identity-based set keeps distinct region instances apart even when their contents
            // compare equal.
            AllocatableRegions allocatableRegions = new AllocatableRegions(
                    Collections.newSetFromMap(new IdentityHashMap<RegionInstance, Boolean>()), new IntDomain());
            for (ComponentInstance componentInstance : componentInstances) {
                if (componentInstance.regionInstances == null || componentInstance.regionInstances.isEmpty()) {
                    continue;
                }

                for (RegionInstance regionInstance : componentInstance.regionInstances) {
                    if (!regionInstance.isAllocatable()) {
                        continue;
                    }
                    // Each allocatable region adds itself and its free range to the shared result.
                    regionInstance.getFullAllocatableDomain(allocatableRegions, claimInstance);
                }
            }
            // An empty domain here means no child had an allocatable region, so the search
            // continues at the parent.
            if (!allocatableRegions.allocatableDomain.isEmpty()) {
                scenario.removeAllocatedRegions(allocatableRegions, claimInstance.getParentActionInstance());
                // Children had regions but all were taken, so this fails at once without trying
                // the parent.
                if (allocatableRegions.allocatableDomain.isEmpty()) {
                    throw new Solver.EvaluationException(Utils.append("No allocatable region available to resolve claim '",
                            claimInstance.toString(), "'"), line, parserPath);
                }
                return allocatableRegions;
            }
        }

        // Reached at the root when no level up the chain offered an allocatable region.
        if (parentComponentInstance == null) {
            throw new Solver.EvaluationException(Utils.append("No allocatable region available to resolve claim '",
                    claimInstance.toString(), "'"), line, parserPath);
        }

        return parentComponentInstance.getAllocatableRegions(claimInstance, line, parserPath);
    }

    /**
     * Collects executors from the executor groups of this component's non-pure children whose
     * "trait" field type is the same type object as the claim's; when none match, the search moves
     * to the parent, and reaching the root with nothing found raises an error.
     */
    final public List<ComponentInstance> getAllocatableExecutors(final InstancesContainer claimInstance,
            final int line, final ParserPath parserPath) {
        List<ComponentInstance> componentInstances = getComponentInstances(false);
        if (!componentInstances.isEmpty()) {
            List<ComponentInstance> allocatableExecutors = new ArrayList<>();
            for (ComponentInstance componentInstance : componentInstances) {
                if (componentInstance.executorInstances == null || componentInstance.executorInstances.isEmpty()) {
                    continue;
                }

                for (ComponentInstance executorInstance : componentInstance.executorInstances) {
                    FieldInstance claimTraitInstance = claimInstance.getFieldInstance("trait");
                    FieldInstance executorTraitInstance = executorInstance.getFieldInstance("trait");
                    // Types are compared by reference, so only exactly the same trait type
                    // qualifies.
                    if (claimTraitInstance.getRfFieldType() != executorTraitInstance.getRfFieldType()) {
                        continue;
                    }
                    allocatableExecutors.add(executorInstance);
                }
            }
            if (!allocatableExecutors.isEmpty()) {
                return allocatableExecutors;
            }
        }

        // Reached at the root when no level up the chain offered a matching executor.
        if (parentComponentInstance == null) {
            throw new Solver.EvaluationException(Utils.append("No allocatable executor available to resolve claim '",
                    claimInstance.toString(), "'"), line, parserPath);
        }

        return parentComponentInstance.getAllocatableExecutors(claimInstance, line, parserPath);
    }

    /**
     * Stores an explicit handle. It is rejected when the enclosing component, skipping any array
     * level, is a core-lib "reg_group_c" instance; the root is always accepted.
     */
    public void setHandle(final HndlValue handleValue, final int line, final ParserPath parserPath) {
        if (parentComponentInstance != null) {
            // Register groups nested in a register group get their handle computed by getHandle
            // from the parent's offset methods instead.
            if (getParentComponentInstance().getRfComponent().isCoreLibInstanceOf("reg_group_c")) {
                throw new Solver.EvaluationException(
                        Utils.append("Cannot set the handle of inner register group '", this, "'"), line, parserPath);
            }
        }

        this.handleValue = handleValue;
    }

    /**
     * Returns the cached handle if there is one. Otherwise it builds an empty path and climbs the
     * parent chain, and the computed handle is cached. A handle delivered through ReturnException
     * by get_offset_of_path is cached the same way.
     */
    public HndlValue getHandle(final int line, final ParserPath parserPath) {
        try {
            if (handleValue != null) {
                return handleValue;
            }

            // The empty array-init is the path that each level of the climb prepends its
            // name/index item to.
            InlineInit pathExpr = new InlineInit(Utils.getNodeStructTypeField(true), InlineInit.Kind.ARRAY_INIT, line,
                    parserPath);

            handleValue = getHandle(pathExpr, line, parserPath);
            return handleValue;

        } catch (ReturnException e) {
            // The first returned expression carries the handle built from the enclosing handle
            // plus the whole-path offset.
            handleValue = (HndlValue) e.getReturnValue().get(0).expr;
            return handleValue;
        }
    }

    /**
     * Adds this level's {name, index} item to the front of the path, then asks the enclosing
     * component for the offset. The finally block pops the item, so the path is restored however
     * the call ends.
     */
    final private HndlValue getHandle(final InlineInit pathExpr, final int line, final ParserPath parserPath) {
        // The root yields null before its handleValue is consulted, which makes a direct child of
        // the root fail in getHandleOffset unless it has its own cached handle.
        if (parentComponentInstance == null) {
            return null;
        }
        if (handleValue != null) {
            return handleValue;
        }

        try {
            final boolean isArrayItem = isArrayItem();
            // An array item is addressed by its array's name and its own index; other instances
            // use their own name.
            final String registerName = isArrayItem ? parentComponentInstance.getName() : getName();
            final StringExpression nameExpr = new StringExpression(Utils.append("\"", registerName, "\""), line,
                    parserPath);

            // Non-array instances have arrayItemIndex -1, so their index becomes 0.
            final int index = Math.max(arrayItemIndex, 0);
            final IntExpression indexExpr = new IntExpression(Integer.toString(index), BigInteger.valueOf(index),
                    false, line, parserPath);

            final InlineInit pathItem = new InlineInit(Utils.getNodeStructTypeField(false), InlineInit.Kind.STRUCT_INIT,
                    line, parserPath);
            pathItem.addItem(new StringExpression("name", line, parserPath), nameExpr);
            pathItem.addItem(new StringExpression("index", line, parserPath), indexExpr);

            // Because each ancestor prepends its item, the path reads from the outermost level to
            // the innermost. For register r in group g in block b with a known handle, b sees the
            // path [{g,0},{r,0}].
            pathExpr.addItem0(pathItem);
            final RfStruct rfComponent = getRfComponentBaseType(line, parserPath);
            final String registerTypeName = rfComponent.getName();
            // The offset lookup skips an array instance and goes straight to the component that
            // declares the array.
            final ComponentInstance parentInstance = isArrayItem
                    ? parentComponentInstance.parentComponentInstance : parentComponentInstance;
            return parentInstance.getHandleOffset(pathExpr, registerTypeName, isArrayItem, nameExpr, indexExpr, line,
                    parserPath);
        } finally {
            // The pop also runs while a ReturnException unwinds, so every level removes exactly
            // the item it added.
            pathExpr.removeItem0();
        }
    }

    /**
     * Resolves this component's own handle recursively, then uses its type's offset methods to add
     * the offset of the requested child.
     */
    private final HndlValue getHandleOffset(final InlineInit pathExpr, final String registerTypeName,
            final boolean isArrayItem, final StringExpression nameExpr, final IntExpression indexExpr, final int line,
            final ParserPath parserPath) {
        // This recursion climbs until an ancestor returns a cached handle or the root returns
        // null.
        final HndlValue handleValue = getHandle(pathExpr, line, parserPath);
        if (handleValue == null) {
            throw new Solver.EvaluationException(Utils.append(
                    "Cannot determine the handle of inner register or register group '", registerTypeName, "'"), line,
                    parserPath);
        }

        // The methods are looked up on this enclosing component's type, with an array type reduced
        // to its item type.
        final RfStruct rfComponent = getRfComponentBaseType(line, parserPath);

        // The order of calling register methods is shown below
        // 1. get_offset_of_path - this way the handle type is known
        // 2. get_offset_of_instance_array - for inner registers, case in which the handle is not known
        // 3. get_offset_of_instance - for registers, case in which the handle is not known
        RfMethod rfMethod = Utils.getMethod(rfComponent, "get_offset_of_path");
        // A method without an AST node counts as not implemented, and the next option is tried.
        if (rfMethod != null && rfMethod.getNodeAST() != null) {
            MethodCallInstance methodInstance = new MethodCallInstance(this, rfMethod,
                    Collections.singletonList(pathExpr), line, parserPath);
            Value offsetValue = methodInstance.evaluateMethodCall(this);
            BigInteger offset = offsetValue.getIntValue();
            // Zero offsets are allowed; only negative results are rejected.
            if (offset.compareTo(BigInteger.ZERO) < 0) {
                throw new Solver.EvaluationException(
                        Utils.append("Negative offset not allowed for '", nameExpr, "'"), rfMethod.getDeclaration());
            }
            final HndlValue newHandleValue = HndlValue.from(handleValue, offset, line, parserPath);
            // The result is thrown rather than returned, so it skips all the lower levels that
            // would otherwise add their own offsets, since this offset already covers the whole
            // path; the public getHandle catches it.
            throw new Expression.ReturnException(Collections.singletonList(new Expression.ExprAndDep<Value>(
                    newHandleValue, (InstancesContainer) null, LazyString.create(this::toString), line)));

        } else if (isArrayItem) {
            // An array item needs the array name and index, so a plain get_offset_of_instance is
            // not accepted for it.
            rfMethod = Utils.getMethod(rfComponent, "get_offset_of_instance_array");
            if (rfMethod != null && rfMethod.getNodeAST() != null) {
                MethodCallInstance methodInstance = new MethodCallInstance(this, rfMethod,
                        Arrays.asList(nameExpr, indexExpr), line, parserPath);
                Value offsetValue = methodInstance.evaluateMethodCall(this);
                BigInteger offset = offsetValue.getIntValue();
                if (offset.compareTo(BigInteger.ZERO) < 0) {
                    throw new Solver.EvaluationException(Utils.append("Negative offset not allowed for '", nameExpr, "'"),
                            rfMethod.getDeclaration());
                }
                return HndlValue.from(handleValue, offset, line, parserPath);
            } else {
                throw new Solver.EvaluationException(
                        Utils.append("'", registerTypeName,
                                "' must implement get_offset_of_instance_array() or " + "get_offset_of_path() to get"
                                        + " the '", getName(), "' offset"),
                        line, parserPath);
            }

        } else {
            // The non-array case passes only the child's name, since its index is always 0.
            rfMethod = Utils.getMethod(rfComponent, "get_offset_of_instance");
            if (rfMethod != null && rfMethod.getNodeAST() != null) {
                MethodCallInstance methodInstance = new MethodCallInstance(this, rfMethod,
                        Collections.singletonList(nameExpr), line, parserPath);
                Value offsetValue = methodInstance.evaluateMethodCall(this);
                BigInteger offset = offsetValue.getIntValue();
                if (offset.compareTo(BigInteger.ZERO) < 0) {
                    throw new Solver.EvaluationException(Utils.append("Negative offset not allowed for '", nameExpr, "'"),
                            rfMethod.getDeclaration());
                }

                return HndlValue.from(handleValue, offset, line, parserPath);

            } else {
                throw new Solver.EvaluationException(
                        Utils.append("'", registerTypeName,
                                "' must implement get_offset_of_instance() or " + "get_offset_of_path() to get the '",
                                getName(), "' offset"),
                        line, parserPath);
            }
        }
    }

    /**
     * Returns the struct type used for offset lookups: an array type is reduced to its item type,
     * and anything that is not a struct is reported as an internal error.
     */
    private RfStruct getRfComponentBaseType(final int line, final ParserPath parserPath) {
        RfNamedElement rfFieldType = getRfFieldType();
        // For example, an array of register components becomes the register component type.
        rfFieldType = rfFieldType instanceof RfCollectionType
                ? Utils.getArrayItemType((RfCollectionType) rfFieldType) : rfFieldType;
        if (!(rfFieldType instanceof RfStruct)) {
            throw new Solver.EvaluationException("Internal error RHD_1", line, parserPath);
        }

        return (RfStruct) rfFieldType;
    }

    /**
     * A component's displayed value is its hierarchical instance path.
     */
    @Override
    public String toStringVariableValue() {
        return getInstancePath().toString();
    }
}
