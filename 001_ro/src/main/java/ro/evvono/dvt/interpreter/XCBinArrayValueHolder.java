/*
 * Represents an array of coverage bins under a coverpoint. Individual values are kept as single
 * elements keyed by value, each with a child bin holder, and value ranges are kept as range
 * wrappers that carry a starting index. gatherNumbers builds both collections from the inherited
 * bin values and ranges in value order, giving contiguous indexes. hit routes a sampled value to
 * its single element or range and records the index, which getBinIndex adds to the inherited
 * index. resolveThisValue counts bins either by size or by evaluating a with expression per
 * candidate value. takeValues and splitRanges claim the raw values and ranges that this array
 * covers.
 */
package ro.evvono.dvt.interpreter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;

public class XCBinArrayValueHolder extends XCBinValueHolder implements IXCBinArray {

	/**
	 * Null until initFromCoverbin creates it; the constructor that takes bin values fills only the
	 * ranges.
	 */
	protected Map<IELParamValue, InternalSingleElementWrapper> singleElements;
	/**
	 * A TreeSet when built by the bin-values constructor, which requires comparable wrappers; a
	 * HashSet when created by initFromCoverbin.
	 */
	protected Set<InternalRangeWrapper> rangeElements;

	/**
	 * Next free index while gatherNumbers runs. Example: single 3, then a range with count 3, then
	 * single 9 get offsets 0, 1 (range start) and 4.
	 */
	private long rangeOffset = 0;
	/**
	 * Offset of the most recently hit single element or range within the array.
	 */
	private long currentIndex = 0;

	/**
	 * Child holder of the last hit single element; this is separate from the inherited _owner,
	 * which is the parent coverpoint.
	 */
	private XCBinValueHolder owner;

	public XCBinArrayValueHolder(XValueHolderFactory factory, XNamedElement element,
			IELParamValue level1, XInstValueHolder holder) {
		super(factory, element, level1, holder);
	}


