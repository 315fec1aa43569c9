/*
 * Splits a coverage bin's values and ranges across a fixed number of child bin holders and routes
 * each sampled value to one of them. initFromCoverbin sorts the single values and ranges by value
 * and fills each child with about totalValues/size values. It splits any range that overflows a
 * child and keys each child in rangeHolders by the values and ranges it covers. gatherNumbers
 * later rekeys children whose contents changed, drops wildcard ones and resets size to the child
 * count. hit finds a child by floor key, forwards the value to it and tracks emptyHolderCount; the
 * automatic subclass derives the value count from the size of the owning coverpoint expression.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Bin array with a fixed number of bins; the values and ranges
 * are split across the bins of the array.
 * 
 */
public class XCBinFixedSizeArrayValueHolder extends XCBinValueHolder implements IXCBinArray {

	/**
	 * Number of child bins wanted; initFromCoverbin splits into this many, and gatherNumbers
	 * overwrites it with the actual child count, which resolveThisValue returns.
	 */
	private int size;
	/**
	 * Running count adjusted in hit from each child's findStructHolder result before and after the
	 * hit, and returned by this holder's own findStructHolder.
	 */
	private int emptyHolderCount;

	/**
	 * Bin array whose values and ranges are derived from the size
	 * of the parent coverpoint expression.
	 * 
	 */
	public static class XCBinAutomaticValueHolder extends XCBinFixedSizeArrayValueHolder {
		
		public XCBinAutomaticValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue valuesOrRanges, XInstValueHolder instanceHolder, int size) {
			super(factory, element, valuesOrRanges, instanceHolder, size);
			setName(autoMode);
		}
		
		/**
		 * Filled by extractRanges with the zero low bound mapped to the computed high bound.
		 */
		public Map<IELParamValue, IELParamValue> paramValueMap = new HashMap<IELParamValue, IELParamValue>();
		
		/**
		 * Returns the value count of one range derived from the evaluated size of the owner
		 * expression. It returns -1 when the owner is not a XCPointValueHolder, the scope is empty
		 * or the result is not a number, and -1 makes initFromCoverbin return false for any
		 * non-negative size.
		 */
		@Override
		protected long extractRanges(Set<IELParamValue> values, Map<IELParamValue, IELParamValue> ranges) {
			IELParamValue expr = _owner;
			if (!(expr instanceof XCPointValueHolder)) {
				return -1;
			}
			XCPointValueHolder vhexpr = (XCPointValueHolder) expr;
			final IHidObject expression = vhexpr.getExpression();
			IHidEvaluator evaluator = (IHidEvaluator) vhexpr.getOptionsHolder();
			ELParamValueScope evaluate = ELUtils.evaluateHidObjectForSize(expression, evaluator, (IRfNamedElement) null, getCachedSimGuardian(false));
			if (ELUtils.isEmptyScope(evaluate)) {
				return -1;
			}
			IELParamValue rangeValue = XUtils.getScopeValue(evaluate).copyValue();
			if (!(rangeValue instanceof ParamValueNumber)) {
				return -1;
			}
			ParamValueNumber number = (ParamValueNumber) rangeValue;
			ParamValueNumber rangeLow = (ParamValueNumber) number.copyValue();
			ParamValueNumber rangeHigh = (ParamValueNumber) number.copyValue();
			// The low bound is set to zero; a bit vector is turned into a plain vector before
			// being stored back.
			DVTNumber low = rangeLow.getNumber();
			if (low instanceof VlogBitVector) {
				VlogBitVector copy = (VlogBitVector) low;
				copy.setValue(BigInteger.ZERO);
				low = copy.toPlainVector();
				rangeLow.setNumber(low);
			}
			// XOR of low with itself is zero, so high is zero minus one in DVTNumber arithmetic,
			// and binNo is high minus low plus one.
			DVTNumber high = DVTNumber.minus(DVTNumber.bitXor(low, low), XCoverageUtils.ONE);
			long binNo = DVTNumber.minus(high, low).bigIntegerValue().longValue() + 1;
			rangeHigh.setNumber(high);
			ranges.put(number, rangeHigh);
			getParamValueMap().put(rangeLow, rangeHigh);
			
			return binNo;
		}
		
