package ro.evvono.dvt.model.reflection;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.ls.build.RestoreManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

/**
 * Concrete mixed-language project that restores its model from persistence guarded by a location
 * lock.
 */
public class RfMixedLangProject extends RfMixedLangProjectCommon {

	public RfMixedLangProject(IProject iProject) {
		 super(iProject);
	}

	@Override
	protected boolean isRestoreSkipped() {
		return false;
	}

	@Override
	protected RfMixedLangProject getMixedLangProject() {
		return this;
	}

	@Override
	public void restore() {
		super.restore();
	}

	@Override
	public void createAndRemoveSingleLangProjects(List<IReflectionContributor> contributors) {
		if (contributors == null) {
			return;
		}

		// Creates at most one single-language project per nature; natures that already exist are
		// kept. Despite its name, this method never removes anything.
		for (IReflectionContributor rc : contributors) {
			// get the nature of this contributor
			String nature = rc.getNature();

			// skip it if we already have this nature.
			if (fSingleLangProjects.get(nature) != null) {
				continue;
			}

			IRfSingleLangProject singleLangProject = rc.makeRfProject(fProject, getMixedLangProject());
			// The key comes from the created project's nature, not from the contributor's, so the
			// skip check above is correct only when the two natures match.
			fSingleLangProjects.put(singleLangProject.getNature(), singleLangProject);
		}
	}

	/**
	 * Returns true if the lock on the persistence location has been acquired and the stored database belongs to the
	 * current root path; returns false otherwise.
	 */
	@Override
	public boolean tryToAcquireRestoreDbLocationLock() {
		// Without auto-configuration, no lock or root-path check is made.
		if (!DVTStartupConstants.autoConfigEnabled.get()) {
			return true;
		}

		IProject iProject = LSManager.INSTANCE.getIProject();

		String path = BuildConfigManager.resolvePersistencePath(
				iProject, ".lock", false, (BuildConfigManagerCommon.PersistenceModeWrapper) null);

		try {
			if (path == null) {
				// A null lock path means the lock could not be obtained; the error handler reports
				// it and the restore is refused.
				BuildUtils.INSTANCE
						.handleDBLocationLockError(iProject);
				return false;
			}

			// Mark the restore as in progress
			BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_IN_PROGRESS, null);

			/**
			 * Check if the project path to be deserialized is matching the DVT current
			 * workspace/project pair.
			 */
			String projectPath = BuildConfigManager.resolvePersistencePath(
					iProject, "project", false, (BuildConfigManagerCommon.PersistenceModeWrapper) null);

			// With no recorded project path there is nothing to compare, so the restore goes
			// ahead.
			if (projectPath == null) {
				return true;
			}

			File projectParentFolder = new File(projectPath);

			// Verify if the dumped path != workspace/project path.
			String currentRootPath = LSManager.INSTANCE.getRootPath();
			String referencedRootPath = projectParentFolder.getPath();

			// Comparing File objects normalizes path-string differences such as separators; a
			// database saved for another root is never restored.
			if (!new File(currentRootPath).equals(new File(referencedRootPath))) {
				if (!referencedRootPath.isEmpty()) { // no message for an empty path
					LClient.INSTANCE.showPopupMessage(MessageType.Warning,
							"Unable to deserialize database, because it is saved for "
									+ referencedRootPath + " project.");
				}

				return false;
			}

			return true;
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	@Override
	protected void scheduleRestoreJob(Job job) {
		// Scheduled with the restore manager's monitor so that restore progress is reported
		// through it.
		job.schedule(RestoreManager.INSTANCE.getRestoreProgressMonitor());
	}

	public boolean xHasEncryptedCode(IRfScopeElement sbExcluded) {
		// True if any single-language project reports encrypted code; sbExcluded is passed through
		// to each one.
		for (IRfSingleLangProject rslp : fSingleLangProjects.values()) {
			if (rslp.xHasEncryptedCode(sbExcluded)) {
				return true;
			}
		}
		return false;
	}

}
