package ro.evvono.dvt.ai.tools;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.build.BuildUtils;

/**
 * Utility class providing information about the current build status of an Eclipse project.
 * Offers methods to check if the build has not started, is in progress, was canceled, or has failed.
 */
public enum AIBuildStateUtils implements IAIBuildStateUtils {

	INSTANCE;

	@Override
	public boolean isBuildNotStarted(IProject project) {
		// The project argument is not consulted; the answer comes from the single global state
		// held by BuildUtils.INSTANCE.
		return BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.NONE);
	}

	@Override
	public boolean isBuildInProgress(IProject project) {
		// A restore counts as in progress as well as a full build, so callers see BUILDING during
		// either.
		if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS)
				|| BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.RESTORE_IN_PROGRESS)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isBuildFailed(IProject project) {
		// Both cancelled states are reported here as failed, so a cancelled full build also
		// returns true from isBuildCanceled.
		if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.RESTORE_FAILED)
				|| BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.RESTORE_CANCELLED)
				|| BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_CANCELLED)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isBuildCanceled(IProject project) {
		return BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_CANCELLED);
	}

}
