package ro.evvono.dvt.interpreter;

import com.google.common.collect.Iterators;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogIntegerNumberFactory;

/**
 * Representing a slot of a cvg instance static view of a bin.
 */
public class XCBinValueHolder extends XValueHolder {
	
	public enum BIN_TYPE {
			SIMPLE_BIN(0), FSM_BIN(1), CROSS_BIN(2), IGNORE_BIN(3), ILLEGAL_BIN(4);
			
			int id;

			BIN_TYPE(int id) {
				this.id = id;
			}
			
			/**
			 * @return the id
			 */
			public int getId() {
				return id;
			}
	}

	protected static String autoMode = "auto";
	protected int hitCount;
	protected List<IHidObject> hidObjects;
	protected IELParamValue singleValue;
	protected IHidObject withExpression;
	protected int sampleCount;
	protected int totalValues;
	protected Set<IELParamValue> binValues = new TreeSet<>(valueOrder); // the individual values of the 
	// bin
	protected Map<IELParamValue, IELParamValue> ranges = new TreeMap<>(valueOrder); // the ranges of 
	// the bin
	protected int binIndex;

	private String name;
	private int position;
	protected boolean wildcard;
	protected boolean flagged;
	protected boolean checked;
	protected boolean locked;
	protected BIN_TYPE binType = BIN_TYPE.SIMPLE_BIN;

	protected static class InternalArrayElement {
	
		protected long index;

		public InternalArrayElement(long index) {
			this.index = index;
		}
		
		public long getIndex() {
			return index;
		}
		
	}
	
	protected static class ValuesAndRanges implements Comparable<Object>{
		Set<IELParamValue> values;
		Map<IELParamValue, IELParamValue> ranges; 
		BigInteger min;
		BigInteger max;	
		public ValuesAndRanges() {
			values = new HashSet<>();
			ranges = new HashMap<>();
		}
		
		public ValuesAndRanges(Set<IELParamValue> values, Map<IELParamValue, IELParamValue> ranges) {
			this.values = values;
			this.ranges = ranges;
			// With no values and no ranges, min stays Long.MAX_VALUE, so such an instance sorts
			// after every bounded one.
			min = BigInteger.valueOf(Long.MAX_VALUE);
			if(!values.isEmpty()) {
				min = values.iterator().next().getBigValue();
			}
			if(!ranges.isEmpty()) {
				min = min.min(ranges.entrySet().iterator().next().getKey().getBigValue());
			}
			max = min;
			// The max is read from the last element only when both collections are sorted; for any
			// other kind of collection, max stays equal to min.
			if(values instanceof TreeSet<?> && ranges instanceof TreeMap<?,?>) {
				// we know that the set is ordered
				if(!values.isEmpty()) {
					TreeSet<IELParamValue> treeSetIter = ((TreeSet<IELParamValue>) values); 
					max = treeSetIter.descendingIterator().next().getBigValue();
				}
				if(!ranges.isEmpty()) {
					// we can do this because we know the map is ordered
					TreeMap<IELParamValue, IELParamValue> treeMap = ((TreeMap<IELParamValue, IELParamValue>) ranges);
					// The range map is keyed by low bound, so the last key holds the highest
					// start, and its value is taken as that range's upper end.
					max = max.max(treeMap.get(treeMap.descendingKeySet().iterator().next()).getBigValue());
				}
			}
		}

		/**
		 * This constructor leaves values and ranges null; addValue and addRange would throw unless
		 * those collections are set first.
		 */
		public ValuesAndRanges(BigInteger min) {
			this.min = min;
		}

		/**
		 * Callers must add in ascending order, since max is overwritten with the latest element
		 * rather than compared.
		 */
		public void addValue(IELParamValue elem) {
			if(getMin() == null) {
				min = elem.getBigValue();
			}
			values.add(elem);
			max = elem.getBigValue();
		}
		
		public void addRange(IELParamValue start, IELParamValue end) {
			if(getMin() == null) {
				min = start.getBigValue();
			}
			ranges.put(start, end);
			max = end.getBigValue();
		}
		
