/*
 * Holds the value of an array-like variable for the interpreter: a fixed or dynamic array, a queue
 * or an associative array. Associative arrays keep their items in map storage (XMapValues) and all
 * others in queue storage (XQueueValues). initialize resolves the item type, the index and element
 * bit-vector contexts and the bounds, then pre-fills fixed ranges; when the item type cannot be
 * resolved it returns before building storage. selectValue and writeThrough turn index and range
 * selects into storage reads and writes, evaluateMethod runs built-in array methods by name, and
 * getNumber packs the items into one bit vector. All members share values2, the contexts, the
 * bounds and the unknown-size flag.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BinaryOperator;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Represents an array, queue or associative array of values.
 *
 */
public class XArrayValueHolder extends XValueHolder {
	/**
	 * @invisible
	 */
	public static class LazyInitArrayList extends ArrayList<IELParamValue> {

		/**
		 * Item list whose null slots are filled lazily: get replaces a null entry with a default
		 * item the first time it is read and stores it, so later reads of that index return the
		 * same object.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Array whose storage template and item factory supply the defaults for empty slots.
		 */
		private XArrayValueHolder owner;

		public LazyInitArrayList(XArrayValueHolder owner) {
			super();
			this.owner = owner;
		}

		public LazyInitArrayList(XArrayValueHolder owner, Collection<IELParamValue> col) {
			super(col);
			this.owner = owner;
		}

		@Override
		public IELParamValue get(int index) {
			// Range checking is left to ArrayList, so an index outside 0..size()-1 throws
			// IndexOutOfBoundsException; only in-range null entries are filled. If
			// createDefaultValue itself returns null, null is stored and returned, and the next
			// read tries again.
			IELParamValue result = super.get(index);
			if (result == null) {
				result = createDefaultValue();
				set(index, result);
			}
			return result;
		}

		/**
		 * Picks the default from the owner's storage: its unknown-value template when there is
		 * one, otherwise a fresh item from getItemValue. A template is never stored directly, so
		 * slots do not share one object: an array template is duplicated through getNextValue,
		 * which for XArrayValueHolder returns copy(), and any other template through copyValue.
		 * getItemValue returns null for class item types, so such slots stay null.
		 */
		private IELParamValue createDefaultValue() {
			IELParamValue defVal = this.owner.values2.getUnknownValue(); // used by array of arrays
			if (defVal == null) {
				defVal = this.owner.getItemValue();
			} else if (defVal instanceof XArrayValueHolder) {
				defVal = defVal.getNextValue();
			} else {
				defVal = defVal.copyValue();
			}
			return defVal;
		}

		@Override
		public Iterator<IELParamValue> iterator() {
			// Iteration goes through get(index), so walking the list fills every null slot as a
			// side effect; the iterator supports no removal.
			return new Iterator() {

				int index = 0;

				@Override
				public boolean hasNext() {
					if (this.index < size()) {
						return true;
					}
					return false;
				}

				// Throws NoSuchElementException past the end, as the Iterator contract requires;
				// next only forwards here because the anonymous class is declared with the raw
				// Iterator type.
				public IELParamValue nextItem() {
					if (this.index < size()) {
						return get(this.index++);
					}
					throw new NoSuchElementException();
				}

				@Override
				public Object next() {
					return nextItem();
				}

			};
		}
	}

	/**
	 * Iterator used by iterateHids when the array's size is unknown; it hands the owner's index
	 * context to XUnknownSizeIterator so loop indexes are built in the array's index type.
	 */
	private static class XUnknownSizeArrayIterator extends XUnknownSizeIterator {

		private final XArrayValueHolder owner;

		public XUnknownSizeArrayIterator(List<IHidObject> hids, IHidEvaluator scope,
				IHidEvaluationGuardian guardian, XArrayValueHolder owner) {
			super(hids, scope, guardian, owner.indexContext);
			this.owner = owner;
		}