	/**
	 * Creates one range per map entry with indexes 0, 1, 2 and so on in map order. Each range
	 * advances the index by one, not by its value count.
	 */
	public XCBinArrayValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue level1, XInstValueHolder instanceValueHolder, 
			String binName, Map<IELParamValue, IELParamValue> binValues) {
		super(factory, element, level1, instanceValueHolder);

		this.setName(binName); 

		rangeElements = new TreeSet<>();


		int rangeIndex = 0;
		for (Entry<IELParamValue, IELParamValue> binEntry : binValues.entrySet()) {
			rangeElements.add(new InternalRangeWrapper(binEntry.getKey(), binEntry.getValue(), rangeIndex++));
		}

	}
	
	/**
	 * Adds one to sampleCount for every candidate value for which the with expression gives 1.
	 * Candidates are the discrete bin values and every value of each numeric range. The coverpoint
	 * expression is evaluated once and its number is then overwritten with each candidate. Nothing
	 * is counted when the owner is not a coverpoint, when the scope is empty or when the value is
	 * not a number.
	 */
	protected void countMatches() {
		if (!(this._owner instanceof XCPointValueHolder)) {
			// only a coverpoint parent provides the array expression
			return;
		}

		// get the array elements to loop through
		
		ELParamValueScope arrayElements = ELUtils.evaluateHidObject(((XCPointValueHolder) this._owner).getExpression(), this, (BitVectorContext) null, getCachedSimGuardian(false));
		
		if (ELUtils.isEmptyScope(arrayElements)) {
			return;
		}
		
		IELParamValue elements = XUtils.getScopeValue(arrayElements).copyValue();
		
		if (!(elements instanceof ParamValueNumber)) {
			// only numeric elements are supported
			return;
		}
		
		ParamValueNumber elementsNumber = (ParamValueNumber) elements;
		
		// discrete bins
		for (IELParamValue bin: this.binValues) {
			DVTNumber value = bin.getNumber(); 
			if (matchesValue(elementsNumber, this.withExpression, value)) {
				this.sampleCount++;
			}
		}
		
		// ranged bins
		for (Entry<IELParamValue, IELParamValue> bin: this.ranges.entrySet()) {
			IELParamValue start = bin.getKey();
			IELParamValue finish = bin.getValue();
			// Ranges with a non-numeric bound contribute nothing.
			if (start instanceof ParamValueNumber && finish instanceof ParamValueNumber) {
				DVTNumber startNumber = start.getNumber();
				DVTNumber finishNumber = finish.getNumber();
				countRange(startNumber, elementsNumber, this.withExpression, finishNumber);
			}
		}
	}
	
	private void countRange(DVTNumber start, ParamValueNumber elements, IHidObject withExpression, DVTNumber finish) {
		// One expression evaluation per value that iterateRange yields, so the cost grows with the
		// width of the range.
		for (DVTNumber value : XCoverageUtils.INSTANCE.iterateRange(start, finish)) {
			if (matchesValue(elements, withExpression, value)) {
				this.sampleCount++;
			}
		}
	}

	/**
	 * Binds the shared number, set to value, as "item" in this holder's values so the expression
	 * can refer to it. An empty result or any result other than 1 counts as no match. The binding
	 * remains in place until the next call replaces it.
	 */
	private boolean matchesValue(ParamValueNumber elements, IHidObject withExpression, DVTNumber value) {
		elements.setNumber(value);
		
		// add the 'item' to the evaluation scope
		this._values.put2("item", elements);
		
		// check if the value matches
		IELParamValue flag = ELUtils.evaluateHidValue(withExpression, this, (BitVectorContext) null, this.getCachedSimGuardian(false));
		if (ELUtils.isEmptyParamValue(flag)) {
			return false;
		}
		
		if (flag.getIntValue() == 1) {
			return true;
		}
		
		return false;
	}

	/**
	 * Sums the results of the child holders for single elements that have one (the others add 0)
	 * and adds each range's total size.
	 */
	@Override
	protected int findStructHolder() {
		int tgtOffset = 0;

		for (InternalSingleElementWrapper single : this.singleElements.values()) {
			tgtOffset += single.getHolder() == null ? 0 : single.getHolder().findStructHolder();
		}

		for (InternalRangeWrapper range : this.rangeElements) {
			tgtOffset += range.getTotalSize();
		}
		return tgtOffset;
	}	
	
	/**
	 * sampleCount serves as a cache, but a count of 0 is not treated as cached, so the work is
	 * repeated. Without a with expression the count is the number of single elements plus each
	 * range's count; for example, 2 singles and a range with count 4 give 6.
	 */
	@Override
	protected long resolveThisValue() {
		if (sampleCount != 0) {
			return sampleCount;
		}

		if (this.withExpression != null) {
			this.countMatches();
			return sampleCount;
		}

		sampleCount += singleElements.size();

		for (InternalRangeWrapper irw : rangeElements) {
			sampleCount += irw.getCount();
		}

		return sampleCount;
	}

	/**
	 * When the constructor has already supplied ranges, the inherited initialisation is skipped
	 * and only the singles map is created. Otherwise the inherited initialisation runs, and on
	 * success empty collections are created for gatherNumbers to fill.
	 */
	@Override
	protected boolean initFromCoverbin() {
		if (this.rangeElements != null) {
			// we already filled the ranges
			this.singleElements = new HashMap<>();
			return true;
		}

		if (!super.initFromCoverbin()) {
			return false;
		}

		this.singleElements = new HashMap<>();
		this.rangeElements = new HashSet<>();

		return true;
	}

	/**
	 * After the guard check, a value equal to a single key goes to that element's child holder,
	 * which is created lazily with the name "bin[index]" and becomes the owner. Otherwise the
	 * first range that contains the value records it. False when nothing matches.
	 */
	@Override
	protected boolean hit(IELParamValue specificBin) {
		if (! this.passesGuard(specificBin)) {
			return false;
		}
		
		if (this.singleElements.containsKey(specificBin)) {
			InternalSingleElementWrapper wrapper = this.singleElements.get(specificBin);

			XCBinValueHolder child = wrapper.getHolder();

			if (child == null) {
				child = new XCBinValueHolder(this._factory, this._named, this, this.getInstanceHolder());

				child.setName(getBinName() + "[" + wrapper.getIndex() + "]");

				wrapper.setHolder(child);
			}

			this.currentIndex = wrapper.getIndex();

			child.hit(specificBin);

			this.setOwner(child);

			return true;
		}

		// look for a range containing the value
		if (this.rangeElements == null) {
			return false;
		}

		for (InternalRangeWrapper irw : this.rangeElements) {
			if (!irw.contains(specificBin)) {
				continue;
			}

			irw.recordValue(specificBin, this);

			this.currentIndex = irw.getIndex();

			return true;
		}


		return false;
	}

	public IHidObject getParamObject() {
		return withExpression;
	}

	/**
	 * Maps every raw value covered by a single element or a range to this array rather than to the
	 * child holder, creating missing child holders for matched singles. Claimed values are
	 * collected first and removed afterwards, so rawBins is not changed during iteration and keeps
	 * only the unclaimed values.
	 */
	@Override
	protected Map<IELParamValue, XCBinValueHolder> takeValues(Set<IELParamValue> rawBins) {
		Map<IELParamValue, XCBinValueHolder> retMap = new LinkedHashMap<>();

		List<IELParamValue> found = new LinkedList<>();

		for (IELParamValue rawBin : rawBins) {
			// STEP 0. check in single elements
			if (this.singleElements.containsKey(rawBin)) {
				// single element present, take it

				InternalSingleElementWrapper wrapper = this.singleElements.get(rawBin);

				// create a workable element (e.g. a holder in the "singles" wrapper)
				if (wrapper.getHolder() == null) {
					wrapper.setHolder(new XCBinValueHolder(this._factory, this._named, this, this.getInstanceHolder()));
				}

				retMap.put(rawBin, this);

				found.add(rawBin);

				// to the next raw bin
				continue;
			}

			// STEP 1. check in ranges
			for (InternalRangeWrapper range : rangeElements) {
				if (range.contains(rawBin)) {
					retMap.put(rawBin, this);

					found.add(rawBin);

					// this is enough, go to the next raw bin
					break;
				}
			}
		}

		rawBins.removeAll(found);

		return retMap;
	}

	/**
	 * For each remaining range, claims the singles inside it as (v, v) pairs and its intersections
	 * with this array's ranges. The pieces that splitEntry returns, sorted by valueOrder, then
	 * replace the contents of remainingRanges.
	 */
	@Override
	protected Map<Entry<IELParamValue, IELParamValue>, XCBinValueHolder> splitRanges(Map<IELParamValue, IELParamValue> remainingRanges) {
		Map<Entry<IELParamValue, IELParamValue>, XCBinValueHolder> retMap = new LinkedHashMap<>();

		Map<DVTNumber, DVTNumber> included;		
		List<DVTNumber> excluded;

		Map<IELParamValue, IELParamValue> originalRaw = new TreeMap<>(valueOrder);

		Entry<IELParamValue, IELParamValue> found;

		for (Entry<IELParamValue, IELParamValue> range : remainingRanges.entrySet()) {
			excluded = new LinkedList<>();

			included = new TreeMap<>(numberOrder);

			// STEP 0. check in single
			for (Entry<IELParamValue, InternalSingleElementWrapper> single : this.singleElements.entrySet()) {
				IELParamValue singleKey = single.getKey();

				if (isWithin(singleKey.getNumber(), range)) {
					retMap.put(Map.entry(singleKey, singleKey), this);

					// Assumes that every single key is a ParamValueNumber.
					excluded.add(((ParamValueNumber) singleKey).getNumber());
				}
			}

			// STEP 1. check in ranges
			for (InternalRangeWrapper subRange : rangeElements) {
				found = intersect(subRange.getBounds(), range);

				if (found == null) {
					continue;
				}

				retMap.put(found, this);

				included.put(((ParamValueNumber) found.getKey()).getNumber(), ((ParamValueNumber) found.getValue()).getNumber());
			}

			// STEP 2. add to inverted map
			originalRaw.putAll(splitEntry(range, excluded, included));
		}

		// override with leftovers that need to be scanned
		remainingRanges.clear();
		remainingRanges.putAll(originalRaw);

		// may overlap ranges
		return retMap;
	}


	@Override
	protected String collectNumbers() {
		StringBuilder builder = new StringBuilder();

		builder
		.append("\n")
		.append(this.rangeElements.toString())
		.append("\n\n")
		.append(this.singleElements.keySet().toString());


		return builder.toString();
	}

	@Override
	public long getBinIndex() {
		return super.getBinIndex() + currentIndex;
	}

	@Override
	public List<XCBinValueHolder> getBinValues() {
		List<XCBinValueHolder> gui = new LinkedList<>();

		XCBinValueHolder checker = null;

		for (Entry<IELParamValue, InternalSingleElementWrapper> singleElement : this.singleElements.entrySet()) {
			checker = singleElement.getValue().getHolder();

			if (checker == null) {
				checker = new XCBinValueHolder(this._factory, this._named, this, this.getInstanceHolder(), singleElement.getKey());
			}

			checker.setFlagged(true);

			gui.add(checker);
		}

		for (InternalRangeWrapper range : this.rangeElements) {
			gui.addAll(range.getChildren(this));
		}

		return gui;
	}

	/**
	 * Maps each range's start to its limit; ranges with the same start collapse into the last one.
	 */
	public Map<DVTNumber, DVTNumber> hasForkJoinAncestor() {
		Map<DVTNumber, DVTNumber> ctRangeMap = new HashMap<>();

		for (InternalRangeWrapper range : this.rangeElements) {
			ctRangeMap.put(range.getStart(), range.getLimit());
		}

		return ctRangeMap;
	}

	/**
	 * Maps each range's low bound to its high bound and each single value to itself; a single
	 * value equal to a range's low bound replaces that entry.
	 */
	public Map<IELParamValue, IELParamValue> isRootNamed() {
		Map<IELParamValue, IELParamValue> rtlRangeMap = new HashMap<>();

		for (InternalRangeWrapper range : this.rangeElements) {
			rtlRangeMap.put(range.getLow(), range.getHigh());
		}

		for (IELParamValue single : this.singleElements.keySet()) {
			rtlRangeMap.put(single, single);
		}

		return rtlRangeMap;
	}

	public XCBinValueHolder getOwner() {
		return owner;
	}

	public void setOwner(XCBinValueHolder owner) {
		this.owner = owner;
	}


	/**
	 * Merges the inherited discrete values and range entries, sorts them by value (by start for
	 * ranges) using valueOrder, and assigns offsets in that order. The single-element path casts
	 * _owner to a coverpoint holder, so this requires a coverpoint parent.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean gatherNumbers(List<XCBinValueHolder> causalUsage) {
		boolean flagged = super.gatherNumbers(causalUsage);
		Stream<?> asUnitObj;

		Stream<?> asUnitEntry;

		Object soFarPC;

		DVTNumber orthogonalAllocator;

		InternalRangeWrapper initSolverOracle;

		InternalSingleElementWrapper workspaceAnalyzer;

		XCBinValueHolder exposedSolver;

		DVTNumber localThreadGuard;

		IELParamValue finalisedSelector;

		asUnitObj = this.binValues.stream();
		asUnitEntry = this.ranges.entrySet().stream();

		for (Object anEther : Stream.concat(asUnitObj, asUnitEntry)
			.sorted(Comparator.comparing(x -> x instanceof Entry ? ((Entry<IELParamValue, IELParamValue>) x).getKey() : ((IELParamValue) x), valueOrder))
			.collect(Collectors.toList())) {
			if (anEther instanceof Entry) {
				Entry soFar = (Entry) anEther;

				if (!(soFar.getKey() instanceof IELParamValue)) {
					continue;
				}

				IELParamValue key = (IELParamValue) soFar.getKey();

				if (!(soFar.getValue() instanceof IELParamValue)) {
					continue;
				}

				IELParamValue value = (IELParamValue) soFar.getValue();

				// range
				initSolverOracle = new InternalRangeWrapper(key, value, rangeOffset);

				// A range takes as many indexes as its count, and a single element takes one.
				rangeOffset += initSolverOracle.getCount();

				this.rangeElements.add(initSolverOracle);
			}

			if (anEther instanceof IELParamValue) {
				IELParamValue underTest = (IELParamValue) anEther;


				// single element
				workspaceAnalyzer = new InternalSingleElementWrapper(rangeOffset++);

				exposedSolver = new XCBinValueHolder(this._factory, this._named, this, this.getInstanceHolder());

				exposedSolver.setName(getBinName() + "[" + underTest.getIntValue() + "]");

				workspaceAnalyzer.setHolder(exposedSolver);

				localThreadGuard = ((ParamValueNumber) underTest).getNumber();

				finalisedSelector = ((XCPointValueHolder) this._owner).getResolvedValue();

				// With no resolved coverpoint value, the raw value is the key; otherwise the key
				// is a copy of the resolved value whose number is combined with the element number
				// through bitOrWidth at the resolved width.
				if (finalisedSelector == null) {
					this.singleElements.put(underTest, workspaceAnalyzer);

					continue;
				}

				// combine the resolved value with the element number
				soFarPC = finalisedSelector.copyValue();

				orthogonalAllocator = finalisedSelector.getNumber();

				localThreadGuard = DVTNumber.bitOrWidth(orthogonalAllocator, localThreadGuard, orthogonalAllocator.width());

				((ParamValueNumber) soFarPC).setNumber(localThreadGuard);

				this.singleElements.put((IELParamValue) soFarPC, workspaceAnalyzer);
			}
		}

		return flagged;
	}
}
