/*
 * A field instance with no parent action or component, used for an indexed element, a keyed map
 * item, or a method-call instance. Its type queries answer from a type kind computed once at
 * construction. Calls that would give it children throw UnsupportedOperationException. getVariable
 * only works for constant, static-constant, index, iterator or enum fields. The type element is
 * not serialized directly; it is written as an integer key and looked up again on read.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public class DummyFieldInstance extends FieldInstance {

	private static final long serialVersionUID = 1L;
	private transient RfNamedElement rfFieldType; // restored by key on deserialization
	/**
	 * Computed once from the type element and serialized normally. Every is*Type query reads only
	 * this value, so it stays valid after deserialization.
	 */
	private TypeInstance.TypeKind typeCategory;
	private String mapItemKey;

	// Only set for method call instances
	private List<Expression> arguments;
	private int line;
	private ParserPath parserPath;

	public DummyFieldInstance(RfField rfField, int arraySize, int elementIndex) {
		// The type element defaults to the field's associated type.
		this(rfField, Utils.getAssociatedType(rfField), arraySize, elementIndex);
	}

	public DummyFieldInstance(RfField rfField, RfNamedElement rfFieldType, int arraySize, int elementIndex) {
		// Created with no parent (null) and the solver's default runtime id, which is why the
		// parent getters below return null.
		super(rfField, null, arraySize, elementIndex, Solver.DEFAULT_RUNTIME_ID, null);
		typeCategory = Utils.getTypeKind(rfFieldType);

		this.rfFieldType = rfFieldType;
	}

	// Map
	public DummyFieldInstance(RfField rfField, RfNamedElement rfFieldType, int arraySize, String mapItemKey) {
		// The element index is -1 because map items are identified by their key, not by a
		// position.
		super(rfField, null, arraySize, -1, Solver.DEFAULT_RUNTIME_ID, null);
		typeCategory = Utils.getTypeKind(rfFieldType);

		this.rfFieldType = rfFieldType;
		this.mapItemKey = mapItemKey;
	}

	/**
	 * Return true for elements of containers (list, array) or items of a map.
	 *
	 * @return true or false
	 */
	@Override
	public boolean isArrayItem() {
		// A map item counts as an array item even though its element index is -1.
		if (super.isArrayItem() || mapItemKey != null) {
			return true;
		}
		return  false;
	}

	public String getMapItemKey() {
		return mapItemKey;
	}

	@Override
	public void addChildFieldInstance(String instanceName, FieldInstance fieldInstance, boolean b) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, FieldInstance> getFieldInstances() {
		throw new UnsupportedOperationException();
	}

	@Override
	public RfNamedElement getRfFieldType() {
		return rfFieldType;
	}

	@Override
	public ActionInstance getParentActionInstance() {
		return null;
	}

	@Override
	public ComponentInstance getParentComponentInstance() {
		return null;
	}

	@Override
	public InstancePath getInstancePath() {
		// The path holds only this instance, so the instance path and the hierarchical path are
		// the same one-element path.
		return new InstancePath().append(this);
	}

	@Override
	public InstancePath getHierarchicalPath() {
		return new InstancePath().append(this);
	}

	@Override
	public void createSubInstances(Map<RfNamedElement, InstancesContainer> backPointerMap, boolean isRandElement) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		// For example, diagram name "m" with key "k" gives "m[k]"; without a key the diagram name
		// is returned as is.
		String outStr = getDiagramName();
		if (mapItemKey != null) {
			outStr = Utils.append(outStr, "[", mapItemKey, "]");
		}
		return outStr;
	}

	@Override
	public IntVariable getVariable(Model solverModel, String varName, InstancePath accumulatedPath, Map<String, GeneratedVar> solverVarMap, boolean addMessage) {
		// Only fields whose value is fixed or acts as an index, plus enum-typed fields, can map to
		// a solver variable. Every other modifier throws.
		if (fieldModifier == FieldModifier.CONST || fieldModifier == FieldModifier.STATIC_CONST ||
				fieldModifier == FieldModifier.INDEX || fieldModifier == FieldModifier.ITERATOR || isEnumType()) {
			return super.getVariable(solverModel, varName, accumulatedPath, solverVarMap, addMessage);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The key is written after the default fields, and readObject must read it back in that
		// same order.
		int key = ScenarioUtils.getKeyOfRf(rfFieldType);
		out.writeInt(key);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int key = in.readInt();
		// The type element is resolved from the key through ScenarioUtils, so that lookup must be
		// able to resolve the key when the object is read.
		rfFieldType = ScenarioUtils.getRfOfKey(key);
	}

	@Override
	public boolean isBooleanType() {
		if (typeCategory == TypeInstance.TypeKind.BOOL) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isStringType() {
		if (typeCategory == TypeInstance.TypeKind.STRING) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isEnumType() {
		if (typeCategory == TypeInstance.TypeKind.ENUM) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isStructType() {
		if (typeCategory == TypeInstance.TypeKind.STRUCT) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isCollectionType() {
		// Covers array, list, map and set. isVectorType below accepts only array and list.
		if (typeCategory == TypeInstance.TypeKind.ARRAY || typeCategory == TypeInstance.TypeKind.LIST || typeCategory == TypeInstance.TypeKind.MAP || typeCategory == TypeInstance.TypeKind.SET) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isArrayType() {
		if (typeCategory == TypeInstance.TypeKind.ARRAY) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isListType() {
		if (typeCategory == TypeInstance.TypeKind.LIST) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isVectorType() {
		if (typeCategory == TypeInstance.TypeKind.ARRAY || typeCategory == TypeInstance.TypeKind.LIST) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isIntegerType() {
		if (typeCategory == TypeInstance.TypeKind.INT) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isUintType() {
		if (typeCategory == TypeInstance.TypeKind.UINT) {
			return true;
		}
		return false;
	}

	public boolean isMethodCall() {
		// Any non-null argument list marks a method call, including an empty list.
		if (arguments != null) {
			return true;
		}
		return false;
	}

	/**
	 * Until this is called, arguments stay null, line stays 0 and parserPath stays null.
	 */
	public void setMethodCallInstanceData(List<Expression> args, int line, ParserPath parserPath) {
		arguments = args;
		this.line = line;
		this.parserPath = parserPath;
	}

	public List<Expression> getArguments() {
		return arguments;
	}

	public int getLine() {
		return line;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

}
