/*
 * Singleton that connects Vlog parsing to the shared DVT model manager's events. compileFile
 * reparses one file, from a document's text when one is given, then fires reparse and
 * post-incremental-build notifications; a deleted file instead gets a clean and a
 * post-incremental-build event carrying its parser path. After a full parse, reparseProjectForced
 * copies errors, warnings and tasks from the project's VlogSVlog onto each module in the project's
 * file map, sends errors of files without a module to the problems view, and clears the map.
 * refreshErrorMarkers replays the stored errors the same way. The reflection manager is registered
 * as a build listener when the singleton is created.
 */
package ro.evvono.vlogdt.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.builders.VlogBuilderUtils;
import ro.evvono.vlogdt.model.floatingwidgets.VlogFNotificationProvider;
import ro.evvono.vlogdt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogSVlog;
import ro.evvono.vlogdt.ui.syntaxerrors.SyntaxErrorsManager;
import ro.evvono.vlogdt.utils.Utils;

@SuppressWarnings ({ "restriction" })
public class VlogModelManager extends DVTModelManager {

    // Volatile so that the double-checked lock in getInstance publishes a fully built manager.
    private static volatile VlogModelManager instance;

    private final VlogModel model;
    
    // Raw lists keyed by path; reparseProject clears both maps.
    private HashMap<IPath, ArrayList> primaryByPath = new HashMap<IPath, ArrayList>();

    private HashMap<IPath, ArrayList> secondaryByPath = new HashMap<IPath, ArrayList>();

    private RfManager rfManager;
    
    private VlogModelManager() {
        model = new VlogModel();
        rfManager = RfManager.getInstance();
        addBuildListener(rfManager);
    }

    // Called only for the effect of getProjectModel; the returned project model is discarded.
    public void addProject(IProject project) {
        model.getProjectModel(project);
    }

    // =================================================================================
    // Singleton methods
    // =================================================================================

    private static final Object instanceLock = new Object();

