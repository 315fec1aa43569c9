package ro.evvono.pssdt.model.reflection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceModeWrapper;
import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.IDVTBuildListener;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.IDVTRfManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.core.PSSNature;
import ro.evvono.pssdt.model.IPSSModule;
import ro.evvono.pssdt.model.PSSFileInfo;
import ro.evvono.pssdt.model.persistence.Persistence;

/**
 * Reflection manager singleton for PSS: hands out the PSS project of the mixed-language project
 * and saves and restores its compilation dictionary through the PSS persistence. As a build
 * listener of the PSS model manager it adds each parsed file to the reflection project and runs
 * the project's post-build steps.
 */
public class RfManager implements IDVTRfManager, IDVTBuildListener {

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
	// ------------------------------------------------------------------------------------------
	// build listener
	// ------------------------------------------------------------------------------------------

	/**
	 * A file parsed in a full build is added to the reflection project.
	 */
	@Override
	public void fullBuild(DVTFileInfo dvtFileInfo) {
		build(dvtFileInfo, false);
	}

	/**
	 * A file parsed again after a change is added to the reflection project.
	 */
	@Override
	public void incrementalBuild(DVTFileInfo dvtFileInfo) {
		build(dvtFileInfo, true);
	}

	private void build(DVTFileInfo dvtFileInfo, boolean incremental) {
		if (!(dvtFileInfo instanceof PSSFileInfo) || dvtFileInfo.getProject() == null) {
			return;
		}
		RfProject rfProject = getRfProject(dvtFileInfo.getProject());
		if (rfProject == null) {
			return;
		}
		rfProject.build((PSSFileInfo) dvtFileInfo, incremental);
	}

	@Override
	public void postIncrementalBuild(DVTFileInfo dvtFileInfo) {
		if (!(dvtFileInfo instanceof PSSFileInfo) || dvtFileInfo.getProject() == null) {
			return;
		}
		RfProject rfProject = getRfProject(dvtFileInfo.getProject());
		if (rfProject == null) {
			return;
		}
		rfProject.postIncrementalBuild((PSSFileInfo) dvtFileInfo);
	}

	/**
	 * After all files were built the project runs its post-build steps and is saved; a build that
	 * may not be kept cleans the project instead.
	 */
	@Override
	public void postFullBuild(IDVTProject dvtProject, boolean okToPersist) {
		if (!okToPersist) {
			clean(dvtProject);
			return;
		}
		IProject project = dvtProject == null ? null : dvtProject.getProject();
		if (project == null) {
			return;
		}
		RfProject rfProject = getRfProject(project);
		if (rfProject == null) {
			return;
		}
		rfProject.postFullBuild(true, true);
	}

	/**
	 * Drops the reflection project's content; a project never loaded has nothing to clean.
	 */
	@Override
	public void clean(IDVTProject dvtProject) {
		IProject project = dvtProject == null ? null : dvtProject.getProject();
		if (project == null) {
			return;
		}
		RfProject rfProject = getRfProjectWithoutRestore(project);
		if (rfProject == null) {
			return;
		}
		rfProject.clean();
		Persistence persistence = getPersistence(project);
		if (persistence != null) {
			persistence.markDirty();
		}
	}

	@Override
	public void clean(IDVTFile file) {
		if (!(file instanceof IPSSModule) || file.getFile() == null) {
			return;
		}
		IProject project = file.getFile().getProject();
		RfProject rfProject = getRfProject(project);
		if (rfProject == null) {
			return;
		}
		Persistence persistence = getPersistence(project);
		if (persistence != null) {
			persistence.markDirty();
		}
		rfProject.cleanIncremental(((IPSSModule) file).getParserPath());
	}

	@Override
	public void remove(IDVTFile file) {
		if (!(file instanceof IPSSModule) || file.getFile() == null) {
			return;
		}
		IProject project = file.getFile().getProject();
		RfProject rfProject = getRfProject(project);
		if (rfProject == null) {
			return;
		}
		Persistence persistence = getPersistence(project);
		if (persistence != null) {
			persistence.markDirty();
		}
		rfProject.remove((IPSSModule) file);
	}
}
