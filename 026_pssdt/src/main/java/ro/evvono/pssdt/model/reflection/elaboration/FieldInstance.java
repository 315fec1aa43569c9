/*
 * Models one field inside an elaborated instance tree: a member of an action, component or pool, a
 * member of an aggregate field, or one item of a collection field. The static factory picks the
 * concrete kind (region, variable, port or plain field), and this base answers bind and port
 * queries with false, null or empty lists, or throws UnsupportedOperationException where only a
 * port can act. The parent link set through setParentInstance drives path building, parent action
 * and component lookup, the rand test and solve-state resolution. Collection fields keep their
 * items as child field instances keyed by index or key, with arraySize as the count and -1 read as
 * empty. Derived members such as "size", "sum", "initial", "instance_id" and sizeof members are
 * computed from the parent rather than stored.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import antlr.collections.AST;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Stack;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * Field of a CompoundType object instance. Can be Method parameter, method outputparam, super action inputs &
 * outputs, action extension fields and any type of non-compound fields.
 */
public
class FieldInstance extends InstancesContainer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kind argument of hasHierarchicalBinds and getHierarchicalBinds; this base ignores it in
	 * both.
	 */
	public enum HierarchicalBindKind
	{
		UP,
		DOWN,
		BOTH
	}

	/**
	 * Result of canHierarchicallyBindTo; OK() leaves failReason null, and FAIL carries the message
	 * explaining why binding is refused.
	 */
	public static
	class Status
	{
		private
		boolean isOK;

		private
		String failReason;

		public static
		Status OK()
		{
			return new Status(true, null);
		}

		public static
		Status FAIL(String message)
		{
			return new Status(false, message);
		}

		public
		Status(boolean isOK, String failReason)
		{
			this.isOK = isOK;
			this.failReason = failReason;
		}

		public
		String getFailReason()
		{
			return failReason;
		}

		public
		boolean isOK()
		{
			return isOK;
		}
	}

	/**
	 * create() builds a PortInstance when the field's modifier is one of these four, but only
	 * after the region and variable checks have not matched.
	 */
	protected static final EnumSet<FieldModifier> PORT_FIELD_MODIFIER = EnumSet.of(FieldModifier.INPUT,
			FieldModifier.OUTPUT, FieldModifier.SHARE, FieldModifier.LOCK);

	/** The rf field of this instance. */
	private transient RfField rfField;

	/** Field modifier of this instance type in type specialization. */
	protected FieldModifier      fieldModifier;


	/**
	 * Parent instance containing this field. {@link ComponentInstance } for root component field, {@link ActionInstance } for action field
	 * or {@link FieldInstance } for a field of an aggregate field instance.
	 */
	private InstancesContainer parentInstance;

	private boolean isTraversed;

	/**
	 * The order of checks matters: a region type wins over isVariableInstance, which wins over the
	 * port modifiers, so a variable copy of an input field becomes a VariableInstance, not a
	 * PortInstance.
	 */
	public static
	FieldInstance create(RfField rfField, RfNamedElement rfFieldType, boolean isVariableInstance, int arraySize, int arrayItemIndex, BigInteger runtimeId,
			Scenario scenario)
	{
		if (Utils.isRegionInstance(rfFieldType))
		{
			return new RegionInstance(rfField, rfFieldType, arraySize, arrayItemIndex, runtimeId, scenario);
		}
		else if (isVariableInstance)
		{
			return new VariableInstance(rfField, rfFieldType, arraySize, arrayItemIndex, runtimeId, scenario);
		}
		else if (PORT_FIELD_MODIFIER.contains(rfField.getFieldModifier()))
		{
			return new PortInstance(rfField, rfFieldType, arraySize, arrayItemIndex, runtimeId, scenario);
		}
		else
		{
			return new FieldInstance(rfField, rfFieldType, arraySize, arrayItemIndex, runtimeId, scenario);
		}
	}

	/**
	 * The instance name is the deduplicated name of rfField, and the ref flag comes from the
	 * field; fieldModifier is cached here so later checks need not go back to rfField.
	 */
	protected
	FieldInstance(RfField rfField, RfNamedElement rfFieldType, int arraySize, int arrayItemIndex, BigInteger runtimeId, Scenario scenario)
	{
		super(ScenarioUtils.getDeduplicateName(rfField), arraySize, arrayItemIndex, runtimeId, rfFieldType, rfField.isRef(), scenario);
		this.rfField = rfField;
		this.fieldModifier = rfField.getFieldModifier();
	}

	public
	boolean isTraversed()
	{
		return isTraversed;
	}

	public
	void setTraversed(boolean isTraversed)
	{
		this.isTraversed = isTraversed;
	}

	/**
	 * Name-only instance: array size and item index are -1, with the default runtime id and no
	 * type, scenario or rfField, which is why several methods below test rfField for null.
	 */
	protected
	FieldInstance(String name)
	{
		super(name, -1, -1, Solver.DEFAULT_RUNTIME_ID, null, false, null);
	}

	@Override
	public
	boolean isInitialStateObject()
	{
		// A field with no parent cannot be part of an initial state object; otherwise the answer
		// is inherited from the nearest container.
		if (parentInstance == null)
		{
			return false;
		}
		return parentInstance.isInitialStateObject();
	}

	@Override
	public
	InstancePath getInstancePath()
	{
		// Requires parentInstance to be set, since the path is built by extending the parent's
		// path with this field.
		return new InstancePath(parentInstance.getInstancePath(), isArrayItem(), this);
	}

	@Override
	public
	InstancePath getHierarchicalPath()
	{
		// Fields of an initial state object always extend the parent's hierarchical path, even
		// when they are named "comp".
		if (isInitialStateObject())
		{
			return new InstancePath(parentInstance.getHierarchicalPath(), isArrayItem(), this);
		}
		// A name-only field has no declaration and therefore no hierarchical path.
		if (rfField == null)
		{
			return null;
		}
		// A field elaborated as "comp" resolves to its component's own path, so members reached
		// through it are addressed directly under the component.
		if ("comp".equals(rfField.getElabName()))
		{
			return getParentComponentInstance().getHierarchicalPath();
		}
		return new InstancePath(parentInstance.getHierarchicalPath(), isArrayItem(), this);
	}

	/**
	 * The base has no binds of any kind; subclasses that can bind override these queries and the
	 * list getters below, which return null here.
	 */
	protected
	boolean hasBinds(BigInteger runtimeId)
	{
		return false;
	}

	protected
	boolean hasHierarchicalBinds(BigInteger runtimeId, HierarchicalBindKind hierarchicalBindKind)
	{
		return false;
	}

	protected
	boolean hasPoolBinds(BigInteger runtimeId)
	{
		return false;
	}

	public
	List<PortInstance> getBinds()
	{
		return null;
	}

	public
	List<PortInstance> getPoolBinds()
	{
		return null;
	}

	public
	List<PortInstance> getHierarchicalBinds(HierarchicalBindKind hierarchicalBindKind)
	{
		return null;
	}

	public
	InstancesContainer getParentInstance()
	{
		return parentInstance;
	}

	/**
	 * Return the {@link ActionInstance } containing this field(directly or recursively).
	 */
	@Override
	public
	ActionInstance getParentActionInstance()
	{
		// Climbs through nested aggregate fields until an action is found; reaching a component, a
		// pool or a missing parent ends the walk with null.
		InstancesContainer parent = parentInstance;
		do
		{
			if (parent instanceof ActionInstance)
			{
				return (ActionInstance) parent;
			}
			else if (parent instanceof FieldInstance)
			{
				parent = ((FieldInstance) parent).parentInstance;
			}
			else
			{
				// component or pool
				parent = null;
			}
		}
		while (parent != null);
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public
	RfField getRfField()
	{
		return rfField;
	}

	/** {@inheritDoc} */
	@Override
	public
	int nofBits()
	{
		// A collection item carries the collection's rfField, not a field of the item type, so its
		// width must come from the collection's item field instead.
		if (isArrayItem()
				&& parentInstance != null
				&& parentInstance.isCollectionType()
				)
		{
			RfCollectionType rfCollectionType = (RfCollectionType) parentInstance.getRfFieldType();
			return SemanticUtils.nofBits(rfCollectionType.getItemField());
		}
		return SemanticUtils.nofBits(rfField);
	}

	/** {@inheritDoc} */
	@Override
	public
	boolean hasSign()
	{
		// Same rule as nofBits: items take their signedness from the collection's item field.
		if (isArrayItem()
				&& parentInstance != null
				&& parentInstance.isCollectionType()
				)
		{
			RfCollectionType rfCollectionType = (RfCollectionType) parentInstance.getRfFieldType();
			return SemanticUtils.hasSign(rfCollectionType.getItemField());
		}
		return SemanticUtils.hasSign(rfField);
	}

	/** {@inheritDoc} */
	@Override
	public
	IntDomain getIntDomain()
	{
		// The full domain computed for this instance is then narrowed by the declared range of the
		// field, or of the item field for collection items.
		IntDomain fullDomain = Utils.getFullIntDomain(this);

		if (isArrayItem()
				&& parentInstance != null
				&& parentInstance.isCollectionType()
				)
		{
			RfCollectionType rfCollectionType = (RfCollectionType) parentInstance.getRfFieldType();
			return SemanticUtils.toIntDomain(rfCollectionType.getItemField(), fullDomain);
		}

		return SemanticUtils.toIntDomain(rfField, fullDomain);
	}

	@Override
	protected
	DataType getDataType()
	{
		if (isArrayItem()
				&& parentInstance != null
				&& parentInstance.isCollectionType()
				)
		{
			// Set items are the keys of their set, so they take the key data type; items of lists,
			// arrays and maps take the value data type.
			DataType dataType = parentInstance.getDataType();
			if (dataType == null)
			{
				return null;
			}
			if (parentInstance.isSetType())
			{

				return dataType.getKeyDataType();
			}
			return dataType.getValueDataType();
		}

		if (rfField == null)
		{
			return null;
		}
		return rfField.getDataType();
	}

	@Override
	protected
	RfNamedElement getAssociatedType()
	{
		if (isArrayItem()
				&& parentInstance != null
				&& parentInstance.isCollectionType()
				)
		{
			// A collection item's associated type is the one associated with the collection type,
			// not with the shared rfField.
			return ((RfCollectionType) parentInstance.getAssociatedType()).getAssociatedType();
		}
		if (rfField == null)
		{
			return null;
		}
		return rfField.getAssociatedType();
	}

	/**
	 * Only collection items have a key type, read from the parent collection's data type; any
	 * other field gives null.
	 */
	public
	DataType getKeyDataType()
	{
		if (isArrayItem()
				&& parentInstance != null
				&& parentInstance.isCollectionType()
				)
		{
			DataType dataType = parentInstance.getDataType();
			if (dataType == null)
			{
				return null;
			}
			return dataType.getKeyDataType();
		}
		return null;
	}

	/**
	 * Plain fields never require a bind.
	 */
	public
	boolean requiresBind(BigInteger runtimeId)
	{
		return false;
	}

	public
	boolean isState()
	{
		// These four type tests classify by the instance type through Solver and need typeInstance
		// to be set.
		return Solver.isStateType(typeInstance.rfInstanceType);
	}

	public
	boolean isStream()
	{
		return Solver.isStreamType(typeInstance.rfInstanceType);
	}

	public
	boolean isResource()
	{
		return Solver.isResourceType(typeInstance.rfInstanceType);
	}

	public
	boolean isBuffer()
	{
		return Solver.isBufferType(typeInstance.rfInstanceType);
	}

	/**
	 * Connection and scheduling operations need port state; this base rejects them with
	 * UnsupportedOperationException.
	 */
	public
	void connectTo(PortInstance candidate)
	{
		throw new UnsupportedOperationException();
	}

	public
	void scheduleConnectTo(PortInstance candidate)
	{
		throw new UnsupportedOperationException();
	}

	public
	void connectToPoolItem(PortInstance poolItem)
	{
		throw new UnsupportedOperationException();
	}

	protected
	void addBind(PortInstance candidate)
	{
		throw new UnsupportedOperationException();
	}


	protected
	void addPoolBind(PortInstance candidate)
	{
		throw new UnsupportedOperationException();
	}

	public
	void connectHierarchicalTo(PortInstance parentActionInstanceFieldCandidate)
	{
		throw new UnsupportedOperationException();
	}

	public
	Status canHierarchicallyBindTo(PortInstance compoundActionPortInstance)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Unlike the other binding operations, this check does not throw: a non-port field simply
	 * cannot bind.
	 */
	public
	boolean canBindTo(PortInstance candidate, boolean isDisableSchedulingChecks)
	{
		return false;
	}

	protected
	boolean canScheduleBefore(PortInstance candidate)
	{
		throw new UnsupportedOperationException();
	}

	protected
	boolean canScheduleParallel(PortInstance candidate)
	{
		throw new UnsupportedOperationException();
	}

	protected
	boolean canScheduleSequential(PortInstance candidate)
	{
		throw new UnsupportedOperationException();
	}


	/**
	 * Port role queries are all false for a non-port field.
	 */
	public
	boolean isOutput()
	{
		return false;
	}

	public
	boolean isInput()
	{
		return false;
	}

	public
	boolean isLock()
	{
		return false;
	}

	public
	boolean isShare()
	{
		return false;
	}

	public
	boolean isLockOrShare()
	{
		return false;
	}

	public
	boolean isPort()
	{
		return false;
	}

	@Override
	public
	String toString()
	{
		// Item names already carry their brackets, so they are joined to the parent's text without
		// a dot, for example "v" and "[2]" give "v[2]", while members read "s.x".
		if (isArrayItem())
		{//vec[10]
			return Utils.append(parentInstance.toString(), getName());
		}
		return Utils.append(parentInstance.toString(), ".", getName());
	}

	@Override
	public
	ComponentInstance getParentComponentInstance()
	{
		// Each container kind knows its component differently: actions through their field, pools
		// through their getter, nested fields by recursing up the chain.
		if (parentInstance instanceof ComponentInstance)
		{
			return (ComponentInstance) parentInstance;
		}
		else if (parentInstance instanceof ActionInstance)
		{
			return ((ActionInstance)parentInstance).parentComponentInstance;
		}
		else if (parentInstance instanceof Pool)
		{
			return ((Pool)parentInstance).getParentComponentInstance();
		}
		else if (parentInstance instanceof FieldInstance)
		{
			return ((FieldInstance)parentInstance).getParentComponentInstance();
		}
		return null;
	}

	public
	Set<Pool> getPoolCandidates()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * rfField is transient, so it is written as the integer key that ScenarioUtils assigns to it,
	 * after the default fields; readObject must read in the same order.
	 */
	private
	void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		int key = ScenarioUtils.getKeyOfRf(rfField);
		out.writeInt(key);
	}

	private
	void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// The key is turned back into the model element through the reverse lookup, which must
		// know the same keys as at write time.
		in.defaultReadObject();
		int key = in.readInt();
		rfField = (RfField) ScenarioUtils.getRfOfKey(key);
	}

	public
	void setParentInstance(InstancesContainer parentInstance)
	{
		this.parentInstance = parentInstance;
	}

	/**
	 * The container's own sub-instances are created first, then the type instance builds its
	 * members, told whether this field is an output and which runtime id it belongs to.
	 */
	@Override
	public
	void createSubInstances(Map<RfNamedElement, InstancesContainer> backPointersMap, boolean isVariableInstance)
	{
		super.createSubInstances(backPointersMap, isVariableInstance);
		typeInstance.createSubInstances(backPointersMap, isVariableInstance, isOutput(), runtimeId);
	}

	/**
	 * Returns true if the type of this field is an action handle.
	 */
	public
	boolean isActionHandle()
	{
		// A field without a type instance is not an action handle.
		if (typeInstance != null && typeInstance.isActionHandle())
		{
			return true;
		}
		return false;
	}

	public
	boolean isActionHandleArray()
	{
		if (typeInstance != null && typeInstance.isActionHandleArray())
		{
			return true;
		}
		return false;
	}

	@Override
	public
	void setVariableValue(Expression.Value value)
	{
		// A Java null and a null value both clear the stored value.
		if (value == null || Expression.Value.isNull(value))
		{
			super.setVariableValue(null);
		}
		else if (Expression.Value.isReference(value) || Expression.Value.isHandle(value))
		{
			super.setVariableValue(value);
		}
		else
		{
			// A non-string value assigned to a string field is turned into a string value built
			// from its text; any other value is rebuilt with this field's bit width and
			// signedness, so stored values match the declared type.
			boolean isString = isStringType();
			if (isString && !Expression.Value.isString(value))
			{
				value = Expression.Value.from(value.toString(), -1, false);
			}
			else
			{
				value = Expression.Value.from(value, nofBits(), hasSign());
			}
			super.setVariableValue(value);
		}
	}

	@Override
	public
	IntVariable getVariable(Model model, String overrideVarName, InstancePath varHierarchicalPath, Map<String, GeneratedVar> variableSolverMap, boolean printConnectMessage)
	{
		// Without a hierarchical path there is no name to give a solver variable, so none is
		// created.
		if (varHierarchicalPath == null)
		{
			return null;
		}
		// A reference field is constrained through the referenced object's "[unique_id]" field, so
		// references are compared by object identity; variableValue must hold a reference here.
		if (isRefTypeInstance())
		{
			InstancesContainer refValue = variableValue.getRefValue();
			FieldInstance fieldInstance = refValue.getFieldInstance("[unique_id]");
			return fieldInstance.getVariable(model, overrideVarName, fieldInstance.getHierarchicalPath(), variableSolverMap, printConnectMessage);
		}
		// A collection's "size" becomes a 32-bit variable whose value is the current item count,
		// with -1 read as 0, registered under its path.
		if (isCollectionSize())
		{
			int initValue = Math.max(0, parentInstance.arraySize);
			String varName = varHierarchicalPath.toString();
			LazyString textVarValue = LazyString.create(() -> Utils.append(" = ", initValue));
			GeneratedVar result = new GeneratedVar(this, model.intVar(varName, true, 32, BigInteger.valueOf(initValue)), textVarValue);
			registerVariables(variableSolverMap, result, false, varName, overrideVarName, textVarValue);
			return result.getIntVariable();
		}
		// For a non-list vector with items, the "sum" member is tied by a posted constraint to the
		// sum of the item variables; items without a variable are left out.
		if (isCollectionSum())
		{
			if (!parentInstance.isListType() && parentInstance.arraySize > 0)
			{
				List<IntVariable> cspVariables = new ArrayList<>(parentInstance.arraySize);
				Map<String, FieldInstance> fieldInstances = parentInstance.getFieldInstances();
				for (FieldInstance fieldInstance : fieldInstances.values())
				{
					// Only items whose stored name matches the collection's name count; other
					// members of the collection are skipped.
					if (!fieldInstance.isArrayItem() || !fieldInstance.name.equals(parentInstance.getName()))
					{
						continue;
					}
					IntVariable cspVariable = fieldInstance.getVariable(model, overrideVarName, fieldInstance.getHierarchicalPath(), variableSolverMap, true);
					if (cspVariable == null)
					{
						continue;
					}
					cspVariables.add(cspVariable);
				}
				// Starting from the cached constant zero, each item is added in turn; with items
				// a, b and c the posted constraint is sum == 0 + a + b + c.
				IntVariable sumExpr = model.getCachedConstant(true, 1, BigInteger.ZERO);
				for (int i = 0; i < cspVariables.size(); ++i)
				{
					sumExpr = sumExpr.add(cspVariables.get(i));
				}
				IntVariable sumExprVar = super.getVariable(model, overrideVarName, varHierarchicalPath, variableSolverMap, true);
				sumExprVar.eq(sumExpr).post();
				return sumExprVar;
			}
			else
			{
				// Lists and empty vectors get a fresh variable named from the path, created with
				// zero as its value and not registered in variableSolverMap.
				return model.intVar(getHierarchicalPath().toString(), true, Integer.MAX_VALUE, BigInteger.ZERO);
			}
		}
		// The "initial" member of a state field becomes a boolean variable, 1 when the state field
		// is bound to the initial state object and 0 otherwise; an already registered variable
		// under the same path is reused.
		if (parentInstance instanceof FieldInstance
				&& ((FieldInstance)parentInstance).isState()
				&& "initial".equals(getName()))
		{
			boolean initValue = ((FieldInstance)parentInstance).isInitialStateObjectBind();
			String varName = varHierarchicalPath.toString();
			GeneratedVar result = variableSolverMap.get(varName);
			if (result != null)
			{
				return result.getIntVariable();
			}

			LazyString textVarValue = LazyString.create(() -> Utils.append(" = ", initValue));
			result = new GeneratedVar(this, model.boolVar(varName, initValue ? BigInteger.ONE : BigInteger.ZERO), textVarValue);
			registerVariables(variableSolverMap, result, false, varName, overrideVarName, textVarValue);
			return result.getIntVariable();
		}


		// The "instance_id" of a resource field takes the array index of the pool item it is bound
		// to, for example 2 for the third item; with no bound item there is no variable.
		if (parentInstance instanceof FieldInstance
				&& ((FieldInstance)parentInstance).isResource()
				&& "instance_id".equals(getName()))
		{
			PoolItem poolItem = ((FieldInstance)parentInstance).getResourcePoolItemBind();
			if (poolItem == null)
			{
				return null;
			}
			String varName = varHierarchicalPath.toString();
			GeneratedVar result = variableSolverMap.get(varName);
			if (result != null)
			{
				return result.getIntVariable();
			}

			int value = poolItem.arrayItemIndex;
			LazyString textVarValue = LazyString.create(() -> Utils.append(" = ", value));
			result = new GeneratedVar(this, model.intVar(varName, true, 32, BigInteger.valueOf(value)), textVarValue);
			registerVariables(variableSolverMap, result, false, varName, overrideVarName, textVarValue);
			return result.getIntVariable();
		}

		return super.getVariable(model, overrideVarName, varHierarchicalPath, variableSolverMap, true);
	}

	@Override
	public
	Expression.Value getVariableDebuggerValue()
	{
		// The debugger value of "size" is the item count, with -1 read as 0.
		if (parentInstance != null && parentInstance.isVectorType() && "size".equals(getName()))
		{
			return Expression.Value.from(BigInteger.valueOf(Math.max(0, parentInstance.arraySize)), 32, true);
		}
		// The debugger "sum" exists only for integer fields, and gives null as soon as any item
		// lacks an integer debugger value.
		if (parentInstance instanceof FieldInstance && parentInstance.isVectorType() && "sum".equals(getName()))
		{
			boolean isIntegerType = isIntegerType();
			if (!isIntegerType)
			{
				return null;
			}
			BigInteger sumResult = BigInteger.ZERO;
			for (FieldInstance fieldInstance : parentInstance.getFieldInstances().values())
			{
				if (!fieldInstance.isArrayItem())
				{
					continue;
				}
				Expression.Value value = fieldInstance.getVariableDebuggerValue();
				if (value == null || !Expression.Value.isInteger(value))
				{
					return null;
				}
				sumResult = sumResult.add(value.getIntValue());
			}
			// The width is at least 32 bits and grows with the sum, so a sum of 5 is 32 bits wide
			// while 2^40 needs 41 bits.
			return Expression.Value.from(sumResult, Math.max(32, sumResult.bitLength()), true);
		}
		return super.getVariableDebuggerValue();
	}

	/** {@inheritDoc} */
	@Override
	public
	boolean isUniqueIdField()
	{
		// Collection items are never the unique id field, even when named "[unique_id]".
		if (isArrayItem())
		{
			return false;
		}
		if ("[unique_id]".equals(name))
		{
			return true;
		}
		return false;
	}

	/**
	 * "size" is recognised under any collection type, while "sum" below needs a vector type.
	 */
	public
	boolean isCollectionSize()
	{
		if (parentInstance instanceof FieldInstance && parentInstance.isCollectionType() && "size".equals(getName()))
		{
			return true;
		}
		return false;
	}

	public
	boolean isCollectionSum()
	{
		if (parentInstance instanceof FieldInstance && parentInstance.isVectorType() && "sum".equals(getName()))
		{
			return true;
		}
		return false;
	}

	/**
	 * A field is locally rand if the scenario has marked it for procedural randomisation or its
	 * declaration is rand.
	 */
	protected
	boolean isLocalFieldRand()
	{
		Scenario scenario = ScenarioUtils.getScenario();
		if (scenario.isProceduralRand(this) || Utils.isRand(rfField))
		{
			return true;
		}
		return false;
	}

	@Override
	public
	boolean isRand()
	{
		// Each field from this one up to the first non-field container must be locally rand; in
		// a.b.c, a non-rand a makes c non-rand too.
		InstancesContainer instanceParent = this;
		while (instanceParent instanceof FieldInstance)
		{
			FieldInstance field = (FieldInstance) instanceParent;
			if (!field.isLocalFieldRand())
			{
				return false;
			}
			instanceParent = field.parentInstance;
		}
		return true;
	}

	@Override
	public
	FieldInstance getFieldInstance(InstancesContainer instance)
	{
		// When both this field and the argument are collection items, the item is looked up by
		// index; otherwise by the instance itself, in the referenced type when this is a
		// reference.
		TypeInstance typeInstance = unwrapRefTypeInstance();
		FieldInstance fieldInstance = isArrayItem() && instance.isArrayItem()
				? typeInstance.getFieldInstance(instance.arrayItemIndex)
				: typeInstance.getFieldInstance(instance);
		return fieldInstance;
	}

	/**
	 * Defaults for non-port fields: no pool item bind, no initial state bind, and no state ports.
	 */
	protected
	PoolItem getResourcePoolItemBind()
	{
		return null;
	}

	protected
	boolean isInitialStateObjectBind()
	{
		return false;
	}

	public
	PortInstance getStateOutputPortBefore()
	{
		return null;
	}

	public
	List<PortInstance> getStateOutputPortBeforeCandidates()
	{
		return Collections.emptyList();
	}

	public
	List<PortInstance> getStateParallelInputPorts()
	{
		return Collections.emptyList();
	}

	/**
	 * A field counts as inferred when its enclosing action was inferred; fields outside any action
	 * are not.
	 */
	public
	boolean isInferred()
	{
		ActionInstance parentActionInstance = getParentActionInstance();
		if (parentActionInstance != null && parentActionInstance.isInferred())
		{
			return true;
		}
		return false;
	}

	public
	boolean isBefore(PortInstance connectedFieldInstance)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public
	Expression.Value getVariableValue()
	{
		// Here "size" is recognised under any vector parent, not only a field parent, and reports
		// the item count with -1 read as 0.
		boolean isArraySize = parentInstance != null && parentInstance.isVectorType()
				&& "size".equals(getName());
		if (isArraySize)
		{ // handle array 'size' member
			int initValue = Math.max(0, parentInstance.arraySize);
			return Expression.Value.from(BigInteger.valueOf(initValue), 32, true);
		}
		boolean isArraySum = parentInstance != null && parentInstance.isVectorType()
				&& "sum".equals(getName());
		if (isArraySum)
		{ // handle array 'sum' member
			// Adds the current values of the items that share the collection's name; the result is
			// at least 32 bits wide, as in getVariableDebuggerValue.
			BigInteger sumResult = BigInteger.ZERO;
			Map<String, FieldInstance> fieldInstances = parentInstance.getFieldInstances();
			for (FieldInstance fieldInstance : fieldInstances.values())
			{
				if (!fieldInstance.isArrayItem() || !fieldInstance.name.equals(parentInstance.getName()))
				{
					continue;
				}
				sumResult = sumResult.add(fieldInstance.getIntegerVariableValue());
			}
			return Expression.Value.from(sumResult, Math.max(32, sumResult.bitLength()), true);
		}
		// A sizeof member reads the size of the first parameter of its enclosing template
		// instance; the "nbytes" member converts it through Utils.nofBytes, the others return it
		// as is, at this field's width.
		boolean isSizeofMember = Utils.isSizeofMember(rfField);
		if (isSizeofMember)
		{
			RfTemplateInstance rfTemplateInstance = (RfTemplateInstance) (rfField.getEnclosingScope());
			RfNamedElement rfTemplateInstanceParam = rfTemplateInstance.getInstanceParameters().get(0);
			int sizeof = rfTemplateInstanceParam.sizeof();
			BigInteger intValue = BigInteger.valueOf("nbytes".equals(ScenarioUtils.getDeduplicateName(rfField)) ? Utils.nofBytes(sizeof)
					: sizeof);
			return Expression.Value.from(intValue, nofBits(), hasSign());
		}
		// Without a bound pool item the stored value of "instance_id" is used instead.
		if (parentInstance instanceof FieldInstance
				&& ((FieldInstance)parentInstance).isResource()
				&& "instance_id".equals(getName()))
		{
			PoolItem poolItem = ((FieldInstance)parentInstance).getResourcePoolItemBind();
			if (poolItem == null)
			{
				return super.getVariableValue();
			}
			return Expression.Value.from(BigInteger.valueOf(poolItem.arrayItemIndex), 32, true);
		}
		if (parentInstance instanceof FieldInstance
				&& ((FieldInstance)parentInstance).isState()
				&& "initial".equals(getName()))
		{
			// Mirrors getVariable: 1 when the state field is bound to the initial state object,
			// else 0, as a 1-bit unsigned value.
			boolean initValue = ((FieldInstance)parentInstance).isInitialStateObjectBind();
			return Expression.Value.from(initValue ? BigInteger.ONE : BigInteger.ZERO, 1, false);
		}
		return super.getVariableValue();
	}

	@Override
	public
	void preSolve()
	{
		// Runs only once per solve: any state other than NONE means preSolve has already run, and
		// the call returns.
		ExecBlockKind currentSolveState = getCurrentSolveState();
		if (currentSolveState != ExecBlockKind.NONE)
		{
			return;
		}
		ActionInstance parentActionInstance = getParentActionInstance();
		// Fields outside any action, or in a compound action, go straight to SOLVE; fields of
		// other actions go to PRE_SOLVE.
		if (parentActionInstance == null || parentActionInstance.isCompoundAction())
		{
			setCurrentSolveState(ExecBlockKind.SOLVE);
		}
		else
		{
			setCurrentSolveState(ExecBlockKind.PRE_SOLVE);
		}
		// The state is set before the pre_solve exec blocks and member fields run, so nested calls
		// see the field as started.
		applyExecDescriptors(null, null, ExecBlockKind.PRE_SOLVE, getRfFieldType());
		preSolveFields();
	}

	@Override
	public
	void postSolve()
	{
		// postSolve needs preSolve to have run first; from NONE it throws.
		ExecBlockKind currentSolveState = getCurrentSolveState();
		if (currentSolveState == ExecBlockKind.NONE)
		{
			throw new UnsupportedOperationException(Utils.append("Fail to execute POST_SOLVE on object in ", currentSolveState, " state"));
		}
		else if (currentSolveState == ExecBlockKind.PRE_SOLVE
				|| currentSolveState == ExecBlockKind.SOLVE
				|| currentSolveState == ExecBlockKind.SOLVE_COMPOUND
				)
		{
			// Only the three pre-post states advance to POST_SOLVE; a field already in POST_SOLVE
			// falls through, so a repeated call does nothing.
			setCurrentSolveState(ExecBlockKind.POST_SOLVE);
			applyExecDescriptors(null, null, ExecBlockKind.POST_SOLVE, getRfFieldType());
			postSolveFields();
		}
	}

	protected
	boolean hasPoolConnectedOutput()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public
	ExecBlockKind solvedState()
	{
		// Walks up the parents: the first action met decides, and a POST_SOLVE state on this field
		// or any field ancestor wins; otherwise NONE.
		InstancesContainer parent = this;
		do
		{
			if (parent instanceof ActionInstance)
			{
				return parent.solvedState();
			}
			ExecBlockKind currentSolveState = parent.getCurrentSolveState();
			if (currentSolveState == ExecBlockKind.POST_SOLVE)
			{
				return currentSolveState;
			}
			if (parent instanceof FieldInstance)
			{
				parent = ((FieldInstance) parent).parentInstance;
			}
			else
			{
				parent = null;
			}
		}
		while (parent != null);
		return ExecBlockKind.NONE;
	}

	public
	String getInspectInfo(String fieldName)
	{
		// Starts the walk with an identity-based visited set and an empty prefix stack.
		return getInspectInfo(Collections.newSetFromMap(new IdentityHashMap<>()), fieldName, new Stack<>());
	}

	/**
	 * Produces one "prefix.name = value" line per leaf, with the names of the enclosing members as
	 * the dotted prefix; a struct s holding x = 1 gives "s.x = 1".
	 */
	private final
	String getInspectInfo(Set<String> visited, String fieldName, Stack<String> prefixStack)
	{
		// The visited set is keyed by identity. It only stops repeats of the same name String
		// object on the current path, not of equal names.
		if (visited.contains(fieldName))
		{
			return "";
		}

		// The hidden "[unique_id]" member is left out of the text.
		if ("[unique_id]".equals(fieldName))
		{
			return "";
		}
		StringBuilder result = new StringBuilder();
		Map<String, FieldInstance> fieldInstances = getFieldInstances();
		// A field without members is a leaf and prints its own value.
		if (fieldInstances == null || fieldInstances.isEmpty())
		{
			prefix(result, prefixStack);
			result
					.append(fieldName)
					.append(" = ")
					.append(toStringVariableValue())
					.append("\n")
					.toString();
			return result.toString();
		}
		// Only the members below recurse, so the name is marked visited just for their walk.
		visited.add(fieldName);
		prefixStack.push(fieldName);

		if (isVectorType())
		{
			StringBuilder arrayText = new StringBuilder();

			for (FieldInstance fieldInstance : fieldInstances.values())
			{
				if (fieldInstance.isArrayItem())
				{
					// The collection's name is popped before visiting an item, so the item's own
					// name stands in for it, and is pushed back afterwards.
					prefixStack.pop();
					if (fieldInstance.isStructType())
					{
						String inspectInfo = fieldInstance.getInspectInfo(visited, fieldInstance.getName(), prefixStack);
						result.append(inspectInfo);
					}
					else
					{
						String value = fieldInstance.toStringVariableValue();
						// Scalar items are gathered into one line, so a vector v holding 1, 2 and
						// 3 prints "v = { 1, 2, 3 }".
						if (arrayText.length() == 0)
						{
							arrayText.append(value);
						}
						else
						{
							arrayText.append(", ").append(value);
						}
					}
					prefixStack.push(fieldName);
				}
				else
				{
					String inspectInfo = fieldInstance.getInspectInfo(visited, fieldInstance.getName(), prefixStack);
					result.append(inspectInfo);
				}
			}

			if (arrayText.length() > 0)
			{
				// The collection's name is popped again so the line is prefixed only by the
				// enclosing members, then restored for the pop at the end.
				prefixStack.pop();
				prefix(result, prefixStack);
				result
						.append(fieldName)
						.append(" = { ")
						.append(arrayText)
						.append(" }\n");
				prefixStack.push(fieldName);

			}
		}
		else
		{
			for (FieldInstance fieldInstance : fieldInstances.values())
			{
				// The "prev" member of an input state field and any state prev port are skipped.
				if ((isInput()
						&& isState()
						&& "prev".equals(fieldInstance.getName()))
						|| (fieldInstance instanceof PortInstance.StatePrevPortInstance)
						)
				{
					continue;
				}
				String inspectInfo = fieldInstance.getInspectInfo(visited, fieldInstance.getName(), prefixStack);
				result.append(inspectInfo);
			}
		}

		// Pops the name and unmarks it so the caller's stack and set are as they were before this
		// call.
		prefixStack.pop();
		visited.remove(fieldName);

		return result.toString();
	}

	private final
	void prefix(StringBuilder inspectInfo, Stack<String> prefixStack)
	{
		// With nothing on the stack no prefix is written.
		if (prefixStack == null || prefixStack.isEmpty())
		{
			return;
		}
		// Each entry is followed by a dot, in the stack's iteration order, so a stack holding a
		// and b gives "a.b.".
		Iterator<String> iterator = prefixStack.iterator();
		while (iterator.hasNext())
		{
			inspectInfo
					.append(iterator.next())
					.append(".");
		}
	}

	public
	PortInstance getPairPort()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public
	void initVariableValue()
	{
		// The old value is dropped first; scalars recompute it below, while collections and
		// structs are filled by deep copy from the declared initial value.
		variableValue = null;
		if (isCollectionType() || isStructType(StructKind.STRUCT))
		{
			RfNamedElement rfFieldType = getRfFieldType();
			// A variable copy of the same type is built with all its members.
			FieldInstance initFieldInstance = FieldInstance.create(rfField, rfFieldType, /*isVariableInstance*/true, -1, -1, runtimeId, scenario);
			initFieldInstance.createSubInstances(new IdentityHashMap<>(), false);

			RfDefElement declaration = rfField.getDeclaration();
			// Each missing step (no declaration, no data type, no initializer AST) leaves the
			// field without an initial value.
			if (declaration == null)
			{
				return;
			}
			int line = declaration.getStartLine();
			ParserPath parserPath = declaration.getParserPath();

			DataType dataType = getDataType();
			if (dataType == null)
			{
				return;
			}
			AST initValueAST = dataType.getInitialValueAST();
			if (initValueAST == null)
			{
				return;
			}

			Expression.Value value = Utils.getInitialValue(scenario, this);
			// A collection or struct initializer must evaluate to a reference; anything else is
			// reported as an internal error at the declaration's line.
			if (!Expression.Value.isReference(value))
			{
				throw new Solver.EvaluationException("Internal error INT_1", line, parserPath);
			}

			deepCopy(Utils.unwrapReferenceInstance(value.getRefValue()), line, parserPath);

		}
		else if (arraySize < 0 && arrayItemIndex < 0)
		{
			getVariableValue(true);
		}
	}

	/**
	 * Valid indexes run from 0 to the current size, with -1 read as 0; any other index gives null
	 * without changing the collection.
	 */
	public
	final
	FieldInstance insertListItem(int index, Expression.Value value, int line, ParserPath parserPath)
	{
		TypeInstance typeInstance = unwrapRefTypeInstance();
		if (typeInstance.typeCategory != TypeInstance.TypeKind.ARRAY
				&& typeInstance.typeCategory != TypeInstance.TypeKind.LIST
				&& typeInstance.typeCategory != TypeInstance.TypeKind.SET)
		{
			throw new UnsupportedOperationException();
		}
		if (index < 0 || index > Math.max(0, arraySize))
		{
			return null;
		}
		// The size grows before the index test, so an index equal to the old size is an append
		// that creates the item directly.
		arraySize = Math.max(0, arraySize) + 1;
		if (index == arraySize - 1)
		{
			return createItem(null, index, value, true, line, parserPath);
		}
		else
		{
			FieldInstance result = null;
			Map<String, FieldInstance> fieldInstances = getFieldInstances();
			// The copy is taken before the new item exists, so only the old items at or after the
			// index are shifted; with items [0], [1] and [2], inserting at 1 moves [1] to [2] and
			// [2] to [3] and creates a new [1].
			Collection<FieldInstance> fieldInstancesCopy = new ArrayList<>(fieldInstances.values());
			for (FieldInstance fieldInstance : fieldInstancesCopy)
			{
				if (!fieldInstance.isArrayItem())
				{
					continue;
				}
				if (fieldInstance.arrayItemIndex < index)
				{
					continue;
				}
				if (fieldInstance.arrayItemIndex == index)
				{
					result = createItem(null, index, value, true, line, parserPath);
				}
				fieldInstance.arrayItemIndex = fieldInstance.arrayItemIndex + 1;
				// Each shifted item is registered again under its new name; iterating over a copy
				// keeps this from changing the map being walked.
				addReferenceChildFieldInstance(fieldInstance.getName(), fieldInstance, true);
			}
			return result;
		}
	}

	/**
	 * The item's type comes from the collection type, and items are variable instances when the
	 * collection is one.
	 */
	private final
	FieldInstance createItem(String nameOverride, int index, Expression.Value value, boolean isAllowDuplicate, int line, ParserPath parserPath)
	{
		TypeInstance typeInstance = unwrapRefTypeInstance();
		RfNamedElement rfItemInstanceType = Utils
				.getArrayItemType((RfCollectionType) (typeInstance.rfInstanceType));
		FieldInstance result;
		if (Expression.Value.isReference(value))
		{
			// A value-copy reference is deep-copied into a fresh item; other references become a
			// reference item pointing at the same object.
			if (Expression.Value.isValueCopyAssignment(value))
			{
				result = createFieldInstance(new IdentityHashMap<>(), nameOverride, rfField,
						rfItemInstanceType, -1, index, /*isVariableInstance*/(this instanceof VariableInstance), isAllowDuplicate);
				result.deepCopy(value.getRefValue(), line, parserPath);
			}
			else
			{
				result = createRefFieldInstance(nameOverride, rfField, rfItemInstanceType, -1, index, /*isVariableInstance*/(this instanceof VariableInstance));
				result.setVariableValue(value);
			}
		}
		else
		{
			result = createFieldInstance(new IdentityHashMap<>(), nameOverride, rfField, rfItemInstanceType, -1, index, /*isVariableInstance*/(this instanceof VariableInstance), isAllowDuplicate);
			result.setVariableValue(value);
		}
		return result;
	}

	public
	FieldInstance addListItem(Expression.Value value, int line, ParserPath parserPath)
	{
		// Appends at the end; an empty collection with size -1 appends at index 0.
		return insertListItem(Math.max(0, this.arraySize), value, line, parserPath);
	}

	public
	final
	FieldInstance getListItem(int index, int line, ParserPath parserPath)
	{
		TypeInstance typeInstance = unwrapRefTypeInstance();

		if (!(typeInstance.typeCategory == TypeInstance.TypeKind.LIST
				|| typeInstance.typeCategory == TypeInstance.TypeKind.ARRAY))
		{
			throw new UnsupportedOperationException();
		}
		// The bound test uses arraySize itself, so an empty collection with size -1 rejects every
		// index; items are looked up under the key "[index]".
		if (index < 0 || index >= arraySize)
		{
			throw new Solver.EvaluationException(Utils.append("Index ", index, " is out of bounds (", typeInstance.typeCategory.toString()
					.toLowerCase(), " size is ", Math.max(0, arraySize), ")"), line, parserPath);
		}
		return getFieldInstance(Utils.append("[", index, "]"));
	}

	public
	final
	void clearItems()
	{
		TypeInstance typeInstance = unwrapRefTypeInstance();

		if (!(typeInstance.typeCategory == TypeInstance.TypeKind.LIST
				|| typeInstance.typeCategory == TypeInstance.TypeKind.ARRAY
				|| typeInstance.typeCategory == TypeInstance.TypeKind.MAP
				|| typeInstance.typeCategory == TypeInstance.TypeKind.SET))
		{
			throw new UnsupportedOperationException();
		}
		// A collection with no members keeps its size; otherwise the size becomes -1 and only
		// items are removed, so members such as "size" and "sum" stay.
		Map<String, FieldInstance> fieldInstances = getFieldInstances();
		if (fieldInstances == null || fieldInstances.isEmpty())
		{
			return;
		}
		arraySize = -1;
		Iterator<FieldInstance> iterator = fieldInstances.values().iterator();
		while (iterator.hasNext())
		{
			FieldInstance fieldInstance = iterator.next();
			if (!fieldInstance.isArrayItem())
			{
				continue;
			}
			iterator.remove();
		}
	}

	public
	final
	FieldInstance removeListItem(int index, int line, ParserPath parserPath)
	{
		TypeInstance typeInstance = unwrapRefTypeInstance();

		if (!(typeInstance.typeCategory == TypeInstance.TypeKind.LIST
				|| typeInstance.typeCategory == TypeInstance.TypeKind.ARRAY
				|| typeInstance.typeCategory == TypeInstance.TypeKind.MAP
				|| typeInstance.typeCategory == TypeInstance.TypeKind.SET))
		{
			throw new UnsupportedOperationException();
		}
		// Out-of-range indexes raise an evaluation error naming the collection kind and its size.
		if (index < 0 || index >= arraySize)
		{
			throw new Solver.EvaluationException(Utils.append("Index ", index, " is out of bounds (", typeInstance.typeCategory.toString()
					.toLowerCase(), " size is ", Math.max(0, arraySize), ")"), line, parserPath);
		}
		arraySize = Math.max(0, arraySize) - 1;
		Map<String, FieldInstance> fieldInstances = getFieldInstances();
		FieldInstance result = fieldInstances.remove(Utils.append("[", index, "]"));
		// Removing the last item needs no renumbering.
		if (index == arraySize)
		{
			return result;
		}
		Collection<FieldInstance> fieldInstancesCopy = new ArrayList<>(fieldInstances.values());
		// Each later item is taken out under its old key, its index lowered by one and re-added;
		// with four items, removing index 1 turns [2] into [1] and [3] into [2].
		for (FieldInstance fieldInstance : fieldInstancesCopy)
		{
			if (!fieldInstance.isArrayItem())
			{
				// TODO add "key" member to the map type
				continue;
			}
			if (fieldInstance.arrayItemIndex < index)
			{
				continue;
			}
			fieldInstances.remove(fieldInstance.getName());
			fieldInstance.arrayItemIndex = fieldInstance.arrayItemIndex - 1;
			addReferenceChildFieldInstance(fieldInstance.getName(), fieldInstance, false);
		}
		return result;
	}

	/**
	 * Builds a new set variable of the list's item type, starting from size 0 so inserts count
	 * from 0.
	 */
	public
	final
	FieldInstance listToSet(int line, ParserPath parserPath)
	{
		TypeInstance typeInstance = unwrapRefTypeInstance();
		if (typeInstance.typeCategory != TypeInstance.TypeKind.LIST)
		{
			throw new UnsupportedOperationException();
		}
		RfNamedElement rfFieldType = Utils.getArrayItemType((RfCollectionType) (typeInstance.rfInstanceType));
		rfFieldType = RfCollectionType.createSet(scenario.getSolver().getRfProject(), rfFieldType, new DataType(ScenarioUtils.getDeduplicateName(rfFieldType)));
		FieldInstance fieldInstance = create(rfField, rfFieldType, /*isVariableInstance*/true, -1, -1, runtimeId, scenario);
		fieldInstance.arraySize = 0;
		for (FieldInstance itemFieldInstance : getFieldInstances().values())
		{
			if (!itemFieldInstance.isArrayItem())
			{
				continue;
			}
			// Each list item is inserted with the item itself as key, which insertMapItem turns
			// into text, and its value as a reference built from the item.
			fieldInstance.insertMapItem(itemFieldInstance, Expression.Value.from(itemFieldInstance, -1, false), line, parserPath);
		}
		return fieldInstance;
	}

	public
	final
	FieldInstance setToList(int line, ParserPath parserPath)
	{
		TypeInstance typeInstance = unwrapRefTypeInstance();
		if (typeInstance.typeCategory != TypeInstance.TypeKind.SET)
		{
			throw new UnsupportedOperationException();
		}
		RfNamedElement rfFieldType = Utils.getArrayItemType((RfCollectionType) (typeInstance.rfInstanceType));
		rfFieldType = RfCollectionType.createList(scenario.getSolver().getRfProject(), rfFieldType, new DataType(ScenarioUtils.getDeduplicateName(rfFieldType)));
		FieldInstance fieldInstance = create(rfField, rfFieldType, /*isVariableInstance*/true, -1, -1, runtimeId, scenario);
		fieldInstance.arraySize = 0;
		for (FieldInstance itemFieldInstance : getFieldInstances().values())
		{
			if (!itemFieldInstance.isArrayItem())
			{
				continue;
			}
			// Items are appended at the current end, in the iteration order of the set's member
			// map.
			fieldInstance.insertListItem(fieldInstance.arraySize, Expression.Value.from(itemFieldInstance, -1, false), line, parserPath);
		}
		return fieldInstance;
	}

	public
	final
	int getCollectionSize()
	{
		// Hides the -1 sentinel, so an empty collection reports 0.
		return Math.max(0, arraySize);
	}

	public
	final
	FieldInstance getMapItem(Object key)
	{
		// Only maps and sets accept a key, and null keys are refused; the item is looked up by the
		// key's text.
		TypeInstance typeInstance = unwrapRefTypeInstance();
		if (key == null || !(typeInstance.typeCategory == TypeInstance.TypeKind.MAP
				|| typeInstance.typeCategory == TypeInstance.TypeKind.SET))
		{
			throw new UnsupportedOperationException();
		}
		return getFieldInstance(key.toString());
	}

	public
	final
	FieldInstance insertMapItem(Object key, Expression.Value value, int line, ParserPath parserPath)
	{
		TypeInstance typeInstance = unwrapRefTypeInstance();
		if (key == null || !(typeInstance.typeCategory == TypeInstance.TypeKind.MAP
				|| typeInstance.typeCategory == TypeInstance.TypeKind.SET))
		{
			throw new UnsupportedOperationException();
		}
		// An existing key only gets its value replaced and the size does not change.
		FieldInstance result = getFieldInstance(key.toString());
		if (result != null)
		{ // result previously existed, just update the value
			result.setVariableValue(value);
			return result;
		}
		// A new key raises the size and takes the last index; inserting "a" into an empty map,
		// size -1, gives size 1 with "a" at index 0.
		arraySize = Math.max(0, arraySize) + 1;
		result = createItem(key.toString(), arraySize - 1, value, true, line, parserPath);
		return result;
	}

	public
	final
	FieldInstance removeMapItem(Object key)
	{
		// An empty map or set, or a missing key, gives null without any change.
		if (arraySize <= 0)
		{
			return null;
		}
		Map<String, FieldInstance> fieldInstances = getFieldInstances();
		FieldInstance result = fieldInstances.remove(key.toString());
		if (result == null)
		{
			return null;
		}
		arraySize = Math.max(0, arraySize) - 1;
		// Later items keep their keys and only have their indexes lowered, so indexes stay
		// contiguous.
		for (FieldInstance fieldInstance : fieldInstances.values())
		{
			if (!fieldInstance.isArrayItem())
			{
				// TODO add "key" member to the map type
				continue;
			}
			if (fieldInstance.arrayItemIndex < result.arrayItemIndex)
			{
				continue;
			}
			fieldInstance.arrayItemIndex = fieldInstance.arrayItemIndex - 1;
		}
		return result;
	}

	public
	final
	FieldInstance getMapKeys(int line, ParserPath parserPath)
	{
		TypeInstance typeInstance = unwrapRefTypeInstance();
		if (typeInstance.typeCategory != TypeInstance.TypeKind.MAP)
		{
			throw new UnsupportedOperationException();
		}
		// Builds a set of the key type whose entries are the map's keys, each inserted with its
		// key text as both key and string value.
		RfNamedElement rfFieldType = Utils.getKeyItemType((RfCollectionType) (typeInstance.rfInstanceType));
		rfFieldType = RfCollectionType.createSet(scenario.getSolver().getRfProject(), rfFieldType, new DataType(ScenarioUtils.getDeduplicateName(rfFieldType)));
		FieldInstance fieldInstance = create(rfField, rfFieldType, /*isVariableInstance*/true, -1, -1, runtimeId, scenario);
		fieldInstance.arraySize = 0;
		for (Map.Entry<String, FieldInstance> itemFieldEntry : getFieldInstances().entrySet())
		{
			if (!itemFieldEntry.getValue().isArrayItem())
			{
				// TODO add "key" member to the map type
				continue;
			}
			fieldInstance.insertMapItem(itemFieldEntry.getKey(), Expression.Value.from(itemFieldEntry.getKey(), -1, false), line, parserPath);
		}
		return fieldInstance;
	}

	public
	final
	FieldInstance getMapValues(int line, ParserPath parserPath)
	{
		TypeInstance typeInstance = unwrapRefTypeInstance();
		if (typeInstance.typeCategory != TypeInstance.TypeKind.MAP)
		{
			throw new UnsupportedOperationException();
		}
		// Builds a list of the value type holding references to the map's values, appended in the
		// map's iteration order.
		RfNamedElement rfFieldType = Utils.getArrayItemType((RfCollectionType) (typeInstance.rfInstanceType));
		rfFieldType = RfCollectionType.createList(scenario.getSolver().getRfProject(), rfFieldType, new DataType(ScenarioUtils.getDeduplicateName(rfFieldType)));
		FieldInstance fieldInstance = create(rfField, rfFieldType, /*isVariableInstance*/true, -1, -1, runtimeId, scenario);
		fieldInstance.arraySize = 0;
		for (Map.Entry<String, FieldInstance> itemFieldEntry : getFieldInstances().entrySet())
		{
			if (!itemFieldEntry.getValue().isArrayItem())
			{
				// TODO add "key" member to the map type
				continue;
			}
			fieldInstance.insertListItem(fieldInstance.arraySize, Expression.Value.from(itemFieldEntry.getValue(), -1,
					false), line, parserPath);
		}
		return fieldInstance;
	}

	public
	boolean isMapItem()
	{
		// Requires a parent with a type instance; only items of a map are map items.
		if (isArrayItem() && parentInstance.typeInstance.typeCategory == TypeInstance.TypeKind.MAP)
		{
			return true;
		}
		return false;
	}

	public
	boolean isSetItem()
	{
		if (isArrayItem() && parentInstance.typeInstance.typeCategory == TypeInstance.TypeKind.SET)
		{
			return true;
		}
		return false;
	}

	@Override
	protected
	Collection<? extends InstancesContainer> getMembers()
	{
		Map<String, FieldInstance> fieldInstances = getFieldInstances();
		// A field with no members reports an empty collection, not null.
		if (fieldInstances == null)
		{
			return Collections.emptyList();
		}
		return fieldInstances.values();
	}

	@Override
	protected
	boolean isValueCopyAssignment()
	{
		// Fields take assigned values by copy rather than by sharing.
		return true;
	}

	public
	final
	void shuffleCollection(Solver solver)
	{
		Map<String, FieldInstance> fieldInstances = getFieldInstances();
		if (fieldInstances == null || fieldInstances.isEmpty())
		{
			return;
		}
		// Only item values are shuffled; other members keep their values.
		List<Expression.Value> itemValues = new ArrayList<>(fieldInstances.size());
		for (Map.Entry<String, FieldInstance> itemFieldEntry : fieldInstances.entrySet())
		{
			FieldInstance itemField = itemFieldEntry.getValue();
			if (!itemField.isArrayItem())
			{
				// TODO add "key" member to the map type
				continue;
			}
			itemValues.add(itemField.getVariableValue());
		}
		// The solver supplies the random source for this instance's seed, so the order depends on
		// that seed.
		Random random = solver.getListShuffleRandom(seed);
		Collections.shuffle(itemValues, random);

		Iterator<Expression.Value> itemValuesIterator = itemValues.iterator();
		// Values are written back in the same map order they were read in, so each item keeps its
		// name and index but may get another item's value, for example 1, 2, 3 becoming 3, 1, 2.
		for (Map.Entry<String, FieldInstance> itemFieldEntry : fieldInstances.entrySet())
		{
			FieldInstance itemField = itemFieldEntry.getValue();
			if (!itemField.isArrayItem())
			{
				// TODO add "key" member to the map type
				continue;
			}
			itemField.setVariableValue(itemValuesIterator.next());
		}
	}
}
