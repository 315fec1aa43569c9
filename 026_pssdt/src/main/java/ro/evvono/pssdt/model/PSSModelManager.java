/*
 * Singleton coordinating PSS builds. compileFile gates on top-file status, fires a file-clean
 * event, reparses the module, then fires reparse and post-incremental events carrying a
 * PSSFileInfo. reparseProjectForced hands the parser's per-file errors, warnings and tasks to each
 * top file's module after a full build. It sends problems of files it cannot resolve to the
 * syntax-errors UI. The top-file maps are shared state: addTopFile fills them, reparseProject
 * clears them, and isTopFile reads their keys.
 */
package ro.evvono.pssdt.model;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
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
import ro.evvono.pssdt.model.floatingwidgets.PSSFNotificationProvider;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.util.NullProtectedList;
import ro.evvono.pssdt.parser.PSSCompiler;
import ro.evvono.pssdt.parser.PSSProblem;
import ro.evvono.pssdt.ui.syntaxerrors.SyntaxErrorsManager;

public class PSSModelManager extends DVTModelManager {
    
    // singleton
    private static volatile PSSModelManager fInstance;
    private final PSSModel fModel;
    /**
     * Only the keys are read, as the set of top files keyed by file-system path; addTopFile stores
     * null values.
     */
    private HashMap<IPath, ArrayList> fTopFilesErrors = new HashMap<IPath, ArrayList>();
    private HashMap<IPath, ArrayList> fTopFilesWarnings = new HashMap<IPath, ArrayList>();
    private List<PSSProblem> fUnreportedErrors = new NullProtectedList<PSSProblem>();
    private List<PSSProblem> fUnreportedWarnings = new NullProtectedList<PSSProblem>();
    private RfManager fRfManager;
    
    /**
     * RfManager is registered as a build listener, so every fired build event also reaches the
     * reflection model.
     */
    private PSSModelManager() {
        
        super();

        fModel = new PSSModel();
        fRfManager = RfManager.getInstance();
        addBuildListener(fRfManager);
    }

    private static final Object fSyncInstance = new Object();

    public static PSSModelManager getInstance() {

        if (fInstance == null) {
            synchronized (fSyncInstance) {
                if (fInstance == null) {
                    fInstance = new PSSModelManager();
                }
            }
        }
        return fInstance;
    }
    
    @Override
    public int getBuildState() {
    
        return DVTMixedLangBuilder.buildKindOf("ro.evvono.pssdt.pssnature");
    }

    public IPSSModel getPSSModel() {
    
	return fModel;
    }

    /**
     * Plain casts: they throw ClassCastException when given a non-PSS object.
     */
    public IPSSProject getIPSSProject(IDVTProject iDVTProject) {
    
        return (IPSSProject) iDVTProject;
    }

    public IPSSModule getIPSSFile(IDVTFile iDVTFile) {
    
        return (IPSSModule) iDVTFile;
    }
    
    public PSSFileInfo getPSSFileInfo(DVTFileInfo dvtFileInfo) {

        return (PSSFileInfo) dvtFileInfo;
    }

    @Override
    public void cleanProject(IProject currentProject) {
        
        return; // not implemented by now
    }

    /**
     * Top-file maps are cleared before the project check, so even for a non-PSS project every file
     * stops counting as a top file until addTopFile runs again.
     */
    @Override
    public void reparseProject(IProject project) {

        fTopFilesErrors.clear();
        fTopFilesWarnings.clear();
        fUnreportedErrors.clear();
        fUnreportedWarnings.clear();

        IPSSProject pssProject = getPSSModel().getPSSProject(project);

	if (pssProject == null) {
		return;
	}

	pssProject.clean();

	// notify listeners
	fireReparseProject(2, project);

	fireProjectClean(pssProject, true);
    }
    
    /**
     * Re-registers the file's parser path as a top file of its project; a ClassCastException from
     * a non-PSS info is logged, not thrown.
     */
    @Override
	public void cleanFileInfo(DVTFileInfo dvtFileInfo) {

	try {
	    PSSFileInfo info = getPSSFileInfo(dvtFileInfo);

	    IPSSProject pssProject = getPSSModel().getPSSProject(info.getProject());

	    if (pssProject != null) {
		pssProject.addTopFile(info.getParserPath());
	    }
	} catch (Exception e) {
	    DVTLogger.INSTANCE.logError(e);
	}
    }
    
