/*
 * Provides the single MSDL reflection manager for batch use, holding one MSDLProject made for the
 * batch project. It answers every build-listener callback with an empty body and reports no
 * project as supported, so builds leave its model untouched.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ChecksKindWrapper;
import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.msdldt.model.IMSDLProject;
import ro.evvono.msdldt.model.MSDLProject;

public class RfManager extends RfManagerCommon {

	private static RfManager instance;
	private static final Object lock = new Object();

	/**
	 * The first null check skips locking once the instance exists; the second, inside the lock,
	 * stops two racing threads from each constructing a manager.
	 */
	public static final RfManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new RfManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Created together with the manager, so getProject returns the same object on every call.
	 */
	private MSDLProject project = new MSDLProject(RfMixedLangManager.BATCH_PROJECT);

	public IMSDLProject getProject() {
		return project;
	}

	@Override
	public void resetProject(RfProject rfProject) {
		// Nothing
	}

	/**
	 * Returns false for any argument, null included.
	 */
	@Override
	public boolean isProjectSupported(RfProject rfProject) {
		// Always false
		return false;
	}

	/**
	 * This callback and the others down to performExtendedChecks do nothing, so clean, build and
	 * check events from the listener interfaces have no effect here.
	 */
	@Override
	public void clean(IDVTProject project) {
	}

	@Override
	public void fullBuild(DVTFileInfo fileInfo) {
	}

	@Override
	public void postFullBuild(IDVTProject project, boolean isBatchMode) {
	}

	@Override
	public void clean(IDVTFile file) {
	}

	@Override
	public void remove(IDVTFile file) {
	}

	@Override
	public void incrementalBuild(DVTFileInfo fileInfo) {
	}

	@Override
	public void postIncrementalBuild(DVTFileInfo fileInfo) {
	}

	@Override
	public void postMixedLangFullBuildPreElab(IProject project) {
	}

	@Override
	public void postIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFiles) {
	}

	@Override
	public void postMixedLangIncrementalBuildPreElab(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
			Set<String> allFilesList) {
	}

	@Override
	public void postBuildConfigIncrementalBuild(IProject project) {
	}

	@Override
	public void performExtendedChecks(IProject project, ChecksKindWrapper wrapper) {

	}

	/**
	 * The batch model is not persisted between runs, so nothing is written.
	 */
	public void writeRFDM(RfProject rfProject) {
	}

	/**
	 * No persisted model exists to restore from, so the caller gets false and must rebuild.
	 */
	public boolean preRestoreRfProject(RfProject rfProject) {
		return false;
	}

}