    // The unsynchronized read skips the lock once the instance exists, and the second check inside
    // the lock stops two threads that both saw null from creating two managers.
    public static VlogModelManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new VlogModelManager();
                }
            }
        }
        return instance;
    }

    @Override
    public int getBuildState() {
        return DVTMixedLangBuilder.buildKindOf("ro.evvono.vlogdt.VlogNature");
    }

    // =================================================================================
    // DVTModel methods
    // =================================================================================

    public IVlogModel getModel() {
        return model;
    }

    @SuppressWarnings("rawtypes")
    public IVlogProject toVlogProject(IDVTProject dvtProject) {
        // Unchecked cast: a project of another kind throws ClassCastException; the Checked
        // variants below behave the same way.
        return (IVlogProject) dvtProject;
    }

    public IVlogModule toVlogModule(IDVTFile dvtModule) {
        return (IVlogModule) dvtModule;
    }

    public VlogFileInfo toVlogFileInfo(DVTFileInfo dvtFileInfo) {
        return (VlogFileInfo) dvtFileInfo;
    }

    // =================================================================================
    // Build callbacks
    // =================================================================================

    @Override
    public void cleanProject(IProject project) {
        RfProject slProject = RfManager.getInstance().getVlogProject(project);
        // Returns quietly when the project has no reflection project.
        if (slProject == null)
            return;
        Utils.getInstance().updatePersistence(slProject, false, false, true);
    }

    @Override
    public void reparseProject(IProject project) {
        // Vlog specific
        primaryByPath.clear();
        secondaryByPath.clear();
        // The path caches above are cleared even when the project turns out to have no Vlog model.
        IVlogProject vlogProject = getModel().getVlogProject(project);
        
        if (vlogProject == null)
            return;
        
        // prepareBuild runs before listeners hear about the reparse and the project clean.
        vlogProject.prepareBuild();
        
        fireReparseProject(2, vlogProject.getProject());

        fireProjectClean(vlogProject, true);
        
    }

    @Override
    public void cleanFileInfo(DVTFileInfo dvtFileInfo) {
        try {
            VlogFileInfo fileInfo = toVlogFileInfo(dvtFileInfo);
            IVlogProject vlogProject = getModel().getVlogProject(fileInfo.getProject());
            
            if (vlogProject != null) {
                // A null file marks the path as having no file, so reparseProjectForced later
                // reports that path's errors through the problems view instead of a module.
                vlogProject.addFile(fileInfo.getParserPath(), null);
            }
        } catch (Exception x) {
            // Failures, such as a ClassCastException from non-Vlog file info, are logged, not
            // thrown.
            DVTLogger.INSTANCE.logError(x);
        }
    }

    // Maps each parser path reached from the preprocessing top file, the top file included, to
    // whether any instance of it is a precompiled-database file. A later instance overwrites an
    // entry only when the entry is absent or the instance is precompiled, so true sticks. Example:
    // instances A(false), B(true), A(true), B(false) give A=true and B=true. Returns an empty map
    // when there is no top instance or the flattened list is null.
    private Map<ParserPath, Boolean> collectPreprocessedFiles(RfProject rfProject) {
        Map<ParserPath, Boolean> result = new HashMap<ParserPath, Boolean>();
        
        VlogFileInstance topFileInstance = rfProject.getPreprocessingTable().getTopFileInstance();
        if (topFileInstance == null)
            return result;
        
        List<VlogFileInstance> list = VlogBuilderUtils.flattenIncludedInstances(topFileInstance.getIncludedInstances());
        if (list == null)
            return result;
        
        // The top file goes first, so its own flag is recorded before those of its includes.
        list.add(0, topFileInstance);
        for (VlogFileInstance instance : list) {
            Boolean t = result.get(instance.getParserPath());
            if (t == null || instance.isPrecompiledDbFile()) {
                result.put(instance.getParserPath(), instance.isPrecompiledDbFile());
            }
        }
        
        return result;
    }
    
    @Override
    public void reparseProjectForced(IProject project, boolean cleanOrFullFlush) {
        DVTLogger.INSTANCE.logDebug("DEBUG: cbPostFullBuild start");
        
        IVlogProject vlogProject = getModel().getVlogProject(project);
        if (vlogProject == null)
            return;
        
        VlogSVlog vlog = vlogProject.getVlog();
        if (vlog == null)
            return;
        
        // Collects errors of paths that no module can display; they go to the problems view after
        // the loop.
        NullProtectedList errors = new NullProtectedList<>();

        RfProject rfProject = RfManager.getInstance().getVlogProject(project);
        if (rfProject != null) {
            // Stores the full error and warning maps on the reflection project, where
            // refreshErrorMarkers reads them later.
            rfProject.setSyntacticErrorsMap(vlog.getAllErrors());
            rfProject.setSyntacticWarningsMap(vlog.getAllWarnings());
        }

        List<IVlogModule> tempDisplayErrors = new ArrayList<IVlogModule>();
        Map<ParserPath, IFile> projectFileMap = vlogProject.getFileMap();
        
        // Set the syntax marker errors and tasks to the module
        for (Map.Entry<ParserPath, IFile> entry : projectFileMap.entrySet()) {
            ParserPath path = entry.getKey();
            IFile file = entry.getValue();
            
            // A path with no file or no local location cannot be tied to a module, so only its
            // errors are kept.
            if (file == null || file.getLocation() == null) {
                synchronized (vlog) {
                    errors.addAll(vlog.getErrors(path));
                }
                continue;
            }
            
            String origPathStr = file.getLocation().toOSString();
            
            // get the module for the entry's file
            IVlogModule module = getModel().getOrCreateVlogModule(file);
            if (module != null) {
                tempDisplayErrors.add(module);
                
                synchronized (vlog) {
                    module.setDirty(vlog.isFileParsed(path));
                    
                    // whether the parsed path differs from the file location
                    boolean hasOtherPath = !origPathStr.equals(path.path);
                    module.setErrors(vlog.getErrors(path), hasOtherPath, origPathStr);
                    module.setWarnings(vlog.getWarnings(path), hasOtherPath, origPathStr);

                    module.setCompileTasks(vlog.getTasks(path));
                }
            } else {
                // files without a module only report their errors
                synchronized (vlog) {
                    errors.addAll(vlog.getErrors(path));
                }
            }
        }
        // Empties the map returned by getFileMap, so each entry is handled by one full-parse pass.
        projectFileMap.clear();
        
        // Add the errors and tasks to the markers
        fireReparseFiles(1, 6, new ArrayList<IDVTFile>(tempDisplayErrors));

        // Clear the project markers
        fireReparseProject(3, project);

        // Only problems from paths without a module go to the problems view, and only when there
        // are any.
        if (!errors.isEmpty())
            SyntaxErrorsManager.getInstance().updateProblemsUI(project, errors);

        // Listeners get the post-full-build event last, after markers and problems are updated.
        firePostFullBuild(vlogProject, cleanOrFullFlush);
    }
    
    // Rebuilds markers from the errors and warnings saved by reparseProjectForced, not from a new
    // parse. A file whose saved error and warning sets are both missing or empty is skipped, so
    // only modules with something to show are refreshed. Requires the project to be a VlogProject
    // with an existing reflection project.
    public void refreshErrorMarkers(IProject project) {
        VlogProject vlogProject = (VlogProject) getInstance().getModel().getVlogProject(project);
        RfProject rfProject = RfManager.getInstance().getVlogProject(project);
        
        Map prevErrors = rfProject.getSyntacticErrorsMap();
        Map prevWarnings = rfProject.getSyntacticWarningsMap();
        List<IVlogModule> displayErrors = new ArrayList<IVlogModule>();
        Map<ParserPath, IFile> projectFileMap = vlogProject.getFileMap();
        
        // Set the syntax marker errors and warnings to the module
        for (Map.Entry<ParserPath, IFile> entry : projectFileMap.entrySet()) {
            ParserPath path = entry.getKey();
            IFile file = entry.getValue();
            Set errors = (Set) prevErrors.get(path);
            Set warnings = (Set) prevWarnings.get(path);
            
            // Entries without a local file are skipped here, and their saved problems are not
            // reported.
            if (file == null || file.getLocation() == null)
                continue;
            
            IVlogModule module = getModel().getOrCreateVlogModule(file);
            if (module != null) {
                if (errors == null || errors.isEmpty()) {
                    if (warnings == null || warnings.isEmpty()) {
                        continue;
                    }
                }
                displayErrors.add(module);
                
                module.setCompileErrors(errors);
                module.setCompileWarnings(warnings);
            }
        }
        // The map is emptied as in reparseProjectForced.
        projectFileMap.clear();
        
        fireReparseFiles(1, 6, new ArrayList<IDVTFile>(displayErrors));
    }

    @Override
    public void compileFile(IProgressMonitor monitor, FileCompileInfo compInfo,
            IDocument document, boolean cancellable) {
        
        // Returns without doing anything when the monitor is already cancelled or there is no
        // compile info or file.
        if (monitor.isCanceled())
            return;
        if (compInfo == null)
            return;
        
        IFile file = compInfo.getFile();
        if (file == null)
            return;
        
        if (!file.exists()) { // deleted file: reset its module and notify the change
            IProject project = file.getProject();
            if (project == null)
                return;
            // A deleted file with no module gets no event; otherwise the event carries the
            // module's parser path and no file instance.
            IVlogModule module = getModel().getVlogModule(file);
            if (module == null)
                return;
            cleanFile(file);
            ParserPath path = module.getParserPath();
            firePostIncrementalBuild(new VlogFileInfo(project, path, (IDVTFileInstance) null, file, -1, false));
            return;
        }
        
        // The clean event fires before the reparse, so listeners drop old state even when the
        // parse throws, which is only logged.
        cleanFile(file);
        
        IVlogModule module = getModel().getOrCreateVlogModule(file);
        if (module == null)
            return;
        try {
            // With a document, its current text is parsed; otherwise the module reparses on its
            // own.
            if (document != null)
                module.reparseFor(monitor, document.get(), cancellable);
            else
                module.reparse(monitor, cancellable);
            
        } catch (Exception x) {
            DVTLogger.INSTANCE.logError(x);
        }
        // A cancelled parse fires no further events, so the clean is the last notification for the
        // file.
        if (module.isCancelled())
            return;

        int flags = 2 | 4;
        ParserPath path = module.getParserPath();
        fireReparseFile(0, flags, module);
        
        IProject project = file.getProject();
        if (project == null)
            return;
        IVlogProject vlogProject = getModel().getVlogProject(project);
        if (vlogProject == null)
            return;
        // The post-incremental-build event needs both a parsed project vlog and a parser path;
        // trackDirtyFile is told whether the project is ready.
        if (vlogProject.getVlog() != null && path != null) {
            trackDirtyFile(VlogFNotificationProvider.getInstance(), project, file, vlogProject.isReady());
            firePostIncrementalBuild(new VlogFileInfo(project, path, (IDVTFileInstance) null, file, -1, false));
        }
    }

    // =================================================================================
    // Helper methods
    // =================================================================================

    public void updateIncrementalDeltas(RfProject rfProject, Set<FileCompileInfo> changedFiles, 
            IProgressMonitor monitor) {
        
        // A null project or container means there is no delta tracking, and nothing is reparsed.
        if (rfProject == null)
            return;
        IncrementalDeltaContainer container = rfProject.getIncrementalDeltaContainer();
        if (container == null)
            return;
        container.reparseAffectedFiles(rfProject, changedFiles, monitor);
        
    }

    public void notifyInstanceParsed(VlogModule targetModule, IDVTFileInstance fileInstance,
            VlogSVlog vlog) {
        // Fires an incremental-build event for one parsed file instance, skipping cancelled
        // modules and any call without a vlog or a parser path.
        if (targetModule == null)
            return;
        if (targetModule.isCancelled())
            return;
        
        IFile file = targetModule.getFile();
        ParserPath path = targetModule.getParserPath();
        if (vlog == null || path == null)
            return;

        fireIncrementalBuild(new VlogFileInfo(file.getProject(), path, fileInstance, file, -1, false));
        
    }

    @Override
    public void reparseFile(IFile file) {
        // No parse happens here: the module is fetched or created and a file-remove event clears
        // its markers.
        IVlogModule module = getModel().getOrCreateVlogModule(file);
        if (module == null)
            return;
        fireFileRemove(module);      // clear module markers
    }

    public IVlogProject toVlogProjectChecked(IDVTProject dvtProject) {
        return (IVlogProject) dvtProject;
    }

    public IVlogModule toVlogModuleChecked(IDVTFile dvtModule) {
        return (IVlogModule) dvtModule;
    }

    public VlogFileInfo toVlogFileInfoChecked(DVTFileInfo dvtFileInfo) {
        return (VlogFileInfo) dvtFileInfo;
    }

    // Entries are set to null rather than removed, so the key stays present with no list.
    public void forgetPath(String path) {
        IPath partRef = Path.fromOSString(path);
        
        primaryByPath.put(partRef, null);
        secondaryByPath.put(partRef, null);
        
    }
    
    @Override
    public void cleanFile(IFile file) {
        // compileFile calls this before every reparse, creating the module if needed so the clean
        // event has a target.
        IVlogModule module = getModel().getOrCreateVlogModule(file);
        if (module == null)
            return;
        fireFileClean(module);
    }

}
