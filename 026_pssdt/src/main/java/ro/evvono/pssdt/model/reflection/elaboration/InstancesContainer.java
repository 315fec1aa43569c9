/*
 * Base for the runtime instances of an elaborated scenario. Each instance holds a TypeInstance,
 * which owns its type and its child field instances, and a current Value; most structural calls go
 * through that TypeInstance and follow reference instances to their target. getVariable maps an
 * instance onto the solver Model and caches the result by hierarchical name in a shared map:
 * collections and structs become compound variables over their children, fixed or non-random
 * values become constants, and random leaves become variables bounded by width and domain.
 * GeneratedVar.storeValue later writes solved values back. Around this sit value reading with lazy
 * initial values, deep copy and compare over the field tree, bit packing and unpacking, top-down
 * seeding, and port connection by swapping shared TypeInstances.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import static java.util.Collections.emptyMap;
import static ro.evvono.pssdt.model.reflection.elaboration.util.Utils.append;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.CompoundVariable;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntDomain.DomainValueNameProvider;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.StrVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfField.RfIndexField;
import ro.evvono.pssdt.model.reflection.RfField.RfIteratorField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.ConstraintDescriptor.ExecStmtDescriptor;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.Value;
import ro.evvono.pssdt.model.reflection.elaboration.Scenario.ExecDescriptors;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.EvaluationException;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.InterruptException;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.NullRefException;
import ro.evvono.pssdt.model.reflection.elaboration.TypeInstance.RefTypeInstance;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * Subclasses supply paths, parent lookups and the declaring RfField; the rest works off
 * typeInstance and variableValue. Child order is the field map's iteration order, and seeding,
 * printing, packing and compound variables all walk children in that order.
 */
public abstract class InstancesContainer extends LabeledElement implements ListContainer<InstancesContainer> {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared, not owned: connect points several containers at one TypeInstance, so child fields
	 * and solve state set through one are seen by all. It is null when no field type or scenario
	 * was given, and most type predicates below then answer false.
	 */
	protected TypeInstance typeInstance;
    protected Scenario scenario;
    /**
     * Current value, with null meaning unset; a reference instance keeps a reference Value here
     * and reaches its target through getRefValue.
     */
    protected Value variableValue;
    /**
     * Null until hierarchicalSeeding assigns it from a parent; once set it is never reseeded by
     * that walk.
     */
    protected Long seed;

    /**
     * The type instance is built before the scenario field is assigned, which is why
     * createTypeInstance receives the scenario as an argument instead of reading the field.
     */
    protected InstancesContainer(String name,
                                 int arraySize,
                                 int arrayItemIndex,
                                 BigInteger runtimeId,
                                 RfNamedElement rfFieldType,
                                 boolean isRef,
                                 Scenario scenario) {

        super(name, arraySize, arrayItemIndex, runtimeId);
        this.typeInstance = createTypeInstance(rfFieldType, isRef, scenario);
        this.scenario = scenario;
    }

    /**
     * Returns null when the field type or the scenario is missing; NullRefInstance passes no field
     * type and so ends up with no type instance at all.
     */
    public final TypeInstance createTypeInstance(RfNamedElement rfFieldType, boolean isRef, Scenario scenario) {
        if(rfFieldType == null)
            return null;

        if(scenario == null)
            return null;

        return scenario.createTypeInstance(this, isRef, rfFieldType);
    }

    /**
     * Width in bits of this instance's value; -1 here means no fixed width. pack, unpack, integer
     * variables and stored solver results all take their width and sign from nofBits and hasSign.
     */
    public int nofBits() {
        return -1;
    }

    public boolean hasSign() {
        return false;
    }

    public IntDomain getIntDomain() {
        return null;
    }

    public boolean isRefTypeInstance() {
        return typeInstance instanceof RefTypeInstance;
    }

    /**
     * The three mutators below write straight into typeInstance, so they need a type instance and,
     * unlike the lookups further down, do not follow references.
     */
    public void addChildFieldInstance(String instanceName, FieldInstance fieldInstance, boolean isAllowDuplicate) {
        typeInstance.addChildFieldInstance(instanceName, fieldInstance, isAllowDuplicate);
    }

    public void addReferenceChildFieldInstance(String referenceName, FieldInstance fieldInstance, boolean isAllowDuplicate) {
        typeInstance.addReferenceChildFieldInstance(referenceName, fieldInstance, isAllowDuplicate);
    }

    public void setFieldInstances(Map<String, FieldInstance> fieldInstances) {
        typeInstance.setFieldInstances(fieldInstances);
    }

    /**
     * Gives an empty map when there is no type instance, but passes on a null map from a type
     * instance that has none, so callers check for both.
     */
    public Map<String, FieldInstance> getFieldInstances() {
        return typeInstance == null ? emptyMap() : typeInstance.fieldInstances;
    }

    /**
     * Same null handling as getFieldInstances, but both cases turn into an empty list for the
     * debugger.
     */
    public Collection<? extends InstancesContainer> debuggerGetMembers() {
        if(typeInstance == null)
            return Collections.emptyList();

        if(typeInstance.fieldInstances == null)
            return Collections.emptyList();

        return typeInstance.fieldInstances.values();
    }

    /**
     * Delegates to the shared type instance, so the cleanup affects every container connected to
     * it.
     */
    public void clean() {
        typeInstance.clean();
    }

    public ComponentInstance getRootComponent() {
        return scenario == null ? null : scenario.rootComponent;
    }

    /**
     * Repeat index and iterator values are refused at this level; callers need a container that
     * provides a repeat context.
     */
    public Value getRepeatIndexValue(RfIndexField rfField) {
        throw new UnsupportedOperationException();
    }

    public Value getRepeatIteratorValue(RfIteratorField rfField) {
        throw new UnsupportedOperationException();
    }

    /**
     * Seeds are assigned top down: a child gets this seed mixed with its position, and its own
     * fields get positions from 1 in map order. A candidate that already has a seed is left alone
     * together with its subtree.
     */
    protected void hierarchicalSeeding(InstancesContainer candidate, int index) {
        // This check also ends the recursion, so a subtree that is reached a second time keeps the
        // seeds from its first visit.
        if(candidate.seed != null)
            return;

        // The parent must already hold a seed before it can seed children; the root of the walk
        // gets its seed directly.
        if(seed == null)
            throw new UnsupportedOperationException();

        // A SplitMix64 step of (seed, index): siblings, and the same position under a neighbouring
        // seed, get unrelated seeds (seed + index gave neighbours nearly the same first values)
        long z = seed * 0x9E3779B97F4A7C15L + index;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        candidate.seed = z ^ (z >>> 31);

        // The map may be null or empty for leaves, and then the walk stops at the candidate.
        Map<String, FieldInstance> fieldInstances = candidate.getFieldInstances();
        if(fieldInstances == null || fieldInstances.isEmpty())
            return;

        int subindex = 0;
        for(FieldInstance fieldInstance : fieldInstances.values()) {
            subindex += 1;
            // The recursion runs on the candidate, so each field's seed is mixed from the
            // candidate's seed and its 1-based position.
            candidate.hierarchicalSeeding(fieldInstance, subindex);
        }
    }

    public abstract ActionInstance getParentActionInstance();

    public abstract ComponentInstance getParentComponentInstance();

    public abstract InstancePath getInstancePath();

    public abstract InstancePath getHierarchicalPath();

    public abstract RfField getRfField();

    /**
     * The base step only gives the instance its unique id; the back-pointer map and the variable
     * flag are not used at this level.
     */
    public void createSubInstances(Map<RfNamedElement, InstancesContainer> backPointersMap, boolean isVariableInstance) {
        createUniqueId();
    }

