/*
 * Models a list type, possibly nested, over a single element type, and exposes that list's
 * predefined pseudo-methods and fields to the rest of the reflection model. The constructor
 * flattens a nested element into one element type plus a depth, names the type with one "list of "
 * prefix per level, and then registers a fixed catalogue of predefined methods. Each method's
 * argument and return types are tied to the element type, to one level less of list, or to this
 * list itself. Static helpers build a list one level deeper or one level shallower. For lists of
 * structs, member lookup and prefix completion turn each struct field into a pseudo-list field
 * whose type is that field's type wrapped in a list. Equality and hashing use only the element
 * type, the list key and the depth.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedArg;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.edt.base.model.reflection.util.NullProtectedList;

/**
 * This class represents a struct list pseudo-type.
 * It extends RfPredefinedStruct, representing the corresponding meta-struct. 
 * The struct list pseudo-methods/predefined-methods are added.
 */
public class RfListType extends RfPredefinedStruct implements IRfListType, IRfAssociatedType {
	/**
	 * Repeated once per list level by prependListOfPrefix, so depth 2 over "packet" gives "list of
	 * list of packet".
	 */
	public static final String LIST_OF_NAME_PREFIX = "list of ";
	/**
	 * Name of the shared predefined argument that accepts either a single element or a list of
	 * elements; add, add0, insert, set, push and push0 all use it.
	 */
	public static final String LIST_OF_ITEM_OR_ITEM = "[item / list of items]";
	/** Type of the base element */
	private transient RfType elementType;
	/** List type key */
	private transient String  listTypeKey;
	/** The number of times type is lists, at least 1 */
	private transient int listDepth;
	/**
	 * Attached as the comment block of the layer added to every pseudo-list field that
	 * semanticGetMember and getFieldsWithPrefix build, so tooltips for "list.field" show this
	 * text.
	 */
	private static final String DESCRIPTION = "Returns a list containing the contents of the specified field-name for each item in the list. If the list is empty, it returns an empty list. This syntax is the same as list.apply(field).";

	/**
	 * Convenience form: when the given type is itself a list, getBaseTypeName supplies the
	 * element's name rather than its "list of ..." name, so the main constructor always starts
	 * from a non-list base name.
	 */
	public RfListType(RfProject designBase, RfType type, String moduleUid, int listDepth) {
		this(designBase, type, getBaseTypeName(type), moduleUid, listDepth);
	}