		/**
		 * Ordering uses only the minimum, so two groups with the same min compare as equal even
		 * when their contents differ; any other type compares as 0.
		 */
		@Override
		public int compareTo(Object o) {
			if(o instanceof ParamValueNumber) {
				ParamValueNumber number = (ParamValueNumber) o;
				return getMin().compareTo(number.getBigValue());
			} else if(o instanceof ValuesAndRanges) {
				return getMin().compareTo(((ValuesAndRanges) o).getMin());
			}
			return 0;
		}

		/**
		 * Equality is by min alone, which keeps it consistent with compareTo and hashCode; a
		 * ParamValueNumber equal to min also counts as equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof ParamValueNumber) {
				ParamValueNumber number = (ParamValueNumber) obj;
				return min.equals(number.getBigValue());
			} else if(obj instanceof ValuesAndRanges) {
				return min.equals(((ValuesAndRanges) obj).min);
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return getMin().hashCode();
		}

		/**
		 * Only the single-argument constructor can leave min null, and only when it is given null.
		 */
		public boolean isUnbounded() {
			if(getMin() == null) {
				return true;
			}
			return false;
		}
		
		public BigInteger getMin() {
			return min;
		}

		@Override
		public String toString() {
			return new StringBuilder("<<\n").append(values.toString()).append("\n").append(ranges.toString()).append("\n>>").toString();
		}

		public BigInteger getMax() {
			return max;
		}

		
	}
	
	protected static class InternalSingleElementWrapper extends InternalArrayElement{
		
		private XCBinValueHolder holder;

		public InternalSingleElementWrapper(long index) {
			super(index);
		}
		
		public void setHolder(XCBinValueHolder holder) {
			this.holder = holder;
		}
		
		public XCBinValueHolder getHolder() {
			return holder;
		}
	}
	
	protected static class InternalRangeWrapper extends InternalArrayElement implements Comparable{

		private DVTNumber start;
		private DVTNumber limit;
		private IELParamValue low;
		private IELParamValue high;
		private long count;
		public Map<IELParamValue, XCBinValueHolder> childHolders; //Holds the children XCBinValueHolder for all the values	
		private int offset;
		
		/**
		 * The limit is exclusive: for low 3 and high 7, limit is 8 and count is 5.
		 */
		public InternalRangeWrapper(IELParamValue low, IELParamValue high, long startIndex) {
			super(startIndex);
			this.low = low;
			this.high = high;
			start = low.getNumber();
			limit = DVTNumber.plus(high.getNumber(), VlogIntegerNumberFactory.create(BigInteger.ONE));
			// Count is truncated to a long, so a span wider than a long does not keep its true
			// size.
			count = DVTNumber.minus(limit, start).bigIntegerValue().longValue();
			childHolders = new HashMap<>();
		}

