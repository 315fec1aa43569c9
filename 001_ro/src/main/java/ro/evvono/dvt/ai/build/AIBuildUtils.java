package ro.evvono.dvt.ai.build;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.tools.AIProjectStateManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

/**
 * Common utilities related to building (full builds only).
 */
public enum AIBuildUtils {
    INSTANCE;

    /**
     * Response message displayed when a build fails and a full build is recommended.
     */
    public static final String BUILD_RECOMMENDED_RESPONSE_MESSAGE = "Project '%s' could not be built! A full build is recommended.";
    /**
     * Response message displayed while waiting for a build to start.
     */
    public static final String WAITING_BUILD_START_MESSAGE = "Waiting for build to start for project '%s'...";

    /**
     * Response message displayed when a build is required before the current tool can be executed.
     */
    public static final String BUILD_REQUIRED = "Project '%s' needs to be built!";
    /**
     * Response message displayed while a build is running.
     */
    public static final String BUILD_IN_PROGRESS_MESSAGE = "Project '%s' is building...";

    /**
     * Shared poll period for both wait loops; each state check is at most this many milliseconds
     * late.
     */
    public static final int BUILD_STATE_POLLING_INTERVAL_MS = 100;

    /**
     * Blocks execution until a full build starts.
     *
     * @param project     the Eclipse project
     * @param isCancelled a (possible) condition; if {@code true}, the method will exit (a cancellation takes place)
     */
    public void waitFullBuildStart(IProject project, BooleanSupplier isCancelled) {
        // Returns as soon as the state leaves BUILD_NOT_STARTED, whatever state it moves to, so a
        // build that never starts keeps this loop running unless cancelled.
        while (AIProjectStateManager.INSTANCE.getBuildState(project) == AIProjectStateManager.BuildState.BUILD_NOT_STARTED) {
            if ((isCancelled != null) && isCancelled.getAsBoolean()) {
                return;
            }

            try {
                // An interrupt is swallowed and the loop keeps polling, so cancellation works only
                // through isCancelled.
                Thread.sleep(BUILD_STATE_POLLING_INTERVAL_MS);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Blocks execution until a full build finishes.
     *
     * @param project     the Eclipse project
     * @param isCancelled a (possible) condition; if {@code true}, the method will exit (a cancellation takes place)
     */
    public void waitFullBuildFinish(IProject project, BooleanSupplier isCancelled) {
        while (AIProjectStateManager.INSTANCE.getBuildState(project) == AIProjectStateManager.BuildState.BUILDING) {
            if ((isCancelled != null) && isCancelled.getAsBoolean()) {
                return;
            }

            try {
                Thread.sleep(BUILD_STATE_POLLING_INTERVAL_MS);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * This method triggers a project restore and waits for it to build.
     * <b>Note</b> that a partial rebuild is not taken into account.
     *
     * @param project     the Eclipse project
     * @param isCancelled a (possible) condition; if {@code true}, the method will exit (a cancellation takes place)
     */
    public void triggerAndWaitForProjectRestore(IProject project, BooleanSupplier isCancelled) {
        if (project == null) {
            return;
        }

        RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);

        // A project with no mixed-language model has nothing to restore, so nothing is waited for.
        if (rfProject == null) {
            return;
        }

        // The restore must be requested before waiting, otherwise the start wait could spin on
        // BUILD_NOT_STARTED with nothing to leave it.
        rfProject.restore();

        waitFullBuildStart(project, isCancelled);
        // Run only after the start wait; called alone it would return at once while the state is
        // still BUILD_NOT_STARTED.
        waitFullBuildFinish(project, isCancelled);
    }
}
