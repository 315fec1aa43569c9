/*
 * Singleton manager for the VHDL model. It owns a VhdlModel and registers the RfManager as a build
 * listener, then drives project and file lifecycles by firing clean, reparse, remove and build
 * events. updateProject clears the per-run path and problem state, resets the project and fires a
 * project clean. reparseProjectForced copies errors, warnings and tasks from the project's VhdlAMS
 * into each module it can resolve, and sends the errors of unresolved parser paths to
 * SyntaxErrorsManager. compileFile reparses one file from editor text or from disk, then fires a
 * post-incremental build.
 */
package ro.evvono.vhdldt.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.DVTMixedLangBuilder;
import ro.evvono.dvt.model.DVTModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vhdldt.model.floatingwidgets.VhdlFNotificationProvider;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.parser.VhdlProblem;
import ro.evvono.vhdldt.ui.syntaxerrors.SyntaxErrorsManager;
import ro.evvono.vhdldt.utils.Utils;

public class VhdlModelManager extends DVTModelManager {
	/**
	 * The singleton instance of the manager.
	 */
	private static volatile VhdlModelManager instance;

	/**
	 * plugin model
	 */
	private final VhdlModel model;


	private RfManager rfManager;

	/**
	 * Filled by forgetPath with null values and emptied by updateProject; reparseProjectForced
	 * checks keys against file locations.
	 */
	private HashMap<IPath,ArrayList> suppressedPaths = new HashMap<IPath, ArrayList>();

	private HashMap<IPath,ArrayList> pendingPaths = new HashMap<IPath, ArrayList>();

	
	/**
	 * These lists are only cleared here, in updateProject.
	 */
	private List<VhdlProblem> problems = new NullProtectedList();
	private List<VhdlProblem> warnings = new NullProtectedList();

	
	/**
	 * Private constructor.
	 */
	private VhdlModelManager() {
		model = new VhdlModel();
		rfManager = RfManager.getInstance();
		// RfManager is added as a build listener, so the fire calls in this class reach it.
		addBuildListener(rfManager);
	}
	
	private static final Object lock = new Object();

	public static VhdlModelManager getInstance() {
		// double checked locking
		
		if (instance == null) {
			// The field is volatile, so a thread skipping the lock sees a fully constructed
			// instance.
			synchronized (lock) {
				if (instance == null) {
					instance = new VhdlModelManager();
				}
			}
		}
		return instance;
	}
	
	@Override
	public int getBuildState() {
		return DVTMixedLangBuilder.buildKindOf("ro.evvono.vhdldt.VhdlNature");
	}
	
	/**
	 * @return the selected model
	 */
	public IVhdlModel getModel() {
		return model;
	}

	public IVhdlProject asVhdlProject(IDVTProject project) {
		// The unchecked casts throw ClassCastException when given a non-VHDL project, module or
		// file info.
		return (IVhdlProject) project;
	}

	public IVhdlModule asVhdlModule(IDVTFile dvtModule) {
		return (IVhdlModule) dvtModule;
	}
	
	public VhdlFileInfo asVhdlFileInfo(DVTFileInfo dvtInfo) {
		return (VhdlFileInfo) dvtInfo;
	}
	
