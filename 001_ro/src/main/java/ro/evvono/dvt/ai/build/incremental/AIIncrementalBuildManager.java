package ro.evvono.dvt.ai.build.incremental;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.WaitForIncrementalResult;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.VerissimoChecksKind;
import ro.evvono.dvt.buildconfig.VerissimoCompilationChecks;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Manager class used to implement the logic for ensuring that incremental builds finished. Use
 * {@link #waitForIncremental(List, String, int, int, BooleanSupplier)} to block until the incremental build related
 * to the given file finished.
 */
public enum AIIncrementalBuildManager {
    INSTANCE;

    /**
     * time to sleep (in ms) between polls
     */
    private final static long pollIntervalMs = 100;

    /**
     * the incrementally compiled files
     */
    private Map<IProject, Set<String>> projToIncrementallyCompFiles = new ConcurrentHashMap<>();

    /**
     * the incrementally linted files
     */
    private Map<IProject, Set<String>> projToIncrementallyLintFiles = new ConcurrentHashMap<>();

    /**
     * true if incremental build and lint notifications are being recorded
     */
    private volatile boolean listeningForIncrementals;
    /**
     * the time when the manager started listening for updates
     */
    private long startTime;

    /**
     * This method will block and wait until all the files specified by {@code filesPaths} finished their
     * incremental lint pass, unless the timeout expires or {@code isCancelled} is {@code true}. When incremental
     * compilation is disabled, the files are not waited for.
     *
     * @param filesPaths  the files to listen for
     * @param projectName the name of the project. May be {@code null} for the current active project
     * @param bothTimeout the interval to wait (measured from the start of listening) when incremental compilation is
     *                    disabled
     * @param incTimeout  the interval to wait (measured from the start of listening) when incremental compilation is
     *                    enabled
     * @param isCancelled a (possible) condition; if {@code true}, the method will exit (a cancellation takes place)
     * @return whether the build finished successfully in time or not and no error happened
     */
    public WaitForIncrementalResult waitForIncremental(List<String> filesPaths, String projectName, int bothTimeout, int incTimeout, BooleanSupplier isCancelled) {
        try {
            IProject project = (projectName == null) ? AIUtils.getInstance().getActiveProject()
                    : AIUtils.getInstance().getProjectByName(projectName);

            VerissimoCompilationChecks compCheck = BuildConfigManager.getVerissimoCompilationChecks(project);
            boolean isIncrementalCompileEnabled = compCheck != null && compCheck.getChecksKind().contains(VerissimoChecksKind.INCREMENTAL_BUILD);
            // The deadline counts from startTime set by startListening, not from this call; if
            // startListening was never called, startTime is 0 and the loop times out at once.
            // Example: startTime 1000, incTimeout 5000 gives a deadline of 6000.
            long endTimeMillis = startTime + (isIncrementalCompileEnabled ? incTimeout : bothTimeout);
            if ((isCancelled != null) && isCancelled.getAsBoolean()) {
                return WaitForIncrementalResult.CANCELLED;
            }
            
            // Files that no language project compiles never get a notification, so they are
            // dropped here rather than waited on until timeout.
            Set<String> filesPathsToListenFor = filesPaths.stream()
                    .map(filePath -> AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(filePath, project))
                    .filter(filePath -> isCompiledByAnyLanguage(project, filePath))
                    .collect(Collectors.toSet());

            // nothing to wait for
            if (filesPathsToListenFor.isEmpty()) {
                return WaitForIncrementalResult.SUCCESS;
            }

            while (System.currentTimeMillis() < endTimeMillis) {
                if ((isCancelled != null) && isCancelled.getAsBoolean()) {
                    return WaitForIncrementalResult.CANCELLED;
                }

                for (Iterator<String> fileIterator = filesPathsToListenFor.iterator(); fileIterator.hasNext();) {
                    String path = fileIterator.next();

                    // bothFinished implies onlyLintFinished, so removal depends only on the lint
                    // pass having been recorded.
                    boolean bothFinished = isIncrementalCompileEnabled
                            && isIncrementallyLinted(project, path)
                            && isIncrementallyCompiled(project, path);

                    // With incremental compilation off, every remaining file counts as done on the
                    // first pass, so the call returns SUCCESS before any sleep.
                    boolean onlyLintFinished = isIncrementalCompileEnabled
                            ? isIncrementallyLinted(project, path)
                            : true;

                    // make sure at least the lint pass finished before moving on to the next file
                    if (bothFinished || onlyLintFinished) {
                        // Removing through the iterator keeps the loop valid while the set
                        // shrinks.
                        fileIterator.remove();
                    }
                }

                if (filesPathsToListenFor.isEmpty()) {
                    return WaitForIncrementalResult.SUCCESS;
                }

                try {
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e) {
                    DVTLogger.INSTANCE.logError(e);
                    // Unlike AIBuildUtils, an interrupt here ends the wait with INTERNAL_ERROR.
                    return WaitForIncrementalResult.INTERNAL_ERROR;
                }
            }
        } finally {
            // Runs on every exit, including early returns, so later notifications are ignored
            // until the next startListening.
            stopListening();
        }

        return WaitForIncrementalResult.TIMEOUT;
    }

    /**
     * Forces an incremental build for the files in {@code filesPaths} and returns immediately.
     *
     * @param filesPaths the file paths to trigger an incremental build for
     */
    public void forceIncrementalBuild(List<String> filesPaths) {
        if ((filesPaths == null) || filesPaths.isEmpty()) {
            return;
        }

        try {
            // Errors are only logged; the caller is not told whether the build was triggered.
            AIUtils.getInstance().checkStatus(new HashSet<>(filesPaths));
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * This method is called by {@link ro.evvono.dvt.ai.build.listeners.AIIncrementalBuildListener} when the
     * incremental build event is notified.
     *
     * @param project        the Eclipse project
     * @param changedOrAdded the files to be notified as finished
     */
    public void notifyIncrementalBuildDone(IProject project, List<String> changedOrAdded) {
        if (listeningForIncrementals) {
            // Notifications arriving before startListening or after stopListening are dropped. The
            // maps and their sets are concurrent, so callers and the waiting loop may use them together.
            projToIncrementallyCompFiles.compute(project, (key, value) -> {
                if (value == null) {
                    Set<String> created = ConcurrentHashMap.newKeySet();
                    created.addAll(changedOrAdded);
                    return created;
                } else {
                    value.addAll(changedOrAdded);
                    return value;
                }
            });
        }
    }

    /**
     * Records the files whose incremental lint finished.
     *
     * @param project the Eclipse project
     * @param lintChanged the files
     */
    public void notifyIncrementalLintDone(IProject project, List<String> lintChanged) {
        if (listeningForIncrementals) {
            projToIncrementallyLintFiles.compute(project, (key, value) -> {
                if (value == null) {
                    Set<String> created = ConcurrentHashMap.newKeySet();
                    created.addAll(lintChanged);
                    return created;
                } else {
                    value.addAll(lintChanged);
                    return value;
                }
            });
        }
    }

    /**
     * Starts recording incremental build and lint notifications, discarding the previously recorded ones. Can be
     * safely called multiple times.
     */
    public void startListening() {
        listeningForIncrementals = true;
        // Clearing here means results recorded for an earlier wait cannot satisfy a new one.
        projToIncrementallyCompFiles.clear();
        projToIncrementallyLintFiles.clear();
        startTime = System.currentTimeMillis();
    }

    /**
     * Stops recording incremental build and lint notifications. Can be safely called multiple times.
     */
    private void stopListening() {
        listeningForIncrementals = false;
    }

    private boolean isIncrementallyCompiled(IProject project, String path) {
        Set<String> paths = projToIncrementallyCompFiles.get(project);
        if (paths == null) {
            return false;
        }
        for (String iPath : paths) {
            // Compared through pathsAreEqual, not set lookup, because recorded paths may differ in
            // form from the normalized ones being waited on.
            if (AIPathUtils.INSTANCE.pathsAreEqual(iPath, project, path, project)) {
                return true;
            }
        }
        return false;
    }

    private boolean isIncrementallyLinted(IProject project, String path) {
        Set<String> paths = projToIncrementallyLintFiles.get(project);
        if (paths == null) {
            return false;
        }
        for (String iPath : paths) {
            if (AIPathUtils.INSTANCE.pathsAreEqual(iPath, project, path, project)) {
                return true;
            }
        }
        return false;
    }

    private boolean isCompiledByAnyLanguage(IProject project, String path) {
        RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
        if (rfMixedLangProject == null) {
            return false;
        }
        for(IRfSingleLangProject singleLangProject : rfMixedLangProject.getSingleLangProjects()) {
            Set<ParserPath> paths = singleLangProject.getCompiledFilesSet();
            // Membership relies on ParserPath equality for the given string.
            if (paths != null && paths.contains(new ParserPath(path))) {
                return true;
            }
        }
        return false;
    }

}
