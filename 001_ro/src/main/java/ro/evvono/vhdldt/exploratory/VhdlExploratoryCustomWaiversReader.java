/*
 * VHDL binding for the exploratory custom-waivers reader: each hook the base reader calls returns
 * a VHDL-specific value, the language tag or one of two scope strategies. Each strategy receives
 * the scope entries list parsed from the waivers file.
 */
package ro.evvono.vhdldt.exploratory;

import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.exploratory.CustomWaiversExploratoryStrategy;
import ro.evvono.dvt.exploratory.ExploratoryCustomReader;

public class VhdlExploratoryCustomWaiversReader extends ExploratoryCustomReader {
	@Override
	protected String getLanguage() {
		return "vhdl";
	}

	/**
	 * Both factories hand the same list reference to the strategy, so the strategy works on the
	 * parsed entries.
	 */
	@Override
	protected CustomWaiversExploratoryStrategy getScopeStrategy(List<LinkedHashMap<String, Object>> scopeListHashMap) {
		return new VhdlScopeCustomWaiversExploratoryStrategy(scopeListHashMap);
	}

	@Override
	protected CustomWaiversExploratoryStrategy getScopeRecursiveStrategy(List<LinkedHashMap<String, Object>> scopeListHashMap) {
		return new VhdlScopeRecursiveCustomWaiversExploratoryStrategy(scopeListHashMap);
	}

}