	@Override
	public void cleanProject(IProject project) {
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null){
			return;
		}
		Utils.saveProject(rfProject, false, false, true);
	}

	@Override
	public void reparseProject(IProject project) {
		// Delegates with async set to true.
		updateProject(project, true);
	}

	@Override
	public void updateProject(IProject project, boolean async) {
		// State is cleared before the project lookup, so it is cleared even for a project with no
		// VHDL model.
		pendingPaths.clear();
		suppressedPaths.clear();
		problems.clear();
		warnings.clear();

		
		IVhdlProject vhdlProject = getModel().getVhdlProject(project);
		if (vhdlProject == null) {
			return;
		}

		vhdlProject.reset();

		fireReparseProject(2, project);
		
		fireProjectClean(vhdlProject, async);
	}

	@Override
	public void cleanFileInfo(DVTFileInfo dvtInfo) {
		try {
			VhdlFileInfo vhdlInfo = asVhdlFileInfo(dvtInfo);
			IVhdlProject vhdlProject = getModel().getVhdlProject(vhdlInfo.getProject());
			if (vhdlProject != null) {
				// Only marks the parser path as changed; any failure, such as a failed cast, is
				// logged and not rethrown.
				vhdlProject.markFileChanged(vhdlInfo.getParserPath());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void reparseProjectForced(IProject project, boolean async) {
		DVTLogger.INSTANCE.logDebug("DEBUG: cbPostFullBuild start");
		IVhdlProject vhdlProject = getModel().getVhdlProject(project);
		if (vhdlProject == null) {
			return;
		}

		VhdlAMS vhdlSE = vhdlProject.getAms();
		if (vhdlSE == null) {
			return;
 		}
		List<VhdlProblem> errList = new NullProtectedList();
		List<IVhdlModule> projectModules = new ArrayList<IVhdlModule>();
		// A parser path whose file resolves, has a location and has a module updates that module.
		// Every other path contributes its errors to errList instead.
		for (ParserPath parsPath : vhdlProject.getParserPaths()) {
					
			//Update module issues
			IFile file_ = DVTFileUtils.getInstance().resolveRelativeFile(project, parsPath.path);
			if (file_ != null) {
				if (file_.getLocation() != null) {
					IPath path_ = file_.getLocation();
					String pathStr_ = path_.toOSString();

					IVhdlModule module_ = getModel().getVhdlModule(file_);
					if (suppressedPaths.containsKey(path_)) {
					}
					if (module_ == null) {
						// Reads from vhdlSE are made while holding its monitor, so each module's
						// data comes from one consistent state.
						synchronized (vhdlSE) {
							errList.addAll(vhdlSE.getErrors(parsPath));
						}
					} else {
						projectModules.add(module_);
						synchronized (vhdlSE) {
							module_.setDirty(vhdlSE.hasProblems(parsPath));
							
							// Compares the resolved OS path with the stored parser path string;
							// for example, "src/a.vhd" against its absolute location gives true.
							boolean channedPath = !pathStr_.equals(parsPath.path);
							// Errors are added to the module, while warnings replace its existing
							// ones.
							module_.addProblems(vhdlSE.getErrors(parsPath), channedPath, pathStr_);
							module_.replaceProblems(vhdlSE.getWarnings(parsPath), channedPath, pathStr_);
							module_.setCompileTasks(vhdlSE.getTasks(parsPath));
						}
					}
				} else {
					synchronized (vhdlSE) {
						errList.addAll(vhdlSE.getErrors(parsPath));
					}
				}
			} else {
				synchronized (vhdlSE) {
					errList.addAll(vhdlSE.getErrors(parsPath));
				}
			}
		}

		// Only modules that resolved to a file are passed to the reparse event.
		fireReparseFiles(1, 6, new ArrayList<IDVTFile>(projectModules));

		fireReparseProject(3, project);
		
		// The syntax error manager is called only when some path could not be mapped to a module.
		if (!errList.isEmpty()) {
			SyntaxErrorsManager.getInstance().reportProblems(project, errList);
		}
		firePostFullBuild(vhdlProject, async);
	}

	@Override
	public void compileFile(IProgressMonitor monitor, FileCompileInfo compileInfo, IDocument document, boolean dirtyParse) {
		// if the user canceled the parse process, nothing to be done here
		if (monitor.isCanceled()) {
			return;
		}
		
		if (compileInfo == null) {
			return;
		}
		

		IFile file_ = compileInfo.getFile();
		if (file_ == null)
			return;

		// The file-clean event fires before the existence check, so the module of a deleted file
		// is cleaned too.
		cleanFile(file_);

		if (!file_.exists()) {
			//file doesn't exist anymore, update it's status
			
			IVhdlModule module_ = getModel().getExistingVhdlModule(file_);
			if (module_ == null)
				return;

			IProject project_ = file_.getProject();
			if (project_ == null)
				return;

			// retreive the entry ParserPath
			ParserPath parseEntry = module_.getParserPath();

			VhdlFileInfo dvtFInfo = new VhdlFileInfo(project_, parseEntry, file_);
			// Listeners still get a post-incremental build for a deleted file, built from the
			// module's last parser path.
			firePostIncrementalBuild(dvtFInfo);

			return;
		}

		IVhdlModule vhdlModule = getModel().getVhdlModule(file_);
		
		if (vhdlModule == null) {
			return;
		}
		
		try {
			// Unsaved editor text takes precedence over the file on disk.
			if (document != null) {
				vhdlModule.reparseFor(monitor, document.get(), dirtyParse);
			} else {
				vhdlModule.reparse(monitor, dirtyParse);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// An incomplete parse stops here, before issues are reset and before any build event
		// fires.
		if (vhdlModule.isParseIncomplete()) {
			return;
		}
		
		int resetFlags_ = 1 | 2 | 4;
		IPath filePath_ = file_.getLocation();

		// Reset the module's issues
		fireReparseFile(0, resetFlags_, vhdlModule);

		IProject project_ = file_.getProject();
		if (project_ == null)
			return;

		IVhdlProject vhdlProject = getModel().getVhdlProject(project_);
		if (vhdlProject == null)
			return;

		VhdlAMS vhdlSE = vhdlProject.getAms();
		
		// retreive the entry ParserPath
		ParserPath parseEntry = vhdlModule.getParserPath();
		
		// The post-incremental build fires only when the project has an AMS and the file has a
		// local location.
		if (vhdlSE != null && filePath_ != null) {
			trackDirtyFile(VhdlFNotificationProvider.getInstance(), project_, file_, vhdlProject.isReady());
			VhdlFileInfo dvtFInfo = new VhdlFileInfo(project_, parseEntry, file_);

			
			firePostIncrementalBuild(dvtFInfo);
		}

	}
	
	public void refreshModule(VhdlModule vhdlModule, IDVTFileInstance parseErrors, VhdlAMS vhdlSE){
		if (vhdlModule == null)	return;

		// Like compileFile, it skips modules whose parse is incomplete, but it fires an
		// incremental build rather than a post-incremental one.
		if (vhdlModule.isParseIncomplete()) return;

		IFile file_ = vhdlModule.getFile();

		ParserPath parseEntry = vhdlModule.getParserPath();
		if (vhdlSE != null && parseEntry != null) {

			VhdlFileInfo dvtFInfo = new VhdlFileInfo(file_.getProject(), parseEntry, file_);
			fireIncrementalBuild(dvtFInfo);
		}
	}
	
	@Override
	public void reparseFile(IFile file) {
		IVhdlModule module = getModel().getVhdlModule(file);
		if (module != null) {
			// Fires only a file-remove event for the module; a file with no module does nothing.
			fireFileRemove(module);
		}
	}

	@Override
	public void cleanFile(IFile file) {
		IVhdlModule module = getModel().getVhdlModule(file);
		if (module == null) {
			return;
		}
	 	fireFileClean(module);
	}

	public VhdlFileInfo toVhdlFileInfo(DVTFileInfo dvtFileInfo) {
		return (VhdlFileInfo) dvtFileInfo;
	}

	public IVhdlModule toVhdlModule(IDVTFile dvtModule) {
		return (IVhdlModule) dvtModule;
	}

	/**
	 * Registers the given path in both the suppressed and the pending paths.
	 */
	public void forgetPath(String path) {
		// The path is built from an OS-format string, and both maps receive it with a null value.
		IPath iPath = Path.fromOSString(path);

		suppressedPaths.put(iPath, null);
		pendingPaths.put(iPath, null);
	}
	
	/**
	 * clear project's data
	 * @param project
	 */
	public void clearProject(IProject project) {
		// Removes only the model's entry for the project; the path maps and problem lists are left
		// as they are.
		model.removeProject(project);
	}

}