    /**
     * Two instances that belong to different live scenarios must not be mixed; this logs a fatal
     * internal error and stops elaboration through InterruptException.
     */
    protected void internalCheckObsoleteScenario(InstancesContainer candidate) {
       if(scenario != null && candidate.scenario != null && scenario != candidate.scenario) {
           ScenarioUtils.logError("Internal fatal error OBS_1", -1, null);
           throw new InterruptException();
       }
    }

    /**
     * Field creation and lookup below go through unwrapRefTypeInstance. On a reference they act on
     * the referenced instance's type; on an empty reference they throw NullRefException naming
     * this path.
     */
    public FieldInstance createRefFieldInstance(String nameOverride, RfField rfField, RfNamedElement rfFieldType, int arraySize, int arrayItemIndex, boolean isVariableInstance) {
        return (unwrapRefTypeInstance()).createRefFieldInstance(nameOverride, rfField, rfFieldType, arraySize, arrayItemIndex, isVariableInstance, runtimeId);
    }

    public FieldInstance createFieldInstance(Map<RfNamedElement, InstancesContainer> backPointersMap, String instanceName, RfField rfField, RfNamedElement rfFieldType, int arraySize, int arrayItemIndex, boolean isVariableInstance) {
        return (unwrapRefTypeInstance()).createFieldInstance(backPointersMap, instanceName, rfField, rfFieldType, arraySize, arrayItemIndex, isVariableInstance, false, runtimeId);
    }

    public FieldInstance createFieldInstance(Map<RfNamedElement, InstancesContainer> backPointersMap, String instanceName, RfField rfField, RfNamedElement rfFieldType, int arraySize, int arrayItemIndex, boolean isVariableInstance, boolean isAllowDuplicate) {
        return (unwrapRefTypeInstance()).createFieldInstance(backPointersMap, instanceName, rfField, rfFieldType, arraySize, arrayItemIndex, isVariableInstance, isAllowDuplicate, runtimeId);
    }
    
    public FieldInstance getFieldInstance(InstancesContainer instance) {
        return (unwrapRefTypeInstance()).getFieldInstance(instance);
    }

    public FieldInstance getFieldInstance(String instanceName) {
        return (unwrapRefTypeInstance()).getFieldInstance(instanceName);
    }

    public FieldInstance getFieldInstance(int arrayItemIndex) {
        return (unwrapRefTypeInstance()).getFieldInstance(arrayItemIndex);
    }

    /**
     * Checks run in a fixed order: compound types first, then references, strings, handles and
     * unique ids, and only then integer forms. Booleans print as true or false, enums by item
     * name, and other integers in the solver's radix at this instance's width.
     */
    public String toStringVariableValue() {
        if(isCollectionType() || isStructType())
            return toStringArrayVariableValue();

        // A reference prints the value of the instance it points to, or null when it holds no
        // reference.
        if(isRefTypeInstance())
            return (variableValue == null || !Value.isReference(variableValue)) ? "null" : variableValue.getRefValue().toStringVariableValue();

        if(isStringType())
            return getStringVariableValue();

        if(isHandleType())
            return (variableValue == null ? "0" : variableValue.getStringValue());

        // A unique id prints its hierarchical path rather than a number.
        if(isUniqueIdField())
            return getHierarchicalPath().toString();

        // Reading the integer may load and cache the scenario's initial value as a side effect;
        // see getIntegerVariableValue.
        BigInteger value = getIntegerVariableValue();
        if(typeInstance != null && typeInstance.isBooleanType())
            return value.equals(BigInteger.ZERO) ? "false" : "true";

        if(typeInstance != null && typeInstance.isEnumType()) {
            // The enum item is looked up by its numeric value; intValueExact throws
            // ArithmeticException when the value does not fit in an int.
            RfEnumItem rfEnumItem = ((RfEnumType)typeInstance.rfInstanceType).getEnumItem(value.intValueExact(), null);
            return rfEnumItem.getElabName();
        }

        return Utils.formatNumber(ScenarioUtils.getSolver().radix(), value, nofBits(), 4);
    }

    /**
     * Prints children in map order as { a, b }. Collections show only their item fields and skip
     * other members, structs prefix each field with .name =, and unique-id fields are never shown.
     * With no field map the result is "{ }".
     */
    public String toStringArrayVariableValue() {
        Map<String, FieldInstance> fieldInstances = getFieldInstances();
        if(fieldInstances == null)
            return "{ }";

        StringBuilder result = new StringBuilder("{ ");
        boolean isFirst = true;
        boolean isArrayType = isCollectionType();
        boolean isStructType = isStructType();
        for(FieldInstance fieldInstance : fieldInstances.values()) {

            if(isArrayType && !fieldInstance.isArrayItem())
                continue;

            if(fieldInstance.isUniqueIdField())
                continue;

            if(!isFirst)
                result.append(", ");
            isFirst = false;
            // For example, a struct with fields x and y gives { .x = …, .y = … }, each value
            // formatted by that field's own toStringVariableValue.
            if(isStructType)
                result.append(".").append(fieldInstance.getName()).append(" = ");

            result.append(fieldInstance.toStringVariableValue());
        }

        return result.append(" }").toString();
    }

    /**
     * Follows reference chains recursively, so a reference to a reference ends at the first
     * non-reference instance's type instance.
     */
    protected TypeInstance unwrapRefTypeInstance() {
        if(isRefTypeInstance()) {
            if(variableValue == null || !Value.isReference(variableValue))
                throw new NullRefException(append("'", getHierarchicalPath(), "' is null"));
            return variableValue.getRefValue().unwrapRefTypeInstance();
        } else
            return typeInstance;
    }

    /**
     * Resolution order: a stored integer wins, and an array item without one reads as zero.
     * Otherwise the scenario's initial value is used. A non-random instance caches the result,
     * storing a zero of its own width and sign when there is no integer initial value. A random
     * instance caches nothing, so the solver can still assign it.
     */
    public final BigInteger getIntegerVariableValue() {
        Value value = getVariableValue();
        if(Value.isInteger(value))
            return value.getIntValue();
        else if(isArrayItem())
            return BigInteger.ZERO;

        boolean isRand = isRand();
        value = Utils.getInitialValue(scenario, this);
        if(value == null || !Value.isInteger(value)) {
            if(!isRand)
                setVariableValue(Value.from(BigInteger.ZERO, nofBits(), hasSign()));

            return BigInteger.ZERO;
        }

        if(!isRand)
            setVariableValue(value);

        return value.getIntValue();
    }

    /**
     * Same scheme as getIntegerVariableValue, for strings: a stored string or null Value wins, and
     * an array item reads as null. Non-random instances cache the initial value, or a null string
     * Value when there is none.
     */
    public String getStringVariableValue() {
        Value value = getVariableValue();
        if(Value.isString(value) || Value.isNull(value))
            return value.getStringValue();
        else if(isArrayItem())
            return null;

        boolean isRand = isRand();
        value = Utils.getInitialValue(scenario, this);
        if(value == null || !Value.isString(value)) {
            if(!isRand)
                setVariableValue(Value.from((String)null, -1, false));

            return null;
        }

        if(!isRand)
            setVariableValue(value);

        return value.getStringValue();
    }

    /**
     * Clears the value so that later reads fall back to initial values.
     */
    protected void initVariableValue() {
        this.variableValue = null;
    }

    protected ExecBlockKind solvedState() {
        return getCurrentSolveState();
    }

    /**
     * The solve state lives on the type instance, so connected containers share it. With no type
     * instance the state reads as NONE, and setting it is ignored.
     */
    protected final ExecBlockKind getCurrentSolveState() {
        if(typeInstance == null)
            return ExecBlockKind.NONE;

        return typeInstance.currentSolveState;
    }

    protected final void setCurrentSolveState(ExecBlockKind currentSolveState) {
        if(typeInstance == null)
            return;

        typeInstance.currentSolveState = currentSolveState;
    }

