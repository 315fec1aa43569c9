/*
 * Models one runtime instance of an elaborated PSS type: its category, the child field instances
 * keyed by name, and the containers that reference it. createSubInstances walks the type's member
 * fields and keeps only those the solver needs. It builds each kept field through
 * createFieldInstance, which recurses into sub-instances and creates the initial collection items.
 * A shared backPointersMap, keyed by Rf type, catches a type that contains itself. State outputs
 * are then linked to matching state inputs through a "prev" port. On serialization the transient
 * Rf type is swapped for an integer key and looked up again when read back.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedField;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

public class TypeInstance implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once in the constructor from Utils.getTypeKind; the is*Type predicates below compare
	 * against it.
	 */
	public enum TypeKind {
		BOOL, ENUM, INT, UINT, STRING, STRUCT, ARRAY, LIST, MAP, SET
	}

	// unique ID of this instance
	protected int uniqueId;
	
	// if this is an object/struct type this holds all the fields of the object
	// 'fieldInstances' is null when not needed (for ex. scalar)
	protected Map<String, FieldInstance> fieldInstances;
	/**
	 * Containers holding this instance, managed through the OptimizedUtils helpers, so it need not
	 * be a plain List. The first entry acts as the owner: new children get it as their parent, and
	 * createSubInstances maps this type to it.
	 */
	protected ListContainer<InstancesContainer> references;

	protected TypeKind typeCategory;

	// keeps track of the FSM state we are @ for any type of instance: struct/class, scalar, string, map, list ...
	protected ExecBlockKind currentSolveState;

	// Rf* object defining what 'this' element is an instance of
	protected transient RfNamedElement rfInstanceType;
	
	/**
	 * Handed to every field instance this object creates, and used to reach the solver's int type
	 * for the unique-ID field.
	 */
	protected Scenario scenario;
	
	/**
	 * Placeholder type behind a reference field, always built with uniqueId -1. Looking up a field
	 * through it throws an EvaluationException, and creating sub-instances or fields is
	 * unsupported.
	 */
	public static class RefTypeInstance extends TypeInstance {
		private static final long serialVersionUID = 1L;
		private RefTypeInstance(InstancesContainer holderInstance, RfNamedElement rfInstanceType, Scenario scenario) {
			super(holderInstance, rfInstanceType, -1, scenario);
		}

		@Override
		public FieldInstance getFieldInstance(InstancesContainer instance) {
			throw new Solver.EvaluationException("Null pointer exception"); 
		}

		@Override
		public void createSubInstances(Map<RfNamedElement, InstancesContainer> backPointersMap,
			boolean isVariableInstance, boolean hasPrevStateField, BigInteger runtimeId) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isActionHandle() {
			return false;
		}

		@Override
		public boolean isActionHandleArray() {
			return false;
		}

		@Override
		public FieldInstance createFieldInstance(Map<RfNamedElement, InstancesContainer> backPointersMap,
				String instanceName, RfField rfField, RfNamedElement rfFieldType, int arraySize, int arrayItemIndex,
				boolean isVariableInstance, boolean isAllowDuplicate, BigInteger runtimeId) {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * When isRef is true the given uniqueId is ignored and a RefTypeInstance is returned.
	 */
	static public TypeInstance create(InstancesContainer holderInstance, RfNamedElement rfInstanceType, boolean isRef, int uniqueId, Scenario scenario) {
		if (isRef) {
			return new RefTypeInstance(holderInstance, rfInstanceType, scenario);
		} else {
			return new TypeInstance(holderInstance, rfInstanceType, uniqueId, scenario);
		}
	}
	
	/**
	 * Class constructor.
	 *
	 * @param holderInstance the instance holding the instance of this type
	 * @param rfInstanceType the Rf* type of this instance
	 * @param uniqueId the unique ID of this instance
	 * @param scenario the scenario this instance belongs to
	 */
	private TypeInstance(InstancesContainer holderInstance, RfNamedElement rfInstanceType, int uniqueId, Scenario scenario) {
		// The Rf element must be a type, never a field declaration.
		Assert.isTrue(!(rfInstanceType instanceof RfField));
		this.rfInstanceType = rfInstanceType;
		this.uniqueId = uniqueId;
		this.scenario = scenario;
		// establishes the type of the variable
		this.typeCategory = Utils.getTypeKind(rfInstanceType);
		// initializes the solve state
		this.currentSolveState = ExecBlockKind.NONE;
		// adds the holder instance as a reference
		addReference(holderInstance);
	}
	
	/**
	 * rfInstanceType is transient, so it is written as an int key after the default fields.
	 * readObject must read back in the same order and needs ScenarioUtils to resolve that key.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		int key = ScenarioUtils.getKeyOfRf(rfInstanceType);
		out.writeInt(key);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int key = in.readInt();
		rfInstanceType = ScenarioUtils.getRfOfKey(key);
	}

	/**
	 * Adds a new reference to this instance.
	 *
	 * @param instance the instance that holds this reference
	 */
	public void addReference(InstancesContainer instance) {
		// The helper may return a different container, so its result replaces the field.
		references = OptimizedUtils.listHolderAdd(references, instance);
	}

	/**
	 * Removes a reference from this instance.
	 *
	 * @param instance the instance that holds this reference
	 */
	public void removeReference(InstancesContainer instance) {
		// Shortcut for a List of more than two entries whose last entry is this same object by
		// identity: drop the tail in place. Every other case goes through the helper, whose result
		// replaces references.
		if (references instanceof List && references.size() > 2 && Utils.last((List<InstancesContainer>) references) == instance) {
			((List<InstancesContainer>) references).remove(references.size() - 1);
			return;
		}
		references = OptimizedUtils.listContainerRemove(references, instance);
	}

	public List<InstancesContainer> getReferences() {
		return OptimizedUtils.listContainerToList(references, false);
	}
	
	public void addChildFieldInstance(String instanceName, FieldInstance fieldInstance, boolean isAllowDuplicate) {
		// A null instanceName means the key is the field's own name.
		addReferenceChildFieldInstance(instanceName != null ? instanceName : fieldInstance.getName(), fieldInstance, isAllowDuplicate);
		// The parent is the owning container; the constructor always adds one reference, so get(0)
		// exists.
		fieldInstance.setParentInstance(references.get(0));
	}
	

	/**
	 * Adds a new child field to this instance.
	 *
	 * @param fieldInstance
	 *          the field instance to add
	 */
	public void addReferenceChildFieldInstance(String referenceName, FieldInstance fieldInstance, boolean isAllowDuplicate) {
		if (fieldInstances == null) {
			fieldInstances = new LinkedHashMap<>();
		}
		// A repeated key throws unless duplicates are allowed, in which case put replaces the
		// earlier child. The LinkedHashMap keeps children in creation order.
		if (!isAllowDuplicate && fieldInstances.containsKey(referenceName)) {
			throw new Solver.EvaluationException("Internal error DUP_1");
		}
		fieldInstances.put(referenceName, fieldInstance);
	}

	public void setFieldInstances(Map<String, FieldInstance> fieldInstances) {
		this.fieldInstances = fieldInstances;
	}
	
	public Map<String, FieldInstance> getFieldInstances() {
		return fieldInstances;
	}

	/**
	 * After this every getFieldInstance lookup returns null until children are added again.
	 */
	public void clean() {
		this.fieldInstances = null;
	}
	
	/**
	 * Creates all sub-instances (fields) for this instance.
	 */
	public void createSubInstances(Map<RfNamedElement, InstancesContainer> backPointersMap, boolean isVariableInstance,
		boolean hasPrevStateField, BigInteger runtimeId) {
		// Without an Rf type there are no members to instantiate.
		if (rfInstanceType == null) {
			return;
		}
		// retrieves all the fields of the RfStruct/RfActivity
		Collection<RfNamedElement> rfFields = rfInstanceType.getMembersForElab(null, SemanticUtils.MEMBER_FIELDS,
			hasPrevStateField ? null : Utils.STATE_PREV_VARIABLE_FILTER);

		if (rfFields == null || rfFields.isEmpty()) {
			return;
		}
		Map<RfStruct, FieldInstance> stateInputs = new HashMap<>();
		Map<RfStruct, FieldInstance> stateOutputs = new HashMap<>();
		boolean isPacked = rfInstanceType instanceof RfStruct && ((RfStruct) rfInstanceType).isPacked();
		// create a FieldInstance for each field
		for (RfNamedElement rfField : rfFields) {
			if (rfField.isStatic()) {
				continue;
			}
			if (rfField.isPredefined() && "prev".equals(rfField.getName())) {
				continue;
			}
			boolean isComponentInstance = rfInstanceType.isComponent();
			FieldModifier fieldModifier = ((RfField) rfField).getFieldModifier();
			// Only an action instance has ports: fields marked input, output, lock or share.
			boolean isActionPort = isActionHandle() && (fieldModifier == FieldModifier.INPUT || fieldModifier == FieldModifier.OUTPUT || fieldModifier == FieldModifier.LOCK || fieldModifier == FieldModifier.SHARE);
			boolean isRandomField = Utils.isRand((RfField) rfField);
			String name = ScenarioUtils.getDeduplicateName(rfField);
			// Special fields are kept even when nothing else selects them. They are the predefined
			// initial and thread, and a collection's size and sum. For non-random fields, certain
			// named members of core-library address-region and handle structs also count.
			boolean isSpecialField = (rfField instanceof RfPredefinedField && ("initial".equals(name) || "thread".equals(name)));
			isSpecialField |= rfInstanceType instanceof RfCollectionType && ("size".equals(name) || "sum".equals(name));
			if (!isRandomField && !isSpecialField) {
				isSpecialField |= "trait".equals(name) && rfInstanceType.isCoreLibInstanceOf("addr_region_s", "transparent_addr_region_s");
				isSpecialField |= "size".equals(name) && rfInstanceType.isCoreLibInstanceOf("addr_region_base_s");
				isSpecialField |= "addr".equals(name) && rfInstanceType.isCoreLibInstanceOf("transparent_addr_region_s");
				isSpecialField |= "hndl".equals(name) && rfInstanceType.isCoreLibInstanceOf("sized_addr_handle_s");
			}
			
			boolean isConstraintExprUsed = rfField.isConstraintUsed();
			RfNamedElement rfFieldType = Utils.getAssociatedType((RfField) rfField);
			// A field is instantiated only for at least one reason: packed struct, component,
			// action port, random, special, or used by a constraint. Otherwise it is skipped, with
			// a warning when it is an address or executor claim.
			if (!isPacked && !isComponentInstance && !isActionPort && !isRandomField && !isSpecialField && !isConstraintExprUsed) {
				if (!isRandomField && (Utils.isAddressClaimInstance(rfFieldType) || Utils.isExecutorClaimInstance(rfFieldType))) {
					ScenarioUtils.printWarning(Utils.append("Non-random claim instance '", references.get(0), ".", rfField.getElabName(), "' ignored by the solver"), true, rfField.getDeclaration());
				}
				continue;
			}
			RfNamedElement rfEnclosingScope = rfField.getEnclosingScope(RfStruct.class);
			RfNamedElement rfFieldBaseType = Utils.getBaseElementType(rfFieldType);
			// A field is an action handle when both its base type and its enclosing struct are
			// actions and it is a scalar or an array; a list, map or set of actions does not
			// count. These are skipped here.
			boolean isActionHandle = rfFieldBaseType instanceof RfStruct && ((RfStruct) rfFieldBaseType).isAction(false)
				&& rfEnclosingScope instanceof RfStruct && ((RfStruct) rfEnclosingScope).isAction(false) &&
				(!(rfFieldType instanceof RfCollectionType) || ((RfCollectionType) rfFieldType).getCollectionKind() == DataType.CollectionKind.ARRAY);
			if (isActionHandle) {
				// action handles are not instantiated here
				continue;
			}
			int arraySize = Utils.getAssociatedTypeArrayDim((RfField) rfField);
			FieldInstance fieldInstance = createFieldInstance(backPointersMap, null, (RfField) rfField, rfFieldType, arraySize, -1, isVariableInstance, false, runtimeId);
			// State-typed fields are grouped by state struct and modifier so outputs can be paired
			// with inputs below. The output named "[initial state object]" is left out. A second
			// field of the same state type replaces the first.
			if (rfFieldBaseType instanceof RfStruct && ((RfStruct) rfFieldBaseType).getStructKind() == StructKind.STATE) {
				if (fieldModifier == FieldModifier.INPUT) {
					stateInputs.put((RfStruct) rfFieldBaseType, fieldInstance);
				} else if (fieldModifier == FieldModifier.OUTPUT && !"[initial state object]".equals(rfField.getName())) {
					stateOutputs.put((RfStruct) rfFieldBaseType, fieldInstance);
				}
			}
	
		}
		// for action state-outputs automatically create a 'prev' variable to reference the corresponding state-inputs
		for (Map.Entry<RfStruct, FieldInstance> stateOutputsEntry : stateOutputs.entrySet()) {
			RfStruct rfFieldType = stateOutputsEntry.getKey();
			FieldInstance outputFieldInstance = stateOutputsEntry.getValue();
			FieldInstance inputFieldInstance = stateInputs.get(rfFieldType);
			if (inputFieldInstance == null) {
				RfField rfFieldDummy = new RfField(Utils.append(outputFieldInstance.getDiagramName(), ".prev"),
					outputFieldInstance.getRfField().getDataType());
				rfFieldDummy.setFieldModifier(FieldModifier.INPUT);
				rfFieldDummy.setAssociatedType(rfFieldType);
				inputFieldInstance = createFieldInstance(backPointersMap, null, rfFieldDummy, rfFieldType, -1, -1, isVariableInstance, false, runtimeId);
				stateInputs.put(rfFieldType, inputFieldInstance);
			}
			FieldInstance fieldInstance = new PortInstance.StatePrevPortInstance("prev", (PortInstance) inputFieldInstance);
			outputFieldInstance.typeInstance.addChildFieldInstance(null, fieldInstance, false);
		}
		// This entry stays in the map for the caller. createFieldInstance removes its own entry
		// only when the key still maps to the same field instance.
		backPointersMap.put(rfInstanceType, references.get(0));
	}
	
	public boolean isActionHandle() {
		if (rfInstanceType instanceof RfStruct && ((RfStruct)rfInstanceType).isAction(false)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only for a collection whose item type is an action struct.
	 */
	public boolean isActionHandleArray() {
		if (rfInstanceType instanceof RfCollectionType) {
			RfNamedElement rfInstanceItemType = Utils.getArrayItemType((RfCollectionType)rfInstanceType);
			if (rfInstanceItemType instanceof RfStruct && ((RfStruct)rfInstanceItemType).isAction(false)) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean isArray() {
		return rfInstanceType instanceof RfCollectionType;
	}
	
	/**
	 * The field gets a RefTypeInstance instead of real sub-instances, so its children cannot be
	 * looked up through it. The scenario is set after creation because null is passed to
	 * FieldInstance.create.
	 */
	public FieldInstance createRefFieldInstance(String nameOverride, RfField rfField, RfNamedElement rfFieldType, int arraySize,
		int arrayItemIndex, boolean isVariableInstance, BigInteger runtimeId) {
		FieldInstance fieldInstance = FieldInstance.create(rfField, rfFieldType, isVariableInstance, arraySize, arrayItemIndex, runtimeId, null);
		addChildFieldInstance(nameOverride, fieldInstance, false);
		fieldInstance.scenario = scenario;
		fieldInstance.typeInstance = new RefTypeInstance(fieldInstance, rfFieldType, scenario);
		return fieldInstance;
	}
	
	/**
	 * Creates a new field for this instance.
	 *
	 * @param rfField
	 *          the field that needs to be added
	 * @param arraySize
	 *          if positive -- the array size; otherwise it is a scalar
	 * @param isVariableInstance
	 *          True if we need a VariableInstance or False if we need a FieldInstance
	 * @return the newly created field
	 */
	public FieldInstance createFieldInstance(Map<RfNamedElement, InstancesContainer> backPointersMap, String instanceName, RfField rfField, RfNamedElement rfFieldType, int arraySize,
		int arrayItemIndex, boolean isVariableInstance, boolean isAllowDuplicate, BigInteger runtimeId) {
		FieldInstance fieldInstance = FieldInstance.create(rfField, rfFieldType, isVariableInstance, arraySize, arrayItemIndex, runtimeId, scenario);
		// adds the new FieldInstance as a child of this instance
		addChildFieldInstance(instanceName, fieldInstance, isAllowDuplicate);
		// if this is a REF instance, do not create sub-instances -- the local TypeInstance acts
		// as a dummy in this case
		if (fieldInstance.isRefTypeInstance()) {
			return fieldInstance;
		}
		// Enum fields have no members, so they skip the recursion check and only get their value
		// initialised.
		if (rfFieldType instanceof RfEnumType)  {
			fieldInstance.initVariableValue();
			return fieldInstance;
		}
		// a type already being instantiated higher in the hierarchy means infinite recursion
		InstancesContainer backPointer = backPointersMap.get(rfFieldType);
		if (backPointer != null) {
			ScenarioUtils.printError(Utils.append("Infinite recursion detected for '", rfFieldType.getElabName(), "' instantiation"), true, rfField.getDeclaration());
			throw new Solver.InterruptException();
		}
		backPointersMap.put(rfFieldType, fieldInstance);
		fieldInstance.createSubInstances(backPointersMap, isVariableInstance);
		// The entry is removed after the recursion so that sibling fields of the same type, such
		// as two B fields in one struct, are still allowed.
		backPointersMap.remove(rfFieldType, fieldInstance);
		// creates the initial array/list elements (as specified in the PSS model)

		if (fieldInstance.isCollectionType()) {
			// Kept at 0 while the items are added and set to the final count afterwards. A zero or
			// negative arraySize creates no items.
			fieldInstance.arraySize = 0;

			RfNamedElement rfItemFieldType = Utils.getAssociatedType((RfCollectionType) rfFieldType);
			// A nested collection item gets its own dimension; a scalar item gets -1.
			int itemFieldArraySize = rfItemFieldType instanceof RfCollectionType ? Utils.getAssociatedTypeArrayDim((RfCollectionType) rfItemFieldType) : -1;
			RfField rfItemField = rfField;
			// When this collection is itself an item, its items get a synthetic field named after
			// the item. For example, "m" at index 2 gives "m[2]", with the value data type and the
			// original scope and modifier.
			if (arrayItemIndex >= 0) {
				String itemFieldName = Utils.append(rfField.getName(), "[", arrayItemIndex, "]");
				rfItemField = new RfField(itemFieldName, ((RfCollectionType) rfFieldType).getDataType().getValueDataType());
				rfItemField.setAssociatedType(rfItemFieldType);
				rfItemField.setEnclosingScope(rfField.getEnclosingScope());
				rfItemField.setFieldModifier(rfField.getFieldModifier());
			}
			for (int i = 0; i < arraySize; i++) {
				fieldInstance.createFieldInstance(backPointersMap, null, rfItemField, rfItemFieldType, itemFieldArraySize, i, isVariableInstance);
			}
			fieldInstance.arraySize = arraySize;
		}
		// Runs after all children exist, including for collections.
		fieldInstance.initVariableValue();
		return fieldInstance;
	}
	
	public FieldInstance getFieldInstance(InstancesContainer instance) {
		if (fieldInstances == null || fieldInstances.isEmpty()) {
			return null;
		}
		boolean isArrayItem = instance.isArrayItem();
		RfField rfField = instance.getRfField();
		// Coverpoint children are stored under a "cp@" prefix, so the lookup key must match.
		String name = rfField != null && rfField.isCoverpoint() ? "cp@" + instance.name : instance.name;
		FieldInstance fieldInstance = fieldInstances.get(name);
		if (fieldInstance == null) {
			return null;
		}
		if (!isArrayItem) {
			return fieldInstance;
		}
		// Map items are found by key when the accessor carries one. Otherwise the index is checked
		// against the current size: index 3 on a size-3 array throws "Index 3 is out of bounds
		// (array size is 3)". A negative size is reported as 0.
		if (fieldInstance.isMapType() && instance instanceof DummyFieldInstance && ((DummyFieldInstance)instance).getMapItemKey() != null) {
			return fieldInstance.getMapItem(((DummyFieldInstance)instance).getMapItemKey());
		} else if (instance.arrayItemIndex >= fieldInstance.arraySize) {
			throw new Solver.EvaluationException(Utils.append("Index ", instance.arrayItemIndex, " is out of bounds (", fieldInstance.typeInstance.typeCategory.toString().toLowerCase(), " size is ", Math.max(0, fieldInstance.arraySize), ")"));
		}
		return fieldInstance.getFieldInstance(instance.arrayItemIndex);
	}
	
	public FieldInstance getFieldInstance(int arrayItemIndex) {
		if (fieldInstances == null || fieldInstances.isEmpty()) {
			return null;
		}
		// Tries the key "[i]" first, e.g. "[2]", then falls back to a scan for a child whose
		// arrayItemIndex matches.
		FieldInstance fieldInstance = fieldInstances.get(Utils.append("[", arrayItemIndex, "]"));
		if (fieldInstance != null) return fieldInstance;
		for (FieldInstance itemFieldInstance : fieldInstances.values()) {
			if (itemFieldInstance.arrayItemIndex == arrayItemIndex) return itemFieldInstance;
		}
		return null;
	}

	public FieldInstance getFieldInstance(String instanceName) {
		if (fieldInstances == null || fieldInstances.isEmpty()) {
			return null;
		}
		return fieldInstances.get(instanceName);
	}
	
	/**
	 * Creates a new unique ID field for this instance.
	 */
	protected void createUniqueId(BigInteger runtimeId) {
		// Only structs and collections get an ID field.
		if (!(rfInstanceType instanceof RfStruct) && !(rfInstanceType instanceof RfCollectionType)) {
			return;
		}
		RfPredefinedType rfInstanceIdFieldType = scenario.getSolver().intType;
		// The ID field is an int over bits 31..0, named "[unique_id]", with uniqueId as its
		// initial value in both text and bit-vector form.
		DataType dataType = new DataType("int").set(31, 0, false);
		RfField rfInstanceIdField = new RfField("[unique_id]", dataType);
		rfInstanceIdField.setAssociatedType(rfInstanceIdFieldType);

		dataType.setInitialValue(Integer.toString(uniqueId), null,
			new BitVectorInt(false, 31, 0).setValue(BigInteger.valueOf(uniqueId)));
		FieldInstance instanceId = FieldInstance.create(rfInstanceIdField, rfInstanceIdFieldType, false, -1, -1, runtimeId, scenario);
		addChildFieldInstance(null, instanceId, false);
	}	
	
	public boolean isBooleanType() {
		if (typeCategory == TypeKind.BOOL) {
			return true;
		}
		return false;
	}
	
	public boolean isStringType() {
		if (typeCategory == TypeKind.STRING) {
			return true;
		}
		return false;
	}		
	
	public boolean isEnumType() {
		if (typeCategory == TypeKind.ENUM) {
			return true;
		}
		return false;
	}	
	
	public boolean isStructType() {
		if (typeCategory == TypeKind.STRUCT) {
			return true;
		}
		return false;
	}
	
	public boolean isStructType(StructKind structKind) {
		// Checks the Rf type directly rather than typeCategory. A null structKind matches any
		// struct.
		if (rfInstanceType instanceof RfStruct && (structKind == null || ((RfStruct)rfInstanceType).getStructKind() == structKind)) {
			return true;
		}
		return false;
	}
	
	public boolean isCollectionType() {
		if (typeCategory == TypeKind.ARRAY || typeCategory == TypeKind.LIST || typeCategory == TypeKind.MAP || typeCategory == TypeKind.SET) {
			return true;
		}
		return false;
	}
	
	public boolean isArrayType() {
		if (typeCategory == TypeKind.ARRAY) {
			return true;
		}
		return false;
	}
	
	public boolean isListType() {
		if (typeCategory == TypeKind.LIST) {
			return true;
		}
		return false;
	}
	
	public boolean isMapType() {
		if (typeCategory == TypeKind.MAP) {
			return true;
		}
		return false;
	}
	
	public boolean isSetType() {
		if (typeCategory == TypeKind.SET) {
			return true;
		}
		return false;
	}
	
	/**
	 * Vector means an indexed collection: array or list, but not map or set.
	 */
	public boolean isVectorType() {
		if (typeCategory == TypeKind.ARRAY || typeCategory == TypeKind.LIST) {
			return true;
		}
		return false;
	}		
	
	public boolean isUintType() {
		if (typeCategory == TypeKind.UINT) {
			return true;
		}
		return false;
	}
	
	public boolean isIntType() {
		if (typeCategory == TypeKind.INT) {
			return true;
		}
		return false;
	}	
	
	public boolean isHandleType() {
		// A handle is a uint whose Rf type is named "chandle".
		if (typeCategory == TypeKind.UINT && "chandle".equals(rfInstanceType.getName())) {
			return true;
		}
		return false;
	}
}