		public Map<IELParamValue, IELParamValue> getParamValueMap() {
			return paramValueMap;
		}
		
	}

	/**
	 * Child holders keyed by what they cover; hit relies on this TreeMap ordering for its
	 * floorEntry lookup.
	 */
	private TreeMap<ValuesAndRanges, XCBinValueHolder> rangeHolders = new TreeMap<ValuesAndRanges, XCBinValueHolder>();

	public XCBinFixedSizeArrayValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue valuesOrRanges, XInstValueHolder instanceHolder, int size) {
		super(factory, element, valuesOrRanges, instanceHolder);
		rangeHolders = new TreeMap<XCBinValueHolder.ValuesAndRanges, XCBinValueHolder>();
		this.size = size;
	}

	@Override
	public long resolveThisValue() {
		return size;
	}

	@Override
	protected boolean initFromCoverbin() {
		// extractRanges fills binValues and ranges and returns the total value count.
		long totalValues = extractRanges(binValues, ranges);
		// nothing to split when the values fit in the array.
		if (totalValues <= size) {
			return false;
		}
		int crtIndex = 1;
		// Values and range entries are merged into one list sorted by value, a range being placed
		// by its low key, so children fill in ascending order.
		final List<Object> collect = Stream.concat(
				binValues.stream().map(p -> (Object) p),
				ranges.entrySet().stream().map(e -> (Object) e))
				.sorted(Comparator.comparing(item -> item instanceof Entry ? (IELParamValue) ((Entry<?, ?>) item).getKey() : (IELParamValue) item, valueOrder)).collect(Collectors.toList());
		// Integer division: with 10 values and size 3, idealSize is 3, the first two children take
		// 3 values and the last takes 4.
		long idealSize = totalValues / size;
		int crtSize = 0;
		ValuesAndRanges crtRange = new ValuesAndRanges();
		for (Object o : collect) {
			if (o instanceof IELParamValue) {
				IELParamValue val = (IELParamValue) o;
				crtSize++;
				crtRange.addValue(val);
				// A bin is closed once it holds idealSize values, and only while crtIndex is
				// below size, so the last bin is never closed here and collects everything left
				// over.
				if (crtIndex < size && crtSize >= idealSize) {
					rangeHolders.put(crtRange, new XCBinValueHolder(_factory, _named, this, getInstanceHolder(), crtRange, buildElementName(crtIndex, crtRange)));
					crtSize = 0;
					crtIndex++;
					crtRange = new ValuesAndRanges();
				}
			} else if (o instanceof Entry<?, ?>) {
				Entry<?, ?> e = (Entry<?, ?>) o;
				Object keyValue = e.getKey();
				if (!(keyValue instanceof IELParamValue)) {
					continue;
				}
				IELParamValue rangeLowLimit = (IELParamValue) keyValue;
				Object valValue = e.getValue();
				if (!(valValue instanceof IELParamValue)) {
					continue;
				}
				IELParamValue rangeHighLimit = (IELParamValue) valValue;
				// handle overflow.
				long size = DVTNumber.minus(rangeHighLimit.getNumber(), rangeLowLimit.getNumber()).bigIntegerValue().longValue();
				// Example with idealSize 4, crtSize 0 and range 0..9: size 9 splits at 3 into
				// child 0..3. Then low 4 and size 5 split at 7 into child 4..7. Then low 8 and
				// size 1 stop the loop, and 8..9 stays in the open child with crtSize 1.
				while (idealSize - crtSize < size && crtIndex < this.size) {
					// split in multiple ranges.
					IELParamValue lowLimitCopy = rangeLowLimit.copyValue();
					// Splitting needs a numeric bit-vector low bound; otherwise the rest of the
					// range goes into the current child.
					if (!(lowLimitCopy instanceof ParamValueNumber)) {
						break;
					}
					ParamValueNumber lowLimitNumberCopy = (ParamValueNumber) lowLimitCopy;
					BigInteger splitValue = rangeLowLimit.getBigValue().add(BigInteger.valueOf(idealSize - crtSize - 1));
					DVTNumber plainVector = lowLimitNumberCopy.getNumber().copy();
					if (!(plainVector instanceof VlogBitVector)) {
						break;
					}
					VlogBitVector vector = (VlogBitVector) plainVector;
					vector.setValue(splitValue);
					lowLimitNumberCopy.setNumber(vector);
					crtRange.addRange(rangeLowLimit, lowLimitNumberCopy);
					rangeHolders.put(crtRange, new XCBinValueHolder(_factory, _named, this, getInstanceHolder(), crtRange, buildElementName(crtIndex, crtRange)));
					// use the range limit for the next value range.
					ParamValueNumber nextRangeLow = (ParamValueNumber) lowLimitNumberCopy.copyValue();
					// The next piece starts one above the split point, kept at the vector's width.
					nextRangeLow.setNumber(DVTNumber.plusWidth(vector, XCoverageUtils.ONE, vector.width()));
					rangeLowLimit = nextRangeLow;
					// continue overflowing the range.
					crtRange = new ValuesAndRanges();
					crtSize = 0;
					crtIndex++;
					size = DVTNumber.minus(rangeHighLimit.getNumber(), rangeLowLimit.getNumber()).bigIntegerValue().longValue();
				}
				crtRange.addRange(rangeLowLimit, rangeHighLimit);
				crtSize += size;
			}
		}
		// Leftover values or ranges form the final child unless isUnbounded holds for them.
		if (!crtRange.isUnbounded()) {
			rangeHolders.put(crtRange, new XCBinValueHolder(_factory, _named, this, getInstanceHolder(), crtRange, buildElementName(crtIndex, crtRange)));
		}
		return true;
	}

	/**
	 * Automatic arrays name each child by its min and max bounds; others use a zero-based index,
	 * since crtIndex starts at 1.
	 */
	private String buildElementName(int crtIndex, ValuesAndRanges crtRange) {
		String pathPrefix = "";
		if (this instanceof XCBinAutomaticValueHolder) {
			return getBinName() + "[" + crtRange.getMin().intValue() + ":" + crtRange.getMax().intValue() + "]";
		}
		return getBinName() + "[" + (crtIndex - 1) + "]";
	}

	@Override
	public boolean gatherNumbers(List<XCBinValueHolder> visited) {
		// Old-to-new keys are collected first and applied after the loop, because changing
		// rangeHolders while iterating its entry set would fail.
		Map<ValuesAndRanges, ValuesAndRanges> oldToNew = new HashMap<XCBinValueHolder.ValuesAndRanges, XCBinValueHolder.ValuesAndRanges>();
		boolean anyHit = false;
		for (Entry<ValuesAndRanges, XCBinValueHolder> entry : rangeHolders.entrySet()) {
			final XCBinValueHolder binHolder = entry.getValue();
			if (!binHolder.gatherNumbers(visited)) {
				continue;
			}
			anyHit = true;
			ValuesAndRanges newRange = null;
			// A wildcard child maps to null, so it is removed below and not reinserted.
			if (!binHolder.wildcard) {
				newRange = new ValuesAndRanges(binHolder.binValues, binHolder.ranges);
			}
			oldToNew.put(entry.getKey(), newRange);
		}
		for (Entry<ValuesAndRanges, ValuesAndRanges> e : oldToNew.entrySet()) {
			ValuesAndRanges oldRange = e.getKey();
			ValuesAndRanges newRange = e.getValue();
			XCBinValueHolder removed = rangeHolders.get(oldRange);
			rangeHolders.remove(oldRange);
			if (newRange == null) {
				continue;
			}
			rangeHolders.put(newRange, removed);
		}
		size = rangeHolders.size();

		return anyHit;
	}

	@Override
	protected boolean hit(IELParamValue value) {
		if (!passesGuard(value)) {
			//if the hit does not pass the guard do not process it further
			return false;
		}
		// floorEntry returns the child whose key is the greatest not above this value in the map's
		// ordering; null means no child covers it.
		final ValuesAndRanges current = new ValuesAndRanges(value.getBigValue());
		final Entry<ValuesAndRanges, XCBinValueHolder> range = rangeHolders.floorEntry(current);
		if (range == null) {
			return false;
		}
		final XCBinValueHolder holder = range.getValue();
		if (holder == null) {
			return false;
		}
		int before = 0;
		int after = 0;
		// emptyHolderCount rises by one when the child reports zero before the hit and falls by
		// one when it reports zero after, so zero both times leaves it unchanged.
		before = holder.findStructHolder();
		if (before == 0) {
			emptyHolderCount++;
		}
		holder.hit(value);
		after = holder.findStructHolder();
		if (after == 0) {
			emptyHolderCount--;
		}
		// notify the parent holder about the newly set bin.
		if (_owner instanceof XCPointSimpleValueHolder) {
			XCPointSimpleValueHolder point = (XCPointSimpleValueHolder) _owner;
			point.setCurrentBin(holder);
			point.setValue(value);
		}
		// Returns true once a child was found, whatever that child's own hit returned.
		return true;
	}

	@Override
	public List<XCBinValueHolder> getBinValues() {
		// A fresh list in key order, so edits by callers do not reach rangeHolders.
		return new LinkedList<>(rangeHolders.values());
	}

	@Override
	protected String collectNumbers() {
		return "\n" + rangeHolders.keySet();
	}

	@Override
	protected int findStructHolder() {
		return emptyHolderCount;
	}

	public boolean isFixedSize() {
		return true;
	}
}