    /**
     * Only random struct fields and ports get the pre-solve pass. && binds tighter than ||, so any
     * port qualifies whether it is random or not.
     */
    protected final void preSolveFields() {
        Map<String, FieldInstance> fieldInstances = getFieldInstances();
        if(fieldInstances == null || fieldInstances.isEmpty())
            return;

        for(FieldInstance fieldInstance : fieldInstances.values()) {
            if(fieldInstance.isRand() && fieldInstance.isStructType() || fieldInstance.isPort())
                fieldInstance.preSolve();
        }
    }

    /**
     * Uses exactly the same field selection as preSolveFields, so each field that was pre-solved
     * is also post-solved.
     */
    protected final void postSolveFields() {
        Map<String, FieldInstance> fieldInstances = getFieldInstances();
        if(fieldInstances == null || fieldInstances.isEmpty())
            return;

        for(FieldInstance fieldInstance : fieldInstances.values()) {
            if(fieldInstance.isRand() && fieldInstance.isStructType() || fieldInstance.isPort())
                fieldInstance.postSolve();
        }
    }

    /**
     * The six listed states count as solved; every other state, NONE included, does not.
     * Subclasses can change the state consulted by overriding solvedState.
     */
    protected boolean isSolved() {

        switch(solvedState()) {
            case POST_SOLVE:
            case BODY:
            case RUN_START:
            case RUN_END:
            case SOLVE_COMPOUND:
            case SOLVE:
                return true;
        }

        return false;
    }

    /**
     * A reference to this very instance is ignored, so an instance never holds itself as its
     * value. A Value that Value.isNull accepts is stored as plain null.
     */
    public void setVariableValue(Value value) {
        if(value != null && Value.isReference(value) && value.getRefValue() == this)
            return;

        this.variableValue = Value.isNull(value) ? null : value;
    }

    public Value getVariableValue() {
        return variableValue;
    }

    /**
     * Stores whatever Value.from(value) returns and skips the self-reference and null checks of
     * setVariableValue.
     */
    public void setDirectVariableValue(Value value) {
        this.variableValue = Value.from(value);
    }

    public boolean isRef() {
        RfField rfField = getRfField();
        if(rfField != null && rfField.isRef())
            return true;

        return false;
    }

    /**
     * Without initialize, returns the stored value, except that a self-reference reads as null.
     * With initialize, a stored value wins; otherwise a default is built per kind: an empty
     * reference as a null string Value, a struct or collection as a Value wrapping this instance,
     * and a handle as a zero handle. Random leaves stay null, and other leaves load and cache the
     * scenario's initial value.
     */
    public final Value getVariableValue(boolean initialize) {

        if(!initialize) {
            if(variableValue != null && Value.isReference(variableValue) && variableValue.getRefValue() == this)
                return null;

            return variableValue;
        } else if(variableValue != null)
            return variableValue;
        if(isRefTypeInstance()) {
            if(variableValue == null)
                return Value.from((String)null, -1, false);
        } else if(isStructType() || isCollectionType())
            return Value.from(this, -1, false);
        else if(isHandleType())
            return Value.from(null, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, false);

        if(isRand())
            return variableValue;
        
        variableValue = Utils.getInitialValue(scenario, this);
        return variableValue;
    }

    public Value getVariableDebuggerValue() {
        return getVariableValue(true);
    }
    
    public boolean isRand() {
        return false;
    }

