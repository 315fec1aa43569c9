/*
 * Keeps the elements of a queue or array in a list, addressed by external indices from which
 * indexOffset is subtracted to get list positions. A positive maxSize caps growth: writes past it
 * throw ExceedMaxSize, which the queue branch of copyFrom catches and logs, while some front or
 * middle insertions instead drop the last element. The reversed flag, set by setSigned and read by
 * isSliced, flips the walk order of forEachValue and XIterator, and copyFrom reverses its source
 * when only one of the two flags is set. XIterator binds each index to the first index promise
 * through the evaluator and hands the remaining promises to the selected element's own iterator.
 * Four interface methods (popValue, getLastValue, indexOfValue, removeElement) return
 * IELParamValue.EMPTY without touching the list.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TreeMap;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XQueueValues implements IXArrayValues {
	/**
	 * List position is external index minus indexOffset; entries may be null, since setElement
	 * stores null for a null source value.
	 */
	protected List<IELParamValue> values;
	/**
	 * Starts at -1; every check tests maxSize > 0, so zero or negative means no limit.
	 */
	private int maxSize;
	private int indexOffset;
	/**
	 * When true, forEachValue (unless forced ascending) and XIterator walk from the last index
	 * down.
	 */
	private boolean reversed;
	private boolean queue;
	private XArrayValueHolder holder;

	public static class ExceedMaxSize extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ExceedMaxSize(int maxSize, boolean isQueue) {
			super("Operation exeeds max " + (isQueue ? "queue" : "array")
					+ " size " + maxSize + " (operation ignored)");
		}

		/**
		 * Returning null skips stack capture, so the exception carries only its message.
		 */
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	/**
	 * The list is initialized lazily through the holder; the queue starts unbounded with offset 0
	 * and not reversed.
	 */
	public XQueueValues(boolean isQueue,
			XArrayValueHolder arrayValueHolder) {
		values = new XArrayValueHolder.LazyInitArrayList(arrayValueHolder);
		maxSize = -1;
		indexOffset = 0;
		queue = isQueue;
		holder = arrayValueHolder;
	}
	
	/**
	 * Copy only constructor
	 */
	public XQueueValues(XQueueValues toCopy) {
		// Only element references are added to the new list, so both instances share the same
		// element objects.
		values = new XArrayValueHolder.LazyInitArrayList(toCopy.holder);
		values.addAll(toCopy.values);
		maxSize = toCopy.maxSize;
		indexOffset = toCopy.indexOffset;
		reversed = toCopy.reversed;
		queue = toCopy.queue;
		holder = toCopy.holder;
	}

	@Override
	public void setSigned(boolean signed) {
		reversed = signed;
	}

	@Override
	public boolean isSliced() {
		return reversed;
	}

	@Override
	public void reset() {
		values.clear();
	}

	@Override
	public boolean copyFrom(IXArrayValues other, boolean onInit) {
		// Computed before the clear below, so the sizes and values are compared against the old
		// contents; without onInit a smaller source does not count as different.
		boolean different = other.size() > size() || onInit && other.size() < size() 
				|| overlaps(this, other);
		if (onInit)
			values.clear();
		// XOR: both reversed or neither means a straight copy; exactly one reversed means the
		// source is read back to front.
		boolean revOther = other.isSliced() ^ isSliced();
		
		onElementAdded(other.getUnknownValue());

		// IN_PLACE copy queue/map to map/queue
		if (other instanceof XMapValues) {
			// Map entries are written to positions 0, 1, 2, ... in the map's sorted order; an
			// ExceedMaxSize here is not caught and reaches the caller.
			XMapValues otherMap = (XMapValues) other;
			Collection<Entry<IELParamValue, IELParamValue>> indValues = otherMap.sortedValues
					.entrySet();
			if (revOther) {
				indValues = new ArrayList<Entry<IELParamValue, IELParamValue>>(
						indValues);
				Collections.reverse((List<?>) indValues);
			}
			int crtIdx = 0;
			for (Entry<IELParamValue, IELParamValue> e : indValues) {
				setElement(crtIdx, e.getValue());
				crtIdx++;
			}
			return different;
		}
		if (other instanceof XQueueValues) {
			XQueueValues otherQueue = (XQueueValues) other;
			int sz = otherQueue.values.size();
			int crtIdx = 0;
			try {
				// With revOther and sz = 3 the source is read at 2, 1, 0 and written to positions
				// 0, 1, 2.
				for (int otherIdx = revOther ? sz - 1 : 0; otherIdx >= 0
						&& otherIdx < sz; otherIdx = revOther ? otherIdx - 1
						: otherIdx + 1) {
					setElement(crtIdx, otherQueue.values.get(otherIdx));
					crtIdx++;
				}
			} catch (ExceedMaxSize e) {
				holder.getFactory().getGuardian(false).logWarning(e.getMessage());
			}
		}
		return different;
	}

	/**
	 * @return true if the indexed values of one differ from the values in the other
	 */
	private boolean overlaps(IXArrayValues op1, IXArrayValues op2) {
		// Swaps so op1 is never the smaller; each index of op2 is looked up in op1, and the walk
		// stops at the first differing value.
		if (op1.size() < op2.size()) {
			return overlaps(op2, op1);
		}
		// A one-element array lets the anonymous action record its result.
		final boolean [] overlaps = new boolean[1];
		op2.forEachValue(new IXInternalForeachLoopAction() {
			@Override
			public boolean execute(IELParamValue idx, IELParamValue value) {
				IELParamValue value1 = op1.getValueFor(idx, null);
				if (XUtils.valuesDiffer(value1, value)) {
					overlaps[0] = true;
					return false;
				}
				return true;
			}
		}, false);
		return overlaps[0];
	}

	/**
	 * Overwrites an existing slot in place through applyValue, or appends a fresh holder item and
	 * applies the value to it; the element context, when present, converts the value first.
	 */
	private void setElement(int crtIdx, IELParamValue paramValue) {
		// Rejects a write that would add an element once the list holds maxSize elements;
		// overwriting an existing slot is allowed.
		if (maxSize > 0 && crtIdx >= values.size() && values.size() >= maxSize) {
			throw new ExceedMaxSize(maxSize, queue);
		}
		if (paramValue == null) {
			if (crtIdx < values.size()) {
				values.set(crtIdx, null);
			} else {
				values.add(null);
			}
		} else {
			IELParamValue value = null;
			if (crtIdx < values.size()) {
				value = values.get(crtIdx);
			} else {
				value = holder.getItemValue();
				values.add(value);
			}
			BitVectorContext elemContext = holder.getElementContext();
			value.applyValue(elemContext == null ? paramValue 
					: elemContext.convertValue(paramValue), holder.getFactory().getGuardian(true));
		}
	}

	@Override
	public boolean containsValue(IELParamValue index) {
		if (ELUtils.isEmptyParamValue(index)) {
			return false;
		}
		DVTNumber number = index.getNumber();
		if (DVTNumber.isNullOrUndefined(number)) {
			return false;
		}
		// Example: offset 2 and three elements accept external indices 2, 3 and 4.
		int idx = number.intValue2() - indexOffset;
		if (idx >= 0 && idx < values.size()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean addValue(IELParamValue value) {
		// Membership uses the list's contains, so the given value is matched against stored
		// elements, not against indices.
		if (ELUtils.isEmptyParamValue(value)) {
			return false;
		}
		if (value instanceof XValueHolder) {
			return values.contains(value);
		} else {
			if (DVTNumber.isNullOrUndefined(value.getNumber())) {
				return false;
			}
			return values.contains(value);
		}
	}

	@Override
	public IELParamValue popValue() {
		return IELParamValue.EMPTY;
	}

	@Override
	public IELParamValue getValueFor(IELParamValue index,
			IHidEvaluationGuardian guardian) {
		if (ELUtils.isEmptyParamValue(index)) {
			return IELParamValue.EMPTY;
		}
		DVTNumber number = index.getNumber();
		if (DVTNumber.isNullOrUndefined(number)) {
			return IELParamValue.EMPTY;
		}
		// The unknown bits are only reported; the lookup below still uses intValue2.
		if (guardian != null && number.hasUnknownBits())
			guardian.logWarning("Ignored x/z bits in invalid index "
					+ number.intValue2() + ".");
		int idx = number.intValue2() - indexOffset;
		if (idx >= 0 && idx < values.size()) {
			IELParamValue res = values.get(idx);
			if (res == null) {
				return null;
			}
			// XValueHolder entries are returned as stored; other values are handed back as a copy
			// filled by setValueFrom.
			if (res instanceof XValueHolder) {
				return res;
			} else {
				IELParamValue clone = res.copyValue();
				clone.setValueFrom(res);
				return clone;
			}
		} else {
			// Out of range or a null slot gives null, whereas an empty or undefined index gives
			// EMPTY.
			return null;
		}
	}

	/**
	 * Inserts rather than overwrites: later elements shift up, idx equal to size appends, and with
	 * a full list the last element is dropped. Example: maxSize 3, [a,b,c], idx 1 gives [a,v,b].
	 */
	@Override
	public void setValueFor(IELParamValue index, IELParamValue value,
			IHidEvaluationGuardian guardian) {
		if (ELUtils.isEmptyParamValue(index)) {
			return;
		}
		DVTNumber number = index.getNumber();
		if (DVTNumber.isNullOrUndefined(number)) {
			return;
		}
		int idx = number.intValue2() - indexOffset;
		// Any position at or past maxSize is rejected before the list changes.
		if (maxSize > 0 && idx >= maxSize) {
			throw new ExceedMaxSize(maxSize, queue);
		}
		if (idx >= 0 && idx <= values.size()) {
			if (value instanceof ELParamValues.ParamValueNumber) {
				value = ELParamValues.ParamValueNumber.copyOf(value);
			}
			values.add(idx, value);
			if (maxSize > 0 && values.size() > maxSize) {
				values.remove(values.size() - 1);
			}
		} else {
			warnOutOfBounds(guardian, idx);
		}
	}

	@Override
	public IELParamValue getLastValue() {
		return IELParamValue.EMPTY;
	}

	@Override
	public IELParamValue getMinValue() {
		// Folds selectNumber over every element; an empty list leaves minValue null and yields
		// EMPTY.
		DVTNumber minValue = null;
		for (int i = 0; i < values.size(); i++) {
			minValue = selectNumber(minValue, values.get(i), true);
		}
		if (minValue != null) {
			return ELParamValues.ParamValueNumber.ofNumber(minValue);
		} else {
			return IELParamValue.EMPTY;
		}
	}

	@Override
	public IELParamValue getMaxValue() {
		DVTNumber maxValue = null;
		for (int i = 0; i < values.size(); i++) {
			maxValue = selectNumber(maxValue, values.get(i), false);
		}
		if (maxValue != null) {
			return ELParamValues.ParamValueNumber.ofNumber(maxValue);
		} else {
			return IELParamValue.EMPTY;
		}
	}

	@Override
	public IELParamValue indexOfValue(IELParamValue elem) {
		return IELParamValue.EMPTY;
	}

	/**
	 * Removes and returns the last element; null on an empty list.
	 */
	@Override
	public IELParamValue getDefaultValue() {
		if (values.isEmpty()) {
			return null;
		}
		return values.remove(values.size() - 1);
	}

	/**
	 * Removes and returns the first element, not a random one; null on an empty list.
	 */
	@Override
	public IELParamValue getRandomValue() {
		if (values.isEmpty()) {
			return null;
		}
		return values.remove(0);
	}

	@Override
	public IELParamValue removeElement(IELParamValue key) {
		return IELParamValue.EMPTY;
	}

	@Override
	public void insertValue(IELParamValue value) {
		// Appends at the end, so a full list throws and stays unchanged.
		if (maxSize > 0 && values.size() >= maxSize) {
			throw new ExceedMaxSize(maxSize, queue);
		}
		if (value instanceof ELParamValues.ParamValueNumber) {
			value = ELParamValues.ParamValueNumber.copyOf(value);
		}
		values.add(value);
	}

	@Override
	public void appendValue(IELParamValue value) {
		if (value instanceof ELParamValues.ParamValueNumber) {
			value = ELParamValues.ParamValueNumber.copyOf(value);
		}
		// Inserts at the front and, when over maxSize, drops from the back, so this never throws.
		// Example: maxSize 2, [a,b] gives [v,a].
		values.add(0, value);
		if (maxSize > 0 && values.size() > maxSize) {
			values.remove(values.size() - 1);
		}
	}

	@Override
	public void setValueAt(int idx, IELParamValue value,
			IHidEvaluationGuardian guardian) {
		idx -= indexOffset;
		// Positions above size throw even when no maxSize is set; position size appends, lower
		// positions overwrite.
		if (idx < 0 || idx > values.size() || maxSize > 0 && idx >= maxSize) {
			throw new ExceedMaxSize(maxSize, queue);
		}
		if (value instanceof ELParamValues.ParamValueNumber)
			value = ELParamValues.ParamValueNumber.copyOf(value);
		if (idx == values.size()) {
			values.add(value);
		} else {
			values.set(idx, value);
		}
	}

	private void warnOutOfBounds(IHidEvaluationGuardian guardian, int idx) {
		if (guardian == null) {
			// logger not specified => ignore 
			return;
		} else if (values.isEmpty()) {
			// The external index is rebuilt by adding indexOffset back. Example: offset 1 with
			// three elements reports range [1: 3].
			guardian.logWarning("Ignored out of bounds index "
					+ (idx + indexOffset) + " (array/queue is empty).");
		} else {
			guardian.logWarning("Ignored out of bounds index "
					+ (idx + indexOffset) + " (valid index in range ["
					+ indexOffset + ": " + (values.size() + indexOffset - 1)
					+ "]).");
		}
	}

	@Override
	public boolean replaceValue(IELParamValue index, IELParamValue value,
			IHidEvaluationGuardian guardian) {
		if (ELUtils.isEmptyParamValue(index)) {
			return false;
		}
		DVTNumber number = index.getNumber();
		if (DVTNumber.isNullOrUndefined(number)) {
			return false;
		}
		if (guardian != null && number.hasUnknownBits())
			guardian.logWarning("Ignored x/z bits in invalid index "
					+ number.intValue2() + ".");
		int idx = number.intValue2() - indexOffset;
		if (idx >= 0 && idx <= values.size()) {
			// Only an append at exactly maxSize onto a full list throws; overwrites within the
			// list are always allowed.
			if (maxSize > 0 && idx == maxSize && values.size() >= maxSize) {
				throw new ExceedMaxSize(maxSize, queue);
			}
			if (value instanceof ELParamValues.ParamValueNumber) {
				value = ELParamValues.ParamValueNumber.copyOf(value);
			}
			// An append counts as a change; an overwrite reports whether the old and new values
			// differ.
			if (idx == values.size()) {
				values.add(value);
				return true;
			} else {
				boolean result = XUtils.valuesDiffer(values.get(idx), value);
				values.set(idx, value);
				return result;
			}
		} else {
			warnOutOfBounds(guardian, idx);
			return false;
		}
	}

	@Override
	public void addElement(IELParamValue index, IHidEvaluationGuardian guardian) {
		if (ELUtils.isEmptyParamValue(index)) {
			return;
		}
		DVTNumber number = index.getNumber();
		if (DVTNumber.isNullOrUndefined(number)) {
			return;
		}
		if (guardian != null && number.hasUnknownBits())
			guardian.logWarning("Ignored x/z bits in invalid index "
					+ number.intValue2() + ".");
		int idx = number.intValue2() - indexOffset;
		// Removes the element at that index, shifting later elements down one position.
		if (idx >= 0 && idx < values.size()) {
			values.remove(idx);
		} else {
			warnOutOfBounds(guardian, idx);
		}
	}

	@Override
	public int size() {
		return values.size();
	}

	/**
	 * Walks external indices for the first index promise and delegates the remaining promises to
	 * the element found at each index.
	 */
	class XIterator implements IXIterator {
		private List<IHidObject> proms;
		private IHidEvaluator evaluator;
		private IHidEvaluationGuardian guardian;
		private int position;
		private IXIterator subIter;

		public XIterator(List<IHidObject> indexPromises,
				IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			this.proms = indexPromises;
			this.evaluator = evaluator;
			this.guardian = guardian;
			// The start position is taken once here, so the reversed flag, offset and size at
			// construction decide the walk.
			this.position = reversed ? indexOffset + values.size() - 1
					: indexOffset;
		}

		@Override
		public boolean advance() {
			if (proms == null || proms.isEmpty()) {
				return false;
			}
			// A pending nested iterator is drained before this level moves to its next index.
			if (subIter != null && subIter.advance()) {
				return true;
			} else {
				subIter = null;
			}
			IHidObject prom = proms.get(0);
			if (position < indexOffset + values.size() && position >= indexOffset) {
				IELParamValue value = ELParamValues.ParamValueNumber
						.ofNumber(VlogBitVector.ofInt(position));
				IELParamValue selected = getValueFor(value, guardian);
				position = reversed ? position - 1 : position + 1;
				BitVectorContext ctx;
				IELParamValue selected2;
				// guardian is used here without a null check, so this iterator needs a non-null
				// guardian; lint mode evaluates the promise as a select proxy and records the
				// update instead of binding a name.
				if (guardian.isLinterStaticAnalysisMode()) {
					ctx = BitVectorContext.forElement(null, false);
					selected2 = XUtils.getSelectProxy(ELUtils
							.evaluateHidObject(prom, evaluator, ctx, guardian));
					guardian.guardValueUpdate(selected2.getElement(), null, selected2, value);
				} else if (HidUtils.isHidImplicit(prom)
						&& ((HidImplicit)prom).getType() == IHidImplicitConstants.ImplicitType.EMPTY.id) {
					// Forces the next call to fail the range check when indexOffset is zero or
					// positive, ending the walk after this index.
					position = -1;
				} else {
					evaluator.putValueDirectly(XUtils.getHidName((IHid) prom), value);
				}
				if (proms.size() > 1) {
					// With more promises to bind, a null slot has nothing to descend into, so
					// iteration stops.
					if (selected == null) {
						return false;
					}
				}
				if (proms.size() > 1) {
					// Fix selection in proms at current index
					subIter = selected.iterateHids(
							proms.subList(1, proms.size()), evaluator,
							guardian);
					// The nested iterator's first advance decides this call's result; later calls
					// continue it until it is exhausted.
					return subIter.advance();
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}

	@Override
	public IXIterator iterate(List<IHidObject> indexPromises,
			IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return new XIterator(indexPromises, evaluator, guardian);
	}

	@Override
	public void forEachValue(IXInternalForeachLoopAction action,
			boolean forceAsc) {
		int sz = values.size();
		// forceAsc overrides the reversed flag; callers such as overlaps pass false to keep the
		// stored direction.
		boolean asc = !reversed || forceAsc;
		// The indices passed to the action are external indices and include indexOffset.
		for (int i = asc ? 0 : sz - 1; i >= 0 && i < sz; i = asc ? i + 1
				: i - 1) {
			IELParamValue index = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(i + indexOffset));
			IELParamValue value = values.get(i);
			if (value == null) {
				// Null slots are shown to the action as a fresh holder item; the list itself is
				// not changed.
				value = holder.getItemValue();
			}
			if (!action.execute(index, value)) {
				break;
			}
		}
	}

	@Override
	public void randomize(Random r) {
		// Shuffles the list in place using the caller's Random.
		Collections.shuffle(values, r);
	}

	@Override
	public boolean isEmpty() {
		// Gives true when the list has no elements.
		return values.isEmpty();
	}

	@Override
	public Map<DVTXVariableInfo, IELParamValue> getSliceVariables(int lower,
			int upper) {
		// Names have the form "[n]"; the comparator parses the digits between the brackets, so
		// "[10]" sorts after "[9]".
		TreeMap<DVTXVariableInfo, IELParamValue> elems = new TreeMap<DVTXVariableInfo, IELParamValue>(
				new Comparator<DVTXVariableInfo>() {
					@Override
					public int compare(DVTXVariableInfo var1,
							DVTXVariableInfo var2) {
						String name1 = var1.getName();
						String name2 = var2.getName();
						int idx1 = Integer.parseInt(name1.substring(1,
								name1.length() - 1));
						int idx2 = Integer.parseInt(name2.substring(1,
								name2.length() - 1));
						return idx1 - idx2;
					}
				});
		// lower and upper are inclusive list positions, while keys show external indices. Example:
		// lower 0, upper 1, offset 5 gives "[5]" and "[6]".
		for (int idx = lower; idx < upper + 1; idx++) {
			elems.put(new DVTXVariableInfo("[" + Integer.toString(idx + indexOffset) + "]", DVTXVariableType.NO_TYPE),
					values.get(idx));
		}
		return elems;
	}

	@Override
	public String getDisplayValue() {
		// Concatenates number labels with no separator, skipping null elements and values without
		// a number.
		StringBuilder builder = new StringBuilder();
		for (IELParamValue val : values) {
			if (val == null) {
				continue;
			}
			DVTNumber number = val.getNumber();
			if (number != null) {
				builder.append(number.label());
			}
		}
		return builder.toString();
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public int getLastIndex() {
		// Returns the size limit, which is -1 when none was set.
		return maxSize;
	}

	public void setIndexOffset(int indexOffsetO) {
		this.indexOffset = indexOffsetO;
	}

	public int getIndexOffset() {
		return indexOffset;
	}
	
	@Override
	public List<IELParamValue> getElements() {
		return values;
	}

	@Override
	public IELParamValue getElementAt(int idx) {
		// Returns null for an empty list; otherwise the external index is shifted by the offset
		// with no range check.
		if (values == null || values.isEmpty())
			return null;
		idx -= indexOffset;
		return values.get(idx);
	}

	@Override
	public int hashCode() {
		// Only the element list is hashed, matching equals, which ignores maxSize, indexOffset and
		// the reversed flag.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((values == null) ? 0 : values.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XQueueValues other = (XQueueValues) obj;
		if (values == null) {
			if (other.values != null)
				return false;
		} else if (!values.equals(other.values))
			return false;
		return true;
	}

	@Override
	public IELParamValue combineWith(IXArrayValues other, BitVectorContext context) {
		// Yields one only for another XQueueValues of equal size whose elements match pairwise;
		// any other case yields zero.
		if (other == null) {
			return IELParamValue.createZeroValue(context);
		}
		if (size() != other.size()) {
			return IELParamValue.createZeroValue(context);
		}
		if (getClass() != other.getClass()) {
			return IELParamValue.createZeroValue(context);
		}
		XQueueValues otherArr = (XQueueValues) other;
		for (int i = 0; i < values.size(); i++) {
			IELParamValue otherVal = otherArr.values.get(i);
			IELParamValue currVal = values.get(i);
			// A null matches only a null at the same position.
			if (currVal == null && otherVal == null) {
				continue;
			}
			if (currVal == null || otherVal == null) {
				return IELParamValue.createZeroValue(context);
			}
			// Numbers are compared by exact value; any other pair counts as unequal unless
			// compareEq gives a known true result.
			if (currVal instanceof ELParamValues.ParamValueNumber
					&& otherVal instanceof ELParamValues.ParamValueNumber) {
				if (!currVal.getNumber().equals(otherVal.getNumber())) {
					return IELParamValue.createZeroValue(context);
				}
			} else {
				IELParamValue eq = currVal.compareEq(otherVal,context);
				if (ELUtils.isUnknownParamValue(eq) || DVTNumber.isNullOrUndefined(eq.getNumber())
						|| eq.getNumber().intValue2() == 0) {
					return IELParamValue.createZeroValue(context);
				}
			}
		}
		return IELParamValue.createOneValue(context);
	}

}
