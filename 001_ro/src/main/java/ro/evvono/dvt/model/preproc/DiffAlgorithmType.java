/*
 * Names the two diff algorithms and parses a preprocessing debug setting, ignoring case. "true" or
 * "false" build a kind from that flag alone, ALGORITHM_1 gives an enabled kind with GOOGLE, and
 * ALGORITHM_2 gives an enabled kind with DIFFLIB. Any other value, null included, gives null.
 */
package ro.evvono.dvt.model.preproc;

import ro.evvono.dvt.buildconfig.PVlogCompilePreprocDebugKind;

public enum DiffAlgorithmType {
	DIFFLIB,
	GOOGLE;
	
	private static final String ALGORITHM1_NAME = "ALGORITHM_1";
	private static final String ALGORITHM2_NAME = "ALGORITHM_2";
	
	public static PVlogCompilePreprocDebugKind getCompilePreprocDebugKind(String value) {
		if ("true".equalsIgnoreCase(value)) {
			return new PVlogCompilePreprocDebugKind(true);
		}
		if ("false".equalsIgnoreCase(value)) {
			return new PVlogCompilePreprocDebugKind(false);
		}
		if (ALGORITHM1_NAME.equalsIgnoreCase(value)) {
			return new PVlogCompilePreprocDebugKind(true, DiffAlgorithmType.GOOGLE);
		}
		if (ALGORITHM2_NAME.equalsIgnoreCase(value)) {
			return new PVlogCompilePreprocDebugKind(true, DiffAlgorithmType.DIFFLIB);
		}
		return null;
	}
}