    /**
     * Returns the solver variable for this instance. It is created on first use and cached in
     * variableSolverMap under both the requested name and the path name, so a later call with
     * either name gets the same GeneratedVar.
     */
    public IntVariable getVariable(Model model, String overrideVarName, InstancePath varHierarchicalPath, Map<String, GeneratedVar> variableSolverMap, boolean printConnectMessage) {

        // The path must end at this very instance; a mismatch prints an error and stops
        // elaboration.
        InstancesContainer instance = varHierarchicalPath.lastSegment().getInstance();
        if(instance != this) {
            ScenarioUtils.print(append("*** Error: Wrong field instance '", getHierarchicalPath(), "' vs '", varHierarchicalPath, "'"));
            throw new InterruptException();
        }

        String origVariableName = varHierarchicalPath.toString();
        String thisVariableName = overrideVarName == null ? origVariableName : overrideVarName;
        RfField rfField = getRfField();
        boolean isIndexVariable = rfField.isIndex();
        boolean isRand = isRand();

        // An index variable takes its current value into both names, the name followed by _ and
        // the value's text, so each value of the index gets a variable of its own.
        if(isIndexVariable && variableValue != null) {
            thisVariableName = append(thisVariableName, "_", variableValue);
            origVariableName = append(origVariableName, "_", variableValue);
        }

        boolean isStructType = isStructType();
        // Struct kinds other than plain STRUCT get no variable and return null.
        if(isStructType && !isStructType(StructKind.STRUCT))
            return null;

        boolean isBooleanType = isBooleanType();
        boolean isStringType = isStringType();
        boolean isCollectionType = isCollectionType();
        // An instance counts as solved only when it is random and its parent action reports itself
        // solved.
        ActionInstance parentActionInstance = isRand ? getParentActionInstance() : null;
        boolean isSolved = parentActionInstance != null && parentActionInstance.isSolved();
        boolean isResourcePoolReuseValue = isRand && !isSolved && isResourceReuseValue();
        GeneratedVar result = null;
        // isGenerated marks instances whose present value stands fixed: index variables,
        // non-random instances, those under a solved action and values reused from a resource
        // pool. Only these turn an existing value into a constant.
        boolean isGenerated = isIndexVariable || !isRand || isSolved || isResourcePoolReuseValue;

        // A hit under the requested name returns at once, with no printing.
        result = variableSolverMap.get(thisVariableName);
        if(result != null)
            return result.getIntVariable();

        // A hit only under the path name is aliased under the requested name. For fixed instances
        // the constant is printed (print-only), but no second variable is built.
        result = variableSolverMap.get(origVariableName);
        if(result != null) {

            if(variableSolverMap.get(thisVariableName) == null && isGenerated)
                declareExisting(model, thisVariableName, false, true, isIndexVariable, isBooleanType);

            variableSolverMap.put(thisVariableName, result);
            return result.getIntVariable();
        }

        // The unique id of a collection stands for the whole collection. The name loses the
        // [unique_id] suffix plus one more character before it, the path loses its last segment,
        // and the collection's own variable is returned.
        if(isUniqueIdField()) {
            InstancesContainer parentInstance = ((FieldInstance)this).getParentInstance();
            if(parentInstance.isCollectionType()) {

                String arrayVarName = thisVariableName.substring(0, thisVariableName.length() - "[unique_id]".length() - 1);
                return parentInstance.getVariable(model, arrayVarName, varHierarchicalPath.removeLastSegment(), variableSolverMap, printConnectMessage);
            }
        }

        // A collection becomes one CompoundVariable over its item variables, built with the flag
        // true. Its text lists the item values once every item is instantiated.
        if(isCollectionType) {
            LinkedHashMap<String, Variable> variables = getArrayVariables(model, variableSolverMap);
            LazyString textVarValue = LazyString.create(()-> append(" = ", toStringVariableValue(variables.values())));
            result = new GeneratedVar(this, new CompoundVariable(model, variables, thisVariableName, true), textVarValue);
            variableSolverMap.put(thisVariableName, result);
            variableSolverMap.put(origVariableName, result);
            return result.getIntVariable();
        } else if(isStructType) {
            LinkedHashMap<String, Variable> variables = getCompoundVariables(model, variableSolverMap);
            LazyString textVarValue = LazyString.create(()-> append(" = ", toStringVariableValue(variables.values())));
            result = new GeneratedVar(this, new CompoundVariable(model, variables, thisVariableName, false), textVarValue);
            variableSolverMap.put(thisVariableName, result);
            variableSolverMap.put(origVariableName, result);
            return result.getIntVariable();
        }

        // A name that is already present with a null entry disables the debug print for this
        // declaration.
        boolean isDisablePrint = variableSolverMap.containsKey(thisVariableName);
        // A fixed, non-reference value becomes a constant through declareExisting. When that
        // builds nothing, for a value that is neither string nor integer, a fresh variable is made
        // below.
        if(variableValue != null && !Value.isReference(variableValue) && isGenerated) {
            result = declareExisting(model, thisVariableName, isDisablePrint, false, isIndexVariable, isBooleanType);
            if(result != null) {
                variableSolverMap.put(thisVariableName, result);
                variableSolverMap.put(origVariableName, result);
                return result.getIntVariable();
            }
        }

        LazyString textVarValue = LazyString.create(()-> "");
        // Random leaves become free solver variables: strings limited to the declared in-strings
        // or the whole string domain, booleans over true and false, and integers by width, sign
        // and declared domain.
        if(isRand) {
            DataType dataType = getDataType();

            if(isStringType) {
                // When the parent action was solved earlier, the earlier result is passed to the
                // model as its incremental value for this name.
                if(isSolved && Value.isString(variableValue) && variableValue.getStringValue() != null)
                    model.setIncrementalValue(thisVariableName, variableValue.getStringValue());

                String[] inStrings = dataType.getInStrings();
                textVarValue = LazyString.create(()-> append(" in ", inStrings == null ? "STRING_DOMAIN" : toString(inStrings)));
                result = new GeneratedVar(this, inStrings == null ? model.strVar(thisVariableName) : model.strVar(thisVariableName, inStrings), textVarValue);
            } else if(isBooleanType) {
                if(isSolved && Value.isInteger(variableValue) && variableValue.getIntValue() != null)
                    model.setIncrementalValue(thisVariableName, variableValue.getIntValue());

                textVarValue = LazyString.create(()-> " in [true, false]");
                result = new GeneratedVar(this, model.boolVar(thisVariableName), textVarValue);
            } else {
                if(isSolved && Value.isInteger(variableValue) && variableValue.getIntValue() != null)
                    model.setIncrementalValue(thisVariableName, variableValue.getIntValue());
                
                // An empty declared domain is reported at the field's declaration and throws
                // before any variable is made.
                IntDomain intVarDomain = getVariableDomain(rfField);
                IntVariable intVar = model.intVar(thisVariableName, hasSign(), nofBits(), intVarDomain);
                intVar.setDiscreteAllowed(!isIndexVariable);
                // An enum's values (enum { RD = 2, WR = 5, IDLE }) and a domain's ranges (in [1, 5..7])
                // may lie apart: the value is picked from any of their ranges, not always from the first one.
                if(isEnumType() || (intVarDomain != null && intVarDomain.getSubDomains().size() > 1))
                    intVar.setSearchStrategy(IDomain.SearchStrategy.RANDOM);
                textVarValue = LazyString.create(()-> append(" in ", toString(intVarDomain)));
                result = new GeneratedVar(this, intVar, textVarValue);
            }
        } else if(isStringType) {
            variableValue = Utils.getInitialValue(scenario, this);
            String strValue = variableValue.getStringValue() == null ? "[null]" : variableValue.getStringValue();
            textVarValue = LazyString.create(()-> append(" = ", strValue));
            result = new GeneratedVar(this, (IntVariable)model.strVar(thisVariableName, strValue).setConstant(true), textVarValue);
        } else if(isBooleanType) {
            variableValue = Utils.getInitialValue(scenario, this);
            // Any non-zero integer reads as true.
            boolean booleanValue = !variableValue.getIntValue().equals(BigInteger.ZERO);
            textVarValue = LazyString.create(()-> append(" = ", booleanValue ? "true" : "false"));
            result = new GeneratedVar(this, (IntVariable)model.boolVar(thisVariableName, booleanValue ? BigInteger.ONE : BigInteger.ZERO).setConstant(true), textVarValue);
        } else if(Utils.isSizeofMember(rfField)) {
            RfTemplateInstance rfTemplateInstance = (RfTemplateInstance)rfField.getEnclosingScope();
            RfNamedElement rfTemplateInstanceParam = rfTemplateInstance.getInstanceParameters().get(0);
            int sizeof = rfTemplateInstanceParam.sizeof();
            BigInteger intValue = BigInteger.valueOf("nbytes".equals(ScenarioUtils.getDeduplicateName(rfField)) ? Utils.nofBytes(sizeof) : sizeof);
            variableValue = Value.from(intValue, nofBits(), hasSign());
            textVarValue = LazyString.create(()-> append(" = ", intValue.toString()));
            result = new GeneratedVar(this, (IntVariable)model.intVar(thisVariableName, true, 32, intValue).setConstant(true), textVarValue);
        } else {
            // The remaining non-random integers become constants at this width and sign. Enum
            // constants are declared but not printed.
            variableValue = Utils.getInitialValue(scenario, this);
            textVarValue = LazyString.create(()-> append(" = ", variableValue.toString()));
            result = new GeneratedVar(this, (IntVariable)model.intVar(thisVariableName, hasSign(), nofBits(), variableValue.getIntValue()).setConstant(true), textVarValue);
            isDisablePrint = isDisablePrint || isEnumType();
        }

        // Registration only adds names that are still absent, so entries cached by the branches
        // above are not replaced.
        registerVariables(variableSolverMap, result, isDisablePrint, thisVariableName, origVariableName, textVarValue);
        return result.getIntVariable();
    }

    /**
     * Walks up the parent chain from this instance to the first PoolItem that is a resource, and
     * reports whether that item is in the SOLVE_REUSE_VALUE state. Without such an ancestor the
     * answer is false.
     */
    private final boolean isResourceReuseValue() {
        InstancesContainer parentInstance = this;
        do {
            if(parentInstance instanceof PoolItem && ((PoolItem)parentInstance).isResource()) {
                ExecBlockKind currentSolveState = parentInstance.getCurrentSolveState();
                if(currentSolveState == ExecBlockKind.SOLVE_REUSE_VALUE)
                    return true;

                return false;
            }
        } while((parentInstance = ((FieldInstance)parentInstance).getParentInstance()) instanceof FieldInstance);

        return false;
    }
    
    /**
     * Puts each name only if it is absent, so an earlier entry is never overwritten, and prints
     * one debug line per newly added name unless printing is disabled. The path name is skipped
     * when it equals the requested name.
     */
    protected final void registerVariables(Map<String, GeneratedVar> variableSolverMap, GeneratedVar variableValue, boolean isDisablePrint, String variableName, String origVariableName, LazyString textVariableValue) {

        if(variableName != null && !variableSolverMap.containsKey(variableName)) {
            variableSolverMap.put(variableName, variableValue);
            if(!isDisablePrint)
                ScenarioUtils.printDebug2(append("\u2007   ", "var ", variableName, textVariableValue.toString()));
        }

        if(origVariableName != null && !variableSolverMap.containsKey(origVariableName) && !origVariableName.equals(variableName)) {
            variableSolverMap.put(origVariableName, variableValue);
            if(!isDisablePrint)
                ScenarioUtils.printDebug2(append("\u2007   ", "var ", origVariableName, textVariableValue.toString()));
        }
    }

    /**
     * Builds the { v1, v2 } text for a compound variable, or returns an empty string as soon as
     * any member is not instantiated. Unique-id members show their name, and nested compounds show
     * a fixed placeholder.
     */
    private String toStringVariableValue(Collection<Variable> variables) {

        StringBuilder result = new StringBuilder("{ ");
        boolean isFirst = true;
        for(Variable variable : variables) {
            if(!isFirst)
                result.append(", ");

            if(!variable.isInstantiated()) {
                return "";
            } else {
                String variableName = variable.getName();
                if(variableName != null && variableName.endsWith("[unique_id]"))
                    result.append(variableName);
                else if(variable instanceof CompoundVariable)
                    result.append(" unsupported yet ");
                else
                    result.append(variable.value());
            }

            isFirst = false;
        }

        return result.append(" }").toString();
    }