		public boolean contains(IELParamValue elem) {
			DVTNumber value = elem.getNumber();
			if (DVTNumber.greaterEqual(value, start) && DVTNumber.greaterThan(limit, value)) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * A child holder is created once per distinct value and is reused on later hits.
		 */
		public void recordValue(IELParamValue dest, XCBinValueHolder bin) {
			XCBinValueHolder binHolder;
			if (childHolders.containsKey(dest)) {
				binHolder = childHolders.get(dest);
			} else {
				binHolder = createChild(dest, bin);
			}

			//We need to have the owner set on the parent holders
			if (bin instanceof XCBinArrayValueHolder) {
				XCBinArrayValueHolder arrayHolder = (XCBinArrayValueHolder) bin;
				arrayHolder.setOwner(binHolder);
			}
			
			// The offset makes getIndex point at the last recorded value: start 10 and dest 13
			// give offset 3.
			offset = DVTNumber.minus(dest.getNumber(), start).intValue2();
			binHolder.hit(dest);
		}

		private XCBinValueHolder createChild(IELParamValue dest, XCBinValueHolder bin) {
			XCBinValueHolder binHolder;
			// The child keeps dest as its singleValue, which later routes splitRanges into its
			// single-value branch.
			binHolder = new XCBinValueHolder(bin.getFactory(), bin._named, bin, bin.getInstanceHolder(), dest);
			binHolder.setName(bin.getBinName() + "[" + dest.getLongValue() + "]");
			childHolders.put(dest, binHolder); // keep the child in a map
			return binHolder;
		}

		public Map.Entry<IELParamValue, IELParamValue> getBounds()
		{
			return Map.entry(getLow(), getHigh());
		}
		
		@Override
		public long getIndex() {
			// index of the last recorded value
			return index + offset;
		}
		
		/**
		 * This is the absolute slot of a value: with index 100 and start 10, value 13 maps to 103.
		 */
		public long indexOf(IELParamValue value) {
			return index + (DVTNumber.minus(value.getNumber(), start).bigIntegerValue().longValue());
		}
		
		@Override
		public boolean equals(Object obj) {
			return super.equals(obj);
		}
		
		@Override
		public int hashCode() {
			return super.hashCode();
		}

		/**
		 * This subtraction is narrowed to an int, so starts further apart than the int range can
		 * give the wrong sign.
		 */
		public int compareRange(InternalRangeWrapper ir) {
			return DVTNumber.minus(start, ir.start).intValue2();
		}
		
		/**
		 * @return the totalCount
		 */
		public int getTotalSize() {
			int totalCount = 0;
			for(XCBinValueHolder child : childHolders.values()) {
				totalCount += child.resolveThisValue();
			}
			return totalCount;
		}
		
		public long getCount() {
			return count;
		}
		
		public String toString() {
			return new StringBuilder("[").append(getLow()).append(" , ").append(getHigh()).append("]").toString();
		}

		/**
		 * @return the start
		 */
		public DVTNumber getStart() {
			return start;
		}

		/**
		 * @return the limit
		 */
		public DVTNumber getLimit() {
			return limit;
		}

		/**
		 * @return the low
		 */
		public IELParamValue getLow() {
			return low;
		}

		/**
		 * @return the high
		 */
		public IELParamValue getHigh() {
			return high;
		}

		/**
		 * One holder is built for every value in [start, limit), so a wide range produces a very
		 * long list.
		 */
		public List<XCBinValueHolder> getChildren(XCBinValueHolder bin) {
			List<XCBinValueHolder> children = new LinkedList<>();
			DVTNumber value = start.copy();
			while(DVTNumber.greaterThan(limit, value)) {
				IELParamValue key = low.copyValue();
				if (key instanceof ParamValueNumber) {
					ParamValueNumber hashKey = (ParamValueNumber) key;
					hashKey.setNumber(value.copy());
					// An existing holder is reused; a child is created and stored in childHolders
					// only for values that have no holder yet.
					children.add(childHolders.containsKey(hashKey) ? childHolders.get(hashKey) : createChild(hashKey, bin));
					value = DVTNumber.plus(value, VlogBitVector.ONE_32);					
				} else {
					value = DVTNumber.plus(value, VlogBitVector.ONE_32);
				}
			}
			return children;
		}

		@Override
		public int compareTo(Object o) {
			return compareRange((InternalRangeWrapper) o);
		}
		
	}
	
	/**
	 * This returns 0 on value equality, 1 when a is greater and -1 otherwise, so numbers compare
	 * by value rather than by bit width.
	 */
	public final static Comparator<? super DVTNumber> numberOrder = (DVTNumber a, DVTNumber b) -> {return (DVTNumber.greaterEqual(a, b)) 
																						? (DVTNumber.valueEquals(a, b)  ? 0 : 1)
																						: -1;};
																			
	/**
	 * This casts keys to ParamValueNumber, so non-number keys throw ClassCastException.
	 */
	public final static Comparator<Entry<IELParamValue, IELParamValue>> entryOrder = (Entry<IELParamValue, IELParamValue> a, Entry<IELParamValue, 
																				  IELParamValue> b) -> 
															{return (DVTNumber.lessThan(((ParamValueNumber) a.getKey()).getNumber(), ((ParamValueNumber) b.getKey()).getNumber())) 
																		? -1
																		: (DVTNumber.valueEquals(((ParamValueNumber) a.getKey()).getNumber(), ((ParamValueNumber) b.getKey()).getNumber()))
																			? 0 : 1;};
	
