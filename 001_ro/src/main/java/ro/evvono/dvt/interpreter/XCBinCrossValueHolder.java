package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.DVTNumber;

public class XCBinCrossValueHolder extends XCBinValueHolder {

	/**
	 * Class used for filtering values for covergroup cross coverage and for
	 * default bin values
	 */
	static class XCPointFragment {
		/**
		 * map between the bin from the point and the filters that applie to
		 * it, for ex: <x,[1,2]>
		 */
		private Map<XCBinValueHolder, XFragments> bins;

		/**
		 * flag marking a fragment that covers the whole point
		 */
		private boolean full;

		/**
		 * flag marking a fragment that matches nothing
		 */
		private boolean inverted;

		/**
		 * creates a copy of this fragment
		 */
		public XCPointFragment copy(){
			// A full fragment with no bin map is copied by its flags alone, because it has no map
			// to copy.
			if( full && (bins == null || bins.isEmpty())){
				return new XCPointFragment(full, point, complete);
			} else {				
				// The map is copied but its XFragments values are shared, so later edits to a
				// range are seen through both copies.
				return new XCPointFragment(new HashMap<>( bins ), point);
			}
		}

		/**
		 * flag memorizing if this is a complete fragment 
		 */
		private boolean complete;

		/**
		 * point over which this fragment is constructed
		 */
		private XCPointValueHolder point;

		/**
		 * cached number of values count
		 */
		int cachedCount = -1;


		public int count(){
			// The count is cached on first use, so changing bins or full afterwards leaves a stale
			// result.
			if(cachedCount != -1) return cachedCount;

			cachedCount = 0;

			if(full){
				for(XCBinValueHolder binValueHolder : point.getAllBins() )
					cachedCount += binValueHolder.resolveThisValue();
				return cachedCount;
			}

			for(Entry<XCBinValueHolder, XFragments> e2 : bins.entrySet() ){
				XCBinValueHolder bin = e2.getKey();
				XFragments fragments = e2.getValue();
				// A partly filtered array bin adds the size of its ranges, a fully covered array
				// bin adds its own value count, and any other bin adds one.
				if(bin instanceof XCBinArrayValueHolder && !fragments.full)
					cachedCount += fragments.distance();
				else if(bin instanceof XCBinArrayValueHolder && fragments.full)
					cachedCount += bin.resolveThisValue();
				else 
					++cachedCount;
			}

			return cachedCount;
		}

		/**
		 * constructs a point fragment
		 * @param full flag to specify full point fragment
		 * @param point the point for which the fragment is built
		 * @param complete flag to specify is the complete point fragment
		 */
		public XCPointFragment (boolean full, XCPointValueHolder point, boolean complete){
			this.full = full;
			// A fragment built with full set to false starts inverted, which means it matches
			// nothing.
			this.inverted  = !full;
			this.point = point;
			this.complete = complete;
		}


		/**
		 * constructor
		 * @param bins the filters of each bin
		 * @param point the point for which the fragment is built
		 */
		public XCPointFragment(Map<XCBinValueHolder, XFragments> bins, XCPointValueHolder point) {
			this.bins = bins;
			this.point = point;
		}


		/**
		 * puts an entry (fragment) into the bin
		 * @param bin
		 * @param fragments
		 */
		private void putBin(XCBinValueHolder bin, XFragments fragments) {
			// When a bin appears again, its new ranges are added into the XFragments it already
			// has rather than replacing it.
			if(!bins.containsKey(bin))
				bins.put(bin, fragments);
			else {
				XFragments f3 = bins.get(bin);
				f3.addAllEntries(fragments);
			}
		}

		private void putEmptyBin(XCBinValueHolder bin) {
			bins.put(bin, new XFragments());
		}

		private void putAllBins(List<XCBinValueHolder> allBins) {
			for(XCBinValueHolder bin : allBins)
				bins.put(bin, new XFragments());
		}

