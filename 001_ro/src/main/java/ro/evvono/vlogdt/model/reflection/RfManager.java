/*
 * Singleton build listener that routes build and clean events from the mixed-language build to the
 * Verilog reflection model (`RfProject`) of each Eclipse project. The `RfProject` and its
 * `Persistence` are looked up in `RfMixedLangManager` under the Verilog nature id. Most callbacks
 * follow the same path: convert the generic file or project info, resolve the `IProject`, fetch
 * the `RfProject`, return quietly on any null, then delegate. Steps that change the model
 * (`clean`, `remove`, file clean) also mark the project's persistence dirty. The mixed-language
 * callbacks forward only the `LanguageKind.VLOG` entry of the per-language maps they receive.
 */
package ro.evvono.vlogdt.model.reflection;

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
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.MemUtils;
import ro.evvono.vlogdt.model.IVlogBuildListener;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.IVlogProject;
import ro.evvono.vlogdt.model.VlogFileInfo;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.VlogModule;
import ro.evvono.vlogdt.model.indexer.IdentifierIndexer;
import ro.evvono.vlogdt.model.persistence.Persistence;

/**
 * Provides access to only Verilog reflection/semantic model RfProject instances.<br/><br/>
 * Facilitates access to the global Vlog model - RfProject<br/>
 * for each IProject - there is an RfProject - representing the global Vlog model for the current Verilog project<br/><br/>
 * <ul>
 * <li>{@link #getVlogProject(IProject)}<br/> 
 * Returns for the given project, the RfProject (global Vlog reflection model) instance for the current Verilog project.</li>
 * </ul>
 */
public class RfManager implements IDVTMixedLangBuildListener, IVlogBuildListener {

	/**
	 * `volatile` makes the double-checked locking in `getInstance` publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile RfManager instance;
	private static final Object lock = new Object();

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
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
	 * Differs from `getExistingVlogProject` only in passing `true` as the last lookup argument.
	 * The cast assumes the single-language project registered for the Verilog nature is an
	 * `RfProject`.
	 */
	public final RfProject getVlogProject(IProject iproject) {		
		return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(iproject, "ro.evvono.vlogdt.VlogNature", true);
	}
	
	/**
	 * Looks up the mixed-language project with the flag set to `false`.
	 */
	public final RfMixedLangProject getMixedLangProject(IProject iproject) {
		
		return RfMixedLangManager.getInstance().getRfMixedLangProject(iproject, false);
	}
	
	public final RfProject getExistingVlogProject(IProject iproject) {
				
		return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(iproject, "ro.evvono.vlogdt.VlogNature", false);
	}

	/**
	 * Full-build work is done later, in `postFullBuild`.
	 */
	@Override
	public final void fullBuild(DVTFileInfo info) {
		// nothing to do.
	}
	
	@Override
	public final void incrementalBuild(DVTFileInfo info) {		
		// Files whose info has no project, or whose project has no `RfProject`, are ignored.
		VlogFileInfo vinfo = VlogModelManager.getInstance().toVlogFileInfoChecked(info);
		IProject iproject = vinfo.getProject();
		if (iproject == null)
			return;
		
		RfProject vproject = getVlogProject(iproject);
		if (vproject == null)
			return;
		
		vproject.incrementalBuild(vinfo);
	}
	
	/**
	 * Deprecated single-file hook. It uses the same lookup path as `incrementalBuild` and
	 * delegates to the `RfProject` of the file's project.
	 */
	@Override
	@Deprecated
	public final void postIncrementalBuild(DVTFileInfo info) {
		VlogFileInfo vinfo = VlogModelManager.getInstance().toVlogFileInfoChecked(info);
		IProject iproject = vinfo.getProject();
		if (iproject == null)
			return;
		
		RfProject vproject = getVlogProject(iproject);
		if (vproject == null)
			return;
		
		vproject.postIncrementalBuild(vinfo);
	}
	