	/**
	 * The sorted sets and maps of bin values use this order, so every element must be a
	 * ParamValueNumber and equal values collapse to one.
	 */
	public final static Comparator<? super IELParamValue> valueOrder = (IELParamValue val1, IELParamValue val2) ->{ return (DVTNumber.lessThan(((ParamValueNumber) val1).getNumber(), ((ParamValueNumber) val2).getNumber())) 
																		? -1
																			: (DVTNumber.valueEquals(((ParamValueNumber) val1).getNumber(), ((ParamValueNumber) val2).getNumber()))
																			? 0 : 1;};
	
	/**
	 * It does not compute the count. 
	 *	
	 * @param namedElement
	 * @param instanceHolder
	 */
	public XCBinValueHolder(XValueHolderFactory holderFactory, XNamedElement namedElement, IELParamValue holderKey,
			XInstValueHolder instanceHolder) {
		super(holderFactory, namedElement, holderKey, instanceHolder, false, false, false);
		this.name = getNamedElement().getName();
	}

	public XCBinValueHolder(XValueHolderFactory holderFactory, XNamedElement namedElement, IELParamValue holderKey, 
			XInstValueHolder instanceHolder, ValuesAndRanges valuesAndRnages, String name) {
		super(holderFactory, namedElement, holderKey, instanceHolder, false, false, false);
		binValues.addAll(valuesAndRnages.values);
		ranges.putAll(valuesAndRnages.ranges);
		this.name = name;
	}

	public XCBinValueHolder(XValueHolderFactory holderFactory, XNamedElement namedElement, IELParamValue holderKey, 
			XInstValueHolder instanceHolder, IELParamValue holderKey2) {
		super(holderFactory, namedElement, holderKey, instanceHolder, false, false, false);
		this.singleValue = holderKey2;
	}

	protected void setHidObjects(List<IHidObject> hidObjects) {
		// The list is copied before reversing, so the caller's list keeps its order.
		this.hidObjects = new ArrayList<>(hidObjects);
		Collections.reverse(this.hidObjects);
	}

	/**
	 * Records a hit for the bin.
	 * 
	 * @return true, if it hit
	 */
	protected boolean hit(IELParamValue dest) {
		if (!passesGuard(dest)) {
			return false;
		}

		hitCount++;
		return true;
	}

	/**
	 * Checks if the value matches the bin
	 * 
	 * @param elem
	 * @return
	 */
	protected boolean matches(IELParamValue elem) {
		if (!passesGuard(elem)) {
			return false;
		}

		if (binValues.contains(elem)) {
			return true;
		}

		// Ranges are inclusive at both ends here, unlike the exclusive limit used by
		// InternalRangeWrapper.
		for (Entry<IELParamValue, IELParamValue> range : ranges.entrySet()) {
			DVTNumber startValue = range.getKey().getNumber();
			DVTNumber endValue = range.getValue().getNumber();
			if (DVTNumber.greaterEqual(elem.getNumber(), startValue) && DVTNumber.greaterEqual(endValue, elem.getNumber())) {
				return true;
			}
		}

		return false;
	}

	protected boolean passesGuard(IELParamValue dest) {
		if (withExpression == null) {
			return true;
		}

		// The with-expression reads the candidate through the "item" variable, so it must be set
		// before evaluation.
		putValueDirectly("item", dest);
		IELParamValue param = ELUtils.evaluateHidValue(withExpression, this, null, getCachedSimGuardian(false));
		// An empty result or a zero result fails the guard.
		return ELUtils.isEmptyParamValue(param) == false && param.getLongValue() != 0;
	}

