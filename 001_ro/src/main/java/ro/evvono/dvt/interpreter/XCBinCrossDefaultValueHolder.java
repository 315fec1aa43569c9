/*
 * Counts hits of default cross bins and works out how many default bins a cross has. recordBin
 * turns a hit tuple into a text key and increments that key's count in a map. resolveThisValue
 * reads "defaultBinsNo" from _c. When singleValue is null, it first computes that value from the
 * owning cross: the product of each point's summed bin values, minus the bins covered by explicit
 * cross bins.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.VlogIntegerNumberFactory;

/**
 * Special bin collecting hit counts for the default cross bins
 */
public class XCBinCrossDefaultValueHolder extends XCBinValueHolder {

	/**
	 * map between the bin tuple names and the number of hits
	 */
	private Map<String, Integer> binCounts = new HashMap<String, Integer>() ;

	public XCBinCrossDefaultValueHolder(XValueHolderFactory factory, XNamedElement namedElement,
			IELParamValue parentValue, XInstValueHolder instanceHolder) {
		super(factory, namedElement, parentValue, instanceHolder);
	}

	/**
	 * increase the number of times this bin was hit
	 * @param values the bins forming the hit tuple
	 */
	public void recordBin(List<XCBinValueHolder> values) {
		// The key lists bin names with commas only between them, so bins a and b give "<a,b>"; an
		// array bin contributes its owner's name.
		StringBuilder sb = new StringBuilder();
		sb.append("<");
		for(int i=0;i<values.size();i++){
			XCBinValueHolder x = values.get(i);
			XCBinArrayValueHolder xb = null;
			if(x instanceof XCBinArrayValueHolder && ( xb = (XCBinArrayValueHolder)x)== x){
				sb.append(xb.getOwner().getBinName() + (i != values.size()-1 ? "," : ""));
			}else{
				sb.append(x.getBinName() + (i != values.size()-1 ? "," : ""));
			}
		}
		sb.append(">");
		String sbString = sb.toString();
		// An unseen key starts from 0, so its first hit stores 1.
		binCounts.put(sbString, getBinCounts().getOrDefault(sbString, 0)+1);
	}



	@Override
	protected int findStructHolder() {
		// Gives the number of distinct tuples recorded, not the total of their hits.
		return getBinCounts().size();
	}

	@Override
	protected long resolveThisValue() {

		IELParamValue valueDirectly = _c.getValueDirectly("defaultBinsNo");
		// Without a single value, the count is computed and stored first, then read back; the
		// earlier lookup is used only on the other branch.
		if(singleValue == null) {
			hasForkJoinAncestor();
			return _c.getValueDirectly("defaultBinsNo").getBigValue().longValue();
		}

		return valueDirectly.getLongValue();
	}

	/**
	 * stores the number of default bins: the size of the cross product minus the explicit cross bins
	 */
	private void hasForkJoinAncestor() {
		IELParamValue ancestor = _owner;
			if(ancestor instanceof XCPointCrossValueHolder){
				int count = 1;
				XCPointCrossValueHolder cph = (XCPointCrossValueHolder) ancestor;

				LinkedHashMap<XCPointValueHolder, Integer>tracker = cph.collectNumbers();
				for (XCPointValueHolder  p: tracker.keySet()){
					int aux = 0;
					for(XCBinValueHolder b: p.getAllBins()){
						aux+=b.resolveThisValue();
					}
					count *= aux;
				}
				int crossCount = countCrossBins(cph.getAllBins());
				// For example, points whose bin values sum to 3 and 4 give 12 tuples; with 5
				// covered by explicit cross bins, 7 default bins remain.
				int total = count - crossCount;
				_c.putValueDirectly("defaultBinsNo", ELParamValues.ParamValueNumber.ofNumber(VlogIntegerNumberFactory.create(BigInteger.valueOf(total))));
			}
	}

	private int countCrossBins(List<XCBinValueHolder> allBins) {
		int count = 0;
		for(XCBinValueHolder x : allBins){
			if(x instanceof XCBinCrossValueHolder){
				XCBinCrossValueHolder c = (XCBinCrossValueHolder) x;
				count += c.countBins();
			}
		}
		return count;
	}

	public Map<String, Integer> getBinCounts() {
		return binCounts;
	}

	public void setBinCounts(Map<String, Integer> binCounts) {
		this.binCounts = binCounts;
	}

	public long getCount(String string) {
		Integer v = binCounts.get(string);
		// A tuple that was never recorded reads as 0 hits.
		if(v == null)
			return 0;
		return v.intValue();
	}



}
