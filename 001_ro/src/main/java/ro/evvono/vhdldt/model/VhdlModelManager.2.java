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

/**
 * Process-wide singleton that ties the VHDL model to the parser and sends out rebuild events.
 */
public class VhdlModelManager extends DVTModelManager {

	private static volatile VhdlModelManager instance;

	private static final Object instanceLock = new Object();

	/**
	 *
	 * Returns the singleton instance.
	 *
	 * @return The sole instance of this class
	 */
	public static VhdlModelManager getInstance() {
		// Double-checked locking; it needs instance to be volatile so that no thread sees a
		// half-built object.
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new VhdlModelManager();
				}
			}
		}
		return instance;
	}

	private final VhdlModel model;

	@Override
	public int getBuildState() {
		return DVTMixedLangBuilder.getBuildState("ro.evvono.vhdldt.VhdlNature");
	}

	private HashMap<IPath, ArrayList> locationBuckets = new HashMap<IPath, ArrayList>();
	private HashMap<IPath, ArrayList> pathBuckets = new HashMap<IPath, ArrayList>();
	private List<VhdlProblem> problems = new NullProtectedList<VhdlProblem>();
	private List<VhdlProblem> otherProblems = new NullProtectedList<VhdlProblem>();
	private RfManager rfManager;

	private VhdlModelManager() {
		model = new VhdlModel();
		rfManager = RfManager.getInstance();
		// Registered here so the reflection manager gets every reparse event from this manager.
		addReparseListener(rfManager);
	}

	public IVhdlModel getModel() {
		return model;
	}

	public IVhdlProject asProject(IDVTProject iProject) {
		return (IVhdlProject) iProject;
	}

	public IVhdlModule asModule(IDVTFile iDVTFile) {
		return (IVhdlModule) iDVTFile;
	}

	public VhdlFileInfo toFileInfo(DVTFileInfo fileInfo) {
		return (VhdlFileInfo) fileInfo;
	}

	@Override
	public void cleanProject(IProject project) {
		final RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return;
		}
		Utils.savePersistence(rfProject, false, false, true);
	}

	@Override
	public void reparseProject(IProject project) {
		updateProject(project, true);
	}

	/**
	 * The caches and problem lists are cleared before the project lookup, so they are emptied even
	 * when no VHDL project is bound.
	 */
	@Override
	public void updateProject(IProject project, boolean forceReparse) {
		locationBuckets.clear();
		pathBuckets.clear();

		problems.clear();
		otherProblems.clear();
		// cleanup all context places
		final IVhdlProject vhdlProject = getModel().getVhdlProject(project);
		if (vhdlProject == null) {
			return;
		}
		vhdlProject.reset();
		fireReparseProject(2, project);
		fireProjectClean(vhdlProject, forceReparse);
	}

	@Override
	public void cleanFileInfo(DVTFileInfo fileInfo) {
		try {
			final VhdlFileInfo vhdlFileInfo = toFileInfo(fileInfo);
			final IVhdlProject vhdlProject = getModel().getVhdlProject(vhdlFileInfo.getProject());
			if (vhdlProject != null) {
				vhdlProject.markFileChanged(vhdlFileInfo.getParserPath());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void reparseProjectForced(IProject project, boolean phaseIncluded) {
		DVTLogger.INSTANCE.logDebug("DEBUG: cbPostFullBuild start");
		final IVhdlProject vhdlProject = getModel().getVhdlProject(project);

		if (vhdlProject == null) {
			return;
		}

		final VhdlAMS ams = vhdlProject.getAms();

		if (ams == null) {
			return;
		}

		// This local list hides the field of the same name; the field is not touched here.
		List<VhdlProblem> otherProblems = new NullProtectedList<VhdlProblem>();
		ArrayList<IVhdlModule> modules = new ArrayList<IVhdlModule>();
		for (ParserPath pPath : vhdlProject.getParserPaths()) {
			IFile curFile = DVTFileUtils.getInstance().getFile(project, pPath.path);
			if (curFile == null || curFile.getLocation() == null) {
				// Reads from ams are made while holding its lock, the same lock that parsing holds
				// in VhdlModule.reparseFor.
				synchronized (ams) {
					otherProblems.addAll(ams.getErrors(pPath));
				}
				continue;
			}

			IPath location = curFile.getLocation();
			String correctedPath = location.toOSString();
			IVhdlModule module = getModel().getVhdlModule(curFile);

			if (locationBuckets.containsKey(location)) {
			}

			// AIM: extract problems indexed by correct path or just store as
			// problems
			if (module != null) {
				modules.add(module);
				synchronized (ams) {
					module.setDirty(ams.isDirty(pPath));

					// treat corrections for problem
					boolean wasCorrected = !correctedPath.equals(pPath.path);

					module.addProblems(ams.getErrors(pPath), wasCorrected, correctedPath);
					module.replaceProblems(ams.getWarnings(pPath), wasCorrected, correctedPath);
					module.setCompileTasks(ams.getTasks(pPath));
				}

			} else {
				// aggregate by project
				synchronized (ams) {
					otherProblems.addAll(ams.getErrors(pPath));
				}
			}
		}

		fireReparseFiles(1, 6, modules);

		fireReparseProject(3, project);
		// display the errors that are not file dependent
		if (!otherProblems.isEmpty()) {
			SyntaxErrorsManager.getInstance().reportProblems(project, otherProblems);
		}
		firePostFullBuild(vhdlProject, phaseIncluded);
	}

	@Override
	public void compileFile(IProgressMonitor progressMonitor, FileCompileInfo info, IDocument document, boolean doReparse) {
		if (progressMonitor.isCanceled()) {
			return;
		}
		if (info == null) {
			return;
		}
		final IFile file = info.getFile();
		if (file == null) {
			return;
		}
		// Cleaned before the exists check, so a deleted file also gets a clean event.
		cleanFile(file);
		if (!file.exists()) {
			IVhdlModule module = getModel().getExistingVhdlModule(file);
			if (module == null)
			{
				return;
			}
			final IProject project = file.getProject();
			if (project == null) {
				return;
			}
			final ParserPath path = module.getParserPath();
			firePostIncrementalBuild(new VhdlFileInfo(project, path, file));
			return;
		}
		IVhdlModule module = getModel().getVhdlModule(file);
		if (module == null) {
			return;
		}

		try {
			// reparse here
			if (document != null) {
				module.reparseFor(progressMonitor, document.get(), doReparse);
			} else {
				module.reparse(progressMonitor, doReparse);
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// After a cancelled parse no events are sent, so listeners never see half-built results.
		if (module.isParseIncomplete()) {
			return;
		}

		// The flags combine bits 1, 2 and 4, with value 7.
		int flags = 1 | 2 | 4;
		IPath location = file.getLocation();
		fireReparseFile(0, flags, module);

		IProject project = file.getProject();
		if (project == null) {
			return;
		}

		final IVhdlProject vhdlProject = getModel().getVhdlProject(project);
		// vhdlProject is not checked for null here, unlike the other lookups in this class.
		final VhdlAMS ams = vhdlProject.getAms();

		ParserPath pPath = module.getParserPath();

		if (ams != null && location != null) {
			trackDirtyFile(VhdlFNotificationProvider.getInstance(), project, file, vhdlProject.isReady());
			firePostIncrementalBuild(new VhdlFileInfo(project, pPath, file));
		}
	}

	/**
	 * Sends an incremental build event for a module that has finished parsing; incomplete parses
	 * and a null path are skipped.
	 */
	public void onFileParsed(VhdlModule module, IDVTFileInstance resourceFile, VhdlAMS ams) {
		if (module == null) {
			return;
		}
		if (module.isParseIncomplete()) {
			return;
		}
		IFile file = module.getFile();
		ParserPath pPath = module.getParserPath();
		if (ams != null && pPath != null) {
			// full incremental
			fireIncrementalBuild(new VhdlFileInfo(file.getProject(), pPath, file));
		}
	}

	@Override
	public void reparseFile(IFile file) {
		IVhdlModule module = getModel().getVhdlModule(file);
		if (module == null) {
			return;
		}
		fireFileRemove(module);
	}

	@Override
	public void cleanFile(IFile file) {
		IVhdlModule module = getModel().getVhdlModule(file);
		if (module == null) {
			return;
		}
		fireFileClean(module);
	}

	public VhdlFileInfo asFileInfo(DVTFileInfo fileInfo) {
		return (VhdlFileInfo) fileInfo;
	}

	public IVhdlModule toModule(IDVTFile dvtFile) {
		return (IVhdlModule) dvtFile;
	}

	/**
	 * Adds the path as a key with a null bucket in both maps; updateProject clears them.
	 */
	public void addPathEntry(String pathStr) {
		IPath path = Path.fromOSString(pathStr);
		locationBuckets.put(path, null);
		pathBuckets.put(path, null);
	}

	/**
	 * Refresh model for a given IProject
	 *
	 * @param project
	 */
	public void refreshProject(IProject project) {
		model.removeProject(project);
	}

}