		/**
		 * checks if the given bin is accepted by this fragment
		 * @param bin
		 */
		public boolean accepts(XCBinValueHolder bin){
			if(full ){
				return true;
			}else {
				if(!bins.containsKey(bin)){
					return false;
				}
				XFragments f = bins.get(bin);
				// A bin whose filter has no ranges accepts nothing, even though the bin is listed.
				if(f.isEmpty() ){
					return false;
				}
				return f.covers(bin.getPoint());
			}
		}


		/**
		 * merges two fragments
		 * @param fragment
		 */
		private void mergeFragment(XCPointFragment fragment) {

			// A complete fragment takes over the bins of a non-complete fragment and stops being
			// full, so the merge narrows it to the other point's bins.
			if(complete && !fragment.complete){
				full = false;
				bins = fragment.bins == null ? null : new HashMap<>(fragment.bins);
				complete = false;
				inverted = fragment.inverted;
				return;
			}

			// Merging in a full fragment changes nothing, and an inverted fragment stays empty
			// whatever is merged into it.
			if(fragment.full || inverted){
				return;
			}
			if(fragment.inverted){
				bins = null;
				inverted = true;
				return;
			}
			Map<XCBinValueHolder, XFragments> newBins = new HashMap<>();

			boolean somethingLeft = false;
			for(Entry<XCBinValueHolder, XFragments> e : fragment.bins.entrySet()){
				XCBinValueHolder b = e.getKey();
				// The bin sets are intersected: a bin that is missing from either side is dropped.
				if(bins == null || !bins.containsKey(b))
					continue;
				Map<IELParamValue, IELParamValue> f = e.getValue().entries;
				if(f == null) continue;
				XFragments f2 = bins.get(b);
				// A fully covered bin takes the other side's ranges unchanged, and partial bins
				// get the overlap of both range sets.
				if(f2.full){
					newBins.put(b, new XFragments(f));
					somethingLeft = true;
				}else {
					Map<IELParamValue, IELParamValue> f3 = f2.entries;
					f2 = new XFragments(intersect(f, f3));
					if(!f2.isEmpty())
						somethingLeft = true;
					newBins.put(b, f2);
				}
			}
			if(bins != null)
				bins.clear();
			bins = newBins;
			// If no bin keeps any range, the fragment becomes inverted with a null map, which
			// marks an empty intersection.
			if(!somethingLeft){
				inverted = true;
				bins = null;
			}
		}

		/**
		 * @return the first bin of this fragment or null if there is none
		 */
		public XCBinValueHolder firstBin() {
			if(bins.isEmpty())
				return null;
			return bins.keySet().iterator().next();
		}


		/**
		 * intersects two sets of ranges
		 * @param f
		 * @param f2
		 * @return the ranges covered by both
		 */
		private Map<IELParamValue, IELParamValue> intersect(Map<IELParamValue, IELParamValue> f,
				Map<IELParamValue, IELParamValue> f2) {
			if(f == null)
				f = Collections.emptyMap();
			if(f2 == null)
				f2 = Collections.emptyMap();
			if(f.isEmpty() || f2.isEmpty())
				return new LinkedHashMap<IELParamValue, IELParamValue>();
			
			List<Entry<IELParamValue, IELParamValue>> f1e = new ArrayList<>(f.entrySet()), f2e = new ArrayList<>(f2
					.entrySet());
			// Both lists are sorted so that a single two-pointer pass can walk them together.
			f1e.sort(entryOrder);
			f2e.sort(entryOrder );
			Map<IELParamValue, IELParamValue> res = new LinkedHashMap<IELParamValue, IELParamValue>();
			int i = 0, j = 0;
			while(i < f1e.size() && j < f2e.size()){
				Entry<IELParamValue, IELParamValue> e1 = f1e.get(i), e2 = f2e.get(j);
				IELParamValue min1 = e1.getKey(), max1 = e1.getValue(), min2 = e2.getKey(), max2 = e2.getValue();
				// The names are swapped: n1max holds the lower bound of the second list and n2min
				// holds the upper bound of the first, so min is the larger lower bound and max is
				// the smaller upper bound.
				DVTNumber n1min = ((ParamValueNumber)min1).getNumber() , n1max = ((ParamValueNumber)min2).getNumber(), n2min = ((ParamValueNumber)max1).getNumber(), n2max = ((ParamValueNumber)max2).getNumber();

				IELParamValue min = DVTNumber.greaterThan(n1min, n1max) ? min1 : min2;
				IELParamValue max = DVTNumber.lessThan(n2min,n2max) ? max1 : max2;
				if(DVTNumber.lessEqual(((ParamValueNumber)min).getNumber(), ((ParamValueNumber)max).getNumber())  )//avoid adding values such 3-2
					res.put(min, max);

				// The range that ends first is advanced, and both move when they end together. For
				// [1,5] and [3,8] the pass stores 3..5 and then moves past [1,5].
				if(DVTNumber.lessThan(n2min,n2max))
					++i;
				else if(DVTNumber.greaterThan(n2min,n2max))
					++j;
				else {
					++i;++j;
				}
			}
			return res;
		}

