package ro.evvono.dvt.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.ls.build.BuildManager;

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
