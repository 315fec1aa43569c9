/*
 * Enum singleton that tracks open log viewer files by path, the log file path associated with each
 * project, running shutdown jobs, and listeners for current-log-file changes. getOrCreateLogFile
 * reuses a registered file or opens and registers a new one. shutdown unregisters a file, drops
 * its project association and starts its job, which stays tracked until clearShutdownJob.
 * awaitPrevShutdownJobs blocks on jobs for other instances that share the new file's path.
 * Association changes are pushed to LogViewerRequestsManager and listeners are notified, with null
 * when an association is cleared.
 */
package ro.evvono.dvt.logviewer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.logviewer.webview.LogViewerRequestsManager;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerSetContentFiltersParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateProjectAssociationParams;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum LogFileManager {

    INSTANCE;

    /**
     * Map of the LogViewerFiles keyed by the path to their corresponding log files.
     */
    private final Map<String, LogViewerFile> logFiles;

    /**
     * Registry of IProject -> log file path associations; each project is associated with at most one log file
     */
    private final Map<IProject, String> projectAssociationMap;

    /**
     * Insertion order means awaitPrevShutdownJobs waits on jobs in the order they were started.
     */
    private final Map<LogViewerFile, LogViewerShutdownJob> shutdownJobs;

    /**
     * A set, so a listener added twice is still notified once per change.
     */
    private final Set<ICurrentLogFileListener> currentLogFileListeners;

    {
        this.logFiles = new HashMap<>();
        this.projectAssociationMap = new HashMap<>();
        this.shutdownJobs = new LinkedHashMap<>();
        this.currentLogFileListeners = new HashSet<>(1);
    }

    /**
     * The file is put in the map only after open succeeds, so a file that fails to open is never
     * registered. Shutdown exceptions are rethrown; every other failure is reported to the console
     * and gives null.
     */
    public LogViewerFile getOrCreateLogFile(String filePath) throws LogViewerShutdownException {
        try {
            LogViewerFile logViewerFile = getLogFile(filePath);
            if (logViewerFile != null)
                return logViewerFile;

            logViewerFile = new LogViewerFile(filePath);
            logViewerFile.open();

            this.logFiles.put(filePath, logViewerFile);
            return logViewerFile;
        } catch (LogViewerShutdownException e){
            throw e;
        } catch (LogViewerInitializationException e){
            LogViewerConsole.INSTANCE.logError(LogViewerConst.openErrorMessage(filePath, e));
        } catch (Exception e){
            DVTLogger.INSTANCE.logError(e);
            LogViewerConsole.INSTANCE.logError(LogViewerConst.openErrorMessage(filePath, e));
        }
        return null;
    }

    public LogViewerFile getLogFile(String filePath) {
        if (filePath == null)
            return null;
        return this.logFiles.get(filePath);
    }

    /**
     * Files that are not registered are ignored, so a second shutdown for the same path starts no
     * new job. Removing the file first means getLogFile stops returning it before its job runs.
     */
    protected void shutdown(LogViewerFile logFile, LogViewerShutdownJob shutdownJob) {
        if (logFile == null)
            return;
        String filePath = logFile.getFilePath();
        if (!this.logFiles.containsKey(filePath))
            return;
        this.logFiles.remove(filePath);

        IProject project = logFile.getProject();
        if (project != null)
            clearProjectAssociation(project);

        this.shutdownJobs.put(logFile, shutdownJob);
        shutdownJob.startAsDaemon();
    }

    protected void clearShutdownJob(LogViewerShutdownJob shutdownJob) {
        if (shutdownJob == null)
            return;
        // Matches by job identity, not by key.
        this.shutdownJobs.entrySet().removeIf(e -> e.getValue() == shutdownJob);
    }

    public void awaitPrevShutdownJobs(LogFile newLogFile) {
        if (newLogFile == null)
            return;

        // Iterates a copy because the live map can change while this thread blocks in
        // awaitCompletion.
        Map<LogViewerFile, LogViewerShutdownJob> sjsCopy = new LinkedHashMap<>(shutdownJobs);
        for (Map.Entry<LogViewerFile, LogViewerShutdownJob> entry : sjsCopy.entrySet()) {
            LogViewerFile logViewerFile = entry.getKey();
            // Only other instances count. For example, if file A at some path is shut down and
            // file B is opened at the same path, B waits for A's job; A never waits on itself.
            if (newLogFile == logViewerFile)
                continue;

            if (!Objects.equals(newLogFile.getFilePath(), logViewerFile.getFilePath()))
                continue;

            LogViewerShutdownJob shutdownJob = sjsCopy.get(logViewerFile);
            if (shutdownJob == null)
                continue;

            shutdownJob.awaitCompletion();
        }
    }

    public void updateContentFilters(String logFile, boolean state) {
        LogViewerRequestsManager.INSTANCE.updateContentFilters(new LogViewerSetContentFiltersParams(logFile, state));
    }

    public String getAssociatedLogFilePath(IProject project) {
        if (project == null)
            return null;

        return this.projectAssociationMap.get(project);
    }

    public boolean isAssociatedProject(IProject project) {
        if (project == null)
            return false;

        return this.projectAssociationMap.keySet().contains(project);
    }

    /**
     * Null arguments are ignored. Re-associating a project first clears the old link, which sends
     * a false update and notifies listeners with null. The true update and a notification with the
     * project follow.
     */
    public void associateProject(IProject project, String path) {
        if (project == null || path == null) {
            return;
        }

        if (isAssociatedProject(project))
            clearProjectAssociation(project);

        LogViewerFile logFile = getLogFile(path);
        if (logFile != null)
            logFile.setProject(project);

        // Each project holds at most one path, but nothing stops several projects from sharing the
        // same path.
        this.projectAssociationMap.put(project, path);

        LogViewerRequestsManager.INSTANCE.updateProjectAssociation(
                new LogViewerUpdateProjectAssociationParams(path, project.getName(), true)
        );

        notifyListeners(project);
    }

    /**
     * The log file's project is cleared and the false update is sent before the entry is removed,
     * because both need the path still stored in the map.
     */
    public void clearProjectAssociation(IProject project) {
        if (!isAssociatedProject(project))
            return;

        String logFile = this.projectAssociationMap.get(project);

        LogViewerFile currLogFile = getLogFile(logFile);
        if (currLogFile != null)
            currLogFile.setProject((IProject) null);

        LogViewerRequestsManager.INSTANCE.updateProjectAssociation(
                new LogViewerUpdateProjectAssociationParams(logFile, project.getName(), false)
        );

        this.projectAssociationMap.remove(project);
        notifyListeners(null);
    }

	public boolean isLogFilesEmpty() {
		return this.logFiles.isEmpty();
	}

    public void addCurrentLogFileListener(ICurrentLogFileListener listener) {
        if (listener == null)
            return;
        currentLogFileListeners.add(listener);
    }

    public void removeCurrentLogFileListener(ICurrentLogFileListener listener) {
        if (listener == null)
            return;
        currentLogFileListeners.remove(listener);
    }

    private void notifyListeners(IProject project) {
        for (ICurrentLogFileListener listener : currentLogFileListeners) {
            listener.notifyCurrentLogFileChanged(project);
        }
    }

    /**
     * Returns the map's live key view, so files opened or shut down later show through it.
     */
    public Set<String> getOpenLogFilePaths() {
        return this.logFiles.keySet();
    }
}
