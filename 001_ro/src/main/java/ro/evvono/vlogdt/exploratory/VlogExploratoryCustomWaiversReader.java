/*
 * Supplies the "vlog" language key and the two Vlog scope waiver strategies to the shared custom
 * waiver reader, which passes each factory the scope entries as a list of ordered maps.
 */
package ro.evvono.vlogdt.exploratory;

import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.exploratory.CustomWaiversExploratoryStrategy;
import ro.evvono.dvt.exploratory.ExploratoryCustomReader;

public class VlogExploratoryCustomWaiversReader extends ExploratoryCustomReader {

	@Override
	protected String getLanguage() {
		return "vlog";
	}

	@Override
	protected CustomWaiversExploratoryStrategy getScopeStrategy(List<LinkedHashMap<String, Object>> scopeListHashMap) {
		return new VlogScopeCustomWaiversExploratoryStrategy(scopeListHashMap);
	}

	/**
	 * Builds the recursive variant over the same kind of scope list.
	 */
	@Override
	protected CustomWaiversExploratoryStrategy getScopeRecursiveStrategy(List<LinkedHashMap<String, Object>> scopeListHashMap) {
		return new VlogScopeRecursiveCustomWaiversExploratoryStrategy(scopeListHashMap);
	}
}
