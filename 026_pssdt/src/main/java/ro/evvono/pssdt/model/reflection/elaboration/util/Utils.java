/*
 * Static helpers for the scenario elaboration model. They cover bit-width arithmetic over
 * BigInteger (cached powers of two, sign conversion, truncation, full integer domains, number
 * formatting) and the classification and unwrapping of reflected types. They also resolve
 * reference chains, evaluate instance initial values through an Expression built by a ModelWalker,
 * collect expression errors and copy collections. A static stack pools identity-based sets:
 * popReusableSet hands one out wrapped, and pushReusableSet clears it and returns it for reuse.
 * The power-of-two tables are filled once in the static initializer and read by the arithmetic
 * helpers, which all treat a width of n bits as spanning 2^n values.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import antlr.collections.AST;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.IRfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfPredefinedField;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.FieldInstance;
import ro.evvono.pssdt.model.reflection.elaboration.InstancesContainer;
import ro.evvono.pssdt.model.reflection.elaboration.Scenario;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.elaboration.TypeInstance;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.ModelWalker;

public final class Utils {
	/**
	 * Matches one character of the class [\r|\n] together with all whitespace after it; (?U) makes
	 * \s match Unicode whitespace.
	 */
	public static final Pattern NEW_LINE_WS = Pattern.compile("(?U)[\r|\n]\\s*");
	/**
	 * Same as NEW_LINE_WS, except the matched break must follow a backslash character.
	 */
	public static final Pattern STRING_NEW_LINE_WS = Pattern.compile("(?U)\\\\[\r|\n]\\s*");
	public static final BigInteger MINUS_ONE = BigInteger.valueOf(-1);


	/**
	 * Pool of raw sets shared by popReusableSet and pushReusableSet; it is static, so every caller
	 * draws from the same stack.
	 */
	private static Stack<Set<Object>> setsStack;

	/**
	 * Typed view over a pooled Set<Object>. Only membership, size and bulk operations work,
	 * because iterator() and toArray(E[]) throw UnsupportedOperationException, so a for-each loop
	 * over it fails.
	 */
	static class SetWrapper<T> implements Set<T> {
		private Set<Object> rawSet;

		public SetWrapper(Set<Object> set) {
			rawSet = set;
		}

		public int size() {
			return rawSet.size();
		}

		public boolean isEmpty() {
			return rawSet.isEmpty();
		}

		public boolean contains(Object o) {
			return rawSet.contains(o);
		}

		public Iterator<T> iterator() {
			throw new UnsupportedOperationException();
		}

		public Object[] toArray() {
			return rawSet.toArray();
		}

		public <E> E[] toArray(E[] a) {
			throw new UnsupportedOperationException();
		}

		public boolean add(T e) {
			return rawSet.add(e);
		}

		public boolean remove(Object o) {
			return rawSet.remove(o);
		}

		public boolean containsAll(Collection<?> c) {
			return rawSet.containsAll(c);
		}

		public boolean addAll(Collection<? extends T> c) {
			return rawSet.addAll(c);
		}

		public boolean retainAll(Collection<?> c) {
			return rawSet.retainAll(c);
		}

		public boolean removeAll(Collection<?> c) {
			return rawSet.removeAll(c);
		}

		public void clear() {
			rawSet.clear();
		}
	}

	/**
	 * Powers 2^0 through 2^1023 and their masks are precomputed; wider exponents are computed on
	 * each call.
	 */
	private static final int TWO_POW_CACHE_SIZE = 1024;
	private static final BigInteger[] TWO_POW = new BigInteger[TWO_POW_CACHE_SIZE];
	private static final BigInteger[] TWO_POW_MASK = new BigInteger[TWO_POW_CACHE_SIZE];

	static {
		setsStack = new Stack<Set<Object>>();

		// Entry i holds 2^i and mask i holds 2^i - 1, each power built from the previous one by a
		// single left shift; for i = 3 that is 8 and 7.
		TWO_POW[0] = BigInteger.ONE;
		TWO_POW_MASK[0] = BigInteger.ZERO;
		for (int i = 1; i < TWO_POW_CACHE_SIZE; ++i) {
			TWO_POW[i] = TWO_POW[i - 1].shiftLeft(1);
			TWO_POW_MASK[i] = TWO_POW[i].subtract(BigInteger.ONE);
		}
	}

	/**
	 * Non-positive exponents all return 1, so a negative exponent is treated as zero rather than
	 * giving a fraction.
	 */
	public static BigInteger getPowerOfTwo(int exponent) {
		if (exponent <= 0) return TWO_POW[0];
		if (exponent < TWO_POW_CACHE_SIZE) return TWO_POW[exponent];

		return BigInteger.ONE.shiftLeft(exponent);
	}

	/**
	 * Returns 2^exponent - 1, the low exponent bits set: 8 gives 255, while zero or below gives 0.
	 */
	public static BigInteger getPowerOfTwoMask(int exponent) {
		if (exponent <= 0) return TWO_POW_MASK[0];
		if (exponent < TWO_POW_CACHE_SIZE) return TWO_POW_MASK[exponent];

		return getPowerOfTwo(exponent).subtract(BigInteger.ONE);
	}

	private Utils() {
	}

	/**
	 * The class argument only fixes T. A pooled set is reused when available (it was cleared on
	 * push); otherwise a new set backed by an IdentityHashMap is made, so membership compares
	 * references, not equals().
	 */
	public static <T> Set<T> popReusableSet(Class<T> t) {
		if (!setsStack.isEmpty()) {
			return new SetWrapper<T>(setsStack.pop());
		}
		return new SetWrapper<T>(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	}

	/**
	 * Accepts only sets obtained from popReusableSet, since the cast to SetWrapper fails
	 * otherwise. The set is cleared and its raw set returned to the pool, so the caller must stop
	 * using it, as the next pop may hand the same storage out again.
	 */
	public static <T> void pushReusableSet(Set<T> s) {
		s.clear();
		setsStack.push(((SetWrapper<T>) s).rawSet);
	}

	/**
	 * Gets the first element of a list.
	 * 
	 * @param list
	 *            the list of elements
	 * @return null if the list is null or empty
	 */
	public static final <T> T first(List<T> list) {
		if (list == null || list.isEmpty())
			return null;

		return list.get(0);
	}

	/**
	 * Returns the value the map's iterator yields first: the earliest inserted for a
	 * LinkedHashMap, but no fixed entry for a HashMap.
	 */
	public static final <K, V> V first(Map<K, V> map) {
		if (map == null || map.isEmpty())
			return null;

		return map.values().iterator().next();
	}

	public static final <T> T last(List<T> list) {
		if (list == null || list.isEmpty())
			return null;

		return list.get(list.size() - 1);
	}

	/**
	 * Checks whether the two {@link ActionInstance}'s are vacuous: iterations of the same repeat block.
	 */
	public static final boolean isVacuous(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		// A repeat index of -1 marks an instance outside any repeat, so such pairs are never
		// vacuous.
		if (actionInstance1.getRepeatIndex() == -1
				|| actionInstance2.getRepeatIndex() == -1) {
			return false;
		}

		// True only when both are iterations with different indices under the same parent
		// instance, compared by reference; indices 0 and 1 under one parent give true, indices 2
		// and 2 give false.
		if (actionInstance1.getRepeatIndex() == actionInstance2.getRepeatIndex()) {
			return false;
		} else if (actionInstance1.getParentActionInstance() != actionInstance2.getParentActionInstance()) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the type kind of the type associated with the given element.
	 */
	public static final TypeInstance.TypeKind getMemberTypeKind(IRfAssociatedType rfElement) {
		RfNamedElement rfElementType = getAssociatedType(rfElement);

		return getTypeKind(rfElementType);
	}

	/**
	 * Checks run in order: collection kinds, enum, struct, then predefined bool, string and int
	 * matched by deduplicated name. Anything unmatched, including null, a collection of another
	 * kind or any other predefined type, falls back to UINT.
	 */
	public static final TypeInstance.TypeKind getTypeKind(RfNamedElement rfElementType) {
		if (rfElementType instanceof RfCollectionType) {
			DataType.CollectionKind collectionKind = ((RfCollectionType) rfElementType).getCollectionKind();

			if (collectionKind == DataType.CollectionKind.ARRAY || collectionKind == DataType.CollectionKind.ARRAY_INIT) {
				return TypeInstance.TypeKind.ARRAY;
			} else if (collectionKind == DataType.CollectionKind.LIST) {
				return TypeInstance.TypeKind.LIST;
			} else if (collectionKind == DataType.CollectionKind.MAP || collectionKind == DataType.CollectionKind.MAP_INIT) {
				return TypeInstance.TypeKind.MAP;
			} else if (collectionKind == DataType.CollectionKind.SET || collectionKind == DataType.CollectionKind.SET_INIT) {
				return TypeInstance.TypeKind.SET;
			}
		}
		if (rfElementType instanceof RfEnumType) {
			return TypeInstance.TypeKind.ENUM;
		}

		if (rfElementType instanceof RfStruct) {
			return TypeInstance.TypeKind.STRUCT;
		}

		if (rfElementType instanceof RfPredefinedType
				&& "bool".equals(ScenarioUtils.getDeduplicateName(rfElementType))) {
			return TypeInstance.TypeKind.BOOL;
		}
		if (rfElementType instanceof RfPredefinedType
				&& "string".equals(ScenarioUtils.getDeduplicateName(rfElementType))) {
			return TypeInstance.TypeKind.STRING;
		}
		if (rfElementType instanceof RfPredefinedType
				&& "int".equals(ScenarioUtils.getDeduplicateName(rfElementType))) {
			return TypeInstance.TypeKind.INT;
		}
		return TypeInstance.TypeKind.UINT;
	}

	/**
	 * Unwraps the collection's item type through SemanticUtils.unwrap with both flags set, as the
	 * other type lookups in this class do.
	 */
	public static final RfNamedElement getArrayItemType(RfCollectionType element) {
		RfNamedElement rfFieldItemType = element.getAssociatedType();
		rfFieldItemType = SemanticUtils.unwrap(rfFieldItemType, true, true);
		return rfFieldItemType;
	}

	/**
	 * The cast requires the key element type to be an RfNamedElement.
	 */
	public static final RfNamedElement getKeyItemType(RfCollectionType element) {
		RfNamedElement rfKeyItemType = (RfNamedElement) element.getKeyElementType();
		rfKeyItemType = SemanticUtils.unwrap(rfKeyItemType, true, true);
		return rfKeyItemType;
	}

	/**
	 * Gets the first non-collection element type, i.e the array base type, of the given type.
	 */
	public static final RfNamedElement getBaseElementType(RfNamedElement rfFieldType) {
		// Recurses through nested collections until a non-collection is reached; an array of lists
		// of int, for instance, yields int.
		RfNamedElement baseAssociatedType = SemanticUtils.unwrap(rfFieldType, true, true);

		if (baseAssociatedType instanceof RfCollectionType) {
			baseAssociatedType = ((RfCollectionType) baseAssociatedType).getAssociatedType();
			return getBaseElementType(baseAssociatedType);
		}

		return baseAssociatedType;
	}

	public static final RfNamedElement getAssociatedType(IRfAssociatedType rfAssocType) {
		return SemanticUtils.unwrap((RfNamedElement) rfAssocType.getAssociatedType(), true, true);
	}

	public static final int getAssociatedTypeArrayDim(RfAssociatedType rfAssocType) {
		return rfAssocType.getAssociatedTypeArrayDimAsInteger();
	}

	public static final int getAssociatedTypeArrayDim(RfMethod rfAssocType) {
		return rfAssocType.getAssociatedTypeArrayDimAsInteger();
	}

	public static final int getAssociatedTypeArrayDim(RfCollectionType rfAssocType) {
		return rfAssocType.getAssociatedTypeArrayDimAsInteger();
	}

	/**
	 * Returns 0 through size - 1 in order, e.g. [0, 1, 2] for a three-element list; null or empty
	 * input gives the immutable empty list.
	 */
	public static final List<Integer> getIndexesList(List<?> anyList) {
		if (anyList == null || anyList.isEmpty()) {
			return Collections.emptyList();
		}

		List<Integer> result = new ArrayList<Integer>(anyList.size());
		for (int i = 0; i < anyList.size(); ++i) {
			result.add(i);
		}

		return result;
	}

	/**
	 * @param strings
	 *            - a list of objects whose {@code toString()} gets appended to the buffer
	 * @return a string representing the concatenated list of string or object args
	 */
	public static final String append(Object... strings) {
		return DVTStringUtil.concat(strings);
	}

	/**
	 * Removes the quotes surrounding the given value; it does NOT remove escaped quotes in
	 * the middle of string
	 */
	public static final String unquote(String value) {
		// Null and empty input both return null. Only a value quoted at both ends is stripped, one
		// character per side: "abc" in quotes gives abc, while a value quoted only at the start is
		// returned unchanged.
		if (value == null || value.isEmpty())
			return null;

		if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
			return value.substring(1, value.length() - 1);
		}

		return value;
	}

	/**
	 * Get the instance referred by the given instance. In case the referred
	 * instance is a reference, continue until we get to an instance that is no
	 * longer a reference.
	 * 
	 */
	public static InstancesContainer unwrapReferenceInstance(InstancesContainer instance) {
		if (instance == null)
			return null;

		Expression.Value value = instance.getVariableValue(false);
		// The first 21 hops are followed without bookkeeping, which keeps ordinary short chains
		// cheap.
		for (int i = 0; Expression.Value.isReference(value); ++i) {
			instance = value.getRefValue();
			value = instance.getVariableValue(false);

			// past this depth, track visited instances to stop on reference cycles
			if (i == 20) {
				// Identity comparison finds cycles by object, not by equals(); on a repeated
				// instance the walk stops there and the outer loop is left too.
				Set<InstancesContainer> visited = Collections.newSetFromMap(new IdentityHashMap<InstancesContainer, Boolean>());

				for (; Expression.Value.isReference(value); ++i) {
					instance = value.getRefValue();
					if (visited.contains(instance)) {
						break;
					}
					visited.add(instance);

					value = instance.getVariableValue(false);
				}
				break;
			}
		}
		// If the instance reached is still of reference kind, its value no longer points anywhere
		// or the walk stopped on a cycle, so a NullRefInstance wrapping it is returned instead.
		if (instance.isRef()) {
			return new InstancesContainer.NullRefInstance(instance);
		}

		return instance;
	}

	/**
	 * Radix 10 returns plain digits with no width or prefix. Other radixes get the width, then 'h
	 * for 16 or 'b for anything else, with an underscore every nofCharsToDelimit digits counted
	 * from the least significant one; a non-positive nofBits means 32.
	 */
	public static String formatNumber(int radix, BigInteger number, int nofBits, int nofCharsToDelimit) {
		if (nofBits <= 0)
			nofBits = 32;

		String value = number.toString(radix);

		if (radix == 10) {
			return value;
		}

		String prefix = radix == 16 ? "'h" : "'b";

		StringBuilder sb = new StringBuilder();
		// A leading minus sign is kept out of the digit grouping and placed before the width in
		// the result.
		int firstNumberCharIndex = value.startsWith("-") ? 1 : 0;

		// Digits are appended backwards so grouping starts at the low end, then reversed. For
		// radix 16, 0x12345, 20 bits and groups of 4 the builder gets 5432_1, reversed to 1_2345,
		// giving 20'h1_2345.
		for (int i = value.length() - 1, charCount = 1; i >= firstNumberCharIndex; --i, ++charCount) {
			sb.append(value.charAt(i));
			if (i != firstNumberCharIndex && charCount % nofCharsToDelimit == 0)
				sb.append("_");
		}

		return append(firstNumberCharIndex == 1 ? "-" : "", nofBits, prefix, sb.reverse().toString());
	}

	/**
	 * True only for a static const field named nbits or nbytes whose enclosing scope is a core
	 * library instance of sizeof_s.
	 */
	public static boolean isSizeofMember(RfField rfField) {
		if (rfField == null)
			return false;

		FieldModifier fieldModifier = rfField.getFieldModifier();
		if (fieldModifier != FieldModifier.STATIC_CONST)
			return false;

		String name = rfField.getName();
		if (!"nbits".equals(name) && !"nbytes".equals(name)) {
			return false;
		}

		RfNamedElement rfTemplateInstance = rfField.getEnclosingScope();
		if (!rfTemplateInstance.isCoreLibInstanceOf("sizeof_s")) {
			return false;
		}
		return true;
	}

	/**
	 * Rounds a bit count up to whole bytes: 16 gives 2, and 13 gives (13 - 5) / 8 + 1 = 2.
	 */
	public static int nofBytes(int sizeof) {
		int remainingBits = sizeof % 8;
		if (remainingBits == 0) {
			return sizeof / 8;
		} else {
			return (sizeof - remainingBits) / 8 + 1;
		}
	}

	/**
	 * Recursively flatten the field instances of the given instance and append them (leaves) to the
	 * provided linked list
	 * 
	 * @param flattenFieldInstances
	 *            the list of resulted field instances
	 * @param instance
	 *            the instance to visit
	 * @param isBigEndian
	 *            whether leaves are prepended instead of appended
	 */
	public static void flattenFieldInstances(LinkedList<FieldInstance> flattenFieldInstances, InstancesContainer instance,
			boolean isBigEndian) {
		// An instance with no field instances is a leaf and is cast to FieldInstance, so the
		// top-level instance must be a FieldInstance when it has no fields.
		Map<String, FieldInstance> fieldInstances = instance.getFieldInstances();
		if (fieldInstances == null || fieldInstances.isEmpty()) {
			// Big-endian inserts each leaf at the front, reversing the depth-first order: leaves a
			// then b give [a, b] normally and [b, a] big-endian.
			if (isBigEndian) {
				flattenFieldInstances.add(0, (FieldInstance) instance);
			} else {
				flattenFieldInstances.add((FieldInstance) instance);
			}
			return;
		}
		for (FieldInstance fieldInstance : fieldInstances.values()) {
			// Unique-id, collection-size and collection-sum fields are skipped together with their
			// subtrees.
			if (fieldInstance.isUniqueIdField() || fieldInstance.isCollectionSize() || fieldInstance.isCollectionSum())
				continue;

			flattenFieldInstances(flattenFieldInstances, fieldInstance, isBigEndian);
		}
	}

	/**
	 * Maps a negative value to its two's-complement bit pattern by adding 2^nofBits, so -1 with 8
	 * bits gives 255; non-negative values pass through unchanged.
	 */
	public static BigInteger unsigned(BigInteger value, int nofBits) {
		if (value.signum() < 0) {
			return getPowerOfTwo(nofBits).add(value);
		}

		return value;
	}

	/**
	 * Same as the public overload, with 2^nofBits supplied by the caller so truncate computes it
	 * only once.
	 */
	private static BigInteger unsigned(BigInteger value, BigInteger twoPowNofBits) {
		if (value.signum() < 0) {
			return twoPowNofBits.add(value);
		}

		return value;
	}

	/**
	 * Reads the value as an nofBits-wide two's-complement pattern: a positive value with bit
	 * nofBits - 1 set is reduced by 2^nofBits, so 255 with 8 bits gives -1 while 127 stays 127.
	 */
	public static BigInteger signed(BigInteger value, int nofBits) {
		// check if should subtract 2^width
		if (value.signum() > 0 && value.testBit(nofBits - 1) && value.compareTo(getPowerOfTwo(nofBits - 1)) >= 0) {
			return value.subtract(getPowerOfTwo(nofBits));
		}

		return value;
	}

	/**
	 * Variant used by truncate on a value already reduced into [0, 2^nofBits), with the power
	 * passed in.
	 */
	private static BigInteger signed(BigInteger value, int nofBits, BigInteger twoPowNofBits) {
		// check if should subtract 2^width
		if (value.signum() > 0 && value.testBit(nofBits - 1) && value.bitLength() >= nofBits - 1) {
			return value.subtract(twoPowNofBits);
		}

		return value;
	}

	/**
	 * Unsigned: negative or too-wide values are reduced modulo 2^nofBits, so 300 with 8 bits gives
	 * 44 and -1 gives 255.
	 */
	public static BigInteger truncate(BigInteger value, int nofBits, boolean hasSign) {
		if (!hasSign) {
			if (value.signum() < 0 || value.bitLength() >= nofBits) {
				value = value.mod(getPowerOfTwo(nofBits));
			}
			return value;
		}

		// Signed: the value is mapped into the unsigned range, cut to nofBits, then reread with
		// sign. For 200 and 8 bits that is 200, 200, then 200 - 256 = -56; for -300 it is -300 +
		// 256 = -44, mod 256 gives 212, then 212 - 256 = -44.
		BigInteger twoPowNofBits = getPowerOfTwo(nofBits);

		// set unsigned value
		value = unsigned(value, twoPowNofBits);

		// clear bits representation
		value = value.mod(twoPowNofBits);

		// set sign to value
		value = signed(value, nofBits, twoPowNofBits);

		return value;
	}

	/**
	 * Evaluates the initial value of the given instance
	 */
	public static Expression.Value getInitialValue(Scenario scenario, InstancesContainer instancesContainer) {
		// Cases are tried in order. No field gives a value from null; enum items and non-array
		// unique-id fields take the field's own initial value as a 32-bit signed number; a field
		// with no initializer AST gives 0 as 32-bit signed. Otherwise the initializer is parsed
		// into an Expression and evaluated against the scenario and this instance.
		try {
			RfField rfField = instancesContainer.getRfField();
			if (rfField == null) {
				return Expression.Value.from(null);
			}
			if (rfField instanceof RfEnumItem
					|| (instancesContainer.isUniqueIdField() && !instancesContainer.isArrayItem())) {
				return Expression.Value.from(rfField.getInitialValue(-1).bigIntegerValue(), 32, true);
			}
			DataType dataType = rfField.getDataType();
			AST exprAST = dataType.getInitialValueAST();
			if (exprAST == null) {
				return Expression.Value.from(BigInteger.ZERO, 32, true);
			}

			// in case the data type is a template parameter reference, get the resolved expression AST
			if (exprAST.getType() == 276 || exprAST.getType() == 277) {
				RfField rfParamValue = SemanticUtils.getTransientResult(RfField.class, exprAST);
				if (instancesContainer.isEnumType() && rfParamValue instanceof RfTemplateParam.RfInstanceValueParam
						&& rfParamValue.getDataType() != null) {
					return Expression.Value.from(rfParamValue.getDataType().getInitialValue(-1).bigIntegerValue(), 32, true);
				} else if (rfParamValue instanceof RfTemplateParam.RfInstanceValueParam && rfParamValue.getDataType() != null) {
					exprAST = rfParamValue.getDataType().getInitialValueAST();
				}
			}
			RfDefElement declaration = rfField.getDeclaration();
			// The walker gets the declaration's parser path when there is a declaration, and null
			// otherwise.
			ModelWalker modelWalker = new ModelWalker(scenario.getSolver(),
					declaration == null ? null : declaration.getParserPath());
			Expression expression = modelWalker.getExpression(exprAST);

			List<Expression.ExprAndDep<Expression.Value>> exprValue = expression.evaluate(scenario, instancesContainer);
			// Only the first evaluation result is used.
			Expression.Value value = exprValue.get(0).value();

			int nofBits = instancesContainer.nofBits();
			boolean hasSign = instancesContainer.hasSign();

			// Handle types keep a reference value as it is; any other initializer value yields a
			// value with no reference and zero numeric parts.
			if (instancesContainer.isHandleType()) {
				if (Expression.Value.isReference(value)) {
					return Expression.Value.from(value);
				}

				return Expression.Value.from(null, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, false);
			}

			// Non-handle values are converted to the instance's own width and signedness.
			return Expression.Value.from(value, nofBits, hasSign);
		} catch (Solver.EvaluationException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			ScenarioUtils.printInternalError(scenario.getSolver().getRfProject());
			throw new Solver.InterruptException();
		}
	}

	/**
	 * Returns null, not an empty list, when no expression has a non-null error list, since the
	 * result is created only at the first such list. Null expressions are skipped.
	 */
	public static List<Expression.ExpressionError> collectErrors(Expression... exprs) {
		if (exprs == null)
			return null;

		List<Expression.ExpressionError> result = null;

		for (Expression expr : exprs) {
			if (expr == null)
				continue;

			List<Expression.ExpressionError> errors = expr.getErrors();
			if (null == errors)
				continue;

			if (result == null) {
				result = new ArrayList<Expression.ExpressionError>(errors.size());
			}

			result.addAll(errors);
		}

		return result;
	}

	public static List<Expression.ExpressionError> collectErrors(List<Expression> exprs) {
		if (exprs == null)
			return null;

		// Delegates through an array copy, so the same null-for-none rule holds; a null list also
		// gives null.
		return collectErrors(exprs.toArray(new Expression[exprs.size()]));
	}

	/**
	 * Null arrays and null entries are ignored.
	 */
	public static void cleanErrors(Expression... exprs) {
		if (exprs == null)
			return;

		for (Expression expr : exprs) {
			if (expr == null)
				continue;

			expr.cleanErrors();
		}
	}

	public static void cleanErrors(List<Expression> exprs) {
		if (exprs == null)
			return;

		for (Expression expr : exprs) {
			if (expr == null)
				continue;

			expr.cleanErrors();
		}
	}

	/**
	 * Null when there is no instance or it holds no variable value.
	 */
	public static BigInteger intValue(FieldInstance fieldInstance) {
		if (fieldInstance == null) {
			return null;
		}
		Expression.Value variableValue = fieldInstance.getVariableValue();
		if (variableValue == null) {
			return null;
		}
		return variableValue.getIntValue();
	}

	public static IntDomain getFullIntDomain(InstancesContainer instance) {
		int nofBits = instance.nofBits();
		boolean hasSign = instance.hasSign();

		// Signed n bits spans -2^(n-1) to 2^(n-1) - 1 and unsigned 0 to 2^n - 1, so 8 bits give
		// [-128, 127] or [0, 255].
		BigInteger lowerBound = hasSign ? getPowerOfTwo(nofBits - 1).negate() : BigInteger.ZERO;
		BigInteger upperBound = hasSign ? getPowerOfTwoMask(nofBits - 1) : getPowerOfTwoMask(nofBits);

		return new IntDomain(lowerBound, upperBound);
	}

	/**
	 * This check and the two after it return false for null and otherwise test whether the type is
	 * a core library instance of the named struct.
	 */
	public static boolean isRegionInstance(RfNamedElement rfFieldType) {
		if (rfFieldType != null && rfFieldType.isCoreLibInstanceOf("addr_region_s"))
			return true;

		return false;
	}

	public static boolean isAddressClaimInstance(RfNamedElement rfFieldType) {
		if (rfFieldType != null && rfFieldType.isCoreLibInstanceOf("addr_claim_s"))
			return true;

		return false;
	}

	public static boolean isExecutorClaimInstance(RfNamedElement rfFieldType) {
		if (rfFieldType != null && rfFieldType.isCoreLibInstanceOf("executor_claim_s"))
			return true;
		return false;
	}

	/**
	 * Any nonzero integer value counts as true; the field must hold a value with an integer part.
	 */
	public static boolean boolValue(FieldInstance fieldInstance) {
		return !fieldInstance.getVariableValue().getIntValue().equals(BigInteger.ZERO);
	}

	public static int getLine(RfDefElement declaration) {
		return declaration == null ? -1 : declaration.getStartLine();
	}

	public static ParserPath getParserPath(RfDefElement declaration) {
		return declaration == null ? null : declaration.getParserPath();
	}

	/**
	 * Searches the executor type's members for a method with the same elaborated name, restricted
	 * to RfMethod; when none is found the given method itself is returned.
	 */
	public static RfMethod getExecutorOverriddenFunction(RfNamedElement rfExecutorType, RfMethod rfMethod) {
		RfMethod rfOverriddenMethod = (RfMethod) rfExecutorType.getMember(null, RfPackage.ANY_DETERMINANT,
				rfMethod.getElabName(), false, true, Collections.singleton(RfMethod.class),
				null);
		if (rfOverriddenMethod == null)
			return rfMethod;

		return rfOverriddenMethod;
	}

	/**
	 * Walks from the struct up its getParent chain and returns the first local method with that
	 * name, so one declared closer to the struct hides one in an ancestor; null when the chain
	 * ends without a match.
	 */
	public static RfMethod getMethod(RfStruct rfStruct, String methodName){
		if(rfStruct==null)
			return null;
		RfMethod rfMethod = null;
		while(true){
			rfMethod = (RfMethod) rfStruct.getLocalMember(null, SemanticUtils.MEMBER_METHODS, methodName, false, null);
			if(rfMethod!=null)
				return rfMethod;
			rfStruct = (RfStruct) rfStruct.getParent();
			if(rfStruct==null)
				return null;
		}
	}
	
	/**
	 * Builds a new field named path, typed node_s from addr_reg_pkg of the current solver's
	 * project, or list<node_s> when isList is true, with the associated type set to match the
	 * DataType.
	 */
	public static RfField getNodeStructTypeField(boolean isList) {
		RfProject rfProject = ScenarioUtils.getSolver().getRfProject();
		RfPackage rfPackage = rfProject.getPackage("addr_reg_pkg");
		RfNamedElement rfFieldType = rfPackage.getLocalMember(null, SemanticUtils.MEMBER_TYPES, "node_s", false, null);
		if(isList){
			DataType dataType = new DataType("list<node_s>");
			dataType.setItemDataType(null, new DataType("node_s"), DataType.CollectionKind.LIST);
			RfField rfField = new RfField("path",dataType);
			rfField.setAssociatedType(RfCollectionType.createList(rfProject, rfFieldType, dataType));
			return rfField;
		}else{
			RfField rfField = new RfField("path",new DataType("node_s"));
			rfField.setAssociatedType(rfFieldType);
			return rfField;
		}
	}
	
	/**
	 * Shallow copy keeping the concrete class for ArrayList and LinkedList; the shared empty list
	 * is returned as is, and any other list type, such as an unmodifiable one, throws
	 * UnsupportedOperationException.
	 */
	public static final <T> List<T> copy(List<T> list){
		if (list == null)
			return null;

		if(list instanceof ArrayList)
			return new ArrayList<T>(list);
		
		if(list instanceof LinkedList)
			return new LinkedList<T>(list);
		
		if (list.getClass()==Collections.emptyList().getClass())
			return Collections.emptyList();
		
		throw new UnsupportedOperationException();
	}
	
	public static final <K, V> Map<K, V> copy(Map<K, V> map){
		if (map == null)
			return null;

		// LinkedHashMap is tested before HashMap because it is a subclass; in the other order its
		// copy would be a plain HashMap and lose insertion order.
		if(map instanceof LinkedHashMap)
			return new LinkedHashMap<K, V>(map);
		
		if(map instanceof IdentityHashMap)
			return new IdentityHashMap<K, V>(map);
		
		if(map instanceof HashMap)
			return new HashMap<K, V>(map);
		
		// The shared empty map is returned as is; any other map type throws
		// UnsupportedOperationException.
		if (map.getClass()==Collections.emptyMap().getClass())
			return Collections.emptyMap();
		
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Collections are judged by their item type, recursively; a struct by hasQualifier(1); every
	 * other element is not pure.
	 */
	public static final boolean isPure(RfNamedElement rfElement) {
		if (rfElement instanceof RfCollectionType) {
			return isPure(getArrayItemType((RfCollectionType) rfElement));
		}
		if (rfElement instanceof RfStruct) {
			return ((RfStruct) rfElement).hasQualifier(1);
		}
		return false;
	}

	/**
	 * Removes one pair of parentheses only if they enclose the whole text. For (a)+(b) the scan of
	 * a)+(b drops below zero at the first closing parenthesis, so the text is kept; ((a)) becomes
	 * (a), one layer per call.
	 */
	public static String processHrText(String hrText) {
		boolean removeEnclosingParens = hrText.startsWith("(") && hrText.endsWith(")");
		if (!removeEnclosingParens) {
			return hrText;
		}
		int nofParens = 0;
		for (int i = 1; i < hrText.length() - 1; ++i) {
			char ch = hrText.charAt(i);
			if (ch == '(') {
				++nofParens;
			} else if (ch == ')') {
				--nofParens;
			}
			if (nofParens < 0) {
				return hrText;
			}
		}
		return hrText.substring(1, hrText.length() - 1);
	}

	/**
	 * Port fields count as random regardless of their own rand flag.
	 */
	public static boolean isRand(RfField rfField) {
		if (rfField == null) {
			return false;
		}
		if(rfField.isPort()) {
			return true;
		}
		return rfField.isRand();
	}

	/**
	 * Rejects only predefined fields named prev whose enclosing scope is a state struct and
	 * accepts every other candidate; enum elements are not allowed.
	 */
	public final static IRfElementFilter STATE_PREV_VARIABLE_FILTER = new IRfElementFilter() {
		@Override
		public int resultMaxSize() {
			return 0;
		}

		@Override
		public boolean validElement(IRfNamedElement candidate) {
			if (candidate instanceof RfPredefinedField && "prev".equals(candidate.getName())) {
				IRfScopeElement enclosingScope = candidate.getEnclosingScope();
				if (enclosingScope instanceof RfStruct
						&& ((RfStruct) enclosingScope).getStructKind() == StructKind.STATE) {
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean allowEnumElement() {
			return false;
		}
	};

}
