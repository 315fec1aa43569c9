/*
 * VHDL binding for the exploratory waivers writer. The base writer passes the strategies attached
 * to one waiver. The two lookups take back the scope entries held by the plain scope strategy and
 * by the recursive scope strategy.
 */
package ro.evvono.vhdldt.exploratory;

import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.exploratory.CustomWaiversExploratoryStrategy;
import ro.evvono.dvt.exploratory.ExploratoryCustomWriter;

public class VhdlExploratoryGeneratedWaiversWriter extends ExploratoryCustomWriter {

	@Override
	protected String getLanguage() {
		return "vhdl";
	}

	@Override
	protected List<LinkedHashMap<String, Object>> getScopeStack(List<CustomWaiversExploratoryStrategy> listOfStrategiesPerWaiver) {
		// Scans in list order and returns the scope list of the first plain VHDL scope strategy.
		// Recursive strategies extend a different base here, so they are skipped.
		for (CustomWaiversExploratoryStrategy strategy : listOfStrategiesPerWaiver) {
			if (strategy instanceof VhdlScopeCustomWaiversExploratoryStrategy) return ((VhdlScopeCustomWaiversExploratoryStrategy) strategy).getScopeList();
		}
		// An empty list, or one with no matching strategy, yields null rather than an empty list.
		return null;
	}

	@Override
	protected List<LinkedHashMap<String, Object>> getScopeStackRecursive(List<CustomWaiversExploratoryStrategy> listOfStrategiesPerWaiver) {
		for (CustomWaiversExploratoryStrategy strategy : listOfStrategiesPerWaiver) {
			if (strategy instanceof VhdlScopeRecursiveCustomWaiversExploratoryStrategy) return ((VhdlScopeRecursiveCustomWaiversExploratoryStrategy) strategy).getScopeList();
		}
		return null;
	}

}
