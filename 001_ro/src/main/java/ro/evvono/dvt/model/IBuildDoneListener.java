/*
 * Callback for the end of a build, restore or related load, given a finish reason and an error
 * message; the nested enum classifies the reasons.
 */
package ro.evvono.dvt.model;

public interface IBuildDoneListener {

	public static enum BuildFinishReason {
		FULL_BUILD_CANCEL, PRECOMPILED_LIB_LOAD_CANCEL, PRECOMPILE_DB_CREATION_CANCEL, RESTORE_CANCEL, BUILD_CANCEL, FULL_BUILD_SUCCESS, RESTORE_SUCCES, BUILD_SUCCESS;

		/**
		 * PRECOMPILED_LIB_LOAD_CANCEL counts as a full build, while restore and plain build
		 * reasons do not; a null reason is false for all three checks.
		 */
		public static boolean isFullBuild(BuildFinishReason reason) {
			if (FULL_BUILD_SUCCESS == reason || FULL_BUILD_CANCEL == reason || PRECOMPILED_LIB_LOAD_CANCEL == reason) {
				return true;
			}
			return false;
		}

		public static boolean isCanceled(BuildFinishReason reason) {
			if (FULL_BUILD_CANCEL == reason || BUILD_CANCEL == reason || RESTORE_CANCEL == reason || PRECOMPILED_LIB_LOAD_CANCEL == reason
					|| PRECOMPILE_DB_CREATION_CANCEL == reason) {
				return true;
			}
			return false;
		}

		public static boolean isSuccessful(BuildFinishReason reason) {
			if (FULL_BUILD_SUCCESS == reason || RESTORE_SUCCES == reason || BUILD_SUCCESS == reason) {
				return true;
			}
			return false;
		}

		/**
		 * Only four of the eight values come from here: (6, true) gives FULL_BUILD_CANCEL, and any
		 * other state with canceled false gives BUILD_SUCCESS.
		 */
		public static BuildFinishReason computeBuildFinishReason(int buildState, boolean canceled) {
			if (buildState == 6) { // build state 6 denotes a full build
				return canceled ? FULL_BUILD_CANCEL : FULL_BUILD_SUCCESS;
			}
			return canceled ? BUILD_CANCEL : BUILD_SUCCESS;
		}
	}

	public void buildDone(BuildFinishReason reason, String errorMsg);

}