	/**
	 * The whole body runs inside one try block. An exception is logged rather than thrown, so the
	 * caller gets the object with only the fields and methods set before the failure.
	 */
	public RfListType(RfProject designBase, RfType elemType, String baseElementName, String moduleUid, int _listDepth) {
		super(designBase, baseElementName, "main", false, null, null);
		try {
			// Adds the depth of a nested list to the requested depth. For example, an element that
			// is already a depth-1 list, wrapped with _listDepth 1, gives listDepth 2.
			this.listDepth = addListDepth(elemType, _listDepth);
			// The superclass was given the bare base name; it is replaced here with the prefixed
			// name. For example, "int" at depth 2 becomes "list of list of int".
			this.setName(prependListOfPrefix(baseElementName, listDepth));
			// Stored as the list key. It takes part in equals and hashCode, so two lists over the
			// same element and depth but with different keys are different types.
			this.listTypeKey = moduleUid;
			// the predefined arguments below are created without a parent method
			RfMethod method = null;

			// A nested list contributes only its element type; its depth was already folded into
			// listDepth above, so nesting is held as a number rather than as a chain of list
			// objects.
			elementType = elemType instanceof  RfListType ? ((RfListType) elemType).elementType : elemType;
			// A template parameter element is replaced by its associated base type, so the
			// predefined methods below see a concrete element where one is available.
			if (elementType instanceof RfTemplateParam) {
				elementType = ((RfTemplateParam) elementType).getAssociatedBaseType();
			}

			// The bool, int and untyped types looked up here become the associated types of
			// boolean results, index-like arguments and results, and free-form expression
			// arguments.
			RfType boolType = designBase.getSpecman().getSpecman("bool");
			RfType indexType     = designBase.getSpecman().getSpecman("int");
			RfType custType      = designBase.getSpecman().getUntypedType();
			// For struct elements with a multi-part determinant this is the determinant string;
			// otherwise it is the element's name.
			String listTypeName = this.getAssociatedFullTypeName();
			String innerListName = listTypeName;
			// Name of one element of this list, that is, one level less of list. Depth 1 gives the
			// plain element name, and depth 2 over "int" gives "list of int". It is used in the
			// signatures and result names below.
			String associatedListName = prependListOfPrefix(listTypeName, listDepth -1);

			// Runs before the copy lookup. If that lookup returns null, the setAssociatedType call
			// on it throws and the catch block ends construction.
			this.addPredefinedMethods(designBase, baseElementName);

			// RfPredefinedArg of type argument item / list of items
			LineInfo lineInfo = new LineInfo(-1, -1,-1);

			// Looks up the local "copy" member registered for this determinant and retargets it so
			// its result is this list type, carrying the same determinant.
			RfMethod baseMethod = (RfMethod)getLocalMember(new FullName("copy", getDeterminant()), 1);
			baseMethod.setAssociatedType(this);
			baseMethod.setAssociatedTypeDeterminant(getDeterminant());

			// Plain element name, without any prefix; it is used as the declared type name of the
			// element-typed arguments.
			String elementTypeName = this.getAssociatedTypeName();

			// Declared with the element's name but associated with elementType at depth listDepth
			// - 1, so for a list of list of int it stands for a list of int. The determinant keeps
			// struct-qualified elements resolved.
			RfPredefinedArg arg_item_or_list = new RfPredefinedArg(designBase, LIST_OF_ITEM_OR_ITEM, new WrapperType(elementTypeName, elementTypeName, lineInfo, null, null), method, this);
			arg_item_or_list.setAssociatedType(elementType);
			arg_item_or_list.setAssociatedTypeList(listDepth - 1);
			arg_item_or_list.setAssociatedTypeDeterminant(getDeterminant());

			// Associated with this list type itself; only is_a_permutation uses it, to compare
			// against another list of the same type.
			RfPredefinedArg arg_list_of_items = new RfPredefinedArg(designBase, "[argument]", new WrapperType(innerListName, innerListName, lineInfo, null, null), method, this);
			arg_list_of_items.setAssociatedType(this);

			// Same association as arg_item_or_list (element at one level less); index is the only
			// method that uses it.
			RfPredefinedArg arg_item = new RfPredefinedArg(designBase, "[argument]", new WrapperType(elementTypeName, elementTypeName, lineInfo, null, null), method, this);
			arg_item.setAssociatedType(elementType);
			arg_item.setAssociatedTypeList(listDepth - 1);
			arg_item.setAssociatedTypeDeterminant(getDeterminant());

			// Reused for indexes, sizes, byte offsets and the integer expressions of max, min, sum
			// and similar methods; it is associated with the int type.
			RfPredefinedArg arg_index_any_int = new RfPredefinedArg(designBase, "[argument]", new WrapperType("int", "int", lineInfo, null, null), method, this);
			arg_index_any_int.setAssociatedType(indexType);

			// Declared as "int" but associated with the untyped type, so it accepts any
			// expression; it serves apply, sort, key, unique and the other methods that take a
			// free-form expression.
			RfPredefinedArg arg_index = new RfPredefinedArg(designBase, "[argument]", new WrapperType("int", "int", lineInfo, null, null), method, this);
			arg_index.setAssociatedType(custType);

			// Associated with int at depth 1, that is a list of int; only get_indices uses it.
			RfPredefinedArg arg_index_int_list = new RfPredefinedArg(designBase, "[argument]", new WrapperType("list of int", "list of int", lineInfo, null, null), method, this);
			arg_index_int_list.setAssociatedType(indexType);
			arg_index_int_list.setAssociatedTypeList(1);

			// Boolean condition argument with no default; used by count, first, has, all and the
			// other condition-based methods.
			RfPredefinedArg arg_exp_bool = new RfPredefinedArg(designBase, "[argument]", new WrapperType("bool", "bool", lineInfo, null, null), method, this);
			arg_exp_bool.setAssociatedType(boolType);

			// Same as arg_exp_bool but with the default "TRUE", so callers may omit it; used by
			// all_different and sum.
			RfPredefinedArg arg_exp_bool_true = new RfPredefinedArg(designBase, "[argument]", new WrapperType("bool", "bool", lineInfo, null, null), method, this, "TRUE");
			arg_exp_bool_true.setAssociatedType(boolType);

			// ---------- add method -------------
			method = new RfPredefinedMethod(designBase, this, "add", null, "item / list of: " + associatedListName, null, "[list pseudomethod] Add an item to the end of a list.");
			((RfPredefinedMethod)method).addArgument(arg_item_or_list); 
			// The argument objects are shared across many methods rather than created per method,
			// so changing one of them changes it for every method that uses it.
			this.addMethod(method);

			// ---------- add0 method -------------
			method = new RfPredefinedMethod(designBase, this, "add0", null, "item / list of: " + associatedListName, null, "[list pseudomethod] Add an item to the head of a list.");
			((RfPredefinedMethod)method).addArgument(arg_item_or_list); 
			// add0 mirrors add, with the same single item-or-list argument.
			this.addMethod(method);

			// ------------ clear method ----------------
			method = new RfPredefinedMethod(designBase, this, "clear", null, null, null, "[list pseudomethod] Delete all items from a list.");
			// Takes no arguments and declares no result type.
			this.addMethod(method);

			// ------------ delete method ----------------
			method = new RfPredefinedMethod(designBase, this, "delete", null, "index: int", null, "[list pseudomethod] Delete an item from a list.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Index-only argument; the result type is left unset.
			this.addMethod(method);

			// ------------ fast_delete method ----------------
			method = new RfPredefinedMethod(designBase, this, "fast_delete", null, "index: int", null, "[list pseudomethod] Delete an item without adjusting all indexes." +
					"Removes item number index from list (indexes start counting from 0). The index of the last item " +
					"in the list is changed to the index of the item that was deleted, so all items following the " +
					"deleted item keep their original indexes except that the original last index is removed.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Same argument shape as delete; only the description differs.
			this.addMethod(method);

			// ------------ insert method ----------------
			method = new RfPredefinedMethod(designBase, this, "insert", null, "index: int, item / list of: " + associatedListName, null, "[list pseudomethod] Insert an item in a list at a specified index.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			((RfPredefinedMethod)method).addArgument(arg_item_or_list);
			// Arguments are attached in signature order, index first and then the item or list,
			// matching "index: int, item / list of".
			this.addMethod(method);

			// ------------ set method ----------------
			method = new RfPredefinedMethod(designBase, this, "set", null, "index: int, item / list of: " + associatedListName, null, "[list pseudomethod] Set an item in a list at a specified index.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			((RfPredefinedMethod)method).addArgument(arg_item_or_list);
			// Same argument order as insert.
			this.addMethod(method);

			// ----------- pop method ---------------
			method = new RfPredefinedMethod(designBase, this, "pop", associatedListName, null, null, "[list pseudomethod] Remove and return the last list item.");
			// The method is registered first and typed afterwards. Its result is one element of
			// this list, so popping a list of list of int yields a list of int.
			this.addMethod(method);
			method.setAssociatedType(elementType);
			method.setAssociatedTypeList(listDepth - 1);
			method.setAssociatedTypeDeterminant(getDeterminant());

			// ----------- pop method (pop0) ---------------
			method = new RfPredefinedMethod(designBase, this, "pop0", associatedListName, null, null, "[list pseudomethod] Remove and return the first list item.");
			// pop0 is typed exactly like pop: elementType at depth listDepth - 1 with the list's
			// determinant.
			this.addMethod(method);
			method.setAssociatedType(elementType);
			method.setAssociatedTypeList(listDepth - 1);
			method.setAssociatedTypeDeterminant(getDeterminant());

			// ----------- push method ----------------
			method = new RfPredefinedMethod(designBase, this, "push", null, "item / list of: " + associatedListName, null, "[list pseudomethod] Add an item to the end of a list (same as add(item)).");
			((RfPredefinedMethod)method).addArgument(arg_item_or_list);
			// Same argument as add.
			this.addMethod(method);

			// ----------- push method (push0) ---------------
			method = new RfPredefinedMethod(designBase, this, "push0", null, "item / list of: " + associatedListName, null, "[list pseudomethod] Add an item to the head of a list (same as add0(item)).");
			((RfPredefinedMethod)method).addArgument(arg_item_or_list);
			// Same argument as add0.
			this.addMethod(method);

			// ------------ resize method ----------------
			method = new RfPredefinedMethod(designBase, this, "resize", null, "size: int [, full: bool, filler: exp, keep_old: bool]", null, "[list pseudomethod] Allocates a new list of declared size, or resizes an old list if keep_old is TRUE. " +
					"If full is TRUE, sets all new items to have filler as their value. If only the first parameter, size, is used, " +
					"this method allocates a new list of the given size and all items are initialized to the default value for the list " +
					"type. If any of the three parameters after size are used, all three of them must be used. Default [TRUE, <default value>,FALSE].");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// The three optional arguments follow the signature order full, filler, keep_old, with
			// the defaults "TRUE", "[DUMMY]" and "FALSE" shown in the description.
			RfPredefinedArg arg = new RfPredefinedArg(designBase, "[argument]", new WrapperType("bool", "bool", lineInfo, null, null), method, this, "TRUE");
			arg.setAssociatedType(boolType);
			((RfPredefinedMethod)method).addArgument(arg);
			arg = new RfPredefinedArg(designBase, "[argument]", new WrapperType(elementTypeName, elementTypeName, lineInfo, null, null), method, this, "[DUMMY]");
			((RfPredefinedMethod)method).addArgument(arg);
			// The filler is associated with the bare element type, without the depth adjustment
			// that the item arguments above receive.
			arg.setAssociatedType(elementType);
			arg = new RfPredefinedArg(designBase, "[argument]", new WrapperType("bool", "bool", lineInfo, null, null), method, this, "FALSE");
			arg.setAssociatedType(boolType);
			((RfPredefinedMethod)method).addArgument(arg);
			// resize ends up with four arguments; only the first has no default.
			this.addMethod(method);

			// ------------ all_different method ----------------
			method = new RfPredefinedMethod(designBase, this, "all_different", "bool", "item: exp, exp: bool = TRUE", null, "[list pseudomethod] Returns TRUE if evaluation of the expression returns a unique value for each of the list elements.");
			((RfPredefinedMethod)method).addArgument(arg_index);
			((RfPredefinedMethod)method).addArgument(arg_exp_bool_true);
			// The result is tied to bool; the second argument may be omitted because it defaults
			// to TRUE.
			this.addMethod(method);
			method.setAssociatedType(boolType);

			// ------------ swap(list, int, int) method ----------------
			method = new RfPredefinedMethod(designBase, this, "swap", "list of bit", "small: int, large: int", null, "[list pseudomethod] Swap small bit chunks within larger chunks." +
					" This predefined list method accepts a list of bits, changes the order of the bits, and " +
					"then returns the reordered list of bits. This method is often used in conjunction with " +
					"pack() or unpack() to reorder the bits in a bit stream going to or coming from the DUT.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// swap is built for every list but registered only when the one-level-less name is
			// exactly "bit", that is, for a list of bit; in all other cases the built method is
			// dropped.
			if ("bit".equals(associatedListName)) {
				this.addMethod(method);
				method.setAssociatedTypeNoKey(this);
			}

			// ------------ apply method ----------------
			method = new RfPredefinedMethod(designBase, this, "apply", "list of exp", "item: exp", null, "[list pseudomethod] Perform a computation on each item in a list.");
			((RfPredefinedMethod)method).addArgument(arg_index);
			// No associated type is set, so the result stays as described by the "list of exp"
			// signature text.
			this.addMethod(method);

			// ----------- count method ---------------
			method = new RfPredefinedMethod(designBase, this, "count", "int", "exp: bool", null, "[list pseudomethod] Return the number of items that satisfy a given condition.");
			((RfPredefinedMethod)method).addArgument(arg_exp_bool);
			// Result associated with int.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- exists method ---------------
			method = new RfPredefinedMethod(designBase, this, "exists", "bool", "index: int", null, "[list pseudomethod] Check if an index exists in a list.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Takes an index and returns bool.
			this.addMethod(method);
			method.setAssociatedType(boolType);

			// ----------- first method ---------------
			method = new RfPredefinedMethod(designBase, this, "first", associatedListName, "exp: bool", null, "[list pseudomethod] Get the first item that satisfies a given condition.");
			((RfPredefinedMethod)method).addArgument(arg_exp_bool);
			// Result is one element, typed the same way as pop.
			this.addMethod(method);
			method.setAssociatedType(elementType);
			method.setAssociatedTypeList(listDepth - 1);
			method.setAssociatedTypeDeterminant(getDeterminant());

			// ----------- first_index method ---------------
			method = new RfPredefinedMethod(designBase, this, "first_index", "int", "exp: bool", null, "[list pseudomethod] Get the index of the first item that satisfies a given condition.");
			((RfPredefinedMethod)method).addArgument(arg_exp_bool);
			// Result associated with int.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- index method ---------------
			method = new RfPredefinedMethod(designBase, this, "index", "int", "item: " + associatedListName, null, "[list pseudomethod] Get the index of the item.");
			((RfPredefinedMethod)method).addArgument(arg_item);
			this.addMethod(method);
			// Marked non-standard on top of the normal registration.
			method.setNonStandard(true); // @non_standard
			method.setAssociatedType(indexType);

			// ----------- flatten method ---------------
			method = new RfPredefinedMethod(designBase, this, "flatten", "list of " + associatedListName, null, null, "[list pseudomethod] Get a list of the base elements that make up the sub-lists in a multi-dimensional list.");
			this.addMethod(method);
			// Result associated with this list type itself through the no-key setter.
			method.setAssociatedTypeNoKey(this);

			// ----------- get_indices method ---------------
			method = new RfPredefinedMethod(designBase, this, "get_indices", "list of " + associatedListName, "index-list: list of int", null, "[list pseudomethod] Copies the items in list that have the indexes specified in index-list " +
					"and returns a new list containing those items. If the index-list is empty, an empty list is returned.");
			((RfPredefinedMethod)method).addArgument(arg_index_int_list);
			this.addMethod(method);
			// Takes a list of int and returns this list type.
			method.setAssociatedTypeNoKey(this);

			// ----------- has method ---------------
			method = new RfPredefinedMethod(designBase, this, "has", "bool", "exp: bool", null, "[list pseudomethod] Check that a list has at least one item that satisfies a given condition.");
			((RfPredefinedMethod)method).addArgument(arg_exp_bool);
			// Condition argument, bool result.
			this.addMethod(method);
			method.setAssociatedType(boolType);

			// ----------- is empty method ---------------
			method = new RfPredefinedMethod(designBase, this, "is_empty", "bool", null, null, "[list pseudomethod] Check if a list is empty.");
			// No arguments, bool result.
			this.addMethod(method);
			method.setAssociatedType(boolType);

			// ---------- is a permutation method --------------------------
			method = new RfPredefinedMethod(designBase, this, "is_a_permutation", "bool", "of_list: list of " + associatedListName, null, "[list pseudomethod] Check that two lists contain exactly the same items.");
			// Registered before its argument is attached; the argument is this list's own type.
			this.addMethod(method);
			((RfPredefinedMethod)method).addArgument(arg_list_of_items);
			method.setAssociatedType(boolType);

			// ----------- last method ---------------
			method = new RfPredefinedMethod(designBase, this, "last", associatedListName, "exp: bool", null, "[list pseudomethod] Get the last item that satisfies a given condition.");
			((RfPredefinedMethod)method).addArgument(arg_exp_bool);
			// Result is one element, typed like first.
			this.addMethod(method);
			method.setAssociatedType(elementType);
			method.setAssociatedTypeList(listDepth - 1);
			method.setAssociatedTypeDeterminant(getDeterminant());

			// ----------- last_index method ---------------
			method = new RfPredefinedMethod(designBase, this, "last_index", "int", "exp: bool", null, "[list pseudomethod] Get the index of the last item that satisfies a given condition.");
			((RfPredefinedMethod)method).addArgument(arg_exp_bool);
			// Result associated with int.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- max method ---------------
			method = new RfPredefinedMethod(designBase, this, "max", associatedListName, "exp: int", null, "[list pseudomethod] Get the item with the maximum value of a given expression.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// The int argument is the key expression and the result is one element, the one with
			// the largest key.
			this.addMethod(method);
			method.setAssociatedType(elementType);
			method.setAssociatedTypeList(listDepth - 1);
			method.setAssociatedTypeDeterminant(getDeterminant());

			// ----------- max_index method ---------------
			method = new RfPredefinedMethod(designBase, this, "max_index", "int", "exp: int", null, "[list pseudomethod] Get the index of the item with the maximum value of a given expression.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Result associated with int.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- max_value method ---------------
			method = new RfPredefinedMethod(designBase, this, "max_value", "int / uint", "exp: int", null, "[list pseudomethod] Return the maximum value found by evaluating a given expression for all items.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// The signature text says "int / uint", but the associated type is only int.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- min method ---------------
			method = new RfPredefinedMethod(designBase, this, "min", associatedListName, "exp: int", null, "[list pseudomethod] Get the item with the minimum value of a given expression.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Typed like max.
			this.addMethod(method);
			method.setAssociatedType(elementType);
			method.setAssociatedTypeList(listDepth - 1);
			method.setAssociatedTypeDeterminant(getDeterminant());

			// ----------- min_index method ---------------
			method = new RfPredefinedMethod(designBase, this, "min_index", "int", "exp: int", null, "[list pseudomethod] Get the index of the item with the minimum value of a given expression.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Result associated with int.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- min_value method ---------------
			method = new RfPredefinedMethod(designBase, this, "min_value", "int / uint", "exp: int", null, "[list pseudomethod] Return the minimum value found by evaluating a given expression for all items.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Typed like max_value.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- reverse method ---------------
			method = new RfPredefinedMethod(designBase, this, "reverse", "list of " + associatedListName, null, null, "[list pseudomethod] Reverse the order of a list.");
			// Result associated with this list type.
			this.addMethod(method);
			method.setAssociatedTypeNoKey(this);

			// ----------- size method ---------------
			method = new RfPredefinedMethod(designBase, this, "size", "int", null, null, "[list pseudomethod] Return the size of a list.");
			// No arguments, int result.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- sort method ---------------
			method = new RfPredefinedMethod(designBase, this, "sort", "list of " + associatedListName, "sort-exp: exp", null, "[list pseudomethod] Returns a new list of all the items in list, sorted in increasing order of the values of the sort-exp. " +
					"If the sort-exp is a scalar value, the list is sorted by value. If the sort-exp is a nonscalar, the list is sorted by address. .");
			((RfPredefinedMethod)method).addArgument(arg_index);
			// Free-form sort expression; the result is this list type.
			this.addMethod(method);
			method.setAssociatedTypeNoKey(this);

			// ----------- sort_by_field method ---------------
			method = new RfPredefinedMethod(designBase, this, "sort_by_field", "list of " + associatedListName, "field: field-name", null, "[list pseudomethod] Returns a new list of all the items in struct-list, sorted in increasing order of their field values.");
			// Registered before its argument is attached; the result is this list type.
			this.addMethod(method);
			((RfPredefinedMethod)method).addArgument(arg_index);
			method.setAssociatedTypeNoKey(this);

			// ----------- split method ---------------
			method = new RfPredefinedMethod(designBase, this, "split", "list of struct_list_holder", "split-exp: exp", null, "[list pseudomethod] Splits a list at each point where an expression is true.");
			((RfPredefinedMethod)method).addArgument(arg_index);
			// Result is tied to a named project type rather than to this list.
			this.addMethod(method);
			// Looks up the project type named "struct_list_holder"; split's result is that type at
			// list depth 1.
			RfType struct_list_holder = designBase.getType("main", false, 1, "struct_list_holder", -1);
			method.setAssociatedType(struct_list_holder);
			method.setAssociatedTypeList(1);

			// ----------- top method ---------------
			method = new RfPredefinedMethod(designBase, this, "top", associatedListName, null, null, "[list pseudomethod] Return the last item in a list.");
			// Like pop but without removal, so the typing is the same.
			this.addMethod(method);
			method.setAssociatedType(elementType);
			method.setAssociatedTypeList(listDepth - 1);
			method.setAssociatedTypeDeterminant(getDeterminant());

			// ----------- top0 method ---------------
			method = new RfPredefinedMethod(designBase, this, "top0", associatedListName, null, null, "[list pseudomethod] Return the first item in a list.");
			// Typed like top.
			this.addMethod(method);
			method.setAssociatedType(elementType);
			method.setAssociatedTypeList(listDepth - 1);
			method.setAssociatedTypeDeterminant(getDeterminant());

			// ----------- get method ---------------
			method = new RfPredefinedMethod(designBase, this, "get", associatedListName, "index : int", null, "[list pseudomethod] Return the item at the specified index in list.");
			// Result typed as one element. The index argument is attached after registration, and
			// the determinant is set last.
			this.addMethod(method);
			method.setAssociatedType(elementType);
			method.setAssociatedTypeList(listDepth - 1);
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			method.setAssociatedTypeDeterminant(getDeterminant());

			// ----------- all_unique method ---------------
			method = new RfPredefinedMethod(designBase, this, "all_unique", "list of " + associatedListName, "select-exp: exp", null, "[list pseudomethod] Returns a new list of all the distinct values in list. " +
					"In the new list, all occurrences of items for which the value of exp are the same are collapsed into one item.");
			((RfPredefinedMethod)method).addArgument(arg_index);
			// Result associated with this list type.
			this.addMethod(method);
			method.setAssociatedTypeNoKey(this);

			// ----------- unique method ---------------
			method = new RfPredefinedMethod(designBase, this, "unique", "list of " + associatedListName, "select-exp: exp", null, "[list pseudomethod] Returns a new list of all the distinct values in list. " +
					"In the new list, all consecutive occurrences of items for which the value of exp are the same are collapsed into one item.");
			((RfPredefinedMethod)method).addArgument(arg_index);
			// Same shape as all_unique.
			this.addMethod(method);
			method.setAssociatedTypeNoKey(this);

			// ----------- uniq method ---------------
			method = new RfPredefinedMethod(designBase, this, "uniq", "list of " + associatedListName, "select-exp: exp", null, "@non_standard");
			((RfPredefinedMethod)method).addArgument(arg_index);
			// Same shape as unique, with only a non-standard description.
			this.addMethod(method);
			method.setAssociatedTypeNoKey(this);

			// ------------ sn_sorted_unique ----------------
			if (designBase.isInSLNMode()) {
				method = new RfPredefinedMethod(designBase, this, "sn_sorted_unique", "list of " + associatedListName, "select-exp: exp", null, "@non_standard");
				((RfPredefinedMethod)method).addArgument(arg_index);
				// Same shape as uniq.
				this.addMethod(method);
				method.setAssociatedTypeNoKey(this);
			}

			// ----------- all method ---------------
			method = new RfPredefinedMethod(designBase, this, "all", "list of " + associatedListName, "exp: bool", null, "[list pseudomethod] Get all items that satisfy a condition.");
			((RfPredefinedMethod)method).addArgument(arg_exp_bool);
			// Condition argument; the result is this list type.
			this.addMethod(method);
			method.setAssociatedTypeNoKey(this);

			// ----------- permutation method ---------------
			method = new RfPredefinedMethod(designBase, this, "permutation", "list of " + associatedListName, null, null, "[list pseudomethod] @non_standard");
			// No arguments; the result is this list type.
			this.addMethod(method);
			method.setAssociatedTypeNoKey(this);

			// ----------- all_indices method ---------------
			method = new RfPredefinedMethod(designBase, this, "all_indices", "list of int", "exp: bool", null, "[list pseudomethod] Get indexes of all items that satisfy a condition.");
			((RfPredefinedMethod)method).addArgument(arg_exp_bool);
			this.addMethod(method);
			// When the element's name is "int", the result is tied to this list type; otherwise it
			// is tied to the project's list-of-int type.
			if (elementType.getName().equals("int"))
				method.setAssociatedTypeNoKey(this);
			else
				method.setAssociatedType(designBase.getSpecman().getIntListType(designBase));

			// ----------- and_all method ---------------
			method = new RfPredefinedMethod(designBase, this, "and_all", "bool", "exp: bool", null, "[list pseudomethod] Returns a TRUE if all values of the exp are true, or returns FALSE if the exp is false for any item in the list.");
			((RfPredefinedMethod)method).addArgument(arg_exp_bool);
			// Condition argument, bool result.
			this.addMethod(method);
			method.setAssociatedType(boolType);

			// ----------- or_all method ---------------
			method = new RfPredefinedMethod(designBase, this, "or_all", "bool", "exp: bool", null, "[list pseudomethod] Returns a TRUE if any value of the exp is true, or returns FALSE if the exp is false for every item in the list. Returns FALSE if the list is empty.");
			((RfPredefinedMethod)method).addArgument(arg_exp_bool);
			// Condition argument, bool result.
			this.addMethod(method);
			method.setAssociatedType(boolType);

			// ----------- average method ---------------
			method = new RfPredefinedMethod(designBase, this, "average", "int", "exp: int", null, "[list pseudomethod] Compute the average of an expression for all items.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Result associated with int.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- product method ---------------
			method = new RfPredefinedMethod(designBase, this, "product", "int", "exp: int", null, "[list pseudomethod] Compute the product of an expression for all items.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Result associated with int.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- sum method ---------------
			method = new RfPredefinedMethod(designBase, this, "sum", "int", "exp: int, exp: bool = TRUE", null, "[list pseudomethod] Compute the sum of all items.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			((RfPredefinedMethod)method).addArgument(arg_exp_bool_true);
			// Int expression plus a bool that defaults to TRUE; int result.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- crc_8 method ---------------
			method = new RfPredefinedMethod(designBase, this, "crc_8", "int", "from-byte: int, num-bytes: int", null, "[list pseudomethod] Compute the CRC8 of a list of bits or a list of bytes.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Two int arguments, for the start byte and the byte count; int result.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- crc_32 method ---------------
			method = new RfPredefinedMethod(designBase, this, "crc_32", "int", "from-byte: int, num-bytes: int", null, "[list pseudomethod] Compute the CRC32 of a list of bits or a list of bytes.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Same shape as crc_8.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- crc_32_flip method ---------------
			method = new RfPredefinedMethod(designBase, this, "crc_32_flip", "int", "from-byte: int, num-bytes: int", null, "[list pseudomethod] Compute the CRC32 of a list of bits or a list of bytes, flipping the bits.");
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			((RfPredefinedMethod)method).addArgument(arg_index_any_int);
			// Same shape as crc_8.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- key method ---------------
			method = new RfPredefinedMethod(designBase, this, "key", associatedListName, "key-exp: exp", null, "[list pseudomethod] Get the item that has a particular key.");
			((RfPredefinedMethod)method).addArgument(arg_index);
			// Free-form key expression; the result is one element, typed like first.
			this.addMethod(method);
			method.setAssociatedType(elementType);
			method.setAssociatedTypeList(listDepth - 1);
			method.setAssociatedTypeDeterminant(getDeterminant());

			// ----------- key_index method ---------------
			method = new RfPredefinedMethod(designBase, this, "key_index", "int", "key-exp: exp", null, "[list pseudomethod] Get the index of an item that has a particular key.");
			((RfPredefinedMethod)method).addArgument(arg_index);
			// Result associated with int.
			this.addMethod(method);
			method.setAssociatedType(indexType);

			// ----------- key_exists method ---------------
			method = new RfPredefinedMethod(designBase, this, "key_exists", "bool", "key-exp: exp", null, "[list pseudomethod] Check that a particular key is in a list.");
			((RfPredefinedMethod)method).addArgument(arg_index);
			// Result associated with bool.
			this.addMethod(method);
			method.setAssociatedType(boolType);

			// ----------- sn_rehash method ---------------
			method = new RfPredefinedMethod(designBase, this, "sn_rehash", null, "", null, "@non_standard");
			// Takes no arguments; it is registered with an empty signature and no result type.
			this.addMethod(method);

			// The "__dvt_variable_nof_args" marker in the signature stands for a variable number
			// of arguments, yet only one argument object is attached.
			method = new RfPredefinedMethod(designBase, this, "is_all_iterations", null, ".field_name: exp, __dvt_variable_nof_args", null, "[list method] Causes a list of structs to have all legal, non-contradicting iterations of the fields specified in the field list. The fields are iterated from right to left.");
			((RfPredefinedMethod)method).addArgument(arg_index);
			this.addMethod(method);

		} catch (Exception e) {
			// Every failure during construction ends here; the partly set-up object is still
			// returned to the caller.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the new list depth from the given type.
	 * @param type the given type
	 * @param listDepth the depth to add to
	 * @return the new depth
	 */
	private static int addListDepth(RfType type, int listDepth) {
		// Only a list argument contributes its own depth; any other type leaves listDepth
		// unchanged.
		if (type instanceof  RfListType)
			return listDepth + ((RfListType) type).getAssociatedTypeList();
		else
			return listDepth;
	}

	/**
	 * Returns the base type name of the given type.
	 * @param type the given type
	 * @return the base type name
	 */
	private static String getBaseTypeName(RfType type) {
		// For a list, this returns the element name without prefixes, so the constructor can
		// rebuild the prefixes from the combined depth.
		if (type instanceof  RfListType)
			return ((RfListType) type).getAssociatedTypeName();
		else
			return type.getName();
	}

	/**
	 * Creates a new list of type from the given type.
	 * @param project the given project
	 * @param type the given type
	 * @return the computed type.
	 */
	public static RfListType listFromType(RfProject project, RfType type) {
		// Wraps the given type in one more list level. A null input yields null instead of a list.
		if (type == null)
			return null;

		// For an existing list, the element, determinant, key and depth are copied so that only
		// the depth changes.
		if (type instanceof RfListType) {
			RfType baseType = ((RfListType)type).getAssociatedBaseType();
			Determinant determinant = ((RfListType)type).getAssociatedTypeDeterminant();
			String listTypeKey = ((RfListType)type).getAssociatedTypeListKey();
			int listDepth = ((RfListType)type).getAssociatedTypeList();
			String name = baseType.getName();

			//determinantul fake pe rfPredefined
			if (determinant != null && determinant.toArray() != null && determinant.toArray().length > 0)
				name = determinant.toString();

			// Depth goes up by one, so a list of int (depth 1) becomes "list of list of int"
			// (depth 2).
			RfListType listType = new RfListType(project, baseType, name, listTypeKey, listDepth +1);
			// The determinant is set after construction, so the predefined methods above were
			// built with the new object's own determinant, not this one.
			listType.setDeterminant(determinant);
			return listType;
			
		} else {
			// A non-list type becomes a depth-1 list with no key and no copied determinant.
			RfListType listType = new RfListType(project, type, type.getName(), null, 1);
			return listType;
		}
	}
	
	/**
	 * Inverse of listFromType: it removes one list level. A null input yields null.
	 */
	public static RfType typeFromList(RfProject rfProject, RfListType type) {
		if (type == null) {
			return null;
		}
		
		RfType baseType = type.getAssociatedBaseType();
		int listDepth = type.getAssociatedTypeList();
		// At depth 1, removing the level gives back the bare element type and not a list.
		if (listDepth == 1) {
			return baseType;
		} else {
			Determinant determinant = type.getAssociatedTypeDeterminant();
			String listTypeKey = type.getAssociatedTypeListKey();
			String name = baseType.getName();
			//determinantul fake pe rfPredefined
			if (determinant != null && determinant.toArray() != null && determinant.toArray().length > 0)
				name = determinant.toString();
			// Deeper lists are rebuilt one level shallower with the same element, key and
			// determinant; for example, depth 3 becomes depth 2.
			RfListType listType = new RfListType(rfProject, baseType, name, listTypeKey, listDepth -1);
			listType.setDeterminant(determinant);
			return listType;
		}
	}

	/**
	 * Creates a new list of type from the given type.
	 * @param project the given project
	 * @param type the given type
	 * @return the computed type.
	 */
	public static RfType listFromType(RfProject project, RfType type, Determinant typeDeterminant, String listTypeKey, int listDepth) {
		// Wraps a type in exactly listDepth levels. A null type, or a depth of zero or less,
		// returns the input unchanged.
		if (type == null || listDepth <= 0)
			return type;

		String name = type.getName();
		// As in the other overload, a determinant with at least one part supplies the display
		// name.
		if (typeDeterminant != null && typeDeterminant.toArray() != null && typeDeterminant.toArray().length > 0)
			name = typeDeterminant.toString();

		// Unlike the single-argument overload, this one does not call setDeterminant on the
		// result.
		RfListType listType = new RfListType(project, type, name, listTypeKey, listDepth);

		return listType;
	}

	/**
	 * Returns the name of type of list with its prefix.
	 * @param baseElementTypeName the base type name
	 * @param listDepth the depth of list
	 * @return the name of type of list with its prefix.
	 */
	public static String prependListOfPrefix(String baseElementTypeName, int listDepth) {
		// Depth 0 returns the name unchanged. Otherwise there is one prefix plus listDepth - 1
		// more, so depth 3 gives three prefixes. A negative depth skips the loop and still gives
		// one prefix.
		if (listDepth == 0)
			return baseElementTypeName;

		StringBuilder builder = new StringBuilder(LIST_OF_NAME_PREFIX);
		for (int i = 0; i < listDepth - 1; i++)
			builder.append(LIST_OF_NAME_PREFIX);
		builder.append(baseElementTypeName);

		return builder.toString();
	}

	////////////// IRfAssociatedType /////////////////
	@Override
	public int getAssociatedTypeKind() {
		// Returns a constant -1 for every list type.
		return -1;
	}

	@Override
	public RfType getAssociatedType() {
		// Follows the template-parameter chain until it reaches a non-parameter type. The visited
		// set stops on a cycle, in which case the repeated parameter is returned.
		RfType assoc = elementType;
		Set<RfType> visited = new HashSet<>();
		while (assoc instanceof RfTemplateParam && !visited.contains(assoc) ) {
			visited.add(assoc);
			assoc = ((RfTemplateParam) assoc).getAssociatedType();
		}
		return assoc;
	}

	@Override
	public RfType getAssociatedBaseType() {
		// Unlike getAssociatedType, this returns the stored element as is, without following
		// template parameters.
		return elementType;
	}
	
	@Override
	public int getAssociatedTypeList() {
		// This is the combined depth computed in the constructor, including the depth of any
		// nested list that was passed in.
		return listDepth;
	}

	@Override
	public String getAssociatedTypeListKey() {
		// May be null, for example for lists created by the non-list branch of listFromType.
		return listTypeKey;
	}

	@Override
	public String getAssociatedFullTypeName() {
		//pentru structuri returnam numele complet ex exip.den
		if (elementType instanceof RfStruct) {
			// Applies only to struct elements whose determinant has more than one part; all other
			// cases fall through to the element name.
			Determinant determinant = getAssociatedTypeDeterminant();
			if (determinant != null && determinant.toArray().length > 1)
				return determinant.toString();
		}
		// Plain element name, with no list prefixes.
		return elementType.getName();
	}

	/**
	 * Intentionally a no-op, so a list's element type cannot be replaced through this interface
	 * after construction.
	 */
	@Override
	public void setAssociatedType(RfModule module, WrapperType typeInfo) {
		// nothing
	}

	/////////////////////////////
	@Override
	public String getAssociatedTypeName() {
		// Same as getBaseTypeName gives for a list: the element name without prefixes.
		return elementType.getName();
	}

	@Override
	public boolean hasTypeFromName() {
		// Always false for list types.
		return false;
	}

	@Override
	public RfNamedElement semanticGetMember(RfProject project, Determinant i_refDet, String memberName, RfStruct parent, String moduleUid, EnumSet<IRfNamedElement.ElementKind> memberType, int level, int position, ParserPath path, RfNamedElement callerCtx) {

		// Only lists of structs get the special field handling; every other lookup goes straight
		// to the superclass at the end.
		if (elementType != null && elementType instanceof RfStruct) {
			RfType baseStruct = elementType;
			int k = 0;
			// The descent is capped at 20 steps. A stored struct element is not a list, so in
			// practice the loop is passed over.
			while (baseStruct instanceof RfListType && k++ < 20) {
				baseStruct = ((RfListType) baseStruct).getAssociatedType();
			}

			// Runs only when fields are requested. The struct is searched for fields alone, so its
			// methods cannot be returned here.
			if (memberType.contains(IRfNamedElement.ElementKind.E_FIELD) && baseStruct instanceof RfStruct) {
				// Without a reference determinant, the lookup uses one built from the struct's
				// name.
				i_refDet = i_refDet != null ? i_refDet : new Determinant(baseStruct.getName());

				RfField field = (RfField) ((RfStruct) baseStruct).semanticGetMember(project, i_refDet, memberName, parent, moduleUid, EnumSet.of(IRfNamedElement.ElementKind.E_FIELD_ONLY), level, position, path, callerCtx);
				if (field != null) {
					// The struct field is wrapped so that "list.field" resolves to a field owned
					// by this list type.
					RfField dummyField = new RfPseudoListField(project, this, field.getFullName(), field);
					WrapperType typeInfo = field.getTypeInfo();
					if (typeInfo != null) {
						//make a copy to save in a new field
						WrapperType cloneWrapperType = new WrapperType(typeInfo);
						// A field whose type is already a list keeps that type and its own field
						// as source. A non-list field, for example int, gets its type wrapped once
						// to "list of int", with an RfDummyField as source.
						RfType del = field.getAssociatedType();
						if (del instanceof RfListType) {
							cloneWrapperType.listDepth = 11;
							dummyField.setAssociatedType(del);
							dummyField.setAssociatedTypeFrom(project, field);
						} else {
							cloneWrapperType.listDepth = 1;
							Determinant determinant = field.getAssociatedTypeDeterminant();
							del = RfListType.listFromType(project, del, determinant, null, 1);
							dummyField.setAssociatedType(del);
							dummyField.setAssociatedTypeFrom(project, new RfDummyField(project, del, determinant));
						}
						// The cloned type info is applied last, after the associated type was
						// chosen above.
						dummyField.setAssociatedType(field.getModule(), cloneWrapperType);
					}

					// layers
					RfDefElement contextElt = field.getDeclaration();
					// A layer is added only when the field has a declaration. It carries the
					// declaration's start position and the DESCRIPTION text.
					if (contextElt != null) {
						LineInfo lineInfo = contextElt.getStartInfo();
						CommentBlock cm = new CommentBlock(DESCRIPTION, null, false);
						RfFieldLayer layer = new RfFieldLayer(contextElt.getLayerModule(), null, lineInfo, cm, null);
						dummyField.addLayer(layer);
					}

					return dummyField;
				}
			}
		}
		// Also reached when a struct list finds no matching field, so methods and predefined
		// members still resolve through the superclass.
		return super.semanticGetMember(project, i_refDet, memberName, parent, moduleUid, memberType, level, position, path, callerCtx);
	}

	@Override
	public List<RfField> getFieldsWithPrefix(String name, RfStruct caller, int type, String moduleUid, int listDepth) {
		// the fields will be loaded for a listType point to an struct
		// ex: body: list of http_body_element, body.cookies.naem->return a list of field from cookies

		List<RfField> fieldList;
		try {
			// The superclass members are collected first. For type 1, a non-empty result is
			// returned without adding any struct fields.
			fieldList = super.getFieldsWithPrefix(name, caller, type, moduleUid, listDepth);

			if (fieldList != null && !fieldList.isEmpty() && type == 1) {
				return fieldList;
			}

			if (elementType != null && elementType instanceof RfStruct) {
				// Same bounded descent as in semanticGetMember; the null check below returns the
				// superclass result unchanged.
				RfType baseStruct = elementType;
				int k = 0;
				while (baseStruct instanceof RfListType && k++ < 20) {//we need the last item in list
					baseStruct = ((RfListType) baseStruct).getAssociatedType();
				}

				if (baseStruct == null)
					return fieldList;

				// The struct's transient determinant is temporarily set to this list's determinant
				// for the query and then put back, so the struct's own state is the same
				// afterwards.
				Determinant trnsDet = baseStruct.getTransientDeterminant();
				baseStruct.setTransientDeterminant(this.getDeterminant());
				List<RfField> fields = ((RfStruct) baseStruct).getFieldsWithPrefix(name, caller, type, moduleUid, listDepth);
				baseStruct.setTransientDeterminant(trnsDet);

				if (fields != null && !fields.isEmpty()) {
					// The superclass list is reused when present, so the struct's pseudo-fields
					// are appended after the list's own members.
					fieldList = fieldList != null ? fieldList : new NullProtectedList<RfField>();

					for (RfField field : fields) {
						// Each pseudo-field is built in the project of its source field rather
						// than in one passed-in project.
						RfProject project = field.getRfProject_2();
						RfField dummyField = new RfPseudoListField(project, this, field.getFullName(), field);
						WrapperType typeInfo = field.getTypeInfo();
						// Uses the same type derivation as semanticGetMember: list-typed fields
						// are kept, and other fields are wrapped in a depth-1 list.
						if (typeInfo != null) {
							//make a copy to save in a new field
							WrapperType cloneWrapperType = new WrapperType(typeInfo);
							RfType del = field.getAssociatedType();
							if (del instanceof RfListType) {
								cloneWrapperType.listDepth = 11;
								dummyField.setAssociatedType(del);
								dummyField.setAssociatedTypeFrom(project, field);
							} else {
								cloneWrapperType.listDepth = 1;
								Determinant determinant = field.getAssociatedTypeDeterminant();
								del = RfListType.listFromType(project, del, determinant, null, 1);
								dummyField.setAssociatedType(del);
								dummyField.setAssociatedTypeFrom(project, new RfDummyField(project, del, determinant));
							}
							dummyField.setAssociatedType(field.getModule(), cloneWrapperType);
						}

						// layers
						RfDefElement contextElt = field.getDeclaration();
						// As in semanticGetMember, a layer is added only for fields with a
						// declaration.
						if (contextElt != null) {
							LineInfo lineInfo = contextElt.getStartInfo();
							CommentBlock cm = new CommentBlock(DESCRIPTION, null, false);
							RfFieldLayer layer = new RfFieldLayer(contextElt.getLayerModule(), null, lineInfo, cm, null);
							dummyField.addLayer(layer);
						}
						fieldList.add(dummyField);
					}


					if (type == 1) {
						return fieldList;
					} else {
						return fieldList;
					}
				}
				// Reached when the struct has no matching fields; only the superclass result is
				// returned.
				return fieldList;
			}
			// Reached for non-struct elements; this is the superclass result, which may be null or
			// empty.
			return fieldList;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Any exception is logged and yields null rather than an empty list.
		return null;
	}

	///////////////
	@Override
	public Determinant getDeterminant() {
		// The superclass determinant is resolved against the element type, so template-parameter
		// elements get a concrete determinant.
		return Determinant.resolveTypeParam(super.getDeterminant(), elementType);
	}

	@Override
	public Determinant getAssociatedTypeDeterminant() {
		// The same resolved value as getDeterminant; the predefined methods and arguments were
		// typed with it.
		return getDeterminant();
	}

	@Override
	public boolean isUnit() {
		// A list counts as a unit only when its element is a struct that is a unit; every
		// non-struct element gives false.
		return  elementType instanceof RfStruct ? ((RfStruct)elementType).isUnit() : false;
	}

	@Override
	public int hashCode() {
		// Uses exactly the three fields that equals compares, so equal lists hash alike. The name
		// and methods are ignored.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((elementType == null) ? 0 : elementType.hashCode());
		result = prime * result + ((listTypeKey == null) ? 0 : listTypeKey.hashCode());
		result = prime * result + listDepth;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals an RfListType.
		if (getClass() != obj.getClass())
			return false;
		RfListType other = (RfListType) obj;
		// Element types are compared with their own equals, with null treated as equal only to
		// null.
		if (elementType == null) {
			if (other.elementType != null)
				return false;
		} else if (!elementType.equals(other.elementType))
			return false;
		// The keys must match as well, null included; a list built with a key never equals the
		// same list built without one.
		if (listTypeKey == null) {
			if (other.listTypeKey != null)
				return false;
		} else if (!listTypeKey.equals(other.listTypeKey))
			return false;
		// Depth is the last criterion. For example, list of int and list of list of int over the
		// same element and key differ only here.
		if (listDepth != other.listDepth)
			return false;
		return true;
	}

	@Override
	public String javaName() {
		// Formed from the element's javaName alone, for example "EList<" followed by that name and
		// ">".
		return "EList<" + elementType.javaName() + ">";
	}

	/**
	 * Returnează tipul de bază al listei.
	 */
	public RfType get_element_type() {
		// Returns the stored element type, the same value as getAssociatedBaseType, without
		// following template parameters.
		return elementType;
	}
}