    /**
     * Runs after a full build: each top file's problems are taken from the project's parser and
     * given to its module. Problems of files that cannot be found, or that have no module, are
     * gathered for the UI. Listeners are then notified in a fixed order: files, project, post full
     * build.
     */
    public void reparseProjectForced(IProject project, boolean success) {
        
        DVTLogger.INSTANCE.logDebug("DEBUG: cbPostFullBuild start");

	IPSSProject pssProject = getPSSModel().getPSSProject(project);
	
	if (pssProject == null) {
	    return;
	}

	PSSCompiler pssParser = pssProject.getPSSParser();
	
	if (pssParser == null) {
		return;
	}

	NullProtectedList<PSSProblem> unreportedErrors = new NullProtectedList<PSSProblem>();
	List<IDVTFile> pssFiles = new ArrayList<IDVTFile>();

	/*
	 * Iterate all top files
	 */
	for (ParserPath parserPath : pssProject.getTopFiles()) {

	    IFile file = DVTFileUtils.getInstance().getFile(project, parserPath.path);

	    // A file that no longer resolves to a workspace location cannot hold markers, so its
	    // errors go to the unreported list.
	    if (file == null || file.getLocation() == null) {
		synchronized (pssParser) {
		    unreportedErrors.addAll(pssParser.getErrors(parserPath));
		}
	    } else {
		IPath location = file.getLocation();
		String resourcePath = location.toOSString();
		IPSSModule pssFile = getPSSModel().getOrCreatePSSFile(file);

		if (fTopFilesErrors.containsKey(location)) {
		}
		if (pssFile != null) {			
		    pssFiles.add(pssFile);

		    // Parser queries and module updates share the parser's lock, so another thread using
		    // the parser cannot interleave between reading errors, warnings and tasks.
		    synchronized (pssParser) {
			pssFile.setEncrypted(pssParser.isEncrypted(parserPath));
			// True when the parser's path string differs from the OS location, for instance when
			// it recorded a relative path.
			boolean updatePath = !resourcePath.equals(parserPath.path);
			pssFile.setErrors(pssParser.getErrors(parserPath), updatePath, resourcePath);
			pssFile.setWarnings(pssParser.getWarnings(parserPath), updatePath, resourcePath);
			pssFile.setCompileTasks(pssParser.getTasks(parserPath));
		    }
		} else {
		    synchronized (pssParser) {
			unreportedErrors.addAll(pssParser.getErrors(parserPath));
		    }
		}
	    }
	}

	// notify listeners
	int type = 6;

	// A single event carries every updated module, fired before the project-level event.
	fireReparseFiles(1, type, pssFiles);
	fireReparseProject(3, project);

	// The problems UI is called only when something was left unreported.
	if (!unreportedErrors.isEmpty()) {
	    SyntaxErrorsManager.getInstance().updateProblemsUI(project, unreportedErrors);
	}
	
	firePostFullBuild(pssProject, success);
    }

    @Override
    public void compileFile(IProgressMonitor monitor, FileCompileInfo fileInfo, IDocument document, boolean saveRFDM) {
        
        if (fileInfo == null) {
            return;
        }

	IFile file = fileInfo.getFile();
	
	if (file == null) {
	    return;
	}

	/*
	 * Make sure the file is either a top file or the non-top file compilation is enabled
	 */
	if (!isTopFile(file) && isNonTopFileCompilationDisabled(file)) {
	    return;
	}

	// Fires the file-clean event before reparsing, so listeners drop old results first.
	cleanFile(file);

	IPSSModule pssFile = getPSSModel().getOrCreatePSSFile(file);

	if (pssFile == null) {
	    return;
	}

	try {
	    if (document != null) {
		pssFile.reparseFor(monitor, document.get(), saveRFDM);
	    } else {
		pssFile.reparse(monitor, saveRFDM);
	    }
	} catch (Exception e) {
	    DVTLogger.INSTANCE.logError(e);
	}

	if (pssFile.isAutoBuildStop()) {
	    return;
	}

	// notify listeners
	int type = (1 | 2 | 4);

	fireReparseFile(0, type, pssFile);

	IProject project = file.getProject();

	if (project == null) {
	    return;
	}

	IPSSProject pssProject = getPSSModel().getPSSProject(project);
	if (pssProject == null) {
	    return;
	}
	PSSCompiler pssParser = pssProject.getPSSParser();
	ParserPath parserPath = pssFile.getParserPath();
	  
	RfProject rfProject = RfManager.getInstance().getRfProject(project);
	
	if (rfProject == null || pssParser == null || parserPath == null) {
		return;
	}
		
	// handle floating notification widget
	trackDirtyFile(PSSFNotificationProvider.getInstance(), project, file, pssProject.isReady());

	RfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);
	AST pssAST = pssParser.getFileAST();

