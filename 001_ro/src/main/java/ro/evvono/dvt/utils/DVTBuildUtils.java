package ro.evvono.dvt.utils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

public class DVTBuildUtils {

    /**
     * The project argument is not used; the build runs for the whole language-server workspace.
     */
    public static void scheduleFullBuild(IProject project) {
        LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");
    }

    /**
     * These methods do nothing in this environment.
     */
    public static void configureBuild(IProject project, boolean select) {
    }

    public static void cleanBuild(IProject project) {
    }


    public static void refreshBuild(IProject project) {
    }

    /**
     * Always reports that no build is needed.
     */
    public static boolean needsBuild(IProject project) {
        return false;
    }


    public static void fullBuild(IProject project) {
        BuildManager.INSTANCE.fullBuild();

    }

    /**
     * Runs a full build of the project; this program shows no progress dialog and the build ends
     * before the call returns.
     *
     * @return true when the build ran (the build event manager was told of a full build), false
     *         when none ran (the licence check refused it, or no build configuration could be read)
     */
    public static boolean buildWithProgressDialog(IProject project) {
        AtomicBoolean built = new AtomicBoolean(false);
        IBuildEventManagerListener listener = new IBuildEventManagerListener() {
            @Override
            public void notifyFullBuild(IProject currentProject) {
                built.set(true);
            }

            @Override
            public void notifyIncrementalBuild(IProject currentProject, Map<LanguageKind, Set<FileCompileInfo>> map,
                    Set<String> viewNames) {
            }

            @Override
            public void notifyCleanBuild(IProject currentProject) {
            }
        };

        BuildEventManager.getInstance().addListener(listener);
        try {
            fullBuild(project);
        } finally {
            BuildEventManager.getInstance().removeListener(listener);
        }
        return built.get();
    }

    /**
     * Waits until every registered job of the given family (e.g. a language's reparse family) has ended.
     */
    public static void waitForAllBuildJobsDone(Object family) {
        for (Job job : Job.getJobManager().find(family)) {
            try {
                job.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

}
