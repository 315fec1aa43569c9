/*
 * Lets the shared writer get the scope lists for "vlog" waivers back from the strategies built for
 * one waiver. One method looks for the plain Vlog scope strategy and the other for the recursive
 * one, and each returns that strategy's scope list.
 */
package ro.evvono.vlogdt.exploratory;

import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.exploratory.CustomWaiversExploratoryStrategy;
import ro.evvono.dvt.exploratory.ExploratoryCustomWriter;

public class VlogExploratoryGeneratedWaiversWriter extends ExploratoryCustomWriter {

	@Override
	protected String getLanguage() {
		return "vlog";
	}

	@Override
	protected List<LinkedHashMap<String, Object>> getScopeStack(
			List<CustomWaiversExploratoryStrategy> listOfStrategiesPerWaiver) {
		// The first strategy of the wanted type wins and any later one is ignored. An empty list,
		// or one with no match, yields null, so callers must handle null.
		for (CustomWaiversExploratoryStrategy strategy : listOfStrategiesPerWaiver) {
			if (strategy instanceof VlogScopeCustomWaiversExploratoryStrategy) {
				return ((VlogScopeCustomWaiversExploratoryStrategy) strategy).getScopeList();
			}
		}
		return null;
	}

	@Override
	protected List<LinkedHashMap<String, Object>> getScopeStackRecursive(
			List<CustomWaiversExploratoryStrategy> listOfStrategiesPerWaiver) {
		for (CustomWaiversExploratoryStrategy strategy : listOfStrategiesPerWaiver) {
			if (strategy instanceof VlogScopeRecursiveCustomWaiversExploratoryStrategy) {
				return ((VlogScopeRecursiveCustomWaiversExploratoryStrategy) strategy).getScopeList();
			}
		}
		return null;
	}

}