    public boolean isUniqueIdField() {
        return false;
    }

    /**
     * Registers this instance under varName with no solver variable, so that lookups of that name
     * find the instance.
     */
    public void getVariable(String varName, Map<String, GeneratedVar> variableSolverMap) {
        variableSolverMap.put(varName, new GeneratedVar(this, null, null));
    }
    
    /**
     * Makes a constant from the stored value. Strings become string constants, integers become
     * boolean constants when isBoolean is set and integer constants of this width and sign
     * otherwise. With isPrintOnly it only prints and returns null; any other kind of value also
     * yields null.
     */
    private GeneratedVar declareExisting(Model model, String variableName, boolean isDisablePrint, boolean isPrintOnly, boolean isIndexVariable, boolean isBoolean) {

        GeneratedVar result = null;
        if(Value.isString(variableValue)) {
            LazyString textVarValue = LazyString.create(()-> append(" = ", toStringVariableValue(), " (generated)"));
            if(!isDisablePrint) {
                ScenarioUtils.printDebug2(append("\u2007   ", "var ", variableName, textVarValue));
            }

            if(!isPrintOnly)
                result = new GeneratedVar(this, (IntVariable)model.strVar(variableName, variableValue.getStringValue()).setConstant(true), textVarValue);
        } else if(Value.isInteger(variableValue) && isBoolean) {
            boolean booleanValue = Value.isTrue(variableValue);
            LazyString textVarValue = LazyString.create(()-> append(" = ", (booleanValue ? "true" : "false"), " (generated)"));
            if(!isDisablePrint) {
                ScenarioUtils.printDebug2(append("\u2007   ", "var ", variableName, textVarValue));
            }

            if(!isPrintOnly)
                result = new GeneratedVar(this, (IntVariable)model.boolVar(variableName, booleanValue ? BigInteger.ONE : BigInteger.ZERO).setConstant(true), textVarValue);
        } else if(Value.isInteger(variableValue)) {
            LazyString textVarValue = LazyString.create(()-> append(" = ", toStringVariableValue(), " (generated)"));
            // Integer values of index variables, unique ids and enum items are declared without
            // printing.
            if(!isDisablePrint && !isIndexVariable && !isUniqueIdField() && !Value.isEnumItem(variableValue))
                ScenarioUtils.printDebug2(append("\u2007   ", "var ", variableName, textVarValue));

            if(!isPrintOnly)
                result = new GeneratedVar(this, (IntVariable)model.intVar(variableName, hasSign(), nofBits(), variableValue.getIntValue()).setConstant(true), textVarValue);
        }

        return result;
    }

    /**
     * Collects only the item fields, keyed by item name in map order, so each element becomes one
     * member of the collection's compound variable.
     */
    private LinkedHashMap<String, Variable> getArrayVariables(Model model, Map<String, GeneratedVar> variableSolverMap) {

        LinkedHashMap<String, Variable> result = new LinkedHashMap<String, Variable>();

        Map<String, FieldInstance> fieldInstances = getFieldInstances();
        if(fieldInstances == null || fieldInstances.isEmpty())
            return result;

        for(FieldInstance fieldInstance : fieldInstances.values()) {

            if(!fieldInstance.isArrayItem())
                continue;

            IntVariable variable = fieldInstance.getVariable(model, null, fieldInstance.getHierarchicalPath(), variableSolverMap, false);
            result.put(fieldInstance.getName(), variable);
        }

        return result;
    }

    /**
     * Collects every field except the unique id, keyed by field name in map order.
     */
    private LinkedHashMap<String, Variable> getCompoundVariables(Model model, Map<String, GeneratedVar> variableSolverMap) {

        LinkedHashMap<String, Variable> result = new LinkedHashMap<String, Variable>();

        Map<String, FieldInstance> fieldInstances = getFieldInstances();
        if(fieldInstances == null || fieldInstances.isEmpty())
            return result;

        for(FieldInstance fieldInstance : fieldInstances.values()) {
            if(fieldInstance.isUniqueIdField())
                continue;

            IntVariable variable = fieldInstance.getVariable(model, null, fieldInstance.getHierarchicalPath(), variableSolverMap, false);
            result.put(fieldInstance.getName(), variable);
        }

        return result;
    }
    
    /**
     * Returns null when no domain is declared, which leaves the integer variable bounded only by
     * width and sign.
     */
    private final IntDomain getVariableDomain(RfField rfField) {
        IntDomain domain = getIntDomain();
        if(domain != null && domain.isEmpty()) {
            RfDefElement declaration = rfField.getDeclaration();
            ScenarioUtils.logError(append("Illegal empty domain for variable '", this, "'"), declaration.getStartLine(), declaration.getParserPath());
            throw new IllegalArgumentException();
        }

        return domain;
    }

    public boolean isInitialStateObject() {
        return false;
    }

    /**
     * Renders a domain with each bound named the way toStringVariableValue names values: booleans
     * as true or false, enum values by item name, and other numbers in the solver's radix. A null
     * domain gives null.
     */
    private String toString(IntDomain domain) {

        if(domain == null)
            return null;

        DomainValueNameProvider provider = new DomainValueNameProvider() {

            @Override
            public String nameFor(BigInteger value) {
                if(typeInstance != null && typeInstance.isBooleanType())
                    return value.equals(BigInteger.ZERO) ? "false" : "true";

                if(typeInstance != null && typeInstance.isEnumType()) {
                    RfEnumItem rfEnumItem = ((RfEnumType)typeInstance.rfInstanceType).getEnumItem(value.intValueExact(), null);
                    return rfEnumItem.getElabName();
                }

                return Utils.formatNumber(ScenarioUtils.getSolver().radix(), value, InstancesContainer.this.nofBits(), 4);
            }
        };

        return domain.toString(provider);
    }

    /**
     * Quotes and joins the values; for example, a and b give ["a", "b"].
     */
    private String toString(String[] values) {

        StringBuilder result = new StringBuilder();
        for(String value : values) {
            if(result.length() == 0)
                result.append("[\"");
            else
                result.append("\", \"");

            result.append(value);
        }

        result.append("\"]");
        return result.toString();
    }

    /**
     * Needs a type instance; the id is derived there from this instance's runtimeId.
     */
    protected void createUniqueId() {
        typeInstance.createUniqueId(runtimeId);
    }

    public RfNamedElement getRfFieldType() {
        return typeInstance.rfInstanceType;
    }

    /**
     * Moves every container that shares portInstance1's type instance over to portInstance2's,
     * registering each one as a reference there, so both sides read the same fields and solve
     * state. The returned RestoreConnect keeps the old type instance so that disconnect can undo
     * the move.
     */
    public static RestoreConnect connect(PortInstance portInstance1, PortInstance portInstance2) {

        TypeInstance restoreTypeInstance = portInstance1.typeInstance;

        List<InstancesContainer> references = restoreTypeInstance.getReferences();
        for(InstancesContainer fieldInstance : references) {
            // Containers already on the target type instance are skipped, so none is added to its
            // references twice.
            if(fieldInstance.typeInstance == portInstance2.typeInstance)
                continue;

            fieldInstance.typeInstance = portInstance2.typeInstance;
            portInstance2.typeInstance.addReference(fieldInstance);
        }

        return new RestoreConnect(restoreTypeInstance, portInstance2);
    }

    /**
     * Walks the old type instance's references again, points each moved container back at it, and
     * removes the container from the references of the type instance it was moved to. Containers
     * that are still on the old type instance are skipped.
     */
    public static void disconnect(RestoreConnect restoreConnect) {

        for(InstancesContainer fieldInstance : restoreConnect.typeInstance.getReferences()) {
            if(fieldInstance.typeInstance == restoreConnect.typeInstance)
                continue;

            fieldInstance.typeInstance = restoreConnect.typeInstance;
            restoreConnect.fieldInstance.typeInstance.removeReference(fieldInstance);
        }
    }

