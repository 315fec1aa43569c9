/*
 * Logs, at info level, how long a references search took. logComputeReferencesTime expects
 * initialTime from System.currentTimeMillis() taken before the search, and logs the difference
 * formatted by StopWatch, tagged with the element's kind and name.
 */
package ro.evvono.vhdldt.model.reflection.util;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.vhdldt.model.reflection.RfKind;

public abstract class VHDLRfGUIReferencesUtilsCommon extends RfGUIReferencesUtils {

	public static void logComputeReferencesTime(IRfNamedElement semantic, long initialTime) {
		long finalTime = System.currentTimeMillis();

		DVTLogger.INSTANCE.logInfo("[REFERENCES ENGINE BENCHMARK] " + "VHDLDT - NEW SEARCH ENGINE - " + "time for references of " + RfKind.of(semantic).getName() + " " + semantic.getName() + " = "
				+ StopWatch.formatDuration(finalTime - initialTime));
	}
}