	protected boolean initFromCoverbin() {
		IRfNamedElement namedElement = getNamedElement();
		if (!(namedElement instanceof IRfCoverbin)) {
			return false;
		}

		IRfCoverbin coverbin = (IRfCoverbin) namedElement;
		this.withExpression = coverbin.getWithExpression();
		// Without hid objects there is nothing to extract; the with-expression is still stored
		// before this return.
		if (hidObjects == null) {
			return false;
		}
		
		long sizeEstimation = extractRanges(binValues, ranges);		
		if(sizeEstimation == -1) {
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Extraction needs the chain bin, then coverpoint, then covergroup; any other parent yields
	 * -1.
	 */
	protected long extractRanges(Set<IELParamValue> values, Map<IELParamValue, IELParamValue> ranges) {
		if(_owner instanceof XCPointValueHolder){
			XCPointValueHolder pHolder = (XCPointValueHolder) _owner;
			if(pHolder._owner instanceof XCGroupValueHolder) {
				XCGroupValueHolder gHolder = (XCGroupValueHolder) pHolder._owner;
			    return XCoverageUtils.INSTANCE.extractValuesAndRanges(gHolder, hidObjects, pHolder, 
							 values, ranges);
			}else {
				return -1;
			}
		}else {
			return -1;
		}
	}
	
	/**
	 * @return 1, a bin counts as a single value
	 */
	protected long resolveThisValue(){
		return 1L;
	}
	
	/**
	 * This method is called by the callee after hit, to make sure the bin has reached the ATLEAST value
	 * of the parent
	 * 
	 * @return 1 - if the bin can be built - 0 - otherwise
	 */
	protected int findStructHolder() {
		int atLeast = getAtLeast();
		
		// The at-least threshold comes from the nearest enclosing coverpoint.
		if(hitCount >= atLeast) {
			return 1;
		}else {
			return 0;
		}
	}

	protected int getAtLeast() {
		if(_owner instanceof XCPointValueHolder) {
			XCPointValueHolder parent = (XCPointValueHolder) _owner;
			return parent.getAtLeast();
		}else if(_owner instanceof XCBinValueHolder) {
			XCBinValueHolder parent = (XCBinValueHolder) _owner;
			return parent.getAtLeast();
		}else {
			// An unexpected parent is logged and treated as a threshold of 1.
			DVTLogger.INSTANCE.logError(new Exception("Invalid bin enclosing: " + _owner.toString() + "for bin " + toString() + "!"));
			return 1;
		}
	}

	
	/**
	 * Finds which of the holders lists contains the value. 
	 * @returns A map associating the found values with the holder containing the value.
	 * If no list contains it, the map will be empty.
	 */
	protected Map<IELParamValue, XCBinValueHolder> takeValues(Set<IELParamValue> values) {
		Map<IELParamValue, XCBinValueHolder> toRemove = new LinkedHashMap<>();
		List<IELParamValue> removed = new LinkedList<>();
		// The method stops at the first match, so at most one value is returned, and that value is
		// removed from the input set.
		for (Iterator<IELParamValue> iter = values.iterator(); iter.hasNext();) {
			IELParamValue val = iter.next();
			if(binValues.contains(val)) {
				toRemove.put(val, this);
				removed.add(val);
				iter.remove();
				return toRemove;
			}
			DVTNumber value = val.getNumber();
			// TODO: This can be made more efficient using TreeMap, for example
			for(Entry<IELParamValue, IELParamValue> entry : ranges.entrySet()) {
				IELParamValue high = entry.getValue();
				if(DVTNumber.greaterEqual(value, entry.getKey().getNumber()) && DVTNumber.greaterEqual(high.getNumber(), value)) {
					toRemove.put(val, this);
					removed.add(val);
					iter.remove();
					return toRemove;
				}
			}
		}
		// This line runs only when nothing matched, so removed is empty at this point.
		values.removeAll(removed);
		return toRemove;
	}
	
	/**
	 * Finds for the holders in the list the elements that are in the range.
	 * It replaces the given ranges with the parts that remain uncovered.
	 * @returns the selected values and sub-ranges, mapped to this holder.
	 */
	protected Map<Entry<IELParamValue, IELParamValue>, XCBinValueHolder> splitRanges(Map<IELParamValue, IELParamValue> ranges2){
		Map<Entry<IELParamValue, IELParamValue>, XCBinValueHolder> selected = new LinkedHashMap<>();
		Map<IELParamValue, IELParamValue> remaining = new HashMap<>();
		
		// If the bin is created from a single value
		if(singleValue != null) {	
			DVTNumber point = singleValue.getNumber();
			IELParamValue toRemove = null;
			for(Entry<IELParamValue, IELParamValue> e : ranges2.entrySet()) {
				 if(isWithin(point, e)) {
					 selected.put(Map.entry(singleValue, singleValue), this);
					 List<DVTNumber> values = new ArrayList<>();
					 values.add(((ParamValueNumber) singleValue).getNumber());
					 remaining = splitEntry(e, values, Collections.emptyMap());
					 toRemove = e.getKey();
					 break;
				 }
			}
			
			// If the point is at both ends of a one-value range, nothing remains and the original
			// entry is kept in ranges2.
			if(!remaining.isEmpty()) {
				// remove the entry from the initial covered ranges
				ranges2.remove(toRemove);
				// add the remaining entries into covered ranges
				ranges2.putAll(remaining);
			}
			
			return selected;
		}

		// For each incoming range, this bin's values and the overlaps of its ranges are taken out,
		// and only the uncovered pieces are kept.
		for(Entry<IELParamValue, IELParamValue> entry : ranges2.entrySet()) {
			List<DVTNumber> valuesToSplitBy = new LinkedList<>();
			Map<DVTNumber, DVTNumber> rangesToSplitBy = new TreeMap<>(numberOrder);
			
			// TODO: we can do this sorted and do binary search in both cycles as well
			for(IELParamValue val : binValues) {				
				DVTNumber value = val.getNumber();
				if(isWithin(value, entry)) {
					selected.put(Map.entry(val, val), this);
					valuesToSplitBy.add(((ParamValueNumber) val).getNumber());
				} 
			}
			for(Entry<IELParamValue, IELParamValue> rElem : ranges.entrySet()) {
				Entry<IELParamValue, IELParamValue> intersection = intersect(rElem, entry);
				if(intersection != null) {
					selected.put(intersection, this);
					rangesToSplitBy.put(((ParamValueNumber) intersection.getKey()).getNumber(),((ParamValueNumber)  intersection.getValue()).getNumber());
				}
			}
			remaining.putAll(splitEntry(entry, valuesToSplitBy, rangesToSplitBy));
			
		}
		// ranges2 is replaced as a whole, so ranges this bin does not touch are passed through
		// only by way of splitEntry.
		ranges2.clear();
		ranges2.putAll(remaining);
		return selected;
	}
	
	/**
	 * minOf returns the larger number and maxOf the smaller, so intersect gets max(low) and
	 * min(high), which is a true overlap.
	 */
	protected static DVTNumber minOf(DVTNumber a, DVTNumber b) {
		return DVTNumber.greaterThan(a, b) ? a : b;
	}
	protected static DVTNumber maxOf(DVTNumber a, DVTNumber b) {
		return DVTNumber.greaterThan(a, b) ? b : a;
	}
	
	protected Map.Entry<IELParamValue, IELParamValue> intersect(Entry<IELParamValue, IELParamValue> oen,
			Entry<IELParamValue, IELParamValue> den) {
		IELParamValue low = oen.getKey();
		IELParamValue high = oen.getValue();
		if(!(low instanceof ParamValueNumber) || !(high instanceof ParamValueNumber)) {
			return null;
		}
		
		// For [2,8] and [5,12], this gives [5,8]; disjoint ranges produce low > high and return
		// null.
		DVTNumber lowValue = minOf(low.getNumber(), den.getKey().getNumber());
		DVTNumber highValue = maxOf(high.getNumber(), den.getValue().getNumber());
		if(DVTNumber.greaterThan(lowValue, highValue))
		{
			return null;
		}
		IELParamValue a = low.copyValue();
		((ParamValueNumber) a).setNumber(lowValue);
		IELParamValue b = high.copyValue();
		((ParamValueNumber) b).setNumber(highValue);
		return Map.entry(a,b);		
	}

	/**
	 * Returns true if the value is in the range
	 * @param value
	 * @param entry
	 * @return
	 */
	protected boolean isWithin(DVTNumber value,
			Entry<IELParamValue, IELParamValue> entry) {
		IELParamValue low = entry.getKey();
		IELParamValue high = entry.getValue();
		DVTNumber lowNumber = low.getNumber();
		DVTNumber highNumber = high.getNumber();
		if(DVTNumber.greaterEqual(value, lowNumber)
				&& (DVTNumber.greaterEqual(highNumber, value))) {
			return true;
		}
		return false;
	}


	/**
	 * Removes from the range oen the given values and sub-ranges.
	 * 
	 * @return the remaining list of ranges.
	 */
	protected Map<IELParamValue, IELParamValue> splitEntry(Entry<IELParamValue, IELParamValue> oen, List<DVTNumber> values, Map<DVTNumber, DVTNumber> subRanges) {
		Map<IELParamValue, IELParamValue> remaining = new HashMap<>();
		
		ParamValueNumber low = (ParamValueNumber) oen.getKey();
		ParamValueNumber high = (ParamValueNumber) oen.getValue();
		
		DVTNumber currentValue = low.getNumber();
		DVTNumber limit = high.getNumber();		
		
		// sort the values
		values.sort(numberOrder);
		// A trailing null marks the end, so the loops stop one element before it through hasNext.
		Iterator<DVTNumber> limitIter = Iterators.concat(values.iterator(), Collections.<DVTNumber>singleton(null).iterator());
		Iterator<DVTNumber> subRangesIter = Iterators.concat(subRanges.keySet().iterator(), Collections.<DVTNumber>singleton(null).iterator());
		DVTNumber limitValue = limitIter.next();
		DVTNumber nextSubrangeLowValue = subRangesIter.next();
		
		// Points and sub-ranges are merged in ascending order; each step moves currentValue past
		// the item just consumed.
		while(limitValue != null && nextSubrangeLowValue != null &&
				limitIter.hasNext() && subRangesIter.hasNext()) {
			if (DVTNumber.greaterThan(nextSubrangeLowValue, limitValue)) {
				// we have a point and a range.
				currentValue = addSegment(remaining, low, currentValue, limitValue, limitValue);
				limitValue = limitIter.next();
			} else {
				// process the range of the current subrangeValue
				currentValue = addSegment(remaining, low, currentValue, nextSubrangeLowValue, subRanges.get(nextSubrangeLowValue));
				nextSubrangeLowValue = subRangesIter.next();
			}
		}
		// if we have subValues process them
		while(limitValue != null && limitIter.hasNext()) {
			currentValue = addSegment(remaining, low, currentValue, limitValue, limitValue);
			limitValue = limitIter.next();
		}
		// else process the subranges;
		while (nextSubrangeLowValue != null  && subRangesIter.hasNext()) {
			currentValue = addSegment(remaining, low, currentValue, nextSubrangeLowValue, subRanges.get(nextSubrangeLowValue));
			nextSubrangeLowValue = subRangesIter.next();
		}

		// Whatever lies from currentValue up to high is kept as the last piece; if currentValue
		// has passed high, nothing is added.
		if(DVTNumber.greaterEqual(limit, currentValue)) {
			ParamValueNumber segmentLow = (ParamValueNumber) low.copyValue();
			segmentLow.setNumber(currentValue);
			remaining.put(segmentLow, high);
		}
		return remaining;
	}

	/**
	 * Adds the interval to the list of remaining ranges. If the interval is degenerated, 
	 * it does not add anything. 
	 * 
	 * @return the new low value for adding the next segment
	 */
	protected DVTNumber addSegment(Map<IELParamValue, IELParamValue> remaining,
			IELParamValue low, DVTNumber currentValue, DVTNumber segmentValue, DVTNumber rangeHigh) {
		// When the segment starts right at currentValue, there is no gap before it, so only the
		// cursor moves forward.
		if(DVTNumber.valueEquals(segmentValue, currentValue)) {
			// we do not add anything because we have a null range, but just make sure
			// that we go to the next one
			return DVTNumber.plus(rangeHigh, XCoverageUtils.ONE);
		}
		
		// For currentValue 3, segment 6 and rangeHigh 8, this stores [3,5] and returns 9.
		ParamValueNumber segmentLow = (ParamValueNumber) low.copyValue();
		ParamValueNumber segmentHigh = (ParamValueNumber) low.copyValue();
		
		segmentLow.setNumber(currentValue);
		segmentHigh.setNumber(DVTNumber.minus(segmentValue, XCoverageUtils.ONE));
		remaining.put(segmentLow, segmentHigh);
		
		return DVTNumber.plus(rangeHigh, XCoverageUtils.ONE);
	}
	

	/**
	 * Computes the size, if not yet set
	 */
	protected void computeSize() {
		for(Entry<IELParamValue, IELParamValue> elem : ranges.entrySet()) {
			IELParamValue low = elem.getKey();
			IELParamValue high = elem.getValue();
			DVTNumber lowValue = low.getNumber();
			DVTNumber highValue = high.getNumber();
			// This counts high minus low plus one for each inclusive range, and adds one per
			// single value.
			totalValues += DVTNumber.minus(highValue, lowValue).intValue2() + 1;
		}
		totalValues += binValues.size();		
	}
	
	/*
	 * Returns true if the given holder is an array-like holder
	 * */
	public static boolean isArrayLike(XCBinValueHolder holder) {
		return holder instanceof XCBinArrayValueHolder ||
		( holder instanceof XCBinFixedSizeArrayValueHolder && 
				((XCBinFixedSizeArrayValueHolder) holder).isFixedSize());
	}
	
 	public IELParamValue getPoint() {
		// The sampled value is found by walking up nested bins to the coverpoint; any other parent
		// gives null.
		if(_owner instanceof XCPointValueHolder) {
			return ((XCPointValueHolder) _owner).sampledValue;
		}else if(_owner instanceof XCBinValueHolder) {
			return ((XCBinValueHolder) _owner).getPoint();
		}else {
			return null;
		}

	}

	/**
	 * The number of values included in the bin
	 * @return the bin size
	 */
	public int getBinSize() {
		// Zero means not yet computed, so an empty bin recomputes on every call; computeSize adds
		// onto totalValues each time.
		if(totalValues == 0) {
			computeSize();
		}
		return totalValues;
	}

	/**
	 * @return the binIndex
	 */
	public long getBinIndex() {
		return this.binIndex;
	}

	/**
	 * @param binIndex the binIndex to set
	 */
	public void setBinIndex(int binIndex) {
		this.binIndex = binIndex;
	}

	protected String collectNumbers() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append(ranges.toString());
		sb.append("\n\n");
		sb.append(binValues.toString());
		return sb.toString();
	}
	
	// string form without the bin's values and ranges
	public String superToString() {
		return super.toString();
	}

	@Override
	public String toString() {
		return super.toString() + collectNumbers();
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getBinName() {
		return this.name;
	}

	public void updatePosition(int pos) {
		this.setPosition(pos);
	}

	public void setFlagged(boolean flag) {
		this.flagged = flag;
	}

	public long getHitCount() {
		return hitCount;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		// collect the named element for a bin
		XNamedElement xNamedElement = this.getXElement();
		if (xNamedElement != null) {
			return xNamedElement.getNamedElement();
		} else {
			return null;
		}
	}

	public boolean isIgnoreBin() {
		if(this.binType == BIN_TYPE.IGNORE_BIN) {
			return true;
		}
		return false;
	}
	
	public void setIgnoreBin() {
		this.binType = BIN_TYPE.IGNORE_BIN;
	}
	
	public void setIllegalBin() {
		this.binType = BIN_TYPE.ILLEGAL_BIN;
	}

	public boolean isIllegalBin() {
		if(this.binType == BIN_TYPE.ILLEGAL_BIN) {
			return true;
		}
		return false;
	}

	public boolean gatherNumbers(List<XCBinValueHolder> fixedSizeChildren) {
		// The single value is merged into binValues so the fixed-size children can claim it like
		// any other value.
		if(singleValue != null) {
			binValues.add(singleValue);
		}
		boolean found = false;
		for(XCBinValueHolder fixedChild : fixedSizeChildren) {
			Map<IELParamValue, XCBinValueHolder> valuesFromChild = fixedChild.takeValues(binValues);
			if(!valuesFromChild.isEmpty()) {
				// the fixed value should be found only once in the entire array
				found = true;
			}
			Map<Entry<IELParamValue, IELParamValue>, XCBinValueHolder> rangesFromChild = fixedChild.splitRanges(ranges);
			if(!rangesFromChild.isEmpty()) {
				// the fixed range should also be found only once in the entire array
				found = true;
			}
		}
		
		// A bin whose values and ranges were all claimed by fixed-size children is marked locked.
		if(binValues.isEmpty() && ranges.isEmpty()) {
			this.locked = true;
		}
		return found;
	}

	public int getTypeId() {
		return this.binType.getId();
	}

}
