package ro.evvono.vhdldt.model.reflection;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ChecksKindWrapper;
import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTMixedLangBuildListener;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.MemUtils;
import ro.evvono.vhdldt.model.IVhdlBuildListener;
import ro.evvono.vhdldt.model.IVhdlModule;
import ro.evvono.vhdldt.model.IVhdlProject;
import ro.evvono.vhdldt.model.VhdlFileInfo;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.VhdlModule;
import ro.evvono.vhdldt.model.persistence.Persistence;

/**
 * The Reflection Manager singleton<br>
 * - Manages the build mechanism for the whole project reflection
 * 
 */
public class RfManager implements IDVTMixedLangBuildListener, IVhdlBuildListener
{
	private static volatile RfManager instance = null;
	private static final Object lock = new Object();

	/**
	 * Access to the singleton RfManager
	 * @return the RfManager
	 */
	public final static RfManager getInstance() {
		// Double-checked locking: the volatile field makes the instance built inside the lock
		// visible to threads that read it outside the lock.
		if (instance == null)
			synchronized (RfManager.lock) {
				if (instance == null) {
					instance = new RfManager();
				}
		}
		return instance;
	}

	/**
	 * Access to the reflection view project for a specific eclipse project<br>
	 * If not existing yet, the project will be created, restored from file and added to the map<br>
	 * if creation is not possible, <code>null</code> is returned
	 * @param eclipseProject
	 * @return RfProject or <code>null</code> 
	 */
	@Override
	public final RfProject getRfProject(IProject eclipseProject) {
		// The last argument allows creating and restoring the project when it is not yet present.
		return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(eclipseProject,
				"ro.evvono.vhdldt.VhdlNature", true);
	}

	/**
	 * Access to the reflection view project for a specific eclipse project<br>
	 * If not existing yet, null is returned
	 * @param eclipseProject
	 * @return RfProject or <code>null</code> 
	 */
	public final RfProject getRfProjectWithoutRestore(IProject eclipseProject) {
		// Passing false prevents creation or restore, so clean never builds a project only to
		// discard it.
		return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(eclipseProject,
				"ro.evvono.vhdldt.VhdlNature", false);
	}

	/** 
	 * Note: this implementation does nothing
	 */
	@Override
	public final void fullBuild(DVTFileInfo dvtFileInfo) { /*nothing to do*/}