		public boolean isInverted(){
			return this.inverted;
		}

		public XCPointFragment normalize() {
			// Complete fragments are left as they are; a full fragment that is not complete
			// normalizes to an inverted, empty one.
			if(complete) return this;

			XCPointFragment np = new XCPointFragment(new HashMap<>(), this.point);

			if(full){
				np.inverted = true;
				return np;
			}

			for(XCBinValueHolder b : this.point.getAllBins()){
				// Point bins missing from this fragment become fully covered entries, and array
				// bins with partial ranges are split again over the filtered values.
				if( !bins.containsKey(b)) 
					np.putEmptyBin(b);
				else if(b instanceof XCBinArrayValueHolder && b == (XCBinArrayValueHolder) b  ){
					XFragments f = bins.get(b);
					if(f.full)
						continue;
					XCBinValueHolder auxBin = new XCBinArrayValueHolder(b.getFactory(), b._named, b, b.getInstanceHolder(), "", f.entries);
					auxBin.initFromCoverbin();
					Map<IELParamValue, IELParamValue> aux = ((XCBinArrayValueHolder)b).isRootNamed();
					auxBin.splitRanges(aux);

					np.bins.put(b, new XFragments(aux));
				}
			}

			return np;
		}

		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("\n" + point.toString() +":\n");
			if(full){
				sb.append("\tFULL CP");
				return sb.toString();
			}
			for(Entry<XCBinValueHolder, XFragments>e : bins.entrySet()){
				sb.append( "\t" + e.getKey().getBinName() + " = " + e.getValue().toString() + " \n");
			}
			return sb.toString();
		}
	}

	private XCBinCrossValueHolder parent;

	private List<XCBinCrossValueHolder> children;

	private List<XCPointFragment> fragments;

	private int pointCount;

	public int countBins() {
		if(fragments == null || fragments.isEmpty()){
			int count = 0;
			//count using the children
			int n = children == null ? 0 : children.size();
			// When the bin has no fragments, its size comes from the children by
			// inclusion-exclusion over every non-empty subset. Subsets of odd size add and even
			// size subtract, so with A and B the total is |A| + |B| - |A∩B|. The loop runs 2^n - 1
			// times.
			for(int i=1;i<(1<<n);i++){
				XCBinCrossValueHolder cChild = null;
				int ones = Integer.bitCount(i);
				for(int j=0;j<n;j++){
					if((i & 1<<j) != 0){
						if(cChild == null)
							cChild = (XCBinCrossValueHolder) children.get(j).copyForScope();
						else {
							cChild.mergeFragments(children.get(j));
						}
					}
				}
				if(cChild != null){
					int countedAux = cChild.countBins();
					if(ones % 2 == 1)
						count += countedAux;
					else {
						count -= countedAux;
					}
				}
			}

			return count;
		}
		//count using the fragments
		int count = 1;
		for(XCPointFragment f : fragments){
			// Any inverted point makes the cross product empty; otherwise the point counts
			// multiply, so 2 and 3 give 6.
			if(f.inverted) return 0;
			count*= f.count();	
		}
		return count;
	}


	@Override
	public XValueHolder copyForScope() {
		XCBinCrossValueHolder xcbch = new XCBinCrossValueHolder(_factory , _named, parent, getInstanceHolder());
		xcbch.pointCount = pointCount;
		List<XCPointFragment> f3 = new ArrayList<>();
		// Only fragments are copied, and a null list here throws, so a holder built from children
		// cannot be copied.
		for(XCPointFragment f:fragments){
			f3.add(f.copy());
		}
		xcbch.fragments = f3;

		return xcbch;
	}


	public XCBinCrossValueHolder(XValueHolderFactory factory, XNamedElement namedElement, IELParamValue parentValue,
			XInstValueHolder instanceHolder) {
		super(factory, namedElement, parentValue, instanceHolder);
		binType = BIN_TYPE.CROSS_BIN;
		if(parentValue instanceof XCPointCrossValueHolder){
			XCPointCrossValueHolder sparent = (XCPointCrossValueHolder) parentValue;
			pointCount = sparent.getPointCount();
		}
	}

	/**
	 * creates the default bin holder of a cross
	 * @param cph the cross point
	 */
	public static XCBinCrossDefaultValueHolder createDefaultHolder(XCPointCrossValueHolder cph) {
		XNamedElement namedElement = XNamedElement.fromEvaluator(
				cph.getNamedElement(), cph, true, cph.getCachedSimGuardian(false).isLinterStaticAnalysisMode());
		return new XCBinCrossDefaultValueHolder(cph.getFactory(), namedElement, cph, cph.getInstanceHolder());
	}


	/**
	 * creates a cross bin value holder built from point fragments
	 * @param cph the cross point
	 * @param fragments the fragments of each point
	 */
	public static XCBinCrossValueHolder createWithFragments(XCPointCrossValueHolder cph, List<XCPointFragment> fragments){
		XNamedElement namedElement = XNamedElement.fromEvaluator(
				cph.getNamedElement(), cph, true, cph.getCachedSimGuardian(false).isLinterStaticAnalysisMode());
		XCBinCrossValueHolder cb = new XCBinCrossValueHolder(cph.getFactory(), namedElement, cph, cph.getInstanceHolder());
		cb.fragments = fragments;
		return cb;
	}

	/**
	 * creates a cross bin value holders
	 * @param cph the cross point
	 * @param children the cross bins combined by this one
	 */
	public static XCBinCrossValueHolder createWithChildren(XCPointCrossValueHolder cph, List<XCBinCrossValueHolder> children){
		XNamedElement namedElement = XNamedElement.fromEvaluator(
				cph.getNamedElement(), cph, true, cph.getCachedSimGuardian(false).isLinterStaticAnalysisMode());
		XCBinCrossValueHolder cb = new XCBinCrossValueHolder(cph.getFactory(), namedElement, cph, cph.getInstanceHolder());
		cb.children = children;
		return cb;
	}

	/**
	 * creates a cross bin restricted to the given bins on their point and full on the other points
	 * @param cph the cross point
	 * @param input the list of bins to be included in the fragment
	 */
	public static XCBinCrossValueHolder createFor(XCPointCrossValueHolder cph, List<XCBinValueHolder> input) {
		int h = cph.getPointCount();
		List<XCPointFragment> fragments = new ArrayList<>(h);

		XCBinCrossValueHolder cb = createWithFragments(cph, fragments);

		// With no input, the fragment list stays empty, so countBins falls back to the children
		// path.
		if(input == null || input.isEmpty())
			return cb;

		// The point is taken from the first input bin, and all input bins are assumed to belong to
		// that same point.
		int pointIndex = cph.indexOf(input.get(0));
		int i = 0;
		LinkedHashMap<XCPointValueHolder, Integer> tracker = cph.collectNumbers();
		for(XCPointValueHolder p: tracker.keySet()){
			if(pointIndex == i){
				XCPointFragment fragment = new XCPointFragment(new HashMap<>(), p);
				fragment.putAllBins(input);
				fragments.add(i++,fragment);
			}else 
				fragments.add(i++, new XCPointFragment(true, p, true));
		}

		return cb;
	}

	/**
	 * builds a point fragment from range and single value filters
	 * @param ranges the ranges of each bin
	 * @param single the single values of each bin
	 * @param bPoint the point for which the fragment is built
	 */
	public static XCPointFragment buildFragment(Map<Entry<IELParamValue,IELParamValue>,XCBinValueHolder> ranges,
			Map<IELParamValue, XCBinValueHolder> single,
			XCPointValueHolder bPoint){
		XCPointFragment pointFragment = new XCPointFragment(new HashMap<>(), bPoint);

		for(Entry<Entry<IELParamValue,IELParamValue>,XCBinValueHolder>  e : ranges.entrySet()){
			Entry<IELParamValue,IELParamValue> range = e.getKey();
			XCBinValueHolder b = e.getValue();
			Map<IELParamValue,IELParamValue> f3 = new HashMap<>();
			f3.put(range.getKey(), range.getValue());
			pointFragment.putBin(b, new XFragments(f3 ));
		}
		for(Entry<IELParamValue, XCBinValueHolder> n : single.entrySet()){
			IELParamValue value = n.getKey();
			XCBinValueHolder b = n.getValue();
			Map<IELParamValue,IELParamValue> smallRange = new HashMap<>();
			// A single value is stored as the range value..value.
			smallRange.put(value, value);
			pointFragment.putBin(b, new XFragments(smallRange));
		}
		return pointFragment;	
	}


	/**
	 * merges the fragments of the given cross bin into this one
	 * @param cph
	 */
	public void mergeFragments(XCBinCrossValueHolder cph) {
		List<XCPointFragment> oFragments = cph.fragments;
		for(int i=0;i<pointCount;i++){
			fragments.get(i).mergeFragment(oFragments.get(i));
			// Stops at the first empty point, because the whole intersection is already empty and
			// the remaining points are left unmerged.
			if(fragments.get(i).isInverted()){
				//excluded bin 
				return;
			}
		}
	}


	private void mergeFragmentMaps(Map<XCBinValueHolder, Map<IELParamValue, IELParamValue>> orig,
			Map<XCBinValueHolder, Map<IELParamValue, IELParamValue>> update) {
		for(Entry<XCBinValueHolder, Map<IELParamValue, IELParamValue>> e : update.entrySet()){
			XCBinValueHolder updateBin = e.getKey();
			Map<IELParamValue, IELParamValue> rangeValues = e.getValue();
			if( !orig.containsKey(updateBin)){
				orig.put(updateBin,rangeValues);
			}else {
				Map<IELParamValue, IELParamValue> f2 = orig.get(updateBin);
				if(f2 == null)
					continue;
				if(rangeValues == null)
					orig.put(updateBin, null);
				else {
					rangeValues = intersectMaps(rangeValues, f2);
					orig.put(updateBin, rangeValues);
				}
			}
		}
	}

	private Map<IELParamValue, IELParamValue> intersectMaps(Map<IELParamValue, IELParamValue> f1,
			Map<IELParamValue, IELParamValue> f2) {
		List<Entry<IELParamValue, IELParamValue>> f1l = new ArrayList<>();
		f1l.addAll(f1.entrySet());
		f1l.addAll(f2.entrySet());
		Collections.sort(f1l, entryOrder);
		Map<IELParamValue, IELParamValue> res = new LinkedHashMap<IELParamValue, IELParamValue>();
		IELParamValue min = null, max=null;
		for(Entry<IELParamValue, IELParamValue> e :f1l){
			IELParamValue min2 = e.getKey();
			IELParamValue max2 = e.getValue();
			// The entries are sorted and merged while they overlap: [1,3], [2,6] and [8,9] become
			// [1,6] and [8,9]. This is a union, not an intersection.
			if(min == null){
				min = min2;
				max = max2;
			}else if ( max == null ){
				continue;
			} else {
				DVTNumber maxNum = ((ParamValueNumber) max).getNumber();
				if(DVTNumber.greaterEqual(maxNum, ((ParamValueNumber)min2).getNumber())){
					if(DVTNumber.greaterEqual(((ParamValueNumber)max2).getNumber(),maxNum))
						max = max2;
				}else {
					res.put(min, max );
					min = min2;
					max = max2;
				}
			}
		}
		if(min != null)
			res.put(min, max);
		return res;
	}


	/**
	 * checks if the given bin tuple matches this cross bin
	 * @param values one bin for each point of the cross
	 */
	public boolean matchesTuple(List<XCBinValueHolder> values) {		
		// A bin made of children matches when any child matches.
		if(children != null && !children.isEmpty()) {
			for(XCBinCrossValueHolder child : children) {
				if(child.matchesTuple(values))
					return true;
			}
			return false;
		}
		// A tuple with the wrong number of points never matches.
		if(values.size() != pointCount)
			return false;
		for(int i=0;i<pointCount;i++){
			XCBinValueHolder value = values.get(i);
			if(!fragments.get(i).accepts(value))
				return false;
		}


		return true;
	}

	protected void normalize() {
		if(fragments == null || fragments.isEmpty())
			return;
		for(int i=0;i<fragments.size();i++){
			fragments.set(i, fragments.get(i).normalize());
		}
	}

	@Override
	protected String collectNumbers() {
		if(fragments != null && !fragments.isEmpty())
			return "\n" + fragments.toString();
		return "\n" + children.toString();
	}

	public void recordValues(List<XCBinValueHolder> values) {
		// The hit count rises once per call; the tuple values are not checked.
		hitCount++;
	}


	static class XFragments{
		/**
		 * the entries for this values fragment
		 */
		private Map<IELParamValue, IELParamValue> entries;

		/**
		 * cached size of the covered range
		 */
		int cachedSize = -1;

		/**
		 * flag marking a fragment that covers the whole bin
		 */
		boolean full;



		public XFragments (Map<IELParamValue, IELParamValue> values){
			this.entries = values;
		}

		public XFragments() {
			this.full = true;
		}

		/**
		 * @return the number of values covered by the entries
		 */
		public int distance(){
			if(cachedSize != -1)
				return cachedSize;
			cachedSize = 0;
			if(entries == null)
				return cachedSize;
			for(Entry<IELParamValue, IELParamValue> e : entries.entrySet()){
				IELParamValue min = e.getKey(), max = e.getValue();
				DVTNumber maxNum = max.getNumber(), minNum = min.getNumber();
				DVTNumber delta = DVTNumber.directionOf(maxNum, minNum);
				// Counts each range inclusively, so [3,7] adds 5 values.
				cachedSize += delta.intValue2() + 1;
			}
			return cachedSize;
		}

		/**
		 * checks if the value lies in one of the entries
		 * @param value
		 */
		public boolean covers(IELParamValue value) {
			if(full ) return true;
			DVTNumber pointNum = value.getNumber();
			for(Entry<IELParamValue, IELParamValue> entry : entries.entrySet()) {
				// A null entry counts as covering every value.
				if(entry == null)
					return true;
				IELParamValue min = entry.getKey(), max = entry.getValue();
				if(DVTNumber.greaterEqual(max.getNumber(), pointNum) && DVTNumber.greaterEqual(pointNum, min.getNumber()))
					return true;
			}
			return false;
		}

		/**
		 * add all the entries to the current fragment
		 * @param f
		 */
		private void addAllEntries(XFragments f){
			this.entries.putAll(f.entries);
		}

		@Override
		public String toString(){
			if(full) 
				return "FULL BIN";
			return entries.toString();
		}

		public boolean isEmpty() {
			// A full fragment is never empty, even though it has no entries.
			if(!full && (entries == null || entries.isEmpty()))
				return true;

			return false;
		}

	}

	@Override
	public IELParamValue copyValue() {
		return copyForScope();
	}



}
