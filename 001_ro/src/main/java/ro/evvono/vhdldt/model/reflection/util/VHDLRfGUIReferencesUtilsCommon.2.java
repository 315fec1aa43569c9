package ro.evvono.vhdldt.model.reflection.util;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.vhdldt.model.reflection.RfKind;

public abstract class VHDLRfGUIReferencesUtilsCommon extends RfGUIReferencesUtils {

	/**
	 * Helper method to log the time needed to compute the references of an element
	 * 
	 * @param svNamedElement
	 * @param startTimeInMillis
	 */
	public static void logComputeReferencesTime(IRfNamedElement svNamedElement, long startTimeInMillis) {
		long endMillis = System.currentTimeMillis();
		DVTLogger.INSTANCE.logInfo("[REFERENCES ENGINE BENCHMARK] " + "VHDLDT"
				+ " - NEW SEARCH ENGINE - time for references of "
				+ RfKind.of(svNamedElement).getName() + " " + svNamedElement.getName() + " = "
				+ StopWatch.formatDuration(endMillis - startTimeInMillis));
	}
}