	// Uses the AST the parser currently holds, with index -1 when no file definition matches.
	firePostIncrementalBuild(new PSSFileInfo(project, parserPath, file, pssAST, fileDef == null ? -1 : fileDef.getIndex(), saveRFDM));
}
    
    /**
     * Looks the file up by its file system location, the form addTopFile stores.
     */
    private boolean isTopFile(IFile file) {

	if (file == null) {
	    return false;
	}

	return fTopFilesErrors.containsKey(file.getLocation());
    }
      
  /**
   * A null file or project counts as not disabled, so compileFile's gate lets the file through.
   */
  private boolean isNonTopFileCompilationDisabled(IFile file) {

	if (file == null) {
	    return false;
	}

	IProject project = file.getProject();

	if (project == null) {
	    return false;
	}

	return BuildConfigManager.isNonTopFileCompilationDisabled(project);
    }

    /**
     * Per-instance counterpart of compileFile's tail: fires fireIncrementalBuild instead of the
     * post-incremental event, always with saveRFDM true, and without dirty-file tracking.
     */
    public void cbInstanceIncrementalBuild(PSSModule pssFile, IDVTFileInstance instance, PSSCompiler pssParser) {

	if (pssFile == null) {
	    return;
	}

	if (pssFile.isAutoBuildStop()) {
	    return;
	}

	IFile file = pssFile.getFile();
	ParserPath parserPath = pssFile.getParserPath();
	RfProject rfProject = RfManager.getInstance().getRfProject(file.getProject());
	
	if (rfProject == null || pssParser == null || parserPath == null) {
	    return;
	}
	
	RfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);
	AST pssAST = pssParser.getFileAST();
	fireIncrementalBuild(new PSSFileInfo(file.getProject(), parserPath, file, pssAST, fileDef == null ? -1 : fileDef.getIndex(), true));
    }
    
    /**
     * Does no parsing itself: it only fires a file-remove event for the module, and nothing when
     * none is returned.
     */
    public void reparseFile(IFile file) {

        IPSSModule vModule = getPSSModel().getOrCreatePSSFile(file);
        
        if (vModule == null) {
            return;
        }

        fireFileRemove(vModule);
    }

    public void cleanFile(IFile file) {

	IPSSModule pssFile = getPSSModel().getOrCreatePSSFile(file);

	if (pssFile == null) {
	    return;
	}

        fireFileClean(pssFile);
    }

    public PSSFileInfo getModuleInfo(DVTFileInfo dvtFileInfo) {

        return (PSSFileInfo) dvtFileInfo;   
    }

    public IPSSModule getIPSSModule(IDVTFile iDVTFile) {
    
        return (IPSSModule) iDVTFile;
    }

    /**
     * The key is built from an OS string, so it matches isTopFile only if it equals the file's
     * getLocation() path. Re-adding a path just overwrites the null value.
     */
    public void addTopFile(String parserPath) {

        IPath path = Path.fromOSString(parserPath);

        fTopFilesErrors.put(path, null);
        fTopFilesWarnings.put(path, null);
    }
    
    /**
     * Drops the project's model entry; later lookups for it go back to the model.
     */
    public void cleanPSSProject(IProject currentProject) {
      
      fModel.removeProject(currentProject);
    }
}