	@Override
	public final void clean(IDVTProject project) {
		IVlogProject vproject = VlogModelManager.getInstance().toVlogProjectChecked(project);
		if (vproject == null)
			return;

		IProject iproject = vproject.getProject();
		if (iproject == null)
			return;

		// The identifier indexer is cleared before the `RfProject` check, so it is emptied even
		// when no reflection model exists for the project.
		IdentifierIndexerManager.getInstance()
			.getIndexer(IdentifierIndexer.class, vproject.getProject()).clear();
		
		// Uses the `false` lookup variant rather than `getVlogProject`.
		RfProject rfproj = getExistingVlogProject(vproject.getProject());
		if (rfproj == null)
			return;
		rfproj.clean();
		// Persistence is marked dirty only after an existing `RfProject` has been cleaned.
		this.getPersistence2(iproject).markDirty();

		// Garbage collection runs only when memory statistics are enabled. Any exception is
		// swallowed, so this optional step cannot make `clean` fail.
		try {
			if (MemUtils.collectMemoryStatistics) {
				MemUtils.collectGarbage();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Persistence is registered under the same Verilog nature id as the `RfProject`, and the
	 * result is cast to the Verilog `Persistence` type.
	 */
	public Persistence getPersistence2(IProject project) {		
		return (Persistence) RfMixedLangManager.getInstance().getPersistence(project, "ro.evvono.vlogdt.VlogNature");
	}

	
	@Override
	public final void remove(IDVTFile vFile) {
		IVlogModule vlogModule = VlogModelManager.getInstance().toVlogModuleChecked(vFile);		
		if (vlogModule==null) return;
		
		if (vlogModule.getFile()==null) return;
		
		IProject iproject = vlogModule.getFile().getProject();
		if (iproject == null)
			return;
		
		RfProject vproject = getVlogProject(iproject);
		if (vproject == null)
			return;
		
		// Persistence is marked dirty before the module is removed from the model. An incremental
		// build event with null arguments is then fired for the project.
		getPersistence2(iproject).markDirty();
		
		vproject.remove(vlogModule);
		
		// fire an incremental build event
		BuildEventManager.getInstance().fireIncrementalBuild(iproject, null, null);
	}

	@Override
	public final void postFullBuild(IDVTProject ivproject, boolean wasBuildSuccessful) {
		IVlogProject vproject =  VlogModelManager.getInstance().toVlogProjectChecked(ivproject);
		
		// After a failed full build, the whole project model is cleaned instead of being
		// post-processed.
		if (!wasBuildSuccessful) {
			clean(vproject);
			return;
		}
		
		IProject iproject = ivproject.getProject();
		if (iproject==null) return;
		
		RfProject rfProject = getVlogProject(iproject);
		
		rfProject.postFullBuild(true);
	}
	
	public final void notifyActiveTestChanged(IProject iproject) {
		if (iproject==null) return;
		
		// The model is updated first and views are notified afterwards, with every view class name
		// passed to the build event.
		RfProject rfProject = getVlogProject(iproject);
		// Listeners of every view are notified after the model has been updated.
		rfProject.activeTestChangedNotification();
		
		BuildEventManager.getInstance().fireIncrementalBuild(iproject, null, ViewsUtils.allViewClassNames);
	}
	
	@Override
	public final void clean(IDVTFile f) {
		// The converted module is cast to `VlogModule` because `getParserPath` is needed for the
		// incremental clean.
		VlogModule vlogModule = (VlogModule) VlogModelManager.getInstance().toVlogModuleChecked(f);
		if (vlogModule==null) return;
		
		if (vlogModule.getFile()==null) return;
		
		IProject iproject = vlogModule.getFile().getProject();
		if (iproject == null)
			return;
		
		RfProject vproject = getVlogProject(iproject);
		if (vproject == null)
			return;

		this.getPersistence2(iproject).markDirty();
		vproject.cleanIncremental(vlogModule.getParserPath());
	}

	@Override
	public void postMixedLangFullBuildPreElab(IProject proj) {
		RfProject rfproj = getVlogProject(proj);
		if (rfproj == null)
			return;

		// Both elaboration hooks pass the project's full checks and libraries from
		// `BuildConfigManager`, together with `true`.
		rfproj.postMixedLangFullBuildPreElab(BuildConfigManager.getFullChecksAndLibs(proj), true);
	}

	@Override
	public void postMixedLangFullBuildPostElab(IProject proj) {
		RfProject rfproj = getVlogProject(proj);
		if (rfproj == null)
			return;

		rfproj.postMixedLangFullBuildPostElab(BuildConfigManager.getFullChecksAndLibs(proj), true);
	}

	@Override
	public void postIncrementalBuild(IProject proj, Map<LanguageKind, Set<FileCompileInfo>> filesCompileInfo) {
		RfProject rfproj = getVlogProject(proj);
		if (rfproj == null)
			return;

		// Only the Verilog file set is forwarded. If the map has no `VLOG` entry, `Map.get` yields
		// null and null is passed on.
		rfproj.postIncrementalBuild(filesCompileInfo.get(LanguageKind.VLOG));
	}

	@Override
	public final void postMixedLangIncrementalBuildPreElab(IProject proj, Map<LanguageKind, Set<FileCompileInfo>> changedFilesCompileInfo,
			Set<String> changedFileNames) {

		RfProject rfproj = getVlogProject(proj);
		if (rfproj == null)
			return;

		rfproj.postMixedLangIncrementalBuildPreElab(changedFilesCompileInfo.get(LanguageKind.VLOG), changedFileNames);
	}

	@Override
	public final void postMixedLangIncrementalBuildPostElab(IProject proj, Map<LanguageKind, Set<FileCompileInfo>> changedFilesCompileInfo,
			Set<String> changedFileNames) {

		RfProject rfproj = getVlogProject(proj);
		if (rfproj == null)
			return;

		rfproj.postMixedLangIncrementalBuildPostElab(changedFilesCompileInfo.get(LanguageKind.VLOG), changedFileNames);
	}
	
	/**
	 * Intentionally a no-op.
	 */
	@Override
	public final void postBuildConfigIncrementalBuild(IProject project) {
		// not used so far, leave it empty
	}

	/**
	 * Intentionally a no-op.
	 */
	@Override
	public final void performExtendedChecks(IProject project, ChecksKindWrapper kind) {
		// not used so far, leave it empty
	}

	@Override
	public RfProject getRfProject(IProject iproject) {
		// Generic accessor required by the listener interface. It is the same as `getVlogProject`.
		return getVlogProject(iproject);
	}
}
