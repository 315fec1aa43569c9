package ro.evvono.dvt.ai.tools;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTSplashInfo;

/**
 * Singleton utility class to retrieve the state of the current Eclipse project.
 * Provides access to license state and build state information.
 * <p>
 * The class implements the Singleton pattern using an enum to ensure a single instance throughout the application.
 *
 */
public enum AIProjectStateManager {

	INSTANCE;

	public enum LicenseState {
		LICENSE_NOT_SET("license not set"),
		WAITING_FOR_LICENSE("waiting for license"),
		LICENSE_CHECKOUT_ERROR("license check-out error"),
		LICENSE_ACQUIRED("license acquired");

		private String state;

		private LicenseState(String state) {
			this.state = state;
		}

		@Override
		public String toString() {
			return this.state;
		}

	}

	public enum BuildState {
		BUILD_NOT_STARTED("build not started"),
		BUILDING("building"),
		BUILD_FAILED("build failed"),
		BUILD_DONE("build done");

		private String state;

		private BuildState(String state) {
			this.state = state;
		}

		@Override
		public String toString() {
			return this.state;
		}

	}

	/**
	 * Idle, queued, initial and timed-out states all map to waiting, since none of them means a
	 * license is held or has failed.
	 */
	public AIProjectStateManager.LicenseState getLicenseState() {
		DVTSplashInfo.State licenseState = DVTSplashInfo.INSTANCE.computeGlobalState();
		switch (licenseState) {
			case LICENSE_NOT_SET:
				return LicenseState.LICENSE_NOT_SET;
			case IDLE:
			case QUEUED:
			case INITIAL:
			case TIMEOUT:
				return LicenseState.WAITING_FOR_LICENSE;
			case ERROR:
				return LicenseState.LICENSE_CHECKOUT_ERROR;
			case ACQUIRED:
				return LicenseState.LICENSE_ACQUIRED;
		}
		// Reached only for a state the switch does not list; such a state is reported as a
		// check-out error.
		return LicenseState.LICENSE_CHECKOUT_ERROR;
	}

	/**
	 * Order matters: not started is checked first, then in progress, then failed, and anything
	 * else is reported as done.
	 */
	public BuildState getBuildState(IProject project) {

		if (AIBuildStateUtils.INSTANCE.isBuildNotStarted(project)) {
			return BuildState.BUILD_NOT_STARTED;
		} else if (AIBuildStateUtils.INSTANCE.isBuildInProgress(project)) {
			return BuildState.BUILDING;
		} else if (AIBuildStateUtils.INSTANCE.isBuildFailed(project)) {
			return BuildState.BUILD_FAILED;
		} else {
			return BuildState.BUILD_DONE;
		}
	}

}