    /**
     * Accepts from when its type is assignment-compatible with this one. Otherwise isSameType
     * requires the very same type, and a like relation is then accepted in the direction set by
     * isLikeReversed. Last come collections whose item types are the same, compatible or alike.
     * Anything else throws EvaluationException with the prefix followed by _1 or _2.
     */
    private final RfNamedElement checkEqualsType(InstancesContainer from, String internalErrorPrefix, boolean isLikeReversed, boolean isSameType, int line, ParserPath parserPath) {
        RfNamedElement thisInstanceType = getRfFieldType();
        RfNamedElement fromInstanceType = from.getRfFieldType();

        if(SemanticUtils.isAssignmentCompatible(thisInstanceType, fromInstanceType))
            return thisInstanceType;

        if(isSameType && thisInstanceType != fromInstanceType)
            throw new EvaluationException(append("Internal error ", internalErrorPrefix, "_2"), line, parserPath);
        if(!isLikeReversed && SemanticUtils.isLike(fromInstanceType, thisInstanceType))
            return thisInstanceType;
        if(isLikeReversed && SemanticUtils.isLike(thisInstanceType, fromInstanceType))
            return thisInstanceType;

        if(thisInstanceType instanceof RfCollectionType && fromInstanceType instanceof RfCollectionType) {

            RfNamedElement thisArrayItemType = Utils.getArrayItemType((RfCollectionType)thisInstanceType);
            RfNamedElement fromArrayItemType = Utils.getArrayItemType((RfCollectionType)fromInstanceType);

            if(fromArrayItemType instanceof RfCollectionType)
                arraySize = from.arraySize;
            else if(fromArrayItemType != null && thisArrayItemType != fromArrayItemType) {
                if(SemanticUtils.isAssignmentCompatible(fromArrayItemType, thisArrayItemType))
                    return thisInstanceType;

                if(SemanticUtils.isLike(fromArrayItemType, thisArrayItemType))
                    return thisInstanceType;

                throw new EvaluationException(append("Internal error ", internalErrorPrefix, "_1"), line, parserPath);
            }

            return thisInstanceType;
        } else
            throw new EvaluationException(append("Internal error ", internalErrorPrefix, "_2"), line, parserPath);
    }