	/** 
	 * Incremental build after a single file changed   
	 * Adds the parsing and code build information to the reflection view
	 */
	@Override
	public final void incrementalBuild(DVTFileInfo dvtFileInfo) {
		// check the project 
		VhdlFileInfo info = VhdlModelManager.getInstance().toVhdlFileInfo(dvtFileInfo);
		IProject project = info.getProject();
		// Files outside a project are ignored without error.
		if (project == null) return;        

		RfProject rfProject = getRfProject(project);
		if ( rfProject == null) return;

		//add the single file to the reflection project
		rfProject.incrementalBuild(info);
		
		// The reflection problem markers are refreshed only after the project absorbed the file.
		DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.vhdlSemanticCategory.getId()).updateProject(project);
	}

	/** 
	 * Post-processing after the incremental build of a single file
	 */
	@Override
	public final void postIncrementalBuild(DVTFileInfo dvtFileInfo) {
		// check the project 
		VhdlFileInfo info = VhdlModelManager.getInstance().toVhdlFileInfo(dvtFileInfo);
		IProject project = info.getProject();

		if (project == null) return;        

		RfProject rfProject = getRfProject(project);
		if ( rfProject == null) return;

		rfProject.postIncrementalBuild(info);
	}       

	/** 
	 * remove the <code>RfProject</code> from the reflection view
	 */
	@Override
	public final void clean(IDVTProject dvtProject) {
		clean(dvtProject, true);
	}
	
	/** 
	 * remove the <code>RfProject</code> from the reflection view
	 */
	@Override
	public final void clean(IDVTProject dvtProject, boolean dueToClean)
	{
		IVhdlProject vhdlProject = VhdlModelManager.getInstance().asVhdlProject(dvtProject);
		if (vhdlProject == null) return;
		IProject project = vhdlProject.getProject();
		if (project == null) return;
		
		// A project that was never loaded has nothing to clean, so no restore is attempted here.
		RfProject rfProject = getRfProjectWithoutRestore(vhdlProject.getProject());
		if ( rfProject == null) return;

		rfProject.clean(dueToClean);
		// Persisted data is invalidated after the in-memory clean so a later restore does not
		// bring back stale content.
		getPersistence(project).markDirty();
		
		try 
		{
			// Memory reporting is diagnostic only; any exception from it is swallowed so the clean
			// still completes.
			if (MemUtils.collectMemoryStatistics) {
				MemUtils.collectGarbage();
			}
		} catch (Exception e) 
		{
			// failures here are ignored
		}
	}	

	/** 
	 * Get the VHDL persistence of a project
	 * @return the persistence
	 */
	public Persistence getPersistence(IProject project) {
		return (Persistence) RfMixedLangManager.getInstance().getPersistence(project,"ro.evvono.vhdldt.VhdlNature");
	}

	/** 
	 * Incremental clean after a single file removed   
	 * Removes the file from the reflection view
	 * @param dvtFileInfo the file removed
	 */
	@Override
	public final void remove(IDVTFile dvtFileInfo) {
		IVhdlModule module = VhdlModelManager.getInstance().toVhdlModule(dvtFileInfo);
		IProject project = module.getFile().getProject();

		RfProject rfProject = getRfProject(project);
		if (rfProject == null) return;

		// Persistence is invalidated before the module is removed, and a build event is fired
		// afterwards so views refresh.
		getPersistence(project).markDirty();
		rfProject.remove(module);

		BuildEventManager.getInstance().fireIncrementalBuild(project, null, null);
	}

	/**
	 * Called after all files have been built; cleans the project if it
	 * is not ok to persist, otherwise runs the post full build of the reflection project
	 * @param okToPersist 
	 */
	@Override
	public final void postFullBuild(IDVTProject vhdlProject, boolean okToPersist)
	{
		//do the post fullBuild process
		IVhdlProject svProject = VhdlModelManager.getInstance().asVhdlProject(vhdlProject);
		IProject project = vhdlProject.getProject();
		// When persisting is not allowed the project is cleaned instead of post-processed; the
		// clean tolerates a null VHDL project.
		if (!okToPersist) 
		{
			clean(svProject, true);
		} else 
		{
			if (project == null) return;       
			RfProject rfProject = getRfProject(project);
			if ( rfProject == null) return;

			rfProject.postFullBuild(true);
		}
	}

	/**
	 * Notifies the reflection project that the active test changed
	 * @param project - may be null
	 * 
	 */
	public final void activeTestChangedNotification(IProject project) {
		if (project != null) 
		{
			RfProject svProject = getRfProject(project);
			if (svProject == null) return;
			svProject.activeTestChangedNotification();
			// Views are told the active test changed only after the project has been notified.
			BuildEventManager.getInstance().fireIncrementalBuild(project, null, ViewsUtils.allViewClassNames);
		}        
	}

	@Override
	public final void clean(IDVTFile file) {
		VhdlModule module = (VhdlModule) VhdlModelManager.getInstance().toVhdlModule(file);
		if (module == null || module.getFile() == null) return;
		IProject project	= module.getFile().getProject();
		if (project == null) 							return;
		RfProject rfProject = getRfProject(project);
		if (rfProject == null) return;

		// As with whole-project clean, persisted data is invalidated before dropping the file's
		// contribution.
		getPersistence(project).markDirty();
		rfProject.cleanIncremental(module.getParserPath());
	}

	@Override
	public void postMixedLangFullBuildPreElab(IProject eclipseProject) 
	{
		RfProject rfProject = getRfProject(eclipseProject);
		if ( rfProject == null) return;
		rfProject.postMixedLangFullBuildPreElab(BuildConfigManager.getFullChecksAndLibs(eclipseProject), true);
	}

	@Override
	public void postMixedLangFullBuildPostElab(IProject eclipseProject)
	{
		RfProject rfProject = getRfProject(eclipseProject);
		if ( rfProject == null) return;
		rfProject.postMixedLangFullBuildPostElab(BuildConfigManager.getFullChecksAndLibs(eclipseProject), true);
	}

	@Override
	public final void performExtendedChecks(IProject eclipseProject, ChecksKindWrapper checksKind)
	{
	}

	@Override
	public final void postMixedLangIncrementalBuildPreElab(IProject eclipseProject,
			Map<LanguageKind, Set<FileCompileInfo>> ppifFilesMap, Set<String> ppiLibraryFiles) 
	{
		RfProject rfProject = getRfProject(eclipseProject);
		if ( rfProject == null) return;
		// Only the VHDL entry of the per-language map is passed on; it may be null when no VHDL
		// files were involved.
		rfProject.postMixedLangIncrementalBuildPreElab(ppifFilesMap.get(LanguageKind.VHDL), ppiLibraryFiles);
	}

	@Override
	public final void postMixedLangIncrementalBuildPostElab(IProject eclipseProject, 
			Map<LanguageKind, Set<FileCompileInfo>> ppifFilesMap, Set<String> ppiLibraryFiles)
	{
		RfProject rfProject = getRfProject(eclipseProject);
		if ( rfProject == null) return;
		//this is the POST ELAB
		rfProject.postMixedLangIncrementalBuildPostElab(ppifFilesMap.get(LanguageKind.VHDL), ppiLibraryFiles);
	}

	@Override
	public void postIncrementalBuild(IProject eclipseProject, Map<LanguageKind, Set<FileCompileInfo>> ppifFilesMap)
	{
		RfProject rfProject = getRfProject(eclipseProject);
		if ( rfProject == null) return;
		rfProject.postIncrementalBuild(ppifFilesMap.get(LanguageKind.VHDL));
	}

	public void postUpfIncrementalBuild(IProject eclipseProject)
	{
	}

	@Override
	public void postBuildConfigIncrementalBuild(IProject eclipseProject)
	{

	}
}
