/*
 * Reports the license state and a project's build state as two small enums whose toString gives
 * lower-case text such as "build done". The license state is mapped from the global splash state,
 * and the build state is derived from AIBuildStateUtils.
 */
package ro.evvono.dvt.ai.tools;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTSplashInfo;

public enum AIProjectStateManager
{
	INSTANCE;

	public enum LicenseState
	{
		LICENSE_NOT_SET("license not set"),
		WAITING_FOR_LICENSE("waiting for license"),
		LICENSE_CHECKOUT_ERROR("license check-out error"),
		LICENSE_ACQUIRED("license acquired");

		private String state;

		LicenseState(String state2)
		{
			state = state2;
		}

		@Override
		public String toString()
		{
			return state;
		}
	}

	public enum BuildState
	{
		BUILD_NOT_STARTED("build not started"),
		BUILDING("building"),
		BUILD_FAILED("build failed"),
		BUILD_DONE("build done");

		private String state;

		BuildState(String state2)
		{
			state = state2;
		}

		@Override
		public String toString()
		{
			return state;
		}
	}

	public LicenseState getLicenseState()
	{
		DVTSplashInfo.State licenseGlobalState = DVTSplashInfo.INSTANCE.computeGlobalState();
		// Queued, timeout, idle and initial all count as waiting; any state not listed is reported
		// as a check-out error.
		switch (licenseGlobalState) {
			case LICENSE_NOT_SET:
				return LicenseState.LICENSE_NOT_SET;
			case ERROR:
				return LicenseState.LICENSE_CHECKOUT_ERROR;
			case ACQUIRED:
				return LicenseState.LICENSE_ACQUIRED;
			case QUEUED:
			case TIMEOUT:
			case IDLE:
			case INITIAL:
				return LicenseState.WAITING_FOR_LICENSE;
			default:
				return LicenseState.LICENSE_CHECKOUT_ERROR;
		}
	}

	/**
	 * The checks run in this order and the first true one wins. A null project makes every check
	 * false, so it is reported as BUILD_DONE.
	 */
	public BuildState getBuildState(IProject iProject)
	{
		if (AIBuildStateUtils.INSTANCE.isBuildNotStarted(iProject))
			return BuildState.BUILD_NOT_STARTED;

		if (AIBuildStateUtils.INSTANCE.isBuildInProgress(iProject))
			return BuildState.BUILDING;

		if (AIBuildStateUtils.INSTANCE.isBuildFailed(iProject))
			return BuildState.BUILD_FAILED;

		return BuildState.BUILD_DONE;
	}
}
