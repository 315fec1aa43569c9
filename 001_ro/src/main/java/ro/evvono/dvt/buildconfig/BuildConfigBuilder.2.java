package ro.evvono.dvt.buildconfig;

import java.nio.file.Paths;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;

import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Builder for the DVT BuildConfig tool.
 * <p>
 * The job of this builder is to parse tool configuration files and to feed the information from it to the {@link BuildConfigManager}
 */
public class BuildConfigBuilder extends BuildConfigBuilderCommon {

    /**
     * Collect BuildConfig info.
     *
     * @param project BuildConfig project.
     * @param kind    Build type.
     * @return Referenced projects.
     * @see BuildConfigBuilderCommon#prepareBuild(IProject, int)
     */
    public IProject[] build(IProject project, int kind) {
        // A lock file left over from an earlier build is removed first, so the path check after
        // the build reflects only a lock taken during this build.
        try {
            String lockFilePath = BuildConfigManager.resolvePersistencePath(project, BuildConfigManager.LOCK_FILE_NAME, false, null);
            if (lockFilePath != null) {
                DVTLogger.INSTANCE.logDebug("[PERSISTENCE] Releasing old lock file from " + lockFilePath);
                DVTFileUtils.getInstance().deletePath(Paths.get(lockFilePath));
            }
        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }
        boolean isFullBuild = kind == IncrementalProjectBuilder.FULL_BUILD;

        // Caches, build state and old problems are reset before the buildability check, so an
        // unbuildable project is left with no stale problems.
        prepareBuild(project, kind);

        if (!isBuildable(project)) {
            return null;
        }

        BuildConfigManager.buildProject(project, isFullBuild);

        try {
            // After the build, a null path means this server could not take the database lock,
            // which is reported as a location lock error.
            if (BuildConfigManager.resolvePersistencePath(project, BuildConfigManager.LOCK_FILE_NAME, false, null) == null) {
                BuildUtils.INSTANCE.handleDBLocationLockError(project);
            }

        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }

        // Problems are reported last, after the build has filled the invocations.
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