		@Override
		protected IELParamValue valueOf(IHidObject hid) {
			// A Hid is evaluated through the owner and stripped of its select proxy, falling back
			// to a scalar value in the element's type context when that yields nothing. Any other
			// hid gets a number: the index context's number, or 0 when there is no index context.
			// The result is passed through ELUtils.unwrapValueCopy before it is returned.
			IELParamValue value;
			if (hid instanceof Hid) {
				IRfNamedElement element = hid instanceof Hid ? ((Hid) hid).getElement() : null;
				ELParamValueScope evalResult = this.owner.evaluateElement(element);
				value = XUtils.getSelectProxy(evalResult);
				if (value == null) {
					value = this.owner.createScalarValue(element, this.owner.getTypeContext(element), false);
				}
			} else if (this.owner.indexContext != null) {
				value = ELParamValues.ParamValueNumber.ofNumber(this.owner.indexContext.getNumber());
			} else {
				value = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(0));
			}
			return ELUtils.unwrapValueCopy(value);
		}

	}

	/**
	 * Synthetic list type for the array that resolveMember builds from one interface member, a
	 * modport or clocking block: its associated and base type are that member, its associated type
	 * name is the member's name, and it resolves to no type.
	 */
	private static class InterfaceMembersList extends RfDummyElement implements IRfListType {
		private IRfNamedElement associatedElement;

		public InterfaceMembersList(String n, IRfNamedElement associatedElement) {
			super(n);
			this.associatedElement = associatedElement;
		}

		@Override
		public IRfNamedElement getResolvedType(boolean lookIntoOverride) {
			return null;
		}

		@Override
		public String getAssociatedTypeName() {
			return this.associatedElement.getName();
		}

		@Override
		public IRfNamedElement getAssociatedType() {
			return this.associatedElement;
		}

		@Override
		public IRfNamedElement getAssociatedBaseType() {
			return this.associatedElement;
		}
	}

	/**
	 * Set of predefined method names.
	 */
	public static final Set<String> PREDEFINED_METHOD_NAMES = new HashSet<>(
			Arrays.asList(new String[] { "find", "find_first", "find_last", "find_index", "find_first_index",
					"find_last_index", "sort", "rsort", "sum", "product", "and", "or", "xor", "unique",
					"unique_index" }));

	/**
	 * List of array item values/elements.
	 */
	private IXArrayValues values2;

	/**
	 * Context of the index.
	 */
	private BitVectorContext indexContext;

	/**
	 * Context used for the elements of the array.
	 */
	private BitVectorContext elementContext;

	/**
	 * Type of items.
	 */
	private IRfNamedElement itemType;

	/**
	 * Left bound of the array range.
	 */
	private int leftBound = -1;

	/**
	 * Right bound of the array range.
	 */
	private int rightBound = -1;

	/**
	 * If true the array has unknown size.
	 */
	private boolean unknownSize;

	/**
	 * If it's not null, the items of the array are looked up by this name followed by their index.
	 */
	private String scopeName;
	/**
	 * Comparator used for sorting array items.
	 */
	public static final Comparator<? super IELParamValue> VALUE_COMPARATOR = (IELParamValue a1, IELParamValue a2) -> {

		// Ordering used by sort and rsort. Identical references, or a null on either side, compare
		// equal, and UndefinedXValue sorts before every other value. Two numbers compare by
		// display string when both are signed vectors and by compare key otherwise. Two value
		// holders compare by tag difference, so tags 5 and 3 give 2 and put the first after the
		// second.
		IELParamValue arg1 = a1;
		IELParamValue arg2 = a2;
		if (arg1 == arg2) {
			return 0;
		}
		if (arg1 == null || arg2 == null) {
			return 0;
		}
		if (arg1 instanceof IELParamValue.UndefinedXValue && arg2 instanceof IELParamValue.UndefinedXValue) {
			return 0;
		} else if (arg1 instanceof IELParamValue.UndefinedXValue) {
			return -1;
		} else if (arg2 instanceof IELParamValue.UndefinedXValue) {
			return 1;
		}

		if (arg1 instanceof ELParamValues.ParamValueNumber && arg2 instanceof ELParamValues.ParamValueNumber) {
			if (DVTNumber.isSignedVector(arg1.getNumber()) && DVTNumber.isSignedVector(arg2.getNumber())) {
				return ELUtils.toDisplayString(arg1).compareTo(ELUtils.toDisplayString(arg2));
			}
			return arg1.getCompareKey().compareTo(arg2.getCompareKey());
		} else if (arg1 instanceof ELParamValues.ParamValueNumber && arg2 instanceof ELParamValues.ParamValueNumber) {
			return arg1.getCompareKey().compareTo(arg2.getCompareKey());
		} else if (arg1 instanceof XValueHolder && arg2 instanceof XValueHolder) {
			return ((XValueHolder) arg1).getTag() - ((XValueHolder) arg2).getTag();
		}
		// Any other pairing, such as a number against a value holder, throws
		// UnsupportedOperationException; evaluateMethod catches only ExceedMaxSize, so the
		// exception leaves the sort call.
		throw new UnsupportedOperationException();
	};

	/**
	 * Uses no scope name, so items are created rather than looked up by name, and fixed ranges are
	 * pre-filled.
	 */
	public XArrayValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue parent,
			XInstValueHolder ih) {
		this(factory, element, parent, ih, (String) null);
	}

	/**
	 * Takes its bounds from the given computed select instead of the declaration; selectValue uses
	 * this to build the result of a range select, where the new array spans only the selected
	 * indexes.
	 */
	public XArrayValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue parent,
			XInstValueHolder ih, XComputedSelect sbValue) {
		super(factory, element, parent, ih, false, false, false);
		initialize(sbValue, true);
	}

	/**
	 * scopeName is stored before initialize runs because initialize reads it: with a scope name no
	 * element context is computed, and items are fetched from the instance holder under names such
	 * as "mem[3]". initializeItems false stops initialize once the storage and contexts exist.
	 */
	private XArrayValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue parent,
			XInstValueHolder ih, String scopeName, boolean initializeItems) {
		super(factory, element, parent, ih, false, false, false);
		this.scopeName = scopeName;
		initialize(null, initializeItems);
	}

	public XArrayValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue parent,
			XInstValueHolder ih, String scopeName) {
		this(factory, element, parent, ih, scopeName, true);
	}

	/**
	 * Copies the configuration: contexts, item type, bounds, flags and scope name are shared with
	 * the source, and the storage is a new object of the same kind built from the source's
	 * storage. copy() then calls copyFrom to bring the values over.
	 */
	public XArrayValueHolder(XArrayValueHolder array) {
		super(array._factory, array._named, array._owner, array.getInstanceHolder(), false, false, false);
		this.scopeName = array.scopeName;
		this.indexContext = array.indexContext;
		this.elementContext = array.elementContext;
		this.itemType = array.itemType;
		this.unknownSize = array.unknownSize;
		this.leftBound = array.leftBound;
		this.rightBound = array.rightBound;
		this.values2 = (array.values2 instanceof XQueueValues)
				? new XQueueValues((XQueueValues) array.values2) : new XMapValues((XMapValues) array.values2);
	}

	/**
	 * Returns a copy of the array containing currently the same values.
	 *
	 * @return
	 */
	public XArrayValueHolder copy() {
		// The values reach the new storage through copyFrom, with the same true flag that
		// assignFrom passes.
		XArrayValueHolder copy = new XArrayValueHolder(this);
		copy.values2.copyFrom(this.values2, true);
		return copy;
	}

	@Override
	public IELParamValue getNextValue() {
		// Each call yields a separate copy; LazyInitArrayList relies on this so nested arrays
		// filled from one template keep separate storage.
		return copy();
	}

	public boolean isQueueValues() {
		return this.values2 instanceof XQueueValues;
	}

	/** The values this array holds: queue values or map values. */
	public IXArrayValues getStorage() {
		return this.values2;
	}

	/**
	 * The end value of this array's values: the smallest when ascending, otherwise the largest.
	 */
	public IELParamValue getEnd(boolean ascending) {
		return ascending ? this.values2.getMinValue() : this.values2.getMaxValue();
	}

	/**
	 * Only map storage in flat view counts; debuggerCollectionSize then reports -1 and
	 * getElementLabel an empty label.
	 */
	public boolean isFlattenedMap() {
		if (this.values2 instanceof XMapValues) {
			if (((XMapValues) this.values2).isFlatView()) {
				return true;
			}
		}
		return false;
	}

	public boolean isAssociativeArray() {
		return this._named.getNamedElement().xIsAssociativeArray();
	}

	/**
	 * True when the items of this array are arrays themselves.
	 */
	public boolean isArrayOfArrays() {
		// Builds a fresh item through getElementValue on every call just to test its kind; it is
		// false when the item type is unresolved or a class.
		return getElementValue() instanceof XArrayValueHolder;
	}

	public boolean isDynamicArray() {
		return this._named.getNamedElement().xIsDynamicArray();
	}

	/**
	 * Get nested value at specific dimension level or last level
	 *
	 * @param dimension
	 *            Dimension level
	 * @return The value at given dimension
	 */
	public IELParamValue getNestedValue(Integer dimension) {
		// Only queue storage is walked; map storage or a negative dimension gives UNDEFINED. The
		// walk starts at the first stored item (index offset plus 0) and descends through first
		// items. Dimension 2 on an array of arrays decrements to 1 and descends once, then
		// decrements to 0 and stops, returning the first item of the first sub-array. A null
		// dimension descends until the item is no longer an array, and a nested level with map
		// storage gives UNDEFINED.
		if (dimension == null || dimension.intValue() >= 0) {
			if (this.values2 instanceof XQueueValues) {
				IELParamValue sub = null;

				int i = 0;
				int index = ((XQueueValues) this.values2).getIndexOffset();
				// i stays 0, so the address is always the index offset, the storage slot of the
				// lowest declared index.
				sub = this.values2.getElementAt(i + index);

				while (dimension == null || --dimension > 0) {
					if (sub instanceof XArrayValueHolder) {
						if (((XArrayValueHolder) sub).values2 instanceof XQueueValues) {
							index = ((XArrayValueHolder) sub).getIndexOffset();
							i = 0;
							sub = ((XArrayValueHolder) sub).values2
									.getElementAt(i + index);
						} else {
							return IELParamValue.UNDEFINED;
						}
					} else {
						break;
					}
				}
				return sub != null ? sub.simplify() : IELParamValue.UNDEFINED;
			}
		}
		return IELParamValue.UNDEFINED;
	}

	/**
	 * Assign the given value to all items of the array at the given dimension level or the last dimension level
	 *
	 * @param requestedValue
	 *            The value to assign
	 * @param requestedDimension
	 *            Dimension level of the assigned items
	 * @param guardian
	 *            Guardian
	 * @return If all the items were assigned
	 */
	public boolean matchesValue(IELParamValue requestedValue, Integer requestedDimension,
			IHidEvaluationGuardian guardian) {
		// Returns false for a null value, a negative dimension, map storage or an empty array.
		// Items are changed in order and the method stops at the first applyValue that fails,
		// leaving earlier items already assigned.
		if (requestedValue == null) {
			return false;
		}
		if (requestedDimension != null && requestedDimension.intValue() < 0) {
			return false;
		}

		if (this.values2 instanceof XQueueValues) {
			if (isEmpty()) {
				return false;
			}

			int i = 0;
			int index = ((XQueueValues) this.values2).getIndexOffset();
			IELParamValue subValue = this.values2.getElementAt(i + index);

			// The decrement happens only when a dimension was given, so each nesting level
			// consumes one. With dimension 2 the first sub-array is filled at level 1, and the
			// remaining sub-arrays are then assigned from it by applyValue rather than each being
			// filled separately.
			if ((requestedDimension == null || --requestedDimension > 0) && subValue instanceof XArrayValueHolder) {
				if (!((XArrayValueHolder) subValue).matchesValue(requestedValue, requestedDimension, guardian)) {
					return false;
				}
				for (int idx = 1; idx < this.values2.size(); idx++) {
					if (!this.values2.getElementAt(idx + index).applyValue(subValue, guardian)) {
						return false;
					}
				}
			} else {
				// At the last level, or when the items are not arrays, requestedValue is applied
				// to every item from the first stored slot on.
				int idx = 0;
				while (idx < this.values2.size()) {
					subValue = this.values2.getElementAt(idx + index);
					if (!subValue.applyValue(requestedValue, guardian)) {
						return false;
					}
					idx++;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean isQueue() {
		return this._named.getNamedElement().xIsQueue();
	}

	/**
	 * Called from the constructors and again by new and resizeTo, so each call that gets past the
	 * item type builds fresh storage and drops previous items; fields not reached on the chosen
	 * path keep their earlier values.
	 */
	@SuppressWarnings("unchecked")
	private void initialize(XComputedSelect sbInit, boolean initializeItems) {
		try {
			IRfNamedElement aElement = this._named.getNamedElement();

			this.itemType = _factory.getAssociatedTypeIn((IRfListType) aElement, this);
			// Returns before storage is built, so on a first call values2 and both contexts stay
			// null.
			if (this.itemType == null) {
				return;
			}
			IHidEvaluationGuardian guardian = this._factory.getGuardian(false);

			boolean isAssocArray = aElement.xIsAssociativeArray();
			boolean isQueue = aElement.xIsQueue();
			// Associative arrays get map storage; fixed and dynamic arrays share queue storage
			// with queues, the flag telling the storage whether it is a queue.
			this.values2 = isAssocArray ? new XMapValues(isAssocArray, this)
					: new XQueueValues(isQueue, this);

			// The index range is evaluated with its own guardian: in linter static analysis mode a
			// new one for the RANGE exception zone of this element, otherwise a copy of the
			// current guardian.
			this.indexContext = ((IRfListType) aElement).xGetIndexBitVectorContext(this,
					guardian.isLinterStaticAnalysisMode() ? ELUtils.createHidEvaluationGuardian(
							ELConstants.EvalExceptionZone.RANGE, aElement, null, false, getManager())
							: guardian.copy(), null);
			// In linter static analysis mode the element context comes from the item type alone.
			// Otherwise it is set only for non-class items of an array without scope name that has
			// an item field: from the field's default data type for VLOG, from its data type for
			// VHDL, and from the item type when neither yields one. On other paths elementContext
			// keeps what it held, null on a first call.
			if (guardian.isLinterStaticAnalysisMode()) {
				this.elementContext = this.getTypeBitVectorContext(this.itemType, this);
			} else {
				IRfAssociatedTypeElement aElement2 = getItemField(null);
				if (!XValueHolderFactory.isClass(this.itemType, true)
						&& this.scopeName == null
						&& aElement2 != null) {
					if (aElement.getLanguageKind() == LanguageKind.VLOG) {
						this.elementContext = aElement2.xGetDefaultDataTypeBitVectorContext();
					} else if (aElement.getLanguageKind() == LanguageKind.VHDL) {
						this.elementContext = aElement2.getDataTypeBitVectorContext(this, true, null, this.getManager());
					}
					if (this.elementContext == null) {
						this.elementContext = this.getTypeContext(this.itemType);
					}
				}
			}
			// Stopping here leaves empty storage with its contexts; resizeTo and the member arrays
			// of resolveMember use this.
			if (!initializeItems) {
				return;
			}

			// Associative arrays start empty, and their bounds stay as they were, -1 on a first
			// call.
			if (isAssocArray) {
				return;
			}

			// The range comes from the given select, else from the element's first HID object,
			// else from the list type's range object. When none gives values the array starts
			// empty, since toComputedSelect returns null for a queue's $ and for empty implicit
			// types.
			XComputedSelect sbValue = sbInit;
			if (sbValue == null) {
				List<IHidObject> hids = this._named.getHidObjects();
				if (hids != null && !hids.isEmpty()) {
					sbValue = toComputedSelect(hids.iterator().next(), isQueue, guardian);
				}

				if (sbValue == null || sbValue.values == null || sbValue.values.length == 0) {
					sbValue = toComputedSelect(((IRfListType) aElement).xGetRangeObject(), isQueue, guardian);
					if (sbValue == null || sbValue.values == null || sbValue.values.length == 0) {
						return;
					}
				}
			}

			IELParamValue value = sbValue.values[0];

			// The failure is logged, but initialization goes on with the value as it is.
			if (ELUtils.isNullValue(value) || DVTNumber.isNullOrUndefined(value.getNumber())) {
				guardian.logError("Evaluation fail for array range LHS!");
			}

			// An unknown bound makes the size unknown; the flag is OR-ed, so a size already
			// unknown stays unknown.
			this.unknownSize |= value.isUnknown();

			// Two values are a range, turned into bounds by getBounds(true). A single value is a
			// size starting at 0: for a queue it is the last index, so 4 gives 0..4 and a maximum
			// size of 5; otherwise it is a count, so 4 gives 0..3.
			if (sbValue.values.length > 1) {
				IELParamValue value2 = sbValue.values[1];

				if (ELUtils.isNullValue(value2) || DVTNumber.isNullOrUndefined(value2.getNumber())) {
					guardian.logError("Evaluation fail for array range RHS!");
				}

				this.unknownSize |= value2.isUnknown();

				int[] bounds = sbValue.getBounds(true);
				this.leftBound = bounds[0];
				this.rightBound = bounds[1];
			} else {
				this.leftBound = 0;
				this.rightBound = isQueue ? value.getNumber().intValue2() : value.getNumber().intValue2() - 1;
			}

			// The storage is told through setSigned whether the range descends, left above right
			// as in [7:0].
			this.values2.setSigned(this.leftBound > this.rightBound);

			// Unknown-size arrays and queues get no items: setUnknownSize also resets the storage,
			// and a queue only records its maximum size, rightBound + 1.
			if (this.unknownSize) {
				this.setUnknownSize(true);
				return;
			} else if (isQueue) {
				((XQueueValues) this.values2).setMaxSize(this.rightBound + 1);
				return;
			}

			if (this.itemType == null) {
				return;
			}

			// Item creation is bracketed by the start and end init-vars callbacks; the finally
			// block sends the end callback on every exit, including the returns of the scoped
			// branch.
			guardian.callbackStartInitVars(false);
			try {

				// A range of 8388607 entries or more, or one that overflowed to a negative count,
				// is cut to 32 entries starting at the lower bound, or ending at the upper bound
				// when the lower one is negative: [0:9999999] gives range 10000000 and becomes
				// 0..31, and [-9999999:0] becomes -31..0. Only the local min and max change; the
				// bound fields keep the declared range.
				int min = Math.min(this.leftBound, this.rightBound);
				int max = Math.max(this.leftBound, this.rightBound);

				int range = max - min + 1;
				if (range >= 8388607 || range < 0) {
					if (min >= 0) {
						max = min + 32 - 1;
					} else {
						min = max - 32 + 1;
					}
					guardian.logWarning(
							"Array of " + range + " entries limited to " + 32
									+ " entries.");
				}

				// Arrays with a scope name take each item from the parent instance holder under
				// "name[i]", for example "mem[0]" to "mem[3]"; a missing item is logged and stored
				// as it came back. Without an instance holder no items are set. Neither index
				// offset nor maximum size is set on this path.
				if (this.scopeName != null) {
					XInstValueHolder parentIH = this.getInstanceHolder();
					if (parentIH == null) {
						return;
					}
					for (int i = min; i <= max; i++) {
						guardian.checkBuildCanceled();
						String sn = DVTStringUtil.concat(this.scopeName, "[", Integer.valueOf(i), "]");
						IELParamValue val = parentIH.getValueDirectly(sn);
						if (ELUtils.isNullValue(val)) {
							guardian.logError("Evaluation fail for '" + sn + "' in '" + this._owner + "' scope.");
						}

						this.values2.setValueAt(i, val, guardian);
					}
					return;
				}

				// For queue storage, index min is mapped to the first slot, so [3:5] gets offset
				// 3. The maximum size is fixed to the range only for declared arrays; range-select
				// results, built with sbInit, skip it.
				if (this.values2 instanceof XQueueValues) {
					if (sbInit == null) {
						((XQueueValues) this.values2).setMaxSize(range);
					}
					((XQueueValues) this.values2).setIndexOffset(min);
				}
				// One slot per index is set with null and the storage decides what each holds;
				// cancellation is checked before each.
				for (int i = min; i <= max; i++) {
					guardian.checkBuildCanceled();
					this.values2.setValueAt(i, null, guardian);
				}

			} finally {
				guardian.callbackEndInitVars(false);
			}
		} catch (BuildCancelException bce) {
			// Build cancellation is rethrown so it reaches the caller; any other exception is
			// logged and swallowed, leaving the array initialized only up to the failing step.
			throw bce;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public IRfFieldElement getItemField(String name) {
		return ((IRfListType) getNamedElement()).xGetItemField(name, itemType);
	}

	/** The type of the array's items (null when it could not be resolved). */
	public IRfNamedElement getElementType() {
		return this.itemType;
	}

	/**
	 * Returns null for an unresolved item type; otherwise a newly created item on each call,
	 * itself null for class item types.
	 */
	public IELParamValue getElementValue() {
		if (this.itemType == null) {
			return null;
		}
		return getItemValue();
	}

	/**
	 * Reduces a range expression to the select whose values give bounds or size. A queue's $ and
	 * an empty implicit type mean no range, so null is returned. A literal range, and for queues
	 * any operator, is replaced by its first right-hand value before computeSelect evaluates it
	 * with a copy of the guardian.
	 */
	private XComputedSelect toComputedSelect(IHidObject initCon, boolean isQueue, IHidEvaluationGuardian guardian) {
		if (initCon == null) {
			return null;
		}

		if (isQueue && HidUtils.isHidImplicit(initCon) && ((HidImplicit) initCon).isDollar()) {
			return null;
		}
		if (HidUtils.isHidImplicit(initCon) && ((HidImplicit) initCon).isEmptyType()) {
			return null;
		}

		if (HidUtils.isOperator(initCon) && ((IHidOperator) initCon).isLiteralRange()) {
			initCon = ((IHidOperator) initCon).getFirstRHValue();
		}

		if (isQueue && HidUtils.isOperator(initCon)) {
			initCon = ((HidOperator) initCon).getFirstRHValue();
		}

		return XValueHolderFactory.computeSelect(initCon, this._owner, guardian.copy(), false,
				getNamedElement(),
				this);
	}

	/**
	 * Create a value for an array item.
	 *
	 * @return The value for the array item.
	 */
	public IELParamValue getItemValue() {
		// Class-typed items start as null references, so no value is made for them. A result that
		// is a null value is replaced by UNDEFINED, and holder items get this array as _owner, the
		// field getHierarchicalName builds names from.
		if (XValueHolderFactory.isClass(this.itemType, true)) {
			return null;
		}

		IELParamValue result = createItemValue(this.itemType, this.elementContext);
		if (result != null && ELUtils.isNullValue(result)) {
			return IELParamValue.UNDEFINED;
		}
		if (result instanceof XValueHolder) {
			((XValueHolder) result)._owner = this;
		}
		return result;
	}

	@Override
	public ELParamValueScope resolveMember(String compName, IRfNamedElement enclElement, boolean isFunction,
			boolean fromVirtual, boolean useVirtuals, boolean waitUntil, IHidEvaluationGuardian guardian) {
		// For an array looked up by scope name whose items are interfaces, selecting a modport or
		// clocking block member yields an array of that member taken from every item. It is cached
		// in this holder under a name built from the size: scope "ifs" with 4 items and member
		// "mp" gives "ifs.mp[3:0]", so later lookups reuse it through getValueDirectly. Other
		// members fall through to the inherited resolution.
		if (this.scopeName != null && this.itemType instanceof IRfInterface
				&& _factory.hasMember(this.itemType, compName)) {
			// this element is part of an interface/modport/clocking block
			IRfNamedElement aEl = this.itemType.xGetMember(compName);
			if (aEl instanceof IRfModportElement || aEl instanceof IRfClockingBlockElement) {
				int size = getSize();
				String name = DVTStringUtil.concat(this.scopeName, ".", compName, "[", size - 1, ":0]");
				IELParamValue vi = getValueDirectly(name);
				if (vi != null) {
					return ELParamValueScope.create(vi, this);
				}

				// The member array is built without items and given non-queue queue storage plus
				// this array's bounds; null items are skipped, so it can hold fewer entries than
				// this array.
				InterfaceMembersList element = new InterfaceMembersList(name, aEl);
				XArrayValueHolder value = new XArrayValueHolder(_factory,
						XNamedElement.create(element, this.getInstanceHolder(), _factory),
						this._owner, this.getInstanceHolder(), compName, false);
				value.values2 = new XQueueValues(false, value);
				value.leftBound = leftBound;
				value.rightBound = rightBound;

				// The passed or factory guardian is used only for cancellation checks; member
				// evaluation always uses the factory guardian from getGuardian(true).
				final IHidEvaluationGuardian aGuardian = (guardian == null) ? this._factory.getGuardian(false)
						: guardian;
				this.values2.forEachValue((index, item) -> {
					aGuardian.checkBuildCanceled();
					if (item != null) {
						// Each item acts as the evaluator for a dummy-occurrence hid carrying the
						// member's name, and the result is stripped of its select proxy before it
						// is appended.
						IHidObject emptyHid = HidUtils.makeStandInHid(compName, aEl, HidOccurrence.DUMMY_OCCURRENCE, 0L);

						IHidEvaluator p = (IHidEvaluator) item;
						IELParamValue ev = XUtils.getSelectProxy(ELUtils.evaluateHidObject(emptyHid, p, null,
								this._factory.getGuardian(true)));
						value.values2.insertValue(ev);
					}
					return true;
				}, false);

				putValueDirectly(name, value);
				return ELParamValueScope.create(value, this);
			}
		}
		return super.resolveMember(compName, enclElement, isFunction, fromVirtual, useVirtuals, waitUntil, guardian);
	}

	/**
	 * The value is converted to the element context when there is one, then handed to the
	 * storage's addValue; its boolean result becomes a one-bit 1 or 0.
	 */
	public IELParamValue containsItemValue(IELParamValue value) {
		IELParamValue iValue = (this.elementContext == null) ? value : this.elementContext.convertValue(value);
		// should be invoked without null values
		if (this.values2.addValue(iValue)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		} else {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		}
	}

	@Override
	protected String getLocalName() {
		return getNamedElement().xGetListSignature();
	}

	/**
	 * Formats as '{...}: map entries are prefixed with their key in decimal and ": ", numbers
	 * print as 'h hex with leading zeros stripped, and null items print as "null".
	 */
	@Override
	public String toDisplayString(BitVectorContext ctx, int reprType, boolean hyperLink, boolean userInput) {
		StringBuilder data = new StringBuilder("'{");
		// The flag lives in a one-element array because the lambda cannot assign a local.
		boolean[] afterFirst = new boolean[1];
		boolean isMap = isAssociativeArray();
		this.values2.forEachValue((index, item) -> {
			if (afterFirst[0]) {
				data.append(", ");
			}
			if (isMap) {
				data.append(index.toDisplayString(null, 10, false, false)).append(": ");
			}

			if (item instanceof ELParamValues.ParamValueNumber) {
				data.append("'h");
				XUtils.appendStripLeadingZeros(data, item.toDisplayString(null, 16, false, false));
			} else if (item == null) {
				data.append("null");
			} else {
				data.append(item.toDisplayString(null, 16, false, false));
			}
			afterFirst[0] = true;
			// Output is capped: once the text passes 2000 characters "... " is added and returning
			// false stops the walk, so the closing brace still follows.
			if (data.length() > 2000) {
				data.append("... ");
				return false;
			}
			return true;
		}, false);
		data.append("}");
		return data.toString();
	}

	@Override
	public String getDisplayName(boolean alternate) {
		// Pairs the list signature with this holder's stamp after "@", which tells apart holders
		// of one declaration.
		IRfNamedElement el = this._named.getNamedElement();
		return DVTStringUtil.concat(el.xGetListSignature(), "@", Integer.valueOf(getStamp()));
	}

	public IELParamValue selectValue(XSelectProxy sbHelper, boolean fillInvalidIndexes, boolean createGlobally,
			LanguageKind inputLang) {
		// Only the first select belongs to this dimension; the rest are applied to the chosen item
		// through applySelect with the proxy's tail.
		ListContainer values = sbHelper.selects;
		if (values == null || values.isEmpty()) {
			return IELParamValue.UNDEFINED;
		}

		IHidEvaluationGuardian guardian = this._factory.getGuardian(false);

		XComputedSelect caope = (XComputedSelect) values.get(0);
		if (caope.values == null || caope.values.length <= 0) {
			return IELParamValue.UNDEFINED;
		}

		// An unknown array answers any two-value select with UNDEFINED.
		if (isUnknown() && caope.values.length > 1) {
			return IELParamValue.UNDEFINED;
		}

		// Two values mean a range select: values[1] becomes idxValue and values[0] the other end.
		// A missing, null or undefined index, and for ranges an X or Z index, gives UNDEFINED
		// rather than an error.
		boolean firstIndex = caope.values.length == 2;

		IELParamValue idxValue = firstIndex ? caope.values[1] : caope.values[0];
		IELParamValue rightIdxValue = firstIndex ? caope.values[0] : null;

		if (ELUtils.isNullValue(idxValue)) {
			// Non-existent index is undefined/null index
			return IELParamValue.UNDEFINED;
		}
		if (firstIndex && ELUtils.isNullValue(rightIdxValue)) {
			// Non-existent index is undefined/null index
			return IELParamValue.UNDEFINED;
		}

		if (idxValue instanceof ELParamValues.ParamValueNumber && DVTNumber.isNullOrUndefined(idxValue.getNumber())) {
			// Non-existent index is undefined/null index
			return IELParamValue.UNDEFINED;
		}
		if (rightIdxValue instanceof ELParamValues.ParamValueNumber
				&& DVTNumber.isNullOrUndefined(rightIdxValue.getNumber())) {
			// Non-existent index is undefined/null index
			return IELParamValue.UNDEFINED;
		}

		if (firstIndex) {
			if ((idxValue instanceof ELParamValues.ParamValueNumber && idxValue.getNumber().hasAnyMask(new MaskType[] {
					MaskType.Z, MaskType.X }))
					|| (rightIdxValue instanceof ELParamValues.ParamValueNumber && rightIdxValue.getNumber().hasAnyMask(
							new MaskType[] { MaskType.Z, MaskType.X }))) {
				// Non-existent index is undefined/null index
				return IELParamValue.UNDEFINED;
			}
		}

		IRfNamedElement selfElement = this._named.getNamedElement();
		boolean isQueue = selfElement.xIsQueue();
		boolean isAssociativeArray = selfElement.xIsAssociativeArray();

		// A single index with X or Z bits, given an element context, reads as a fresh item whose
		// number has every bit X across the element width, so an 8-bit element gives 8 X bits.
		// Storage is not touched, and any remaining selects are applied to that item.
		boolean undefinedAccess = (this.elementContext != null && (idxValue instanceof ELParamValues.ParamValueNumber
				&& idxValue.getNumber().hasAnyMask(new MaskType[] { MaskType.Z, MaskType.X })));

		if (undefinedAccess) {
			IELParamValue itemValue = createItemValue(this.itemType, this.elementContext);
			if (itemValue instanceof ELParamValues.ParamValueNumber) {
				DVTNumber number = itemValue.getNumber();
				VlogBitVector value;
				if (number instanceof VlogBitVector) {
					value = VlogBitVector.withMasks((VlogBitVector) number,
							VlogBitVector.maskOfWidth(MaskType.X, this.elementContext.getWidth()));
				} else {
					// Items whose number is not a VlogBitVector get a zero vector over the element
					// width, bits width-1..0, as the base for the X mask.
					VlogBitVector valued = VlogBitVector.createWithValue(true, this.elementContext.getWidth() - 1, 0,
							BigInteger.ZERO);
					value = VlogBitVector.withMasks(valued,
							VlogBitVector.maskOfWidth(MaskType.X, this.elementContext.getWidth()));
				}
				itemValue = ELParamValues.ParamValueNumber.ofNumber(this.elementContext.resolveNumber(value));
			}
			if (values.size() > 1) {
				return XValueHolderFactory.applySelect(itemValue, sbHelper.tail(itemValue),
						fillInvalidIndexes, createGlobally, inputLang);
			} else {
				return itemValue;
			}
		}

		// Range select: a new array bounded by the select receives the selected items, cut to
		// 8388607 entries with a warning when larger. Index i of this array is read from storage
		// unconverted and written at i - min + the new array's offset, so for [2:5] with offset 2
		// the items land at 2..5 and with offset 0 at 0..3. Filling invalid indexes or an unknown
		// size puts fresh items there instead.
		if (firstIndex && rightIdxValue != null) {
			// multiple indexes were specified
			IELParamValue invArr = new XArrayValueHolder(this._factory, this._named, this._owner,
					this.getInstanceHolder(), caope);

			int[] bounds = caope.getBounds(true);
			int min = Math.min(bounds[0], bounds[1]);
			int max = Math.max(bounds[0], bounds[1]);
			int range = max - min + 1;
			if (range >= 8388607 || range < 0) {
				if (min > 0) {
					max = min + 8388607 - 1;
				} else {
					min = max - 8388607 + 1;
				}
				guardian.logWarning(
						"Array of " + range + " entries limited to " + 8388607
								+ " entries.");
			}

			int indexOffset = 0;
			if (((XArrayValueHolder) invArr).values2 instanceof XQueueValues) {
				indexOffset = ((XQueueValues) ((XArrayValueHolder) invArr).values2).getIndexOffset();
			}

			for (int i = min; i < (max + 1); i++) {
				guardian.checkBuildCanceled();
				IELParamValue indexValue = ELParamValues.ParamValueNumber
						.ofNumber(VlogBitVector.createWithValue(true, 31, 0,
								BigInteger.valueOf(i)));
				IELParamValue realIndexValue = ELParamValues.ParamValueNumber
						.ofNumber(VlogBitVector.createWithValue(true, 31, 0,
								BigInteger.valueOf((long) i - min + indexOffset)));

				IELParamValue value = fillInvalidIndexes | this.unknownSize
						? getOrCreateItemValue(this.itemType, this.elementContext, this.unknownSize)
						: this.values2.getValueFor(indexValue, null);
				((XArrayValueHolder) invArr).values2.replaceValue(realIndexValue, value, guardian);
			}

			// The slice records the head of the select proxy, linking it to the selected path.
			invArr.setSelectProxy(sbHelper.head());
			return invArr;
		} else {
			// Single index: the index is converted into the index context so storage lookups use
			// the array's index type.
			IELParamValue indexValue;
			if (this.indexContext != null) {
				indexValue = this.indexContext.convertValue(idxValue);
			} else {
				indexValue = idxValue;
			}

			IELParamValue rightIndexValue;
			if (this.indexContext != null && firstIndex) {
				rightIndexValue = this.indexContext.convertValue(rightIdxValue);
			} else {
				rightIndexValue = rightIdxValue;
			}

			IELParamValue value = null;

			// An index with an unknown value makes a queue or associative array unknown-sized,
			// which resets its storage, and the read yields a fresh item with normalized bits.
			if (indexValue.isUnknown()) {
				if (isQueue | isAssociativeArray) {
					this.setUnknownSize(true);
				}
				value = getOrCreateItemValue(this.itemType, this.elementContext, true);
			} else {
				// Filling invalid indexes or an unknown size always gives a fresh item; otherwise
				// the storage is asked for the item at the converted index.
				if (fillInvalidIndexes | this.unknownSize) {
					value = getOrCreateItemValue(this.itemType, this.elementContext, this.unknownSize);
				} else if (this.values2 != null) {
					value = this.values2.getValueFor(indexValue, guardian);
				}

				// not exists
				if (value == null) {
					value = createItemValue(this.itemType, this.elementContext);
					if (!isQueue && this.elementContext != null && this.values2 instanceof XQueueValues
							&& !createGlobally) {
						if (value instanceof ELParamValues.ParamValueNumber) {
							VlogBitVector zeroed = VlogBitVector.createWithValue(true, this.elementContext.getWidth() - 1,
									0, BigInteger.ZERO);
							value = ELParamValues.ParamValueNumber.ofNumber(this.elementContext.resolveNumber(
									VlogBitVector.withMasks(zeroed,
											VlogBitVector.maskOfWidth(MaskType.X, this.elementContext.getWidth()))));
						}
						if (values.size() > 1) {
							return XValueHolderFactory.applySelect(value, sbHelper.tail(value),
									fillInvalidIndexes, createGlobally, inputLang);
						} else {
							return value;
						}
					}
					if (value instanceof XArrayValueHolder) {
						this.values2.replaceValue(indexValue, value, guardian);
					} else if (value instanceof XValueHolder && guardian.isLHS()) {
						this.values2.replaceValue(indexValue, value, guardian);
					}
				}
			}

			// The item remembers the head of the select proxy; deeper selects go through
			// applySelect, and a bit-vector context on the proxy converts the final result.
			value.setSelectProxy(sbHelper.head());
			if (values.size() > 1) {
				return XValueHolderFactory.applySelect(value, sbHelper.tail(value),
						fillInvalidIndexes, createGlobally, inputLang);
			}
			if (sbHelper.bitVectorContext != null) {
				return sbHelper.bitVectorContext.convertValue(value);
			}
			return value;
		}
	}

	public IELParamValue getInitialValue() {
		return createItemValue(this.itemType, this.elementContext);
	}

	/**
	 * The given value is converted into the element context and then applied onto a fresh item, so
	 * the result takes the item's type.
	 */
	public IELParamValue createItemFrom(IELParamValue value) {
		IELParamValue result = getInitialValue();
		IHidEvaluationGuardian guard = this._factory.getGuardian(false);
		result.applyValue((this.elementContext != null) ? this.elementContext.convertValue(value) : value, guard);
		return result;
	}

	/**
	 * Create an item value. The value is marked as elaborated when this array is unknown.
	 */
	private IELParamValue createItemValue(IRfNamedElement itemType, BitVectorContext ctx) {
		return getOrCreateItemValue(itemType, ctx, isUnknown());
	}

	/**
	 * A scalar value built from the array's own element in the given context is tried first; only
	 * when that yields nothing is a value for the given type created through the factory.
	 * uninitialized makes ELUtils.normalizeValueBits run on the result.
	 */
	private IELParamValue getOrCreateItemValue(IRfNamedElement type, BitVectorContext ctx, boolean uninitialized) {
		IELParamValue result = createScalarValue(this._named.getNamedElement(), ctx, false);
		if (result == null) {
			result = this._factory.createValueFor(XNamedElement.create(type, this.getInstanceHolder(), this._factory), null,
					this.getInstanceHolder());
		}

		if (uninitialized) {
			ELUtils.normalizeValueBits(result);
		}
		return result;
	}

	/**
	 * Self-assignment changes nothing. Another array's storage is copied in, and the unknown-size
	 * flag then follows the source: when the flags differ setUnknownSize takes the source's, and a
	 * change to unknown resets the storage, leaving it empty; when they match only the unknown
	 * flag is copied. Any other value leaves the items alone but still fires the change callback.
	 */
	@Override
	protected boolean assignFrom(IELParamValue value, boolean local) {
		if (value == this) {
			return false;
		}

		boolean result = false;

		if (value instanceof XArrayValueHolder) {
			XArrayValueHolder array = ((XArrayValueHolder) value);
			result = this.values2.copyFrom(array.values2, true);

			boolean isUnknownSize = array.isReal();
			if (this.unknownSize ^ isUnknownSize) {
				setUnknownSize(isUnknownSize);
			} else {
				setUnknown(array.isUnknown());
			}
		}
		_factory.getGuardian(false).callbackValueChanged(this);
		// The non-short-circuit | makes notifyChanged run even when the copy already changed
		// something.
		return result | notifyChanged();
	}

	@Override
	public IELParamValue updateHidValue(IHidOperator aop, IELParamValue opValue, int prepMode,
			AtomicBoolean isSimulationValue,
			int statementId, IHidEvaluator eval, IHidObject caller, IHidEvaluationGuardian guardian) {
		// For an assignment to a queue-storage array from a call named "new", given directly or as
		// the parent of an access, the maximum size is set to the source's last index before the
		// inherited update runs.
		if (this.values2 instanceof XQueueValues && opValue instanceof XArrayValueHolder
				&& aop != null && aop.isAssignment()) {
			IHidObject rhOp = aop.getFirstRHValue();
			Hid newQh = null;
			if (rhOp instanceof Hid) {
				newQh = (Hid) rhOp;
			} else if (rhOp instanceof HidAccess) {
				newQh = ((HidAccess) rhOp).getParentHid();
			}
			if (newQh != null && "new".equals(XUtils.getHidName((IHid) newQh))) {
				((XQueueValues) this.values2).setMaxSize(((XArrayValueHolder) opValue).values2.getLastIndex());
			}
		}
		return super.updateHidValue(aop, opValue, prepMode, isSimulationValue, statementId, eval, caller, guardian);
	}

	/**
	 * Writes one item or a range of items back into storage; an unknown size, no select or an
	 * empty select writes nothing. With onlyExisting, indexes not already present are skipped. A
	 * maximum-size overflow is logged as a warning on the select's guardian and counts as no
	 * change.
	 */
	@Override
	public boolean writeThrough(XSelectProxy sbHelper, IELParamValue value, boolean onlyExisting) {
		if (this.unknownSize) {
			return false;
		}

		if (sbHelper == null) {
			return false;
		}

		ListContainer values = sbHelper.selects;
		if (values == null || values.isEmpty()) {
			return false;
		}

		XComputedSelect caope = (XComputedSelect) values.get(0);

		if (caope.values == null || caope.values.length < 1) {
			return false;
		}
		IHidEvaluationGuardian guardian = this._factory.getGuardian(false);

		boolean modified;
		if (caope.values.length == 1) {
			IELParamValue idxValue = caope.values[0];

			// The index is converted into the index context first, so storage keys match those
			// selectValue uses.
			IELParamValue realIndexValue = this.indexContext == null ? idxValue
					: this.indexContext.convertValue(idxValue);
			modified = false;

			try {
				if (onlyExisting) {
					// check if index exist and don't do anything if it does not
					if (this.values2.getValueFor(realIndexValue, guardian) == null) {
						return false;
					}
				}

				modified = this.values2.replaceValue(realIndexValue, value, guardian);
			} catch (XQueueValues.ExceedMaxSize e) {
				sbHelper.guardian.logWarning(e.getMessage());
			}
			return modified;
		} else if (!(value instanceof XArrayValueHolder)) {
			return false;
		} else if (!(((XArrayValueHolder) value).values2 instanceof XQueueValues)) {
			return false;
		}

		// For each index i of the range, the converted i of this array receives the source's
		// storage element at raw i, so [1:2] copies source elements 1 and 2; the result is true if
		// any replacement changed something.
		int[] bounds = caope.getBounds(true);
		int min = Math.min(bounds[0], bounds[1]);
		int max = Math.max(bounds[0], bounds[1]);

		XQueueValues toCopy = (XQueueValues) ((XArrayValueHolder) value).values2;
		modified = false;
		for (int i = min; i <= max; i++) {
			IELParamValue indexValue = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(i));
			IELParamValue realIndexValue = (this.indexContext == null) ? indexValue
					: this.indexContext.convertValue(indexValue);

			try {
				if (onlyExisting) {
					// check if index exist and don't do anything if it does not
					if (this.values2.getValueFor(realIndexValue, guardian) == null) {
						continue;
					}
				}
				modified |= this.values2.replaceValue(realIndexValue, toCopy.getElementAt(i), guardian);
			} catch (XQueueValues.ExceedMaxSize e) {
				sbHelper.guardian.logWarning(e.getMessage());
			}
		}
		return modified;
	}

	/**
	 * Unknown-size arrays are walked by XUnknownSizeArrayIterator over the hids; all others let
	 * their storage iterate.
	 */
	@Override
	public IXIterator iterateHids(List<IHidObject> hids, IHidEvaluator scope, IHidEvaluationGuardian guardian) {
		if (this.unknownSize) {
			return new XUnknownSizeArrayIterator(hids, scope, guardian, this);
		}
		return this.values2.iterate(hids, scope, guardian);
	}

	@Override
	public void collectHids(List<IHidObject> hids, IHidEvaluator scope, IXLoopAction action,
			IHidEvaluationGuardian guardian) {
		// Runs a foreach over this array: the first hid is the loop variable and receives each
		// index in turn. With more hids, each non-null item repeats this with the remaining hids,
		// as in a[i][j]; the action runs once per innermost iteration, and returning true keeps
		// the walk going.
		if (hids == null || hids.isEmpty()) {
			return;
		}
		IELParamValue varValue = XUtils.getSelectProxy(ELUtils.evaluateHidObject(hids.get(0), scope,
				BitVectorContext.forElement(null, false), guardian));

		this.values2.forEachValue((index, item) -> {
			guardian.checkBuildCanceled();

			varValue.applyValue(index, guardian);

			if (hids.size() > 1) {
				if (item != null) {
					item.collectHids(hids.subList(1, hids.size()), scope, action, guardian);
				}
			} else {
				action.runIteration();
			}
			return true;
		}, false);
	}

	/**
	 * A visible method holder's element is preferred over the list type's own member; either way a
	 * new method holder bound to this array is returned, or EMPTY when no member exists.
	 */
	@Override
	protected ELParamValueScope resolveMember(String compName, IRfNamedElement enclExp, boolean isFunction,
			XInstValueHolder ih) {

		IELParamValue xh = this._values.getVisible(compName, enclExp);
		IRfNamedElement e;
		if (xh instanceof XMethodValueHolder) {
			e = ((XMethodValueHolder) xh).getNamedElement();
		} else {
			e = this._named.getNamedElement().xGetMember(compName);
		}

		if (e == null) {
			return ELParamValueScope.EMPTY;
		} else {
			return ELParamValueScope
					.create(this._factory.newMethodHolder(XNamedElement.create(e, ih, this._factory), this, ih,
							false), this);
		}
	}

	/**
	 * Evaluate a Hid method on this array.
	 *
	 */
	public IELParamValue evaluateMethod(IHidOperator methodCall, IHidEvaluator scalarEval,
			IHidEvaluator eval, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> nonExistingParams) {
		// Runs a built-in array method chosen by the evaluated method's name; names no branch
		// handles fall through to VOID. Branches that change storage (delete, insert, new, the
		// pops and the pushes) notify in a finally block, though delete and the pops return early
		// without notice on an empty array. A maximum-size overflow anywhere is logged as a
		// warning and the call yields VOID.
		IHidEvaluationGuardian guardian = this._factory.getGuardian(false);
		try {
			String methodName = scalarEval.getNamedElement().getName();

			// Emptiness is taken once, before any branch changes the storage.
			boolean emptyArray = (this.values2.size() == 0);
			if ("delete".equals(methodName)) {
				if (emptyArray) {
					return ELParamValues.ParamValueNumber.VOID;
				}
				try {
					// Without an index argument the whole storage is reset; with one, the index is
					// converted into the index context and passed to the storage's addElement.
					IELParamValue fTmp = scalarEval.getValueDirectly("index");
					if (fTmp == null) {
						values2.reset();
						return ELParamValues.ParamValueNumber.VOID;
					}
					IELParamValue result = this.indexContext == null ? fTmp
							: this.indexContext.convertValue(fTmp);
					this.values2.addElement(result, guardian);
					return ELParamValues.ParamValueNumber.VOID;
				} finally {
					notifyMethodCallChanged(methodCall, scalarEval);
				}
			}

			if ("exists".equals(methodName)) {
				if (emptyArray) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				}
				IELParamValue fTmp = scalarEval.getValueDirectly("index");
				IELParamValue result = this.indexContext == null ? fTmp
						: this.indexContext.convertValue(fTmp);
				// The argument is converted into the index context before the lookup, unlike
				// existsIndex, which looks the value up as given.
				if (values2.containsValue(result)) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
				}
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
			}
			if ("reverse".equals(methodName)) {
				// only reverse the content if size is > 0
				if (emptyArray) {
					return this;
				}
				int size = this.values2.size();
				// Swaps item i with item size-1-i for the first floor(size/2) indexes, so size 5
				// swaps 0 with 4 and 1 with 3 and keeps 2. Indexes are built over bits 31..0 from
				// 0 and are not converted into the index context. No change notice is sent.
				for (int i = 0; i < (size - (size % 2)) / 2; i++) {
					guardian.checkBuildCanceled();
					IELParamValue fIndex = ELParamValues.ParamValueNumber
							.ofNumber(VlogBitVector.createWithValue(true, 31, 0,
									BigInteger.valueOf(i)));
					IELParamValue i1 = this.values2.getValueFor(fIndex, guardian);
					IELParamValue fIndexRev = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector
							.createWithValue(true, 31, 0,
									BigInteger.valueOf(size - (long) i - 1)));
					IELParamValue i2 = this.values2.getValueFor(fIndexRev, guardian);
					this.values2.replaceValue(fIndexRev, i1, guardian);
					this.values2.replaceValue(fIndex, i2, guardian);
				}
				return this;
			}
			if ("sort".equals(methodName) || "rsort".equals(methodName)) {
				if (emptyArray) {
					return this;
				}
				// The iterator name is "item" unless the call passes a hid as its first extra
				// argument, whose name is used instead.
				String itName = "item";
				if (nonExistingParams != null && !nonExistingParams.isEmpty()) {
					Map.Entry<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> st = XUtils
							.firstEntry(nonExistingParams);
					HidEvalCenter.MethodCallStatement.ArgumentInfo a = st.getValue();
					// argument exist?
					if (HidUtils.isHid(a.argHidObject)) {
						itName = ((Hid) a.argHidObject).getName();
					}
				}
				IRfNamedElement callerElement = scalarEval.getNamedElement();
				IELParamValue scopeValue = this._factory.createValue(callerElement, (IELParamValue) eval, null);
				String itemName = itName;

				List<Map.Entry<IELParamValue, IELParamValue>> values;
				// This local map shadows the field: inside this branch this.values2 is the
				// storage, and values2 maps each index to its sort key in walk order.
				Map<IELParamValue, IELParamValue> values2 = new LinkedHashMap<>();
				// save values from this array
				HidOperatorWrapper ow = methodCall.xGetWithClause();
				IHidObject hid;
				// With a with clause, the key is the clause evaluated with the item bound to the
				// iterator name in a scope value made for the call; otherwise the key is the item
				// itself.
				if (ow != null && ow.hidObject != null && ow.hidObject.getLHValue() != null) {
					hid = ow.hidObject.getLHValue();
					this.values2.forEachValue((index, item) -> {
						guardian.checkBuildCanceled();
						((XValueHolder) scopeValue).putValueDirectly(itemName, item);

						IELParamValue ev = XUtils.getSelectProxy(ELUtils.evaluateHidObject(hid,
								(IHidEvaluator) scopeValue, null, this._factory.getGuardian(true)));
						values2.put(index, ev);
						return true;
					}, false);
				} else {
					this.values2.forEachValue((IXInternalForeachLoopAction) (index, item) -> {
						guardian.checkBuildCanceled();
						// save values from this array
						values2.put(index, item);
						return true;
					}, false);
				}

				// sort values
				values = new ArrayList<>(values2.entrySet());
				// Collections.sort is stable, so equal keys keep walk order; VALUE_COMPARATOR may
				// throw for mixed key kinds.
				Collections.sort(values, (e1, e2) -> VALUE_COMPARATOR.compare(e1.getValue(), e2.getValue()));

				// re-init values
				boolean rsort = "rsort".equals(methodName);
				// The sorted items go into the storage of a freshly built array seeded with this
				// storage's unknown-value template: the item of rank i goes to slot i, or to
				// size-1-i for rsort. If items [3,1,2] order as 1, 2, 3, sort takes them from
				// indexes 1, 2, 0 into [1,2,3] and rsort gives [3,2,1]. The field is then pointed
				// at the new storage.
				XArrayValueHolder copy = new XArrayValueHolder(this._factory, this._named, this._owner,
						this.getInstanceHolder());
				copy.values2.onElementAdded(this.values2.getUnknownValue());
				int i = 0;
				for (Map.Entry<IELParamValue, IELParamValue> entry : values) {
					guardian.checkBuildCanceled();
					IELParamValue index = entry.getKey();
					IELParamValue i2 = this.values2.getValueFor(index, guardian);
					int index2 = rsort ? values.size() - 1 - i : i;
					copy.values2.setValueAt(index2, i2, guardian);
					i++;
				}
				this.values2 = copy.values2;
				return this;
			}

			// Empty arrays give a one-bit 0. The operator is picked by first letter: s plus, p
			// multiply, a and, o or, anything else xor. The first value seeds the fold and each
			// later one is combined on the right, so product over [2,3,4] folds as (2*3)*4. With a
			// with clause, each item is first replaced by the clause evaluated with the item bound
			// to the iterator name.
			if ("sum".equals(methodName) || "product".equals(methodName) || "and".equals(methodName)
					|| "or".equals(methodName) || "xor".equals(methodName)) {
				IELParamValue res = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				if (emptyArray) {
					return res;
				}
				BinaryOperator<DVTNumber> operator;
				char char0 = methodName.charAt(0);
				if (char0 == 's') {
					operator = DVTNumber::plus;
				} else if (char0 == 'p') {
					operator = DVTNumber::multiply;
				} else if (char0 == 'a') {
					operator = DVTNumber::bitAnd;
				} else if (char0 == 'o') {
					operator = DVTNumber::bitOr;
				} else {
					operator = DVTNumber::bitXor;
				}

				// support 'with' clause
				HidOperatorWrapper ow = methodCall.xGetWithClause();
				IHidObject hid = null;
				String itName = null;
				IELParamValue scopeValue = null;
				if (ow != null && ow.hidObject != null) {
					itName = "item";
					if (nonExistingParams != null && !nonExistingParams.isEmpty()) {
						Map.Entry<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> st = XUtils
								.firstEntry(nonExistingParams);
						HidEvalCenter.MethodCallStatement.ArgumentInfo a = st.getValue();
						// argument exist?
						if (HidUtils.isHid(a.argHidObject)) {
							itName = ((Hid) a.argHidObject).getName();
						}
					}
					hid = ow.hidObject.getLHValue();
					scopeValue = this._factory.createValue(scalarEval.getNamedElement(), (IELParamValue) eval,
							null);

				}
				final IELParamValue finalScopeValue = scopeValue;
				final String itemName = itName;
				final IHidObject finalHid = hid;

				// The frame block is opened before the walk and closed in finally, so evaluation
				// scopes stay balanced when an item throws.
				XFrameBlockEvalScope frameBlock = new XFrameBlockEvalScope(null, scopeValue, null,
						this._factory.getGuardian(true), finalHid, IDVTConstants.KeepPathParserPath, methodName, true);
				try {
					DVTNumber[] number = new DVTNumber[1];
					guardian.startEvalScope(frameBlock);

					this.values2.forEachValue((index, item) -> {
						guardian.checkBuildCanceled();

						IELParamValue val = item;
						if (finalScopeValue != null) {
							((XValueHolder) finalScopeValue).putValueDirectly(itemName, item);
							val = XUtils.getSelectProxy(ELUtils.evaluateHidObject(finalHid,
									(IHidEvaluator) finalScopeValue, null, this._factory.getGuardian(true)));
						}
						if (number[0] == null) {
							number[0] = val.getNumber();
						} else {
							number[0] = operator.apply(number[0], val.getNumber());
						}
						return true;
					}, false);
					return ELParamValues.ParamValueNumber.ofNumber(number[0]);
				} finally {
					guardian.endEvalScope(frameBlock);
				}
			}

			if ("find".equals(methodName) || "find_index".equals(methodName) || "find_first".equals(methodName)
					|| "find_first_index".equals(methodName) || "find_last".equals(methodName)
					|| "find_last_index".equals(methodName)) {
				// The result array comes from the call's own result slot and is filled in place.
				// An empty array returns it untouched, and a missing with clause or a non-array
				// result logs an error and gives UNDEFINED.
				IELParamValue resultVal = ((IELParamValue) scalarEval).getResult(XValueHolderFactory.emptyContext());
				if (emptyArray) {
					return resultVal;
				}
				// find_first stops after the first stored match; find_last clears the result and
				// resets the write index at every match, so only the last survives; the _index
				// forms store the index instead of the item.
				boolean stopAtFirst = "find_first".equals(methodName) || "find_first_index".equals(methodName);
				boolean keepLast = "find_last".equals(methodName) || "find_last_index".equals(methodName);
				boolean retIndex = methodName.endsWith("_index");
				String itName = "item";
				if (nonExistingParams != null && !nonExistingParams.isEmpty()) {
					Map.Entry<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> st = XUtils
							.firstEntry(nonExistingParams);
					HidEvalCenter.MethodCallStatement.ArgumentInfo a = st.getValue();
					// argument exist?
					if (HidUtils.isHid(a.argHidObject)) {
						itName = ((Hid) a.argHidObject).getName();
					}
				}
				IRfNamedElement callerElement = scalarEval.getNamedElement();
				IELParamValue scopeValue = this._factory.createValue(callerElement, (IELParamValue) eval, null);
				String itemName = itName;
				if (resultVal instanceof XArrayValueHolder) {
					XArrayValueHolder resultArr = (XArrayValueHolder) resultVal;
					// evaluate 'with' clause
					HidOperatorWrapper ow = methodCall.xGetWithClause();
					if (ow != null && ow.hidObject != null) {
						IHidObject hid = ow.hidObject.getLHValue();
						if (hid == null) {
							guardian.logError("Missing 'with' clause!");
							return IELParamValue.UNDEFINED;
						}
						XFrameBlockEvalScope frameBlock = new XFrameBlockEvalScope(null, scopeValue, null,
								this._factory.getGuardian(true), hid, IDVTConstants.KeepPathParserPath, methodName,
								true);
						BitVectorContext contextFinal = XValueHolderFactory.emptyContext();
						try {
							guardian.startEvalScope(frameBlock);
							// An anonymous class is used here so the write index can live in a
							// field the callback updates.
							this.values2.forEachValue(new IXInternalForeachLoopAction() {
								int resultIndex;

								@Override
								public boolean execute(IELParamValue index, IELParamValue item) {
									guardian.checkBuildCanceled();
									((XValueHolder) scopeValue).putValueDirectly(itemName, item);
									IELParamValue res;
									XThread thread = guardian.getActiveThread();
									try {
										guardian.callbackStartStatement(thread, hid);
										res = XUtils.getSelectProxy(ELUtils.evaluateHidObject(hid,
												(IHidEvaluator) scopeValue, contextFinal,
												XArrayValueHolder.this._factory.getGuardian(true)));
									} finally {
										guardian.callbackEndStatement(thread, hid);
									}
									// Results ELUtils.isNotDefinite reports are skipped; every
									// other result stores the item or its index at the next write
									// position. The clause is evaluated between the start and end
									// statement callbacks of the active thread.
									if (ELUtils.isNotDefinite(res)) {
										return true;
									}
									if (keepLast) {
										resultIndex = 0;
										resultArr.values2.reset();
									}
									if (retIndex) {
										resultArr.values2.setValueAt(resultIndex, index, guardian);
									} else {
										resultArr.values2.setValueAt(resultIndex, item, guardian);
									}
									if (stopAtFirst) {
										return false;
									}
									resultIndex++;
									return true;
								}
							}, false);
						} finally {
							guardian.endEvalScope(frameBlock);
						}

						return resultVal;
					} else {
						guardian.logError("Missing 'with' clause!");
						return IELParamValue.UNDEFINED;
					}
				} else {
					guardian.logError("Expecting XArrayValueHolder!");
					return IELParamValue.UNDEFINED;
				}
			}
			// The index argument, converted into the index context, receives the storage's
			// popValue through applyValue, and a one-bit 1 is returned; an empty array gives 0.
			if ("first".equals(methodName)) {
				if (emptyArray) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				}
				IELParamValue fTmp = scalarEval.getValueDirectly("index");
				IELParamValue result = this.indexContext == null ? fTmp
						: this.indexContext.convertValue(fTmp);
				result.applyValue(this.values2.popValue(), guardian);
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
			}
			// insert hands the converted index and the item to the storage's setValueFor and
			// notifies even when that throws.
			if ("insert".equals(methodName)) {
				try {
					IELParamValue fTmp = scalarEval.getValueDirectly("index");
					IELParamValue result = this.indexContext == null ? fTmp
							: this.indexContext.convertValue(fTmp);
					IELParamValue item = scalarEval.getValueDirectly("item");
					this.values2.setValueFor(result, item, guardian);
					return ELParamValues.ParamValueNumber.VOID;
				} finally {
					notifyMethodCallChanged(methodCall, scalarEval);
				}
			}
			// Like first, but the index argument receives the storage's last value.
			if ("last".equals(methodName)) {
				if (emptyArray) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				}
				IELParamValue fTmp = scalarEval.getValueDirectly("index");
				IELParamValue result = this.indexContext == null ? fTmp
						: this.indexContext.convertValue(fTmp);
				result.applyValue(this.values2.getLastValue(), guardian);
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
			}
			// The minimum or maximum is stored at slot 0 of the call's result array unless it is a
			// null value; an empty array returns the result array untouched.
			if ("max".equals(methodName) || "min".equals(methodName)) {
				IELParamValue result = ((IELParamValue) scalarEval).getResult(XValueHolderFactory.emptyContext());
				if (result instanceof XArrayValueHolder) {
					XArrayValueHolder storeTo = (XArrayValueHolder) result;
					if (emptyArray) {
						return storeTo;
					}
					IELParamValue resultVal = getMinMaxValue("min".equals(methodName));
					if (!ELUtils.isNullValue(resultVal)) {
						storeTo.values2.setValueAt(0, resultVal, guardian);
					}
					return storeTo;
				} else {
					guardian.logError("Expecting XArrayValueHolder!");
					return IELParamValue.UNDEFINED;
				}
			}
			// Reinitializes from the declaration, dropping old items, then reads the size argument
			// (__rov__) and the optional source array. An unknown size marks the array
			// unknown-sized. A known size fills slots 0..size-1 from the source's storage, offset
			// by its index offset, while the source has items, and with fresh items after that, so
			// new[4] from a 2-item source copies two and creates two. Without a size, the source's
			// storage is copied in whole.
			if ("new".equals(methodName)) {
				try {
					initialize((XComputedSelect) null, true);
					IELParamValue iv = scalarEval.getValueDirectly("item");
					IELParamValue rV = scalarEval.getValueDirectly("__rov__");
					if (rV != null) {
						if (rV.isUnknown()) {
							this.setUnknownSize(true);
							return this;
						}
						DVTNumber number = rV.getNumber();
						if (!DVTNumber.isNullOrUndefined(number)) {
							int size = number.intValue2();
							for (int i = 0; i < size; i++) {
								guardian.checkBuildCanceled();
								IELParamValue item;
								if (iv instanceof XArrayValueHolder && i < ((XArrayValueHolder) iv).getSize()) {
									int index = ((XArrayValueHolder) iv).getIndexOffset();
									item = ((XArrayValueHolder) iv).getItem(i + index);
								} else {
									item = createItemValue(itemType, this.elementContext);
								}
								values2.setValueAt(i, item, guardian);
							}
							// Queue storage is capped at the requested size, so 4 allows 4 items.
							if (values2 instanceof XQueueValues) {
								((XQueueValues) values2).setMaxSize(size);
							}
							return this;
						}
					} else if (iv instanceof XArrayValueHolder) {
						this.values2.copyFrom(((XArrayValueHolder) iv).values2, false);
					}
					return this;
				} finally {
					notifyMethodCallChanged(methodCall, scalarEval);
				}
			}
			// The storage's indexOfValue is asked with the converted index; a null value answer
			// gives 0, otherwise the argument receives it through applyValue and 1 is returned.
			if ("next".equals(methodName)) {
				if (emptyArray) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				}
				IELParamValue fTmp = scalarEval.getValueDirectly("index");
				IELParamValue result = this.indexContext == null ? fTmp
						: this.indexContext.convertValue(fTmp);
				IELParamValue next = this.values2.indexOfValue(result);
				if (ELUtils.isNullValue(next)) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				} else {
					result.applyValue(next, guardian);
				}
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
			}
			// num and size both count stored items, including a fixed array's pre-filled slots.
			if ("num".equals(methodName) || "size".equals(methodName)) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(this.values2.size()));
			}
			if ("pop_back".equals(methodName)) {
				if (emptyArray) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				}
				try {
					// The storage's getDefaultValue supplies the returned item; when it gives
					// null, a fresh initial value is returned instead.
					IELParamValue v = this.values2.getDefaultValue();
					return (v != null) ? v : getInitialValue();
				} finally {
					notifyMethodCallChanged(methodCall, scalarEval);
				}
			}
			if ("pop_front".equals(methodName)) {
				if (emptyArray) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				}
				try {
					// Same as pop_back, with the item supplied by the storage's getRandomValue.
					IELParamValue v = this.values2.getRandomValue();
					return (v != null) ? v : getInitialValue();
				} finally {
					notifyMethodCallChanged(methodCall, scalarEval);
				}
			}
			// The converted index goes to the storage's removeElement; a null value answer gives
			// 0, otherwise the argument receives it through applyValue and 1 is returned.
			if ("prev".equals(methodName)) {
				if (emptyArray) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				}
				IELParamValue fTmp = scalarEval.getValueDirectly("index");
				IELParamValue result = this.indexContext == null ? fTmp
						: this.indexContext.convertValue(fTmp);
				IELParamValue prev = this.values2.removeElement(result);
				if (ELUtils.isNullValue(prev)) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				} else {
					result.applyValue(prev, guardian);
				}
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
			}
			// push_back passes the item to insertValue and push_front below to appendValue; both
			// notify.
			if ("push_back".equals(methodName)) {
				try {
					IELParamValue item = scalarEval.getValueDirectly("item");
					this.values2.insertValue(item);
					return ELParamValues.ParamValueNumber.VOID;
				} finally {
					notifyMethodCallChanged(methodCall, scalarEval);
				}
			}
			if ("push_front".equals(methodName)) {
				try {
					IELParamValue item = scalarEval.getValueDirectly("item");
					this.values2.appendValue(item);
					return ELParamValues.ParamValueNumber.VOID;
				} finally {
					notifyMethodCallChanged(methodCall, scalarEval);
				}
			}
			// Reorders the storage with the factory's random source; no change notice is sent.
			if ("shuffle".equals(methodName)) {
				this.values2.randomize(this._factory.getRandom());
				return ELParamValues.ParamValueNumber.VOID;
			}
			// Keeps the first item of each distinct key in walk order, appending it, or its index
			// for unique_index, at the result array's current size. The key is the with clause's
			// value, or the item itself when that value is null. The default iterator name here is
			// "iterator", not "item". Keys compare through a HashSet, so equals and hashCode
			// decide duplicates: keys [1,2,1,3] keep positions 0, 1 and 3.
			if ("unique".equals(methodName) || "unique_index".equals(methodName)) {
				IELParamValue resultVal = ((IELParamValue) scalarEval).getResult(XValueHolderFactory.emptyContext());
				if (emptyArray) {
					return resultVal;
				}
				if (!(resultVal instanceof XArrayValueHolder)) {
					guardian.logError("Expecting XArrayValueHolder!");
					return IELParamValue.UNDEFINED;
				}

				XArrayValueHolder resultArr = (XArrayValueHolder) resultVal;
				boolean retIndex = methodName.endsWith("_index");

				String itName = "iterator";
				if (nonExistingParams != null && !nonExistingParams.isEmpty()) {
					Map.Entry<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> st = XUtils
							.firstEntry(nonExistingParams);
					HidEvalCenter.MethodCallStatement.ArgumentInfo a = st.getValue();
					// argument exist?
					if (HidUtils.isHid(a.argHidObject)) {
						itName = ((Hid) a.argHidObject).getName();
					}
				}
				IRfNamedElement callerElement = scalarEval.getNamedElement();
				IELParamValue scopeValue = this._factory.createValue(callerElement, (IELParamValue) eval, null);
				String itemName = itName;
				HidOperatorWrapper ow = methodCall.xGetWithClause();
				IHidObject itemExp = ow == null ? null : ow.hidObject.getLHValue();

				Set<IELParamValue> uniqueValues = new HashSet<>();
				XFrameBlockEvalScope frameBlock = new XFrameBlockEvalScope(null, scopeValue, null,
						this._factory.getGuardian(true), itemExp, IDVTConstants.KeepPathParserPath, methodName, true);
				BitVectorContext ib = XValueHolderFactory.emptyContext();
				try {
					guardian.startEvalScope(frameBlock);
					this.values2.forEachValue((index, item) -> {
						guardian.checkBuildCanceled();

						((XValueHolder) scopeValue).putValueDirectly(itemName, item);

						IELParamValue res;
						XThread thread = guardian.getActiveThread();
						try {
							guardian.callbackStartStatement(thread, itemExp);
							res = XUtils.getSelectProxy(ELUtils.evaluateHidObject(itemExp, (IHidEvaluator) scopeValue,
									ib, this._factory.getGuardian(true)));
						} finally {
							guardian.callbackEndStatement(thread, itemExp);
						}
						if (res == null) {
							if (uniqueValues.contains(item)) {
								return true;
							}
							uniqueValues.add(item);
						} else {
							if (uniqueValues.contains(res)) {
								return true;
							}
							uniqueValues.add(res);
						}
						int resIndex = resultArr.values2.size();

						if (retIndex) {
							resultArr.values2.setValueAt(resIndex, index, guardian);
						} else {
							resultArr.values2.setValueAt(resIndex, item, guardian);
						}
						return true;
					}, false);
				} finally {
					guardian.endEvalScope(frameBlock);
				}

				return resultVal;
			}
		} catch (XQueueValues.ExceedMaxSize e) {
			guardian.logWarning(e.getMessage());
		}
		return ELParamValues.ParamValueNumber.VOID;
	}

	/**
	 * Schedules a resume keyed by this array's stamp in the Active simulation region, then fires
	 * the value-changed callback with the call and its evaluator.
	 */
	public void notifyMethodCallChanged(IHidOperator methodCall, IHidEvaluator eval) {
		this._factory.scheduleResume(getStamp(), XSimRegion.XRegionKind.Active);
		this._factory.getGuardian(false).callbackValueChanged(getStamp(), methodCall, eval,
				null, this);
	}

	/**
	 * Get minimum or maximum value from items of this array.
	 *
	 * @param min
	 *            true for minimum value. False, for maximum value.
	 *
	 * @return minimum or maximum value
	 */
	public IELParamValue getMinMaxValue(boolean min) {
		return min ? this.values2.getMinValue() : this.values2.getMaxValue();
	}

	/**
	 * Set the item at the given index.
	 *
	 * @param indexValue
	 * @param xh
	 * @return
	 */
	public boolean setItem(IELParamValue indexValue, IELParamValue xh) {
		// The index is converted into the index context before replaceValue, as in writeThrough;
		// the result is whether the storage reports a change.
		IHidEvaluationGuardian guardian = this._factory.getGuardian(false);
		IELParamValue result = this.indexContext == null ? indexValue
				: this.indexContext.convertValue(indexValue);
		return this.values2.replaceValue(result, xh, guardian);
	}

	/**
	 * Extend internal buffer to given amount of total bits.
	 */
	public void resizeTo(int arraySize, IHidEvaluationGuardian guardian) {
		// Does nothing when the current bit width already equals the requested total. Otherwise
		// initialize rebuilds empty storage with contexts and items are created. A queue with both
		// bounds set, not left at the default -1, gets |left-right|+1 items, so [0:4] gives 5.
		// Anything else gets the total divided by the element width, so 32 bits of 8-bit items
		// give 4.
		if (getBitWidth() == arraySize) {
			return;
		}

		// clear old data
		initialize((XComputedSelect) null, false);

		if (isQueue() && this.leftBound != -1 && this.rightBound != -1) {
			// size is limited by a range or by a number inside brackets
			int length = Math.abs(this.leftBound - this.rightBound) + 1;

			for (int i = 0; i < length; i++) {
				IELParamValue itemValue = createItemValue(this.itemType, this.elementContext);
				this.values2.setValueAt(i, itemValue, guardian);
			}
		} else {
			int length = arraySize / getElementContext().getWidth();

			for (int i = 0; i < length; i++) {
				IELParamValue itemValue = createItemValue(this.itemType, this.elementContext);
				this.values2.setValueAt(i, itemValue, guardian);
			}
		}
	}

	/**
	 * @return the unknownSize
	 */
	public boolean isReal() {
		// Returns the unknown-size flag, which assignFrom reads from a source array.
		return this.unknownSize;
	}

	/**
	 * @param unknownSize
	 *            the unknownSize to set
	 */
	public void setUnknownSize(boolean unknownSize) {
		// The unknown flag always follows. Storage is reset only on a change from known to unknown
		// size, so items dropped then are not restored when the flag is cleared.
		this.setUnknown(unknownSize);
		if (unknownSize && !this.unknownSize) {
			if (this.values2 != null) {
				this.values2.reset();
			}
		}
		this.unknownSize = unknownSize;
	}

	/** Whether the array keeps its values, as the unpacked array context it was made from does. */
	private boolean retainValues;

	public void describeSelf(boolean retainValues) {
		this.retainValues = retainValues;
	}

	public List<IELParamValue> getItems() {
		return this.values2.getElements();
	}

	public boolean isEmpty() {
		if (this.values2.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The index is a raw storage position; callers with declared bounds add getIndexOffset first,
	 * as new does.
	 */
	public IELParamValue getItem(int item) {
		return this.values2.getElementAt(item);
	}

	public void forEachItem(IXInternalForeachLoopAction itAction) {
		this.values2.forEachValue(itAction, false);
	}

	@Override
	public boolean debuggerHasVariables(boolean idx) {
		return !this.values2.isEmpty();
	}

	@Override
	public int debuggerCollectionSize() {
		// A flattened map reports -1 instead of its stored count.
		if (this.isFlattenedMap()) {
			return -1;
		} else {
			return this.values2.size();
		}
	}

	@Override
	public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean considerParentContext, boolean useIndex) {
		return this.values2.getDebugVariables();
	}

	public String getElementsString() {
		return this.values2.getDisplayValue();
	}

	/**
	 * Labels look like "q[$]" for a queue, "m[" plus the index type plus "]" for an associative
	 * array, and "a[]" otherwise; a flattened map gets an empty label.
	 */
	protected String getElementLabel(IRfNamedElement e) {
		if (this.isFlattenedMap()) {
			return "";
		} else if (e.xIsQueue()) {
			return DVTStringUtil.concat(e.getName(), "[$]");
		} else if (e.xIsAssociativeArray()) {
			IDataType indexType = ((IRfListType) e)
					.xGetAssociativeArrayIndexType();
			return DVTStringUtil.concat(e.getName(), "[", indexType, "]");
		} else {
			return DVTStringUtil.concat(e.getName(), "[]");
		}
	}

	public int getSize() {
		return this.values2.size();
	}

	/** Scope of the current item count (as the "size" method gives it), for the solver's size variable. */
	public ELParamValueScope getSizeScope(IHidEvaluationGuardian guardian) {
		return ELParamValueScope.create(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(this.values2.size())), this);
	}

	/** Scope of the sum of the items (0 when empty), in the given context when there is one, for the solver's sum variable. */
	public ELParamValueScope getSumScope(BitVectorContext context, IHidEvaluationGuardian guardian) {
		// Items are added with add2, non-VlogBitVector numbers going through asBitVector first, so
		// [1,2,3] sums to 6 and an empty array to a one-bit 0; the total is converted into the
		// given context when there is one.
		VlogBitVector[] sum = new VlogBitVector[1];
		this.values2.forEachValue((index, item) -> {
			guardian.checkBuildCanceled();
			VlogBitVector itemBits = item.getNumber() instanceof VlogBitVector ? (VlogBitVector) item.getNumber() : item.getNumber().asBitVector();
			sum[0] = sum[0] == null ? itemBits : sum[0].add2(itemBits);
			return true;
		}, false);
		IELParamValue value = ELParamValues.ParamValueNumber.ofNumber(sum[0] != null ? sum[0] : VlogBitVector.ZERO_BIT);
		return ELParamValueScope.create(context != null ? context.convertValue(value) : value, this);
	}

	public int getLeftBound() {
		return this.leftBound;
	}

	public int getRightBound() {
		return this.rightBound;
	}

	/**
	 * True when the declared range runs upward, as in [0:7].
	 */
	public boolean isAscendingRange() {
		// Equal bounds, as in [3:3], count as not ascending.
		return this.leftBound < this.rightBound;
	}

	/*
	 * Array query functions ($left, $right, $low, $high, $increment, $size): a fixed-size array
	 * answers from its declared range, a dynamic array, queue or associative array from its
	 * current items, indexed 0 to size - 1.
	 */

	public VlogBitVector getLeftQuery() {
		// Fixed [7:0] gives left 7, right 0, low 0, high 7, increment 1 and size 8. A dynamic
		// array of 3 items gives left 0, right 2, increment -1 and size 3; an empty one gives
		// right -1, low -1, high 0 and increment 1.
		return VlogBitVector.ofInt(isFixedSize() ? this.leftBound : 0);
	}

	public VlogBitVector getRightQuery() {
		return VlogBitVector.ofInt(isFixedSize() ? this.rightBound : getSize() - 1);
	}

	public VlogBitVector getLowQuery() {
		return VlogBitVector.ofInt(Math.min(getLeftQuery().intValue2(), getRightQuery().intValue2()));
	}

	public VlogBitVector getHighQuery() {
		return VlogBitVector.ofInt(Math.max(getLeftQuery().intValue2(), getRightQuery().intValue2()));
	}

	/**
	 * 1 when $left is at least $right, as in [7:0], otherwise -1.
	 */
	public VlogBitVector getIncrement() {
		return VlogBitVector.ofInt(getLeftQuery().intValue2() >= getRightQuery().intValue2() ? 1 : -1);
	}

	public VlogBitVector getSizeQuery() {
		return VlogBitVector.ofInt(isFixedSize() ? Math.abs(this.rightBound - this.leftBound) + 1 : getSize());
	}

	/**
	 * Number of elements over all dimensions: nested arrays count their own elements.
	 */
	public int getFlatSize() {
		// Nested arrays count their own items recursively and every other item counts 1, so
		// [[a,b],[c]] gives 3 and an empty nested array adds 0.
		int[] count = new int[1];
		forEachItem((index, item) -> {
			count[0] += (item instanceof XArrayValueHolder) ? ((XArrayValueHolder) item).getFlatSize() : 1;
			return true;
		});
		return count[0];
	}

	/**
	 * Get index offset.
	 *
	 * @return
	 */
	public int getIndexOffset() {
		// Only queue storage has an offset; map storage throws UnsupportedOperationException.
		if (this.values2 instanceof XQueueValues) {
			return ((XQueueValues) this.values2).getIndexOffset();
		}
		throw new UnsupportedOperationException();
	}

	/**
	 * Check if given method is a predefined method applied on an array or a map.
	 *
	 * @param resolvedMethod
	 *            Method
	 * @return
	 */
	public static boolean isPredefinedArrayMethod(IRfMethodElement resolvedMethod) {
		// True only for a predefined method enclosed by a list type whose name is in
		// PREDEFINED_METHOD_NAMES: "find" qualifies, "size" and "push_back" do not.
		if (resolvedMethod != null && resolvedMethod.isPredefined()
				&& (resolvedMethod.getEnclosingScope() instanceof IRfListType)) {
			return PREDEFINED_METHOD_NAMES.contains(resolvedMethod.getName());
		}
		return false;
	}

	/**
	 * Passes the template to onElementAdded of whichever storage kind this array has.
	 */
	public void setItemTemplate(IELParamValue deepCopy) {
		if (this.values2 instanceof XMapValues) {
			((XMapValues) this.values2).onElementAdded(deepCopy);
		}
		if (this.values2 instanceof XQueueValues) {
			((XQueueValues) this.values2).onElementAdded(deepCopy);
		}
	}

	/**
	 * Grow or shrink the array to the given number of items.
	 */
	public void setSize(int newSize) {
		// Shrinking removes items one call at a time until the count reaches newSize: through
		// getDefaultValue for queue storage, as pop_back does, and through addElement with the
		// last value for map storage. Growing puts fresh items at slots size..newSize-1.
		IHidEvaluationGuardian guardian = this._factory.getGuardian(false);
		if (this.values2.size() > newSize) {
			while (this.values2.size() > newSize) {
				if (this.values2 instanceof XQueueValues) {
					this.values2.getDefaultValue();
				} else {
					this.values2.addElement(this.values2.getLastValue(), guardian);
				}
			}
		} else {
			for (int i = this.values2.size(); i < newSize; i++) {
				guardian.checkBuildCanceled();
				IELParamValue itemValue = createItemValue(this.itemType, this.elementContext);
				this.values2.setValueAt(i, itemValue, guardian);
			}
		}
	}

	/**
	 * Queues and dynamic arrays report their item count, other arrays their declared span, so
	 * [7:0] and [0:7] both give 8.
	 */
	public int getRangeSize() {
		IRfNamedElement element = this.getNamedElement();
		if (element.xIsQueue() || element.xIsDynamicArray()) {
			return this.getSize();
		} else {
			int left = this.getLeftBound();
			int right = this.getRightBound();
			return (left >= right) ? (left - right + 1) : (right - left + 1);
		}
	}

	public int getRangeLeft() {
		IRfNamedElement element = this.getNamedElement();
		if (element.xIsQueue() || element.xIsDynamicArray()) {
			return 0;
		} else {
			return this.getLeftBound();
		}
	}

	public int getRangeRight() {
		IRfNamedElement element = this.getNamedElement();
		if (element.xIsQueue() || element.xIsDynamicArray()) {
			// An empty queue or dynamic array gives -1.
			return (Long.valueOf(this.getSize() - 1L)).intValue();
		} else {
			return this.getRightBound();
		}
	}

	/**
	 * Descending or single-element fixed ranges give 1; ascending ranges and every queue, dynamic
	 * or associative array give -1.
	 */
	public int getRangeDirection() {
		IRfNamedElement element = this.getNamedElement();
		if (element.xIsAssociativeArray() || element.xIsQueue() || element.xIsDynamicArray()) {
			return -1;
		} else {
			return (this.getLeftBound() >= this.getRightBound()) ? 1 : -1;
		}
	}

	/**
	 * With direction 1 the right bound is the lowest index, so [7:0] gives min 0 and max 7; [0:7]
	 * gives the same through the left bound, and a 3-item queue gives 0 and 2.
	 */
	public int getMinIndex() {
		return (getRangeDirection() > 0) ? getRangeRight() : getRangeLeft();
	}

	public int getMaxIndex() {
		return (getRangeDirection() > 0) ? getRangeLeft() : getRangeRight();
	}

	/**
	 * Packs the items into one number, the first listed item taking the most significant bits. No
	 * element context or an empty array gives UNDEFINED, an unknown size gives an unknown vector
	 * with the element context's signedness, and any null or undefined item gives UNDEFINED.
	 * Exceptions are logged and turn into UNDEFINED.
	 */
	@Override
	public DVTNumber getNumber() {
		try {
			if (this.elementContext == null) {
				return DVTNumber.UNDEFINED;
			}

			if (this.unknownSize) {
				return VlogBitVector.createWithStructAndMask(false, 0, 0, null, false, this.elementContext.isSigned(), false,
						true, null, null);
			}

			if (isEmpty()) {
				return DVTNumber.UNDEFINED;
			}

			// Items of a descending range are added at the front, reversing storage order, so with
			// 8-bit items in [1:0] the last stored item ends in bits 15..8. Ascending ranges keep
			// storage order, the first stored item taking the top bits.
			boolean isDescending = this.leftBound > this.rightBound;
			int totalWidth = 0;
			boolean bounded = false;
			boolean signed = false;
			boolean hasUnknownElement = false;
			LinkedList<DVTNumber> arrayValue = new LinkedList<>();
			List<IELParamValue> itemValues = this.values2.getElements();
			IHidEvaluationGuardian guardian = this._factory.getGuardian(false);
			for (int i = 0; i < this.values2.size(); i++) {
				guardian.checkBuildCanceled();
				IELParamValue itemValue = itemValues.get(i);
				DVTNumber itemValueNumber = itemValue.getNumber();

				if (ELUtils.isNullValue(itemValue) || DVTNumber.isNullOrUndefined(itemValueNumber)) {
					return DVTNumber.UNDEFINED;
				}

				if (itemValue instanceof XArrayValueHolder || (itemValue instanceof XValueHolder
						&& ((XValueHolder) itemValue).isUnpackedComposite())) {
					hasUnknownElement = true;
				}

				// Unassigned items, and empty strings in a signed element context, add neither
				// bits nor width.
				if (itemValueNumber == VlogBitVector.UNASSIGNED) {
					continue;
				}
				if (this.elementContext.isSigned() && ((VlogBitVector) itemValueNumber).isEmptyString()) {
					continue;
				}

				if (!signed) {
					signed = DVTNumber.isSignedVector(itemValueNumber);
				}

				if (!bounded && itemValueNumber.isRealValued()) {
					bounded = true;
				}

				if (isDescending) {
					arrayValue.addFirst(itemValueNumber);
				} else {
					arrayValue.add(itemValueNumber);
				}

				totalWidth += itemValueNumber.width();
			}
			// When every item was skipped the result is an empty string in a signed element
			// context and a one-bit 0 otherwise.
			if (totalWidth == 0) {
				if (this.elementContext.isSigned()) {
					return VlogBitVector.EMPTY_STRING;
				}
				return VlogBitVector.ZERO_BIT;
			}

			DVTNumber result;
			// Nested arrays or unpacked composites make the result a DVTUnpackedArray holding the
			// item numbers and bounds; otherwise an unfilled vector of the total width, marked
			// real-valued if any item is and signed if any item is a signed vector.
			if (hasUnknownElement) {
				result = new DVTUnpackedArray(this.leftBound, this.rightBound,
						new UnpackedArrayContext(this._factory, getNamedElement(), getNamedElement(), false),
						arrayValue.toArray(new DVTNumber[0]));
			} else {
				result = VlogBitVector.createWithFlags(false, totalWidth - 1, 0, null, bounded, signed);
			}

			// Each item is written just below the previous one, from the top bit down, so two
			// 8-bit items fill 15..8 then 7..0. A non-VlogBitVector item throws, and the catch
			// turns that into UNDEFINED.
			int offset = result.width() - 1;
			if (result instanceof VlogBitVector) {
				for (DVTNumber arrayVectorItem : arrayValue) {
					guardian.checkBuildCanceled();
					if (arrayVectorItem instanceof VlogBitVector) {
						result = ((VlogBitVector) result).replaceBits(offset - arrayVectorItem.width() + 1, offset,
								(VlogBitVector) arrayVectorItem, 0, 0);
						offset -= arrayVectorItem.width();
					} else {
						throw new UnknownHidObjectEvaluationException(null,
								"Array item is not a number");
					}
				}
			}

			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return DVTNumber.UNDEFINED;
		}
	}

	@Override
	public int hashCode() {
		// Hash and equality cover the configuration (scope name, item type, bounds) on top of the
		// inherited parts and never the items; compareEq is what compares contents.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(scopeName, itemType, leftBound, rightBound);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the exact same class, so a subclass instance never equals an XArrayValueHolder.
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		XArrayValueHolder other = (XArrayValueHolder) obj;
		if (this.leftBound != other.leftBound) {
			return false;
		}
		if (this.rightBound != other.rightBound) {
			return false;
		}
		if (!Objects.equals(this.scopeName, other.scopeName) || !Objects.equals(this.itemType, other.itemType)) {
			return false;
		}
		return true;
	}

	/**
	 * Output and inout fields pass this array itself to packArray, any other element a copy; the
	 * id it returns is what is written to the packer.
	 */
	@Override
	public void packValue(IRfAssociatedTypeElement e, MessagePacker o, boolean deepCopy) throws Exception {
		boolean isOutput = (e instanceof IRfFieldElement
				&& (((IRfFieldElement) e).isOutput() || ((IRfFieldElement) e).isInout()));
		XArrayValueHolder xh = this;
		if (!isOutput) {
			xh = copy();
		}
		int valueId = getFactory().getContributor().getSystemCFactory().packArray(xh);
		o.packInt(valueId);
	}

	public void clearItems() {
		this.values2.reset();
	}

	/**
	 * These public counterparts of the method branches send no change notice.
	 */
	public void pushBack(IELParamValue deepCopy) {
		this.values2.insertValue(deepCopy);
	}

	public void pushFront(IELParamValue deepCopy) {
		this.values2.appendValue(deepCopy);
	}

	public IELParamValue popBack() {
		IELParamValue v = this.values2.getDefaultValue();
		return (v == null) ? getInitialValue() : v;
	}

	public IELParamValue popFront() {
		IELParamValue v = this.values2.getRandomValue();
		return (v == null) ? getInitialValue() : v;
	}

	/**
	 * The value is looked up as given, without conversion into the index context.
	 */
	public IELParamValue existsIndex(IELParamValue value) {
		if (this.values2.containsValue(value)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
	}

	/*
	 * Implicit conversion operators
	 */
	/**
	 * Logical operation for arrays of values
	 */
	@Override
	public IELParamValue compareEq(IELParamValue value, BitVectorContext ctx) {
		// Either side unknown gives an unknown result; both null give 1 and exactly one null gives
		// 0. Two non-null values are compared by storage through combineWith, and a non-array
		// right side gives 0.
		if (this.isUnknown() || value.isUnknown()) {
			return IELParamValue.createUnknownValue(ctx, true);
		} else if (this.isNull() && value.isNull()) {
			return IELParamValue.createOneValue(ctx);
		} else if (!this.isNull() && !value.isNull()) {
			if (!(value instanceof XArrayValueHolder)) {
				return IELParamValue.createZeroValue(ctx);
			}
			return this.values2.combineWith(((XArrayValueHolder) value).values2, ctx);
		}
		return IELParamValue.createZeroValue(ctx);
	}

	@Override
	public IELParamValue compareNeq(IELParamValue value, BitVectorContext ctx) {
		// Mirrors compareEq: the combineWith result maps to 1 when ELUtils.isNotDefinite reports
		// it and to 0 otherwise, and a non-array right side or exactly one null gives 1.
		if (this.isUnknown() || value.isUnknown()) {
			return IELParamValue.createUnknownValue(ctx, true);
		} else if (this.isNull() && value.isNull()) {
			return IELParamValue.createZeroValue(ctx);
		} else if (!this.isNull() && !value.isNull()) {
			if (!(value instanceof XArrayValueHolder)) {
				return IELParamValue.createOneValue(ctx);
			}
			IELParamValue result = this.values2.combineWith(((XArrayValueHolder) value).values2, ctx);
			return ELUtils.isNotDefinite(result)
					? IELParamValue.createOneValue(ctx) : IELParamValue.createZeroValue(ctx);
		}
		return IELParamValue.createOneValue(ctx);
	}

	@Override
	public int getBitWidth() {
		// Total bits are the item count times each nested level's item count times the scalar
		// width, so 4 items of 3-item arrays of 8-bit values give 96. Nested counts come from
		// fresh template items from getElementValue, not from stored items. An empty array gives
		// 0; an item that yields no value or a negative width prints a message and gives -1.
		int size = this.getSize();
		if (size == 0) {
			return 0;
		}

		IELParamValue itemValue = this.getElementValue();
		while (itemValue instanceof XArrayValueHolder) {
			int arraySize = ((XArrayValueHolder) itemValue).getSize();
			if (arraySize >= 0) {
				size *= arraySize;
			} else {
				this._factory.printMessage("Fail to get size of '" + itemValue + "'");
				return -1;
			}
			itemValue = ((XArrayValueHolder) itemValue).getElementValue();
		}

		if (ELUtils.isNullValue(itemValue)) {
			this._factory.printMessage("Fail to get size of '" + itemValue + "'");
			return -1;
		}
		int scalarSize = itemValue.getWidth();
		if (scalarSize < 0) {
			this._factory.printMessage("Fail to get size of '" + itemValue + "'");
			return -1;
		} else {
			return size * scalarSize;
		}
	}

	public BitVectorContext getElementContext() {
		return this.elementContext;
	}

	/** Makes this array the array of the context, so an item evaluated in it is evaluated against this array. */
	public void evaluateWith(BitVectorContext context) {
		context.setArrayHolder(this);
	}

	public BitVectorContext getIndexContext() {
		return this.indexContext;
	}

	/**
	 * @param indexContext
	 *            the indexContext to set
	 */
	public void setIndexContext(BitVectorContext indexContext) {
		this.indexContext = indexContext;
	}

	/**
	 * @invisible
	 */
	public static XArrayValueHolder fromUnpackedArray(XValueHolderFactory factory, IRfNamedElement type,
			DVTUnpackedArray value, XInstValueHolder ih) {
		// Builds a declared array with items, then resets its storage so only the packed elements
		// remain: element i is stored under index i built over bits 31..0, not converted by the
		// index context. The instance holder serves as both parent and instance holder.
		XArrayValueHolder result = new XArrayValueHolder(factory,
				XNamedElement.create(type, null, factory), ih, ih, null, true);
		DVTNumber[] arrayValue = value.getElements();
		result.values2.reset();
		for (int i = 0; i < arrayValue.length; i++) {
			result.values2.replaceValue(ELParamValues.ParamValueNumber.ofNumber(
					VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(i))),
					ELParamValues.ParamValueNumber.ofNumber(arrayValue[i]), factory.getGuardian(false));
		}
		return result;
	}

	public boolean isFixedSize() {
		IRfNamedElement element = getNamedElement();
		if (element instanceof IRfListType && ((IRfListType) element).isFixedArray()) {
			return true;
		}
		return false;
	}

	/**
	 * True when the storage reports a last index of 0 or more.
	 */
	public boolean isSizeKnown() {
		if (this.values2.getLastIndex() >= 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getHierarchicalName(boolean useElementName) {
		// Without a select proxy the name is the owner's name, plus "." and the element name when
		// asked, so owner "top.u" and element "arr" give "top.u.arr". With one, the selected
		// parent's name is followed by the select indexes, appended in mode 0 with element names
		// and in mode 1 without.
		XSelectProxy sbHelper = this.getSelectProxy();
		if (sbHelper == null) {
			String flatten = ((XValueHolder) this._owner).getHierarchicalName(true);
			if (!useElementName) {
				return flatten;
			}
			return DVTStringUtil.concat(flatten, ".", getElement().getName());
		} else {
			IELParamValue parent = sbHelper.getValue();
			StringBuilder parentName = new StringBuilder();
			parentName.append(((XValueHolder) parent).getHierarchicalName(useElementName));
			XCModel.appendSelectIndexes(parentName, sbHelper, useElementName ? 0 : 1);
			return parentName.toString();
		}
	}
}
