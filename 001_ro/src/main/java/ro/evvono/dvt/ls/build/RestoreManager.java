/*
 * Restores the persisted model of a mixed-language project and falls back to a scheduled full
 * build when any single-language project fails to restore. Cancellation goes through one shared
 * progress monitor, which is reset after every restore attempt. Two listeners react to full
 * builds: one deletes the project persistence directory when it lies under the root path, the
 * other writes the active build config to .dvt/.build_config_dict under the project location.
 * Saving the dictionary first tells the idle listeners to write, then blocks until each of them
 * reports its write done.
 */
package ro.evvono.dvt.ls.build;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSProgressMonitor;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.persistence.RestoreFailedException;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.model.reflection.util.IdleHandler;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Manages the restore of the project and the saving of the dictionary.
 */
public enum RestoreManager {

	INSTANCE;

	private static final String serializeErrorMessage = "Error: Failed to serialize active build config.";
	/**
	 * Shared by restore and cancelRestore: cancelRestore marks it canceled, restore reads it
	 * through isRestoreCanceled and clears it in its finally block.
	 */
	private LSProgressMonitor restoreProgressMonitor = new LSProgressMonitor();
	public static final IBuildEventManagerListener restoreListener = new IBuildEventManagerListener() {
		@Override
		public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> filesToBuild, Set<String> expectedNonBuildable) {
			// not interested in this event
		}

		@Override
		public void notifyFullBuild(IProject project) {
			// after a full build, remove the project persistence location
			String persistencePath = BuildConfigManager.resolvePersistencePath(project, "project",
					false, (BuildConfigManagerCommon.PersistenceModeWrapper) null);
			if (persistencePath == null)
				return;

			File persistenceDir = new File(persistencePath).getAbsoluteFile();
			// Deletion happens only when the normalized absolute path lies under the root path;
			// normalize removes ".." segments, so root/a/../../x is not counted as under root, and
			// Path.startsWith compares whole name elements, so /root2 is not under /root.
			if (persistenceDir.toPath().normalize().startsWith(new File(LSManager.INSTANCE.getRootPath()).getAbsoluteFile().toPath().normalize()))
				DVTFileUtils.getInstance().deleteRecursively(persistenceDir);
		}

		@Override
		public void notifyCleanBuild(IProject project) {
			// not interested in this event
		}
	};

	public static final IBuildEventManagerListener serializeBuildConfigListener = new IBuildEventManagerListener() {
		@Override
		public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> filesToBuild, Set<String> expectedNonBuildable) {
			// not interested in this event
		}

		@Override
		public void notifyFullBuild(IProject project) {
			if (project.getLocation() == null)
				return;
			IPath buildConfigDictLocation = project.getLocation()
					.append(".dvt");
			buildConfigDictLocation = buildConfigDictLocation.append(".build_config_dict");
			boolean success = BuildConfigManagerCommon.saveBuildConfig(
					BuildConfigManagerCommon.getActiveBuildConfig(project), (Path) buildConfigDictLocation);
			// A failed save is only logged; the full build notification carries on.
			if (!success)
				DVTLogger.INSTANCE.logError(serializeErrorMessage);
		}

		@Override
		public void notifyCleanBuild(IProject project) {
			// not interested in this event
		}
	};

	private void restartWithFullBuild() {
		// restore failed notification is sent only if the project has a build config
		if (BuildConfigManager.hasActiveBuildConfig(LSManager.INSTANCE.getIProject())) {
			BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_FAILED, new MessageParams(MessageType.Error, "Restore failed, starting full build..."));
		}
		LSExecutor.INSTANCE.scheduleCritical(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");
	}

	public void restore() {
		restore(LSManager.INSTANCE.getRfMixedLangProject(), true);
	}

	/**
	 * Restores each single language project.
	 * 
	 * @param recallSingleLangBuildOnFailed
	 *                                          - determines whether to call the
	 *                                          full build if the restore of the
	 *                                          project failed (true) or just throw
	 *                                          an exception (false)
	 */
	public void restore(RfMixedLangProject mixedLangsProject, boolean recallSingleLangBuildOnFailed) {
		try {
			mixedLangsProject.restore();
			for (IRfSingleLangProject slp : mixedLangsProject.getSingleLangProjects()) {
				// A project counts as failed when its state is NOT_RESTORED or BC_FAILED, or when
				// the build state is already RESTORE_FAILED; the first failure ends the loop, so
				// the remaining projects are not checked.
				if (slp.getProjectState() == RfProjectState.NOT_RESTORED || slp.getProjectState() == RfProjectState.BC_FAILED
						|| BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.RESTORE_FAILED)) {
					if (recallSingleLangBuildOnFailed) { // call full build
						restartWithFullBuild();
						return;
					} else { // otherwise, since the recallSingleLangBuildOnFailed is false,
								// the caller of this method does not want to recall full build
						throw new RestoreFailedException("Project restore failed");
					}
				}
			}
			// Callers that asked for an exception on failure also get no build state change on
			// success, leaving status reporting to them.
			if (!recallSingleLangBuildOnFailed)
				return;
			if (isRestoreCanceled()) {
				BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_CANCELLED,
						new MessageParams(MessageType.Warning, "Restore cancelled."));
			} else {
				// RESTORE_FINISHED replaces only RESTORE_IN_PROGRESS, so a different state set in
				// the meantime is kept.
				if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.RESTORE_IN_PROGRESS)) {
					BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_FINISHED, new MessageParams(MessageType.Info, "Restore done."));
				}
			}
		} catch (RestoreFailedException e) {
			// Rethrown here so the Throwable handler below does not turn the exception the caller
			// asked for into a full build.
			throw e;
		} catch (Throwable e1) {
			// Any other error, including one from mixedLangsProject.restore(), sets RESTORE_FAILED
			// and schedules a full build whatever recallSingleLangBuildOnFailed says.
			DVTLogger.INSTANCE.logError(e1);
			BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_FAILED, null);
			restartWithFullBuild();
		} finally {
			// Cleared in every outcome, so a cancel made during this restore does not cancel the
			// next one.
			restoreProgressMonitor.setCanceled(false);
		}
	}

	public void cancelRestore() {
		// A cancel takes effect only while the state is RESTORE_IN_PROGRESS; otherwise the client
		// only sees an error popup.
		if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.RESTORE_IN_PROGRESS)) {
			restoreProgressMonitor.setCanceled(true);
			FIncrementalNotificationTracker.INSTANCE.addRestoreCancelledReason();
		} else {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "No restore is in progress!");
		}
	}
	
	public LSProgressMonitor getRestoreProgressMonitor() {
		return restoreProgressMonitor;
	}

	public boolean isRestoreCanceled() {
		return restoreProgressMonitor.isCanceled();
	}
	
	public void saveDirtyRestoreDB() {
		try {
			// Calling platformIsIdle on every idle listener starts their dictionary writes; the
			// wait below then blocks until those writes finish.
			IdleHandler.getIdleListeners().forEach(IIdleListener::platformIsIdle);
			LSLogger.INSTANCE.logInfo("Saving dictionary...");
			waitForRestoreDBWriteDone();
			LSLogger.INSTANCE.logInfo("Dictionary saved.");
	
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void waitForRestoreDBWriteDone() {
		IdleHandler.getIdleListeners().forEach(listener -> {
			// Listeners are polled one at a time, every 500 ms; an interrupt is logged and polling
			// goes on, so this returns only after every listener reports isWriteDone.
			while(!listener.isWriteDone()) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});
	}
}
