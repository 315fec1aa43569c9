/*
 * Blocks the caller until a project's full build has started and then finished, by reading the
 * build state from AIProjectStateManager every 100 ms. triggerAndWaitForProjectRestore joins the
 * two waits: it calls restore on the project's mixed-language project, then waits for the build to
 * start and then to finish, in that order. When a cancel supplier is given, it is checked before
 * each sleep so that any wait can return early. The message constants are format strings that take
 * the project name.
 */
package ro.evvono.dvt.ai.build;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.tools.AIProjectStateManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

public enum AIBuildUtils {
	INSTANCE;

	public static final String BUILD_RECOMMENDED_RESPONSE_MESSAGE = "Project '%s' could not be built! A full "
			+ "build is recommended.";

	public static final String WAITING_BUILD_START_MESSAGE = "Waiting for build to start for project '%s'...";

	public static final String BUILD_REQUIRED = "Project '%s' needs to be built!";

	public static final String BUILD_IN_PROGRESS_MESSAGE = "Project '%s' is building...";

	public static final int BUILD_STATE_POLLING_INTERVAL_MS = 100;

	/**
	 * Returns as soon as the state is anything other than BUILD_NOT_STARTED, so it returns at once
	 * if a build has already begun or ended. A null isCanceled makes the wait impossible to
	 * cancel.
	 */
	public void waitFullBuildStart(IProject iProject, BooleanSupplier isCanceled) {
		AIProjectStateManager.BuildState buildState = AIProjectStateManager.INSTANCE.getBuildState(iProject);
		while (buildState == AIProjectStateManager.BuildState.BUILD_NOT_STARTED) {
			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(BUILD_STATE_POLLING_INTERVAL_MS);
			} catch (InterruptedException e) {
			}
			buildState = AIProjectStateManager.INSTANCE.getBuildState(iProject);
		}
	}

	/**
	 * Loops only while the state is BUILDING, so if it is called before a build has begun it sees
	 * BUILD_NOT_STARTED and returns at once.
	 */
	public void waitFullBuildFinish(IProject iProject, BooleanSupplier isCanceled) {
		AIProjectStateManager.BuildState buildState = AIProjectStateManager.INSTANCE.getBuildState(iProject);
		while (buildState == AIProjectStateManager.BuildState.BUILDING) {
			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(BUILD_STATE_POLLING_INTERVAL_MS);
			} catch (InterruptedException e) {
			}
			buildState = AIProjectStateManager.INSTANCE.getBuildState(iProject);
		}
	}

	public void triggerAndWaitForProjectRestore(IProject project, BooleanSupplier isCanceled) {
		if (project == null) {
			return;
		}

		RfMixedLangProject rfMLProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (rfMLProject == null) {
			return;
		}

		rfMLProject.restore();

		// The start wait must come first: run alone, the finish wait would return immediately if
		// no build had begun yet.
		waitFullBuildStart(project, isCanceled);
		waitFullBuildFinish(project, isCanceled);
	}
}
