package ro.evvono.dvt.buildconfig;

import java.nio.file.Paths;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

public class BuildConfigBuilder extends BuildConfigBuilderCommon {


	@Override
	public IProject[] buildProject(IProject project, int buildKind) {
        // release lock file if exist before building anything
        try {
            // Clears a stale lock left by an earlier run before anything else; failures are logged
            // and do not stop the build.
            final String lockPath = BuildConfigManager.resolvePersistencePath(project, ".lock", false, null);
            if (lockPath != null) {
                DVTLogger.INSTANCE.logDebug("[PERSISTENCE] Releasing old lock file from " + lockPath);
                DVTFileUtils.getInstance().deleteTree(Paths.get(lockPath));
            }
        } catch (Throwable e) {
            DVTLogger.INSTANCE.logError(e);
        }
		prepareBuild(project, buildKind);
		// Without an active build configuration the build stops after the caches and problems have
		// been cleared.
		if (!isConfigured(project)) {
			return null;
		}

		// build kind 6 is a full build
		BuildConfigManager.parseBuildConfigNoForce(project, buildKind == 6);

		// Report error if cannot create lock file
		try {
			// A null path here means the lock location could not be resolved after parsing.
			if (BuildConfigManager.resolvePersistencePath(project, ".lock", false, null) == null) {
				BuildUtils.INSTANCE.handleDBLocationLockError(project);
			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Full-build problems are reported with the full-build flag so the problem manager can
		// treat them separately.
		reportInvocationProblems(project, buildKind == 6);

		return null;
	}

	private boolean isConfigured(IProject project) {
		return BuildConfigManager.hasActiveBuildConfig(project);
	}

	// Clear the problems reported by this builder
	public static void clearProblems(IProject project) {
		DVTProblemManager.getInstance().removeProblems(project, DVTProblemCategories.BUILD_CONFIG);
	}

}
