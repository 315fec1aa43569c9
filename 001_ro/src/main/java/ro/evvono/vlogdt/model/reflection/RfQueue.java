/*
 * Models a queue as a list type whose method names extend the array method names with queue
 * operations. A predefined function description is built on demand for each name. The static block
 * fills one shared LinkedHashSet with the parent's array names first, then the queue names;
 * insertion order is kept and duplicates are dropped. getPredefinedMethod asks the parent first
 * and then tests the queue names in a fixed order. Element-typed methods take their type from a
 * copy of the queue's data type with one unpacked dimension removed.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

public class RfQueue extends RfListType {
	public static final String PUSH_BACK = "push_back";
	public static final String PUSH_FRONT = "push_front";
	public static final String POP_BACK = "pop_back";
	public static final String POP_FRONT = "pop_front";
	public static final String DELETE = "delete";
	public static final String INSERT = "insert";
	public static final String PICK = "pick";
	public static final String EMPTY = "empty";
	public static final String SIZE = "size";
	private static final long serialVersionUID = 2L;

	/**
	 * Shared by every queue instance through getPredefinedMethodNames; iteration order is array
	 * names first, then queue names in the order added below.
	 */
	public static final Set<String> QUEUE_PREDEFINED_METHODS = new LinkedHashSet<>();

	static {
		// Array names go in first, so any queue name equal to an inherited one keeps the inherited
		// position and is not added twice.
		addParentPredefinedMethodNames();
		QUEUE_PREDEFINED_METHODS.add(RfQueue.SIZE);
		QUEUE_PREDEFINED_METHODS.add(RfQueue.INSERT);
		QUEUE_PREDEFINED_METHODS.add(RfQueue.DELETE);
		QUEUE_PREDEFINED_METHODS.add(RfQueue.POP_FRONT);
		QUEUE_PREDEFINED_METHODS.add(RfQueue.POP_BACK);
		QUEUE_PREDEFINED_METHODS.add(RfQueue.PUSH_FRONT);
		QUEUE_PREDEFINED_METHODS.add(RfQueue.PUSH_BACK);
		QUEUE_PREDEFINED_METHODS.add(RfQueue.EMPTY);
		QUEUE_PREDEFINED_METHODS.add(RfQueue.PICK);
	}

	private static final void addParentPredefinedMethodNames() {
		for (String methodName : RfListType.ARRAY_PREDEFINED_METHODS) {
			QUEUE_PREDEFINED_METHODS.add(methodName);
		}
	}

	public RfQueue(String name, DataType dataType, RfNamedElement listTypeOccurence) {
		super(name, dataType, listTypeOccurence);
	}

	@Override
	protected Set<String> getPredefinedMethodNames() {
		return QUEUE_PREDEFINED_METHODS;
	}

	@Override
	protected RfPredefinedFunction getPredefinedMethod(String name) {
		// The parent's definitions take precedence, so a name the array type already knows never
		// reaches the queue branches below.
		RfPredefinedFunction predefined = super.getPredefinedMethod(name);
		if (predefined != null) {
			return predefined;
		}

		// size is handled before the element-type check, so it resolves even when the queue has no
		// data type.
		if (RfQueue.SIZE.equals(name)) {
			predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("int"), null, 0, "returns the number of items in the queue");
			predefined.setEnclosingScope(this);
			return predefined;
		}

		DataType elementType = getDataType();
		// Without a data type no element-dependent method can be described, and null is returned
		// for every remaining name.
		if (elementType == null) {
			return predefined;
		}
		// Copied so that dropping a dimension does not change the queue's own type; a type with
		// one unpacked dimension thus becomes the element type with none.
		elementType = elementType.copy();
		elementType.decreaseUnpackedDimension();
		List<ArgInfo> args = new ArrayList<ArgInfo>(2);

		// This two-argument list (index, item) is used only by insert; it is built before the name
		// test and replaced for later branches.
		args.add(new ArgInfo("index", RfProject.getSimpleDataType("int"), null));
		// The item argument gets its own copy, so it does not share an instance with the pop
		// return types below.
		args.add(new ArgInfo("item", elementType.copy(), null));
		if (RfQueue.INSERT.equals(name)) {
			predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("void"), args, 0, "inserts the given item at the specified index position");
			predefined.setEnclosingScope(this);
			return predefined;
		}

		// delete takes one index argument marked "[optional]", and its type is a fresh DataType
		// rather than the project's simple int type.
		args = OptimizedUtils.listAdd(null, new ArgInfo("index", new DataType("int"), "[optional]", null));
		if (RfQueue.DELETE.equals(name)) {
			predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("void"), args, 0, "deletes the item at the specified index position. "
					+ "If the index is not specified, then the delete() method deletes all the elements in the queue, leaving the queue empty.");
			predefined.setEnclosingScope(this);
			return predefined;
		}

		if (RfQueue.POP_FRONT.equals(name)) {
			// pop_front and pop_back return the same elementType instance, and the push methods'
			// item arguments share it too.
			predefined = new RfPredefinedFunction(name, elementType, null, 0, "removes and returns the first element of the queue");
			predefined.setEnclosingScope(this);
			return predefined;
		}

		if (RfQueue.POP_BACK.equals(name)) {
			predefined = new RfPredefinedFunction(name, elementType, null, 0, "removes and returns the last element of the queue");
			predefined.setEnclosingScope(this);
			return predefined;
		}

		// push_front and push_back each get a fresh one-item argument list holding the shared
		// element type.
		args = OptimizedUtils.listAdd(null, new ArgInfo("item", elementType, null));
		if (RfQueue.PUSH_FRONT.equals(name)) {
			predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("void"), args, 0, "inserts the given element at the front of the queue");
			predefined.setEnclosingScope(this);
			return predefined;
		}

		args = OptimizedUtils.listAdd(null, new ArgInfo("item", elementType, null));
		if (RfQueue.PUSH_BACK.equals(name)) {
			predefined = new RfPredefinedFunction(name, RfProject.getSimpleDataType("void"), args, 0, "inserts the given element at the end of the queue");
			predefined.setEnclosingScope(this);
			return predefined;
		}

		if (RfQueue.EMPTY.equals(name)) {
			// empty and pick are described as non-standard functions, unlike the other queue
			// methods.
			predefined = new RfNonStandardFunction(name, RfProject.getSimpleDataType("bool"), null, 0, "returns true if the list has no elements");
			predefined.setEnclosingScope(this);
			return predefined;
		}

		if (RfQueue.PICK.equals(name)) {
			predefined = new RfNonStandardFunction(name, elementType, null, 0, "retrieves, but does not remove, the head of this queue, or returns null if this queue is empty");
			predefined.setEnclosingScope(this);
			return predefined;
		}

		// A name matching no branch falls through to null.
		return predefined;
	}

	public boolean xIsQueue() {
		return true;
	}

}
