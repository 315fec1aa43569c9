/*
 * Runs the build-config step of a project build through two entry points that follow the same
 * sequence. Each deletes a stale lock file, clears caches and this builder's problems through
 * prepareBuild, and stops when the project has no usable configuration. It then parses or builds
 * the configuration with the full-build flag, reports a lock error when the lock path cannot be
 * resolved, and reports the problems of every invocation. Failures around the lock file are only
 * logged, and both entry points return null for the referenced projects.
 */
package ro.evvono.dvt.buildconfig;

import java.nio.file.Paths;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import org.eclipse.core.resources.IncrementalProjectBuilder;

public class BuildConfigBuilder extends BuildConfigBuilderCommon {


	@Override
	public IProject[] buildProject(IProject project, int buildKind) {
        // release lock file if exist before building anything
        try {
            final String lockPath = BuildConfigManager.resolvePersistencePath(project, ".lock", false, null);
            if (lockPath != null) {
                DVTLogger.INSTANCE.logDebug("[PERSISTENCE] Releasing old lock file from " + lockPath);
                DVTFileUtils.getInstance().deleteTree(Paths.get(lockPath));
            }
        } catch (Throwable e) {
            // Catching Throwable keeps any failure in releasing the lock from stopping the build;
            // it is only logged.
            DVTLogger.INSTANCE.logError(e);
        }
		// prepareBuild drops cached file substitutions and project caches and clears the
		// BUILD_CONFIG problems, so the reports at the end start from an empty category.
		prepareBuild(project, buildKind);
		if (!isConfigured(project)) {
			return null;
		}

		// build kind 6 is a full build
		BuildConfigManager.parseBuildConfigNoForce(project, buildKind == IncrementalProjectBuilder.FULL_BUILD);

		// Report error if cannot create lock file
		try {
			// Resolved again after parsing; a null result now counts as a lock failure and goes to
			// handleDBLocationLockError.
			if (BuildConfigManager.resolvePersistencePath(project, ".lock", false, null) == null) {
				BuildUtils.INSTANCE.handleDBLocationLockError(project);
			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// A null invocation list reports nothing.
		reportInvocationProblems(project, buildKind == IncrementalProjectBuilder.FULL_BUILD);

		return null;
	}

	private boolean isConfigured(IProject project) {
		return BuildConfigManager.hasActiveBuildConfig(project);
	}

	// Clear the problems reported by this builder
	public static void clearProblems(IProject project) {
		DVTProblemManager.getInstance().removeProblems(project, DVTProblemCategories.BUILD_CONFIG);
	}


    /**
     * Collect BuildConfig info.
     *
     * @param project BuildConfig project.
     * @param kind    Build type.
     * @return Referenced projects.
     * @see BuildConfigBuilderCommon#prepareBuild(IProject, int)
     */
    public IProject[] build(IProject project, int kind) {
        try {
            // Same release as in buildProject, but it names the file through LOCK_FILE_NAME and
            // deletes it with deletePath.
            String lockFilePath = BuildConfigManager.resolvePersistencePath(project, BuildConfigManager.LOCK_FILE_NAME, false, null);
            if (lockFilePath != null) {
                DVTLogger.INSTANCE.logDebug("[PERSISTENCE] Releasing old lock file from " + lockFilePath);
                DVTFileUtils.getInstance().deletePath(Paths.get(lockFilePath));
            }
        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }
        // Computed once and passed to both buildProject and setInvocationProblems.
        boolean isFullBuild = kind == IncrementalProjectBuilder.FULL_BUILD;

        prepareBuild(project, kind);

        if (!isBuildable(project)) {
            return null;
        }

        BuildConfigManager.buildProject(project, isFullBuild);

        try {
            if (BuildConfigManager.resolvePersistencePath(project, BuildConfigManager.LOCK_FILE_NAME, false, null) == null) {
                BuildUtils.INSTANCE.handleDBLocationLockError(project);
            }

        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }

        // Walks the same invocation lists as reportInvocationProblems but hands each problem to
        // reportProblem.
        setInvocationProblems(project, isFullBuild);

        return null;
    }

    private boolean isBuildable(IProject project) {
        return BuildConfigManager.canBuild(project);
    }

    /**
     * Remove old compilation messages from build files.
     */
    public static void resetProblems(IProject project) {
        DVTProblemManager.getInstance().clearProblems(project, DVTProblemCategories.BUILD_CONFIG);
    }

}
