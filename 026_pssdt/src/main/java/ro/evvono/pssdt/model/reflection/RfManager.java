package ro.evvono.pssdt.model.reflection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceModeWrapper;
import ro.evvono.dvt.model.reflection.IDVTRfManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.core.PSSNature;
import ro.evvono.pssdt.model.persistence.Persistence;

/**
 * Reflection manager singleton for PSS: hands out the PSS project of the mixed-language project
 * and saves and restores its compilation dictionary through the PSS persistence.
 */
public class RfManager implements IDVTRfManager {

	private static volatile RfManager instance;
	private static final Object lock = new Object();

	public static RfManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new RfManager();
				}
			}
		}
		return instance;
	}

	@Override
	public RfProject getRfProject(IProject project) {
		return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(project, PSSNature.NATURE_ID, true);
	}

	/**
	 * Same lookup without waiting for the project to be restored or up to date.
	 */
	public RfProject getRfProjectWithoutRestore(IProject project) {
		return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(project, PSSNature.NATURE_ID, false);
	}

	public Persistence getPersistence(IProject project) {
		return (Persistence) RfMixedLangManager.getInstance().getPersistence(project, PSSNature.NATURE_ID);
	}

	/**
	 * Saves the project's model; nothing is saved when no persistence is available.
	 */
	public void writeRFDM(RfProject rfProject) {
		Persistence persistence = getPersistence(rfProject.getProject());
		if (persistence == null) {
			return;
		}
		persistence.writeProject(rfProject, PersistenceModeWrapper.createRegular());
	}

	/**
	 * Loads the compiled files saved for the project.
	 *
	 * @return <code>true</code> if they were loaded, <code>false</code> if the project must be
	 * rebuilt
	 */
	public boolean preRestoreRfProject(RfProject rfProject) {
		try {
			IProject prj = rfProject.getProject();
			if (prj == null || prj.exists() == false || prj.isOpen() == false) {
				return false;
			}
			Persistence persistence = getPersistence(prj);
			if (persistence == null) {
				return false;
			}
			return persistence.restoreCompiledFiles(rfProject, PersistenceModeWrapper.createRegular());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}
}
