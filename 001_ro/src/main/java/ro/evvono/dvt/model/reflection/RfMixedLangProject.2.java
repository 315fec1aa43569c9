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
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Mixed-language project holding one single-language project per contributor nature.
 */
public class RfMixedLangProject extends RfMixedLangProjectCommon {
	public RfMixedLangProject(IProject project) {
		super(project);
	}
	
	@Override
	protected boolean isSingleLang() { return false; }
	@Override
	protected RfMixedLangProject asMixedLang() { return this; }

	@Override
	public void restore() {
		super.restore();
	}

	/**
	 * Only adds missing natures; existing single-language projects are kept and none are removed
	 * here. The entry is keyed by the nature the new project reports, not the contributor's.
	 */
	@Override
	public void createAndRemoveSingleLangProjects(List<IReflectionContributor> reflectionContributors) {
		if(reflectionContributors == null) return;
		for(IReflectionContributor contributor : reflectionContributors) {
			String nature = contributor.getNature();
			IRfSingleLangProject cachedLangProject = null;
			cachedLangProject = singleLangProjects.get(nature);
			if(cachedLangProject != null) continue;
			IRfSingleLangProject rfSingleLangProject = contributor.makeRfProject(project, asMixedLang());
			singleLangProjects.put(rfSingleLangProject.getNature(), rfSingleLangProject);
		}
	}

	@Override
	public boolean tryToAcquireRestoreDbLocationLock() {
		if(!DVTStartupConstants.autoBuildEnabled.get()) {
			// no lock is needed when auto build is disabled
			return true;
		}
		IProject project = LSManager.INSTANCE.getIProject();
		String dbLocation = BuildConfigManager.resolvePersistencePath(project, ".lock", false,
				(BuildConfigManagerCommon.PersistenceModeWrapper) null);
		try {
			if(dbLocation == null) {
				BuildUtils.INSTANCE.handleDBLocationLockError(project);
				return false;
			}
			// The build state is set to restore-in-progress before the path check, so it is
			// already set when the check returns false.
			BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_IN_PROGRESS, null);
			
			//check rootProjectPath with dbProjectPath
			String dbProjectPathLocation = BuildConfigManager.resolvePersistencePath(project, "project", false,
					(BuildConfigManagerCommon.PersistenceModeWrapper) null);
			if(dbProjectPathLocation != null) {
				File dbProjectPathFile = new File(dbProjectPathLocation);
				String rootProjectPath = LSManager.INSTANCE.getRootPath();
				String restoredProjectPath = DVTFileUtils.getInstance().readFile(dbProjectPathFile);
				if(!new File(rootProjectPath).equals(new File(restoredProjectPath))) {
					// An empty stored path refuses the restore silently, without a popup.
					if(!restoredProjectPath.isEmpty()) {
						String message = "Unable to deserialize database, because it is saved for " + restoredProjectPath + " project.";
						LClient.INSTANCE.showPopupMessage(MessageType.Warning, message);
					}
					return false;
				}
			}
			return true;
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	@Override
	protected void scheduleRestoreJob(Job restoreJob) {
		RestoreManager manager = RestoreManager.INSTANCE;
		restoreJob.schedule(manager.getRestoreProgressMonitor());
	}

	/**
	 * True if any single-language project reports encrypted code for the scope element.
	 */
	public boolean xHasEncryptedCode(IRfScopeElement scopeElement) {
		for (IRfSingleLangProject cachedLangProject : singleLangProjects.values()) {
			if (cachedLangProject.xHasEncryptedCode(scopeElement))
				return true;
		}
		return false;
	}
}