    /**
     * Copies from into this instance recursively. Leaves copy the value, collections are first
     * reshaped to the source's items, and each source field is copied into the same-named target
     * field, which is created when missing. Errors are printed or logged and end the copy at that
     * point, so fields copied before the failure keep their new values.
     */
    protected final void deepCopy(InstancesContainer from, int line, ParserPath parserPath) {
        try {
            checkEqualsType(from, "COP", false, false, line, parserPath);
            Map<String, FieldInstance> thisFieldInstances = getFieldInstances();
            Map<String, FieldInstance> fromFieldInstances = from.getFieldInstances();

            // Leaf target: a unique-id field keeps its own value, two leaves copy the value, and a
            // compound source into a leaf is an internal error.
            if(thisFieldInstances == null) {
                if(isUniqueIdField())
                    return;

                if(fromFieldInstances == null) {
                    variableValue = Value.from(from.variableValue);
                    return;
                }

                throw new EvaluationException("Internal error COP_5", line, parserPath);
            }

            // Lists, maps and sets are emptied and refilled with null placeholders, one per source
            // item, so the loop below finds a target for each. A list takes the source's size;
            // maps and sets take the source's item keys. Fixed arrays keep their items.
            if((isCollectionType() && !isArrayType())) {
                ((FieldInstance)this).clearItems();
                if(isListType()) {
                    for(int i = 0; i < from.arraySize; i += 1)
                        ((FieldInstance)this).addListItem(Value.from((String)null, -1, false), line, parserPath);
                } else if(isMapType() && fromFieldInstances != null) {
                    for(Map.Entry<String, FieldInstance> fromFieldEntry : fromFieldInstances.entrySet()) {
                        FieldInstance fromFieldInstance = fromFieldEntry.getValue();
                        if(!fromFieldInstance.isArrayItem())
                            continue;

                        ((FieldInstance)this).insertMapItem(fromFieldEntry.getKey(), Value.from((String)null, -1, false), line, parserPath);
                    }
                } else if(isSetType() && fromFieldInstances != null) {
                    for(Map.Entry<String, FieldInstance> fromFieldEntry : fromFieldInstances.entrySet()) {
                        FieldInstance fromFieldInstance = fromFieldEntry.getValue();
                        if(!fromFieldInstance.isArrayItem())
                            continue;

                        ((FieldInstance)this).insertMapItem(fromFieldEntry.getKey(), Value.from((String)null, -1, false), line, parserPath);
                    }
                }

                // Read again because the refill replaced the field map.
                thisFieldInstances = getFieldInstances();
            }

            // A compound with no source fields stays as reshaped above; any other target without
            // source fields is an internal error.
            if(fromFieldInstances == null) {
                if(isCollectionType() || isStructType())
                    return;
                else
                    throw new EvaluationException("Internal error COP_4", line, parserPath);
            }

            RfNamedElement thisInstanceType = getRfFieldType();
            for(Map.Entry<String, FieldInstance> fromFieldInstanceEntry : fromFieldInstances.entrySet()) {

                FieldInstance thisField;
                FieldInstance fromField = fromFieldInstanceEntry.getValue();
                if(fromField == null)
                    throw new EvaluationException("Internal error COP_3", line, parserPath);

                String thisName = fromFieldInstanceEntry.getKey();
                // Indexed items are matched as [i] from their index, while map and set items keep
                // their key; for example, source item 2 goes into target field [2].
                if(fromField.isArrayItem() && !fromField.isMapItem() && !fromField.isSetItem())
                    thisName = append("[", fromField.arrayItemIndex, "]");

                thisField = thisFieldInstances.get(thisName);
                if(thisField == null) {
                    // A missing target field is built from the source's declaration. An item gets
                    // a new RfField whose associated type is this collection's item type.
                    RfField rfField = fromField.isArrayItem() ? new RfField(thisName, fromField.getRfField().getDataType()) : fromField.getRfField();
                    RfNamedElement rfFieldType = fromField.isArrayItem() ? Utils.getArrayItemType((RfCollectionType)thisInstanceType) : fromField.getRfFieldType();
                    rfField.setAssociatedType(rfFieldType);
                    thisField = createFieldInstance(new IdentityHashMap<RfNamedElement, InstancesContainer>(), fromField.isMapItem() ? thisName : null, rfField, rfFieldType, fromField.arraySize, fromField.arrayItemIndex, false);
                }

                arraySize = from.arraySize;
                // The source is unwrapped first, so copying a reference copies the contents of the
                // instance it points to.
                thisField.deepCopy(Utils.unwrapReferenceInstance(fromField), line, parserPath);
            }
        } catch(EvaluationException e) {
            ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
        } catch(Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Compares two value trees. Identical instances are equal at once, and leaves compare their
     * stored values with equals. Compounds need equal sizes and a matching target for every source
     * field, and each pair is compared recursively after unwrapping references. Fields present
     * only on the target side are not visited.
     */
    protected final boolean deepCompare(InstancesContainer from, boolean isLikeReversed, boolean isSameType, int line, ParserPath parserPath) {

        try {
            if(this == from)
                return true;

            checkEqualsType(from, "COM", isLikeReversed, isSameType, line, parserPath);
            Map<String, FieldInstance> thisFieldInstances = getFieldInstances();
            Map<String, FieldInstance> fromFieldInstances = from.getFieldInstances();

            if(thisFieldInstances == null) {
                if(isUniqueIdField())
                    return true;

                if(variableValue == null || fromFieldInstances != null)
                    throw new EvaluationException("Internal error COM_5");

                if(variableValue.equals(from.variableValue))
                    return true;
                else
                    return false;
            } else if(arraySize != from.arraySize)
                return false;
            else if(fromFieldInstances == null) {
                // A list with no items on the source side matches any list of the same size.
                if(isListType())
                    return true;

                throw new EvaluationException("Internal error COM_4");
            }

            for(Map.Entry<String, FieldInstance> fromFieldEntry : fromFieldInstances.entrySet()) {

                String fromName = fromFieldEntry.getKey();
                FieldInstance fromField = fromFieldEntry.getValue();
                if(fromField == null)
                    throw new EvaluationException("Internal error COM_3");

                String thisName = fromName;
                // Indexed items are matched by index as in deepCopy; map and set items by key.
                if(fromField.isArrayItem() && !fromField.isMapItem() && !fromField.isSetItem())
                    thisName = append("[", fromField.arrayItemIndex, "]");

                FieldInstance thisField = thisFieldInstances.get(thisName);
                if(thisField == null)
                    return false;

                if(isCollectionType() && "size".equals(thisName) && arraySize != from.arraySize)
                    return false;

                InstancesContainer thisInstance = Utils.unwrapReferenceInstance(thisField);
                InstancesContainer fromInstance = Utils.unwrapReferenceInstance(fromField);

                if(!thisInstance.deepCompare(fromInstance, isLikeReversed, isSameType, line, parserPath))
                    return false;
            }

            return true;
        } catch(EvaluationException e) {
            ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
            return true;
        } catch(Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return true;
        }
    }

    /**
     * Only struct types carry exec descriptors. Each descriptor of the given kind is applied to
     * this instance in order, sharing the model and the variable map.
     */
    protected void applyExecDescriptors(Model model, Map<String, GeneratedVar> variableSolverMap, ExecBlockKind execKind, RfNamedElement rfStructType) {

        if(!(rfStructType instanceof RfStruct))
            return;

        ExecDescriptors execDescriptors = scenario.getExecDescriptors((RfStruct)rfStructType, execKind);
        if(execDescriptors == null || execDescriptors.descriptors.isEmpty())
            return;

        for(ExecStmtDescriptor execDescriptor : execDescriptors.descriptors)
            execDescriptor.apply(scenario, model, variableSolverMap, null, this, null, null);
    }

    /**
     * Solve steps are refused at this level; preSolveFields and postSolveFields call them only on
     * random struct fields and ports.
     */
    public void preSolve() {
        throw new UnsupportedOperationException();
    }

    public boolean solve() {
        throw new UnsupportedOperationException();
    }

    public void postSolve() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gathers, depth-first in map order, every instance whose type is that exact element.
     * References are not followed, and a matching action is added without searching its fields.
     */
    public final void collectInstancesOfType(List<InstancesContainer> result, RfNamedElement rfNamedElement) {

        if(rfNamedElement == null || typeInstance == null || typeInstance.rfInstanceType == null)
            return;

        if(isRefTypeInstance())
            return;

        if(rfNamedElement == typeInstance.rfInstanceType) {
            result.add(this);
            if(this instanceof ActionInstance)
                return;
        }

        Map<String, FieldInstance> fieldInstances = getFieldInstances();
        if(fieldInstances == null || fieldInstances.isEmpty())
            return;

        for(FieldInstance fieldInstance : fieldInstances.values())
            fieldInstance.collectInstancesOfType(result, rfNamedElement);
    }

    public InstancesContainer internalThis() {
        return this;
    }

    /**
     * The type predicates below ask the type instance and answer false when there is none.
     */
    public boolean isBooleanType() {
        if(typeInstance != null && typeInstance.isBooleanType())
            return true;

        return false;
    }

    public boolean isStringType() {
        if(typeInstance != null && typeInstance.isStringType())
            return true;

        return false;
    }

    public boolean isHandleType() {
        if(typeInstance != null && typeInstance.isHandleType())
            return true;

        return false;
    }

    public boolean isEnumType() {
        if(typeInstance != null && typeInstance.isEnumType())
            return true;

        return false;
    }

    public boolean isStructType() {
        if(typeInstance != null && typeInstance.isStructType())
            return true;

        return false;
    }

    public boolean isStructType(StructKind structKind) {
        if(typeInstance != null && typeInstance.isStructType(structKind))
            return true;

        return false;
    }

    public boolean isCollectionType() {
        if(typeInstance != null && typeInstance.isCollectionType())
            return true;

        return false;
    }

    public boolean isArrayType() {
        if(typeInstance != null && typeInstance.isArrayType())
            return true;

        return false;
    }

    public boolean isListType() {
        if(typeInstance != null && typeInstance.isListType())
            return true;

        return false;
    }

    public boolean isMapType() {
        if(typeInstance != null && typeInstance.isMapType())
            return true;

        return false;
    }

    public boolean isSetType() {
        if(typeInstance != null && typeInstance.isSetType())
            return true;

        return false;
    }

    public boolean isVectorType() {
        if(typeInstance != null && typeInstance.isVectorType())
            return true;

        return false;
    }

    /**
     * These two differ: with no type instance they answer true, and they answer false only when a
     * type instance says otherwise.
     */
    public boolean isIntegerType() {
        if(typeInstance != null && !typeInstance.isIntType())
            return false;

        return true;
    }

    public boolean isUintType() {
        if(typeInstance != null && !typeInstance.isUintType())
            return false;

        return true;
    }

    /**
     * Only a single index is accepted, on an instance with a positive arraySize: [i] returns the
     * item at index i. A range or a non-array throws EvaluationException.
     */
    public InstancesContainer getRange(int lsb, int msb) {
        if(lsb != msb || arraySize <= 0)
            throw new EvaluationException(append("Cannot evaluate '", toString(), "[", lsb, "]' variable instance"));

        return getFieldInstance(lsb);
    }

    protected abstract Collection<? extends InstancesContainer> getMembers();

    protected abstract boolean isValueCopyAssignment();

    /**
     * Refused at this level; getVariable calls it for random leaves to read their in-strings.
     */
    protected DataType getDataType() {
        throw new UnsupportedOperationException();
    }

    protected RfNamedElement getAssociatedType() {
        throw new UnsupportedOperationException();
    }

    /**
     * Flattens the leaf fields and lays their bits side by side from bit 0 upward, each at the
     * next free offset. For example, a 3-bit field holding 5 and a 4-bit field holding 2 give 5 +
     * (2 << 3) = 21 over 7 bits. Any field whose value is not an integer throws
     * UnsupportedOperationException.
     */
    public final Value pack() {

        BigInteger packResult = BigInteger.ZERO;
        int nofBits = 0;
        boolean isBinEndian = isBinEndianPacking();

        LinkedList<FieldInstance> childrenFieldInstances = new LinkedList<>();
        Utils.flattenFieldInstances(childrenFieldInstances, this, isBinEndian);

        for(FieldInstance childFieldInstance : childrenFieldInstances) {
            // The value is read with initialize set, so non-random leaves without a stored value
            // pack their initial value.
            Value packValue = childFieldInstance.getVariableValue(true);
            if(!Value.isInteger(packValue))
                throw new UnsupportedOperationException();

            for(int i = 0; i < packValue.nofBits(); i += 1) {
                if(packValue.getIntValue().testBit(i))
                    packResult = packResult.setBit(i + nofBits);
            }

            nofBits += packValue.nofBits();
        }

        // pad the packed value up to a whole number of bytes
        if(isBinEndian) {
            // The padding zeros go at the low end: the 7-bit result 21 gets one bit and becomes 42
            // over 8 bits, and a width that is already a multiple of 8 gets none.
            int paddingBits = (8 - nofBits % 8) % 8;
            packResult = packResult.shiftLeft(paddingBits);
            nofBits += paddingBits;
        }

        return Value.from(packResult, nofBits, false);
    }

    /**
     * Writes bits from packValue back into the flattened fields, each taking as many bits as its
     * own width. By default the first field takes the lowest bits. In bin-endian order the offset
     * starts at the top and each field takes the highest remaining bits, with the first bit read
     * becoming its most significant. For example, in an 8-bit value the first 3-bit field takes
     * bits 7 to 5.
     */
    public final void unpack(Value packValue) {

        boolean isBinEndian = isBinEndianPacking();
        // Bin-endian reading counts down from the total width; the default order counts up from
        // zero.
        int nofBits = isBinEndian ? packValue.nofBits() : 0;

        LinkedList<FieldInstance> childrenFieldInstances = new LinkedList<>();
        Utils.flattenFieldInstances(childrenFieldInstances, this, false);

        for(FieldInstance childFieldInstance : childrenFieldInstances) {

            BigInteger packResult = BigInteger.ZERO;
            int fieldInstanceNofBits = childFieldInstance.nofBits();
            boolean fieldInstanceHasSign = childFieldInstance.hasSign();

            for(int i = 0; i < fieldInstanceNofBits; i += 1) {
                if(isBinEndian) {
                    if(packValue.getIntValue().testBit(nofBits - 1 - i))
                        packResult = packResult.setBit(fieldInstanceNofBits - 1 - i);
                } else {
                    if(packValue.getIntValue().testBit(i + nofBits))
                        packResult = packResult.setBit(i);
                }
            }

            if(isBinEndian)
                nofBits -= fieldInstanceNofBits;
            else
                nofBits += fieldInstanceNofBits;
            
            // Each field gets a Value of its own width and sign flag, replacing whatever it held
            // before.
            childFieldInstance.setVariableValue(Value.from(packResult, fieldInstanceNofBits, fieldInstanceHasSign));
        }
    }

    /**
     * Only structs whose declaration sets bin-endian packing use that order; everything else packs
     * from bit 0 upward.
     */
    private final boolean isBinEndianPacking() {
        if(isStructType() && ((RfStruct)typeInstance.rfInstanceType).isBinEndianPacking())
            return true;

        return false;
    }

    /**
     * Tells whether the type is an instance of the core-library type transparent_addr_claim_s;
     * this needs a type instance.
     */
    protected final boolean isTransparentClaim() {
        return typeInstance.rfInstanceType.isCoreLibInstanceOf("transparent_addr_claim_s");
    }
    
    public final Scenario getScenario() {
        return scenario;
    }

    public final BigInteger getRuntimeId() {
        return runtimeId;
    }

    /**
     * Undo record for connect: the type instance the moved containers had before, and the port
     * whose type instance they were moved to.
     */
    static class RestoreConnect {
        private TypeInstance typeInstance;
        private InstancesContainer fieldInstance;

        public RestoreConnect(TypeInstance typeInstance, InstancesContainer fieldInstance) {
            this.typeInstance = typeInstance;
            this.fieldInstance = fieldInstance;
        }
    }

    /**
     * Wraps an instance and answers path, parent, field and member queries for it, while its value
     * always reads as a null string Value. It is built without a field type, so it has no type
     * instance.
     */
    public static class NullRefInstance extends InstancesContainer {

    	private static final long serialVersionUID = 1L;

        private InstancesContainer instance;

        public NullRefInstance(InstancesContainer instance) {
            // Uses the default runtime id and passes no field type, which leaves typeInstance
            // null.
            super(instance.getName(), -1, -1, Solver.DEFAULT_RUNTIME_ID, null, false, instance.scenario);
            this.instance = instance;
        }
        
        @Override
        public ActionInstance getParentActionInstance() {
            return instance.getParentActionInstance();
        }
        
        @Override
        public ComponentInstance getParentComponentInstance() {
            return instance.getParentComponentInstance();
        }
        
        @Override
        public InstancePath getInstancePath() {
            return instance.getInstancePath();
        }

        @Override
        public InstancePath getHierarchicalPath() {
            return instance.getHierarchicalPath();
        }

        @Override
        public RfField getRfField() {
            return instance.getRfField();
        }

        @Override
        protected Collection<? extends InstancesContainer> getMembers() {
            return instance.getMembers();
        }

        @Override
        protected boolean isValueCopyAssignment() {
            return false;
        }

        /**
         * Always a fresh null string Value, whatever the wrapped instance holds.
         */
        @Override
        public Value getVariableValue() {
            return Value.from((String)null, -1, false);
        }

        @Override
        public Value getVariableDebuggerValue() {
            return Value.from((String)null, -1, false);
        }
    }

    /**
     * Links an instance with the solver variable made for it and with the lazily built text shown
     * after the variable's name in debug output.
     */
    public static class GeneratedVar {

        protected Variable variable;
        protected InstancesContainer instance;
        /**
         * Text such as " in [true, false]" or " = value", built only when it is printed.
         */
        protected LazyString inDeclarationDomain;

        public static class ClaimGeneratedVar extends GeneratedVar {

            private Collection<RegionInstance> regionInstances;

            public ClaimGeneratedVar(InstancesContainer instance, CompoundVariable variable, Collection<RegionInstance> regionInstances) {
                super(instance, null, null);
                this.variable = variable;
                this.regionInstances = regionInstances;
            }

            public void storeValue(Scenario scenario) {
                if(instance == null)
                    return;

                Map<String, ? extends Variable> variables = ((CompoundVariable)variable).getVariables();
                BigInteger addressValue = variables.get("@addr").value();
                RegionInstance regionInstance = getRegion(addressValue);
                Value.HndlValue handleValue = Value.from(regionInstance, addressValue, BigInteger.ZERO, variables.get("@size").value(), !BigInteger.ZERO.equals(variables.get("@permanent").value()));
                instance.setVariableValue(handleValue);
                scenario.alloc(instance);
            }

            /**
             * Bounds are inclusive, and the first matching region wins; for example, a region from
             * 0x1000 to 0x1FFF contains 0x1FFF. When no region matches, an internal error is
             * reported at the field's declaration.
             */
            private RegionInstance getRegion(BigInteger addressValue) {
                for(RegionInstance regionInstance : regionInstances) {
                    BigInteger lowerAddress = regionInstance.getLowerAddress();
                    BigInteger upperAddress = regionInstance.getUpperAddress();
                    if(addressValue.compareTo(lowerAddress) < 0 || addressValue.compareTo(upperAddress) > 0)
                        continue;

                    return regionInstance;
                }

                RfDefElement declaration = instance.getRfField().getDeclaration();
                throw new EvaluationException("Internal error CLM_1", declaration.getStartLine(), declaration.getParserPath());
            }

            /**
             * A claim holds a compound variable, so asking it for an int variable is refused.
             */
            public IntVariable getIntVariable() {
                throw new UnsupportedOperationException();
            }
        }

        public GeneratedVar(InstancesContainer instance, IntVariable variable, LazyString inDeclarationDomain) {
            this.instance = instance;
            this.variable = variable;
            this.inDeclarationDomain = inDeclarationDomain;
        }

        /**
         * Writes the solved value back into the instance. Compound variables are skipped, strings
         * are stored as string values, handles as an address handle with no region, and everything
         * else with the instance's own width and sign.
         */
        public void storeValue(Scenario scenario) {
            if(instance == null)
                return;

            if(variable instanceof CompoundVariable)
                return;

            if(variable instanceof StrVariable)
                instance.setVariableValue(Value.from(((StrVariable)variable).getValue(), -1, false));
            else if(instance.isHandleType())
                instance.setVariableValue(Value.from(null, variable.value(), BigInteger.ZERO, BigInteger.ZERO, false));
            else
                instance.setVariableValue(Value.from(variable.value(), instance.nofBits(), instance.hasSign()));
        }

        public InstancesContainer getInstance() {
            return instance;
        }

        public String toStringVariableValue() {
            return instance.toStringVariableValue();
        }

        /**
         * Casts the stored variable; getVariable returns this result for every kind of variable it
         * caches.
         */
        public IntVariable getIntVariable() {
            return (IntVariable)variable;
        }
    }
}
