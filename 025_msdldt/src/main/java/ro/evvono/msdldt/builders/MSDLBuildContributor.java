/*
 * Runs the M-SDL build for an Eclipse project that has the M-SDL nature. build() either does a
 * full build through MSDLBuilderUtils.compileBuildConfig, or an incremental build of the files
 * that analyzeDelta collected into fDeltaChanged and fDeltaRemoved with ChangedModulesVisitor.
 * During a full build this contributor is registered as the parser's listener: parsing() logs
 * started, loaded and skipped files and queues their file infos in fResources2CreateMap. After
 * parsing, createAutoLinkedResources turns that queue into workspace files, finding or
 * auto-linking each one, and marks them for the decorators. Cancellation is checked by isCancelled
 * and by an MSDLPoolingCancelThread, which beforeCompile creates and the later compile callbacks
 * use.
 */
package ro.evvono.msdldt.builders;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.AbstractBuildContributor;
import ro.evvono.dvt.model.BuildState;
import ro.evvono.dvt.model.BuildStateProvider;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.smartcopy.SmartCopyPrincipal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MD5InputStream;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.msdldt.model.IMSDLModule;
import ro.evvono.msdldt.model.IMSDLProject;
import ro.evvono.msdldt.model.MSDLFileInfo;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.persistence.Persistence;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.parser.IParsingInfo;
import ro.evvono.msdldt.parser.IParsingListener;
import ro.evvono.msdldt.parser.MSDLCompiler;
import ro.evvono.msdldt.parser.MSDLLoadedInfo;
import ro.evvono.msdldt.parser.MSDLSkipInfo;
import ro.evvono.msdldt.parser.MSDLStartedInfo;
import ro.evvono.msdldt.test.TestHelper;

/**
 * The build contributor for the M-SDL DT builders.
 *
 */
public class MSDLBuildContributor extends AbstractBuildContributor implements IParsingListener,
        MSDLBuilderUtils.IBuildStatusProvider {
    public final static String ID = "ro.evvono.msdldt.MSDLBuilder";
    final static public String AUTOLINK_SUBFOLDER_NAME =
            "M-SDL";
    /**
     * Caller name passed to DVTAutoLinkManager.modifyWorkspaceOperation when the queued resources
     * are created.
     */
    private static final String MSDLDT_BUILDER_CALLER_NAME = "M-SDL Builder";

    /**
     * Files the delta visitor selected for compilation, kept in visit order. analyzeDelta hands
     * this same set object to the caller's changedFiles map, and incrementalBuild iterates it.
     */
    private final Set<FileCompileInfo> fDeltaChanged = new LinkedHashSet<FileCompileInfo>();
    /**
     * Known M-SDL files that the delta reported as removed; incrementalBuild passes each one to
     * cbRemove.
     */
    private final Set<IFile> fDeltaRemoved = new LinkedHashSet<IFile>();

    // progress monitor of the incremental build (1000 ticks of the main monitor)
    private SubProgressMonitor fIncrMonitor;
    /**
     * Begin/done flags around fIncrMonitor, so that done() is called only once after beginTask.
     */
    private boolean fIncrMonitorBegin;
    private boolean fIncrMonitorDone;

    // currently used M-SDL Parser when doing Full Build
    private MSDLCompiler fCurrentParser;

    // global project Build Monitor used from start to end of Full Build phase
    private IProgressMonitor fGlobalFullBuildMonitor;

    // progress reporting object of the full build
    private BuildProgressMonitoring fBuildProgressMonitoring;

    // whether the last full build succeeded
    private boolean fBuildSuccess;
    /**
     * Name of the project at the start of the last full build; returned by getProjectName and null
     * before the first full build.
     */
    private String fFullBuildProjectName;
    
    /**
     * Filled by createAutoLinkedResources, and cleared at the start and end of each build() call.
     */
    private List<IResource> fRefreshTopFilesList = new ArrayList<IResource>(); // resources whose decorators are refreshed after the build
    
    /**
     * Created in beforeCompile; prepareCompile, setStatus and afterCompile all dereference it, so
     * beforeCompile must run first.
     */
    private MSDLPoolingCancelThread fCancelPoolingThread;

    /**
     * Build config values read again at every build(), so the delta visitor and auto-linking both
     * see the project's current settings.
     */
    private boolean fDisableMD5ChangeDetection;
    private boolean fAutoLinkedResourcesEnable;

    /**
     * Counts start events for non-predefined files in the current full build. It is reset by clean
     * and fullBuild, used in the "Loading (n)" log lines, and stamped into each MSDLFileInfo.
     */
    private int fFileIndex;
    
    /**
     * Snapshot of the parser paths the project has already compiled. The delta visitor accepts
     * such a path even when its name lacks an M-SDL extension.
     */
    private Set<ParserPath> fAlreadyCompiledFiles;
    
    /**
     * Auto-link roots from the build config, passed to DVTAutoLinkManager.createAutoLink for files
     * not found in the project.
     */
    private Map<String,AutoLinkRoot> fAutoLinkedRoots;
    
    /**
     * Files seen by the parser, waiting for a workspace resource. Putting the same path again
     * replaces its info but keeps its original position in the iteration order.
     */
    private final Map<ParserPath, MSDLFileInfo> fResources2CreateMap = new LinkedHashMap<ParserPath, MSDLFileInfo>();
    
    // set at the start of each build, cleared when an incremental build compiled nothing
    private boolean fNotifyAfterIncremental = false;
    
    /**
     * Sum of the raw line counts of loaded non-predefined files, printed at the end of fullBuild.
     */
    private int fTotalNofLines;
    

    /**
     * Any exception from hasNature is treated as "not enabled".
     */
    public boolean isEnabled(IProject project) {
        try {
            return project.hasNature("ro.evvono.msdldt.msdlnature");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches only the exact M-SDL nature id.
     */
    public boolean hasNature(String natureID) {
        return "ro.evvono.msdldt.msdlnature".equals(natureID);
    }
    
    /**
     * True after every build() call, unless an incremental build compiled nothing; a full build
     * always leaves it true.
     */
    public boolean notifyAfterIncremental() {
        return fNotifyAfterIncremental;
    }

    @SuppressWarnings("rawtypes")
    public IProject[] build(int kind, Map args, IProgressMonitor monitor,
            Map<LanguageKind, Set<FileCompileInfo>> changedFiles) throws CoreException {
        // Set before any early return, so a skipped build still reports true.
        fNotifyAfterIncremental = true;
        
        // A "justClean" argument equal to "true" makes the call return before any work is done.
        if ((args != null) && args.containsKey("justClean") && args.get("justClean").equals("true")) { //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
        
        IProject project = getProject();
        if (project == null){
            return null;
        }

        if (!project.hasNature("ro.evvono.msdldt.msdlnature")) {
            return null;
        }

        // Building also requires DVTPlugin's feature check to pass for this project.
        if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C")) {
            return null;
        }

        // Clears what a previous build may have left, so this build only decorates and creates
        // resources for files it sees itself.
        fRefreshTopFilesList.clear();
        fResources2CreateMap.clear();
        IMSDLProject msdlProject = MSDLModelManager.getInstance().getModel().getMSDLProject(project);
        if (msdlProject == null) {
            return null;
        }

        // Started as a background job, so build() does not wait for the editors to be updated.
        setReadOnlyBreadcrumbs();

        // These three settings are read before either branch, because fullBuild, the delta visitor
        // and createAutoLinkedResource all read the fields.
        fDisableMD5ChangeDetection = BuildConfigManager.isDisableMD5ChangeDetection(project);
        fAutoLinkedResourcesEnable = BuildConfigManager.isAutoLinkedResources(project);
        fAutoLinkedRoots = BuildConfigManager.getAutoLinkRoots(project);
        
        // Order matters here: parsing fills fResources2CreateMap, auto-linking consumes it, and
        // only then is the model told the result. The summary counts every non-predefined start
        // event as total; for example, 12 starts for 10 distinct paths print "[12 total, 10
        // unique]" if the compiled-files set holds those 10.
        if (kind == IncrementalProjectBuilder.FULL_BUILD) {
            fullBuild(monitor);
            
            RfProject rfProject = RfManager.getInstance().findProject(project);
        	rfProject.setBuildProgressMonitor(monitor);
			
			createAutoLinkedResources(project, monitor);
			MSDLModelManager.getInstance().cbPostFullBuild(project, fBuildSuccess);
			
			Set<ParserPath> uniqueFilesSet = rfProject.getCompiledFilesSet();
			// A null compiled-files set counts as 0 unique files.
			int uniqueFiles = uniqueFilesSet == null ? 0 : uniqueFilesSet.size();
			logHeader("Files summary " + //$NON-NLS-1$
	 			"[" + fFileIndex + " total, " + //$NON-NLS-1$ //$NON-NLS-2$
	 			uniqueFiles + " unique]"); //$NON-NLS-1$
        }
        else if (kind == IncrementalProjectBuilder.AUTO_BUILD || kind == IncrementalProjectBuilder.INCREMENTAL_BUILD) {
            // Without a delta, such as when no earlier build state exists, an auto or incremental
            // build falls back to a full build, but prints no files summary.
            IResourceDelta delta = getDelta(getProject());
            if (delta == null){
                fullBuild(monitor);
                
                RfProject rfProject = RfManager.getInstance().findProject(project);
            	rfProject.setBuildProgressMonitor(monitor);
    			createAutoLinkedResources(project, monitor);
    			MSDLModelManager.getInstance().cbPostFullBuild(project, fBuildSuccess);
            }
            else {
                // Refreshes the compiled-paths snapshot from the project model just before the
                // incremental build.
                fAlreadyCompiledFiles = null;
                RfProject rfProject = RfManager.getInstance().findProject(project);
                if (rfProject != null) {
                    fAlreadyCompiledFiles = rfProject.getCompiledFilesSet();
                }
                incrementalBuild(monitor);
            }
        }

        // Reached after every build kind that passed the early checks, including kinds that match
        // neither branch above.
        Persistence persistence = RfManager.getInstance().getPersistence(project);
        persistence.writeFilelistMd5(getIRfProject(), BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());

        // refresh the decorators of the built resources
        DVTAbstractDecorator.decorate("ro.evvono.dvt.CompiledFileDecorator", fRefreshTopFilesList.toArray());
        // Both decorators get the same resource array, so compiled and imported files repaint
        // together.
        DVTAbstractDecorator.decorate("ro.evvono.dvt.DifferentColorsDecorator", fRefreshTopFilesList.toArray());
        // The lists are emptied again after use, so the next build starts from nothing even if its
        // early checks return.
        fRefreshTopFilesList.clear();
        fResources2CreateMap.clear();

        // Always null, so the builder asks for no other projects' deltas on the next run.
        return null;
    }

    /**
	 * Makes the breadcrumbs of all open DVT editors read-only, in a background job.
	 *
	 */
	private void setReadOnlyBreadcrumbs() {
		// getEditor(false) does not restore editors, so editors that were never opened in this
		// session give null and are skipped by the instanceof check.
		Job updateBCJob = new Job("Setting read-only Breadcrumbs...") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
            	Iterator<IEditorReference> editors = Utils.getEditorReferences().iterator();

                while (editors.hasNext()) {
    	            IEditorReference edReference = editors.next();
    	            IEditorPart editor = edReference.getEditor(false);
    	            if (!(editor instanceof DVTEditor)) {
    	            	continue;
    	            }
    	            ro.evvono.msdldt.utils.Utils.setReadOnlyBreadcrumbs((DVTEditor)editor, true);
                }
                return Status.OK_STATUS;
            }
        };
        // As a system job it is hidden from the user's progress views.
        updateBCJob.setSystem(true);
        updateBCJob.schedule();
	}


	/**
     * Deletes the M-SDL markers and properties from a project.
     *
     * @param project
     */
    static public void deleteMarkersAndProperties(IProject project) {
        try {
            // The problems UI updater for the syntax category is reset before the markers and
            // problems are removed.
            DVTProblemsUiUpdaterRegistry.getUpdater(MSDLProblemCategories.msdlSyntaxCategory.getId()).resetProject(project);
            
            // deletes the markers on this project
            project.deleteMarkers(MSDLProblemCategories.msdlSyntaxCategory.getMarkerId(), true, IResource.DEPTH_INFINITE);
            
            // deletes the problems in the problem manager
            DVTProblemManager.getInstance().removeProblemsWithCategory(project,
                    MSDLProblemCategories.msdlSyntaxCategory);
            // deletes persistent tasks on this project
            project.deleteMarkers("ro.evvono.msdldt.PersistentTaskMarker", true, IResource.DEPTH_INFINITE);
            project.deleteMarkers("ro.evvono.msdldt.PersistentTaskMarker", true, IResource.DEPTH_INFINITE);

            // Collects the resources whose imported-file property is cleared, so the compiled-file
            // decorator can repaint them.
            final ArrayList<IResource> refreshList = new ArrayList<IResource>();
            // The visitor descends only into resources that carry the property and returns false
            // for the others. This works because createAutoLinkedResources marks every ancestor of
            // an imported file up to the project, so a chain of marked folders leads to every
            // marked file; an unmarked project stops the walk at once.
            project.accept(new IResourceVisitor(){
                @Override
                public boolean visit(IResource resource) throws CoreException {
                    if (PropertiesManager.getProperty(resource,
                            PropertyTypes.IMPORTED_FILE_KEY) != null) {
                        PropertiesManager.setSessionProperty(resource,
                                PropertyTypes.IMPORTED_FILE_KEY, null);
                        refreshList.add(resource); // add resources to be refreshed
                        return true;
                    }
                    return false;
                }
            });
            // Repaints only the resources whose property was cleared.
            DVTAbstractDecorator.decorate("ro.evvono.dvt.CompiledFileDecorator", refreshList.toArray());
        } catch (Exception x) {
            // Failures are logged and not rethrown, so clean continues with the model cleanup.
            DVTLogger.INSTANCE.logError(x);
        }
    }

    /**
     * Resets the file counter, snapshots the compiled paths, deletes markers and properties,
     * cleans the model, creates a fresh parser, flushes pending smart-copy orders for the project,
     * and then notifies the model manager.
     */
    public void clean(IProgressMonitor monitor) throws CoreException {
        fFileIndex = 0;
        IProject project = getProject();
        
        fAlreadyCompiledFiles = null;
        RfProject rfProject = RfManager.getInstance().findProject(project);
        if (rfProject != null) {
            fAlreadyCompiledFiles = rfProject.getCompiledFilesSet();
        }

        deleteMarkersAndProperties(project);

        MSDLModelManager.getInstance().cleanMSDLProject(project);
        IMSDLProject msdlProject = MSDLModelManager.getInstance().getModel().getMSDLProject(project);
        msdlProject.createNewMSDLParser();

        SmartCopyPrincipal.INSTANCE.flushOrders(project);

        MSDLModelManager.getInstance().cbClean(project);
    }

    /**
     * Parse/Compile all files of the given project
     * 
     * @param monitor
     *            for notify progress
     */
    protected MSDLCompiler fullBuild(IProgressMonitor monitor) {
        // fTimestamp is reset here, so the first "Done" line measures from the start of the build.
        fFileIndex = 0;
        fTimestamp = System.currentTimeMillis();
        MSDLCompiler msdlParser = null;
        // Stays false when the project or its RfProject is missing, or when an exception is thrown
        // before compileBuildConfig returns.
        fBuildSuccess = false;
        IProject project = getProject();
        fFullBuildProjectName = project.getName();

        long parseStartTimestamp = System.currentTimeMillis();
        TestHelper.fParseTime = 0;
        fTotalNofLines = 0;

        try {
            // Without an RfProject nothing is compiled, but the timing and line count headers are
            // still printed, with 0 lines.
            if (project.exists() && RfManager.getInstance().findProject(project) != null) {

                RfManager.getInstance().getRfProject(project).setLastFullBuildStartMemory();
                RfManager.getInstance().getRfProject(project).setLastFullBuildStartTime();
                fGlobalFullBuildMonitor = monitor;

                // initialize MSDLModule project and create M-SDL parser
                IMSDLProject msdlProject = MSDLModelManager.getInstance().getModel().getMSDLProject(project);
                msdlParser = msdlProject.createNewMSDLParser();
                // Registering as listener routes the parser's file events to parsing();
                // fCurrentParser lets isCancelled interrupt this parser.
                msdlParser.addListener(this);
                fCurrentParser = msdlParser;

                RfProject rfProject = RfManager.getInstance().findProject(msdlProject.getProject());
				// The project model is cleared before compiling, so only files seen by this build
				// end up in it.
				rfProject.clean();
				
                DVTCodeCommentsPreferences commentsPreferences = BuildConfigManager.getCodeCommentsPreferences(getProject());
                List<CustomPragma> customPragmas = BuildConfigManager.getCustomPragmas(project);
                int maxIssuesKindNumber = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(project);
                
                // start the M-SDL Parser
                fBuildProgressMonitoring = new BuildProgressMonitoring(fGlobalFullBuildMonitor,
                        BuildConfigManager.getInvocations(project));
                
                // The contributor itself is passed as status provider, so the compile can call
                // back into beforeCompile, prepareCompile, setStatus, startTiming and the logging
                // methods.
                fBuildSuccess = MSDLBuilderUtils.compileBuildConfig(this, msdlParser, rfProject,
                        customPragmas, commentsPreferences, maxIssuesKindNumber);
                msdlParser.removeListener(this);

                // The global monitor and the monitor argument are the same object here, so done()
                // reaches it twice.
                fGlobalFullBuildMonitor.done();
                monitor.done();

                msdlParser.removeListener(this);
                // Success is the result reported by compileBuildConfig.
            }

            TestHelper.fParseTime = System.currentTimeMillis() - parseStartTimestamp;
            logHeader("Done parsing " + //$NON-NLS-1$
                    "[" + TestHelper.fParseTime + " ms]"); //$NON-NLS-1$

        	// Groups digits by three with a space; for example, 1234567 lines print as "[1 234
        	// 567]".
        	DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        	symbols.setGroupingSeparator(' ');
        	DecimalFormat df = new DecimalFormat("###,###", symbols);
        	logHeader("Total number of lines " + //$NON-NLS-1$
	 			"[" + df.format(fTotalNofLines) + "]"); //$NON-NLS-1$
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // Runs even when the build throws, so the build state always moves to SEMANTIC after a
            // full build.
            BuildStateProvider.getInstance().setState(BuildState.SEMANTIC);
        }

        // Cleared so that isCancelled returns false outside a full build.
        fCurrentParser = null;
        return msdlParser;
    }

    /**
     * Acts only during a full build, while both the monitor and the parser are set. A user cancel
     * or a memory monitor ERROR state interrupts the parser and closes the monitor; as long as the
     * condition holds, every later call returns true again.
     */
    @Override
    public boolean isCancelled() {
        if ((fGlobalFullBuildMonitor != null) && (fCurrentParser != null)) {
            if (fGlobalFullBuildMonitor.isCanceled()
                    || MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
                fCurrentParser.interrupt();
                fGlobalFullBuildMonitor.done();
                return true;
            }
        }
        return false;
    }

    /**
     * Start of the current timing span; reset by fullBuild, startTiming and each file-loaded
     * event.
     */
    private long fTimestamp = 0;

    /**
     * Handles the parser's file events by kind: 1 started, 2 loaded, 3 skipped. Each kind first
     * checks for cancellation and drops the event if the build was cancelled.
     */
    @Override
    public void parsing(final IParsingInfo info) {
        int infoKind = info.getKind();
        IProject project = getProject();

        switch (infoKind) {

        // Predefined paths update progress only, and are neither counted nor logged.
        case 1: { // file started
            if (isCancelled()) {
                return;
            }

            MSDLStartedInfo msInfo = (MSDLStartedInfo) info;
            ParserPath parserPath = msInfo.getPath();
            if (fBuildProgressMonitoring != null) {
                fBuildProgressMonitoring.fileStarted(parserPath.path);
            }

            if (!RfProject.isPredefined(parserPath)) {
            	// For example, the third non-predefined file started logs "Loading (3) <path>
            	// ...".
            	fFileIndex++;
                String message = DVTStringUtil.concat("Loading (", fFileIndex, ") ", parserPath, " ..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                logLine(message);
            }
            break;
        }

        // This case has no braces, so parserPath and msdlFileInfo are declared for the whole
        // switch and case 3 assigns them without declaring them. Adding braces here would break
        // case 3.
        case 2: // file loaded
            if (isCancelled()) {
                return;
            }
            MSDLLoadedInfo mlInfo = ((MSDLLoadedInfo) info);
            ParserPath parserPath = mlInfo.getPath();
            if (fBuildProgressMonitoring != null) {
                fBuildProgressMonitoring.fileDone(parserPath.path);
            }

            // The info starts without its IFile; createAutoLinkedResources sets it later with
            // setResource, once the workspace file is found or linked.
            MSDLFileInfo msdlFileInfo = new MSDLFileInfo(project, parserPath, null, mlInfo.getTree(), fFileIndex, true);
			createResource(parserPath, msdlFileInfo);
			MSDLModelManager.getInstance().notifyBuildListenersFullBuild(msdlFileInfo);
            
            IBuildConfigParserConstants.LanguageSyntax languageSyntax = mlInfo.getSyntax();
            if (!RfProject.isPredefined(parserPath)) {
                // The position reported at load time is taken as the file's raw line count.
                int nofRawLines = mlInfo.getPosition();
                fTotalNofLines += nofRawLines;

                // The time covers the span since the previous load or startTiming call, not
                // strictly this file's own parsing.
                long time = System.currentTimeMillis() - fTimestamp;
                String message = DVTStringUtil.concat("Done ", parserPath, " [", time, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        " ms, ", nofRawLines, " lines, ", languageSyntax.getFirstName(), "] ..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                logLine(message);
                // Adds an entry to the console report model for this file.
                DVTBuildConsoleRegistry.getConsole(getProject()).getReportModel().addFile(parserPath, nofRawLines, time, false);
            }

            // The timestamp is reset after cbBuild, so the next file's time includes this
            // callback.
            MSDLModelManager.getInstance().cbBuild(msdlFileInfo);
            fTimestamp = System.currentTimeMillis();
            break;
        // Skipped files are still queued for a workspace resource, with no tree, but they are
        // neither counted, timed nor sent to cbBuild.
        case 3: { // file skipped
            if (isCancelled()) {
                return;
            }

            MSDLSkipInfo mkInfo = ((MSDLSkipInfo) info);
            parserPath = mkInfo.getPath();
            msdlFileInfo = new MSDLFileInfo(project, parserPath, null, null, fFileIndex, true);
			createResource(parserPath, msdlFileInfo);
            String message = DVTStringUtil.concat("Skipping ", parserPath, " ..."); //$NON-NLS-1$ //$NON-NLS-2$
            logLine(message);
            break;
        }
        }
    }

    /**
     * Prints to the build console of this project.
     */
    @Override
    public void logLine(String message) {
        DVTBuildConsoleRegistry.getConsole(getProject()).print(message);
    }

    /**
     * Only queues the file; the workspace change happens later, inside the auto-link workspace
     * operation.
     */
    private void createResource(ParserPath parserPath, MSDLFileInfo msdlFileInfo) {
        fResources2CreateMap.put(parserPath, msdlFileInfo);
    }

    /**
     * Adds the elapsed time to TestHelper.fAutoLinkTime by subtracting the start time and adding
     * the end time; for example, 1000 and 1250 add 250. The start, modify and end operations are
     * called in that fixed order for this project.
     */
    private void createAutoLinkedResources(final IProject project, final IProgressMonitor monitor) throws CoreException {
        if (!fResources2CreateMap.isEmpty()) {
            TestHelper.fAutoLinkTime -= System.currentTimeMillis();
        }
        DVTAutoLinkManager.getInstance().startWorkspaceOperation(project, true);

        DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {
            @Override
            public void apply(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
                long time = System.currentTimeMillis();
                // Only bare file names are collected, for example "top.msdl" from "/a/b/top.msdl",
                // so cacheDirectories can restrict its candidate search to those names.
                Set<String> files = new HashSet<String>();
                for (ParserPath parserPath : fResources2CreateMap.keySet()) {
                    File f = new File(parserPath.path);
                    files.add(f.getName());
                }
                Map<String, List<IFile>> fileCandidates = new HashMap<String, List<IFile>>();
                Map<IPath, IPath> directorySymlinks = new HashMap<IPath, IPath>();
                DVTFileUtils.getInstance().cacheDirectories(project, files, fileCandidates, directorySymlinks);
                DVTLogger.INSTANCE.logDebug("AUTO_LINKED: Time to collect " + directorySymlinks.size() + " symlinked directories takes " + (System.currentTimeMillis()-time));

            	RfProject rfProject = RfManager.getInstance().getRfProject(MSDLBuildContributor.this.getProject());
                
                // Each queued path is found or linked in turn; entries with no resource keep a
                // null IFile and get no decorator property.
                for (Map.Entry<ParserPath, MSDLFileInfo> entry : fResources2CreateMap.entrySet()) {
                    ParserPath parserPath = entry.getKey();
					IFile resource = createAutoLinkedResource(project, Path.fromOSString(parserPath.path),
                            fileCandidates, directorySymlinks, cachedLinksMap);
					
					MSDLFileInfo msdlFileInfo = entry.getValue();
					if ((resource != null) && (msdlFileInfo != null)) {
						msdlFileInfo.setResource(resource);

                        // property for decorators
						RfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);
						// A file with no file definition in the model is marked with the MSDL
						// syntax.
						IBuildConfigParserConstants.LanguageSyntax languageSyntax = fileDef == null
								? IBuildConfigParserConstants.LanguageSyntax.MSDL : fileDef.getLanguageSyntax();
                		String languageSyntaxText = languageSyntax.id;
                		
						PropertiesManager.setSessionProperty(resource, PropertyTypes.IMPORTED_FILE_KEY,
								languageSyntaxText);

						// The marking climbs the parents and stops at the first one already
						// marked, since everything above it was marked earlier. For example, after
						// a/b/c.msdl, the file a/b/d.msdl stops at b; the project and the
						// workspace root are reached too.
						IResource parent = resource;
						while ((parent = parent.getParent()) != null) {
							if (PropertiesManager.getProperty(parent, PropertyTypes.IMPORTED_FILE_KEY) != null) {
								break;
							}
							PropertiesManager.setSessionProperty(parent, PropertyTypes.IMPORTED_FILE_KEY, languageSyntaxText);
                        }
                        
                        // collect the resource in order to be refreshed
                        fRefreshTopFilesList.add(resource);
                    }
                }
            }
        };

        DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(
                project, MSDLDT_BUILDER_CALLER_NAME, op, false);

        // Ends the operation started above with the same project.
        DVTAutoLinkManager.getInstance().endWorkspaceOperation(project, false);
        if (!fResources2CreateMap.isEmpty()) {
            TestHelper.fAutoLinkTime += System.currentTimeMillis();
        }
    }

    /**
     * Returns the workspace file for a parser path, or null. It first looks the file up in the
     * project; if that fails and auto-linking is enabled and no error 1 or 2 is recorded, it looks
     * again and otherwise creates an auto-link.
     */
    private IFile createAutoLinkedResource(IProject project, IPath parserPath, Map<String, List<IFile>> fileCandidates, Map<IPath, IPath> directorySymlinks, Map<IPath, LinkDescription> cachedLinksMap) {
        try {
            // File names starting with "__msdl__" never get a workspace resource.
            if (parserPath.lastSegment().startsWith("__msdl__")) {
                return null;
            }
        	IFile file = null;
        		
        	file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, fileCandidates, directorySymlinks);

        	// A file without a location counts as not found.
        	if ((file == null) || (file.getLocation() == null)) {
        		if (!fAutoLinkedResourcesEnable) {
	        		return null;
        		}
	
	        	// stop when auto-linking already failed for this project
	        	if (DVTAutoLinkManager.getInstance().hasError(project, 2) || 
	        			DVTAutoLinkManager.getInstance().hasError(project, 1)) {
	        		return null;
	        	}
	
	        	// look up the file once more before creating an auto-link
	        	file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, fileCandidates, directorySymlinks);
        	
        		if ((file == null) || (file.getLocation() == null)) {
                    IFile dotProjectFile = project.getFile(".project");
                    boolean autolinkUsingLinks = DVTAutoLinkManager.getInstance().autolinkUsingLinksForProject(project);
                    boolean dotProjectIsLocked = dotProjectFile.getResourceAttributes().isReadOnly();
                    // With a read-only .project and link-based auto-linking, error 1 is reported
                    // and no link is made, so every later file stops at the hasError check.
                    if (dotProjectIsLocked && autolinkUsingLinks) {
                        DVTAutoLinkManager.getInstance().reportError(project, 1);
                    } else {
                        file = DVTAutoLinkManager.getInstance().createAutoLink(project, parserPath, fAutoLinkedRoots,
                                cachedLinksMap, false);
                    }
        		} else {
        			// A file found on the second lookup is validated as an auto-link.
        			DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
        		}
        	} else {
                // Files found on the first lookup return here without a parser path mapping; with
                // auto-linking off, files under a top folder named "DVT Auto-Linked" are rejected.
                if (fAutoLinkedResourcesEnable) {
                	DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
                	return file;
            	}
	
        		if (file.getProjectRelativePath().segment(0).equals("DVT Auto-Linked")) {
        			return null;
            	}
	
        		return file;
        	}
        	
        	// Only files found on the second lookup or newly linked get a parser path to resource
        	// path mapping.
        	if (file != null) {
        		String resourcePath = file.getProjectRelativePath().toOSString();
        		PropertiesManager.addParserPathMapping(project, parserPath.toOSString(), resourcePath);
        	}
        	
            return file;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            // Any exception records error 2, which stops linking for the rest of the files in this
            // project.
            DVTAutoLinkManager.getInstance().reportError(project, 2);
            return null;
        }
    }

    /**
     * Fills fDeltaChanged and fDeltaRemoved from the delta and returns their combined size; for
     * example, 3 changed and 1 removed files return 4. It puts the same fDeltaChanged object into
     * changedFiles under MSDL, so later additions to the set are visible to the caller.
     */
    public int analyzeDelta(IResourceDelta delta, IProgressMonitor monitor, 
            Map<LanguageKind, Set<FileCompileInfo>> changedFiles)
            throws CoreException {
        IProject project = getProject();
        String projectPrefix = project.getName() + ": "; //$NON-NLS-1$
        monitor.beginTask(projectPrefix + "Analyzing Deltas ...", 1000); //$NON-NLS-1$

        fDeltaChanged.clear();
        fDeltaRemoved.clear();
        
        // The snapshot must be taken before the visit, since the visitor reads it for every file.
        fAlreadyCompiledFiles = null;
        RfProject rfProject = RfManager.getInstance().findProject(project);
        if (rfProject != null) {
            fAlreadyCompiledFiles = rfProject.getCompiledFilesSet();
        }
     
        // Extensions of the M-SDL source content type; the visitor uses them to select files.
        String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.msdldt.MSDLSource", false);
        delta.accept(new ChangedModulesVisitor(fileExtensions));

        changedFiles.put(LanguageKind.MSDL, fDeltaChanged);
        return fDeltaChanged.size() + fDeltaRemoved.size();
    }

    /**
     * Make an incremental build, for example only the changed modules.
     * 
     * @param monitor
     *            for noting progress
     * @throws CoreException
     */
    protected void incrementalBuild(IProgressMonitor monitor) throws CoreException {
        // Compiles what analyzeDelta put in fDeltaChanged and removes what it put in
        // fDeltaRemoved. Progress goes to a 1000-tick sub-monitor, and fNotifyAfterIncremental is
        // cleared when nothing was compiled.
        String projectPrefix = getProject().getName() + ": "; //$NON-NLS-1$
        boolean notifyAfterIncremental = false;
        IProject project = getProject();

        // -------------------------------------------------------------------------------------------------------------
        RfProject rfProject = RfManager.getInstance().findProject(project);

        // The incremental compiles have a strict order imposed by this backlog queue for the modified elements
        // 1. We take the elements already accumulated into the queue
        // 2. We add the changed files to the backlog queue
        boolean cancelIncremental = PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE"); 
        // When enabled, the backlog of earlier changed files is merged into fDeltaChanged and the
        // whole set is stored back. Because the set keeps insertion order, the files from this
        // delta come first and the backlog files not already present follow.
        if (cancelIncremental) {
            ChangedFilesManager changedFilesManager = rfProject.getChangedFilesManager();
            fDeltaChanged.addAll(changedFilesManager.getFiles());
            changedFilesManager.addFiles(fDeltaChanged);
        }

        // Open editor documents by parser path; cbIncrementalBuild gets the document of the
        // module, or null when the map has no entry for it.
        Map<ParserPath, IDocument> documentsInEditors = DVTFileUtils.getInstance().getDocuments();

        if (fDeltaChanged.size() + fDeltaRemoved.size() != 0) {

            int i = 0;
            // Phase 1: Parsing
            fIncrMonitor = new SubProgressMonitor(monitor, 1000);
            // Integer division: 3 items give 333 ticks each, 999 in all, and more than 1000 items
            // give 0 ticks.
            int deltaStep = 1000 / (fDeltaChanged.size() + fDeltaRemoved.size());
            fIncrMonitor.beginTask(projectPrefix + "Processing Deltas ...", 1000); //$NON-NLS-1$
            fIncrMonitorBegin = true;

            // compile modified files
            int workSize = fDeltaChanged.size();
            // Null entries and entries without a file are skipped without counting; a cancel stops
            // the loop but keeps what was already compiled.
            for (FileCompileInfo fileCompileInfo : fDeltaChanged) {
                if (fileCompileInfo == null){
                    continue;
                }
                
                IFile file = fileCompileInfo.getFile();
                if (file == null){
                    continue;
                }

                ++i;
                if (fIncrMonitor.isCanceled()) {
                    break;
                }
                fIncrMonitor.subTask(projectPrefix + "Loading (" + i + "/" + workSize + ") " //$NON-NLS-1$
                        + file.getLocation().toOSString() + "..."); //$NON-NLS-1$

                // get or create the M-SDL module of the file
                IMSDLModule msdlModule = MSDLModelManager.getInstance().getModel().getOrCreateMSDLFile(file);

                // cancel a pending reparse of the module
                if (msdlModule != null) {
                	msdlModule.cancelReparse();
                }

                // set the Monitor to RfProject as progress might be also reported in incremental builds
                rfProject.setBuildProgressMonitor(monitor);

                // Only files that pass checkLineCount are compiled, and only they count as
                // compiled work for notifyAfterIncremental.
                if (DVTFileUtils.getInstance().checkLineCount(null, fileCompileInfo, getProject())) {
                    MSDLModelManager.getInstance()
                            .cbIncrementalBuild(monitor, fileCompileInfo,
                                    msdlModule == null ? null : documentsInEditors.get(msdlModule.getParserPath()), true);
                    notifyAfterIncremental = true;
                }
                fIncrMonitor.worked(deltaStep);
            }

            // remove resources corresponding to deleted modules
            workSize = fDeltaRemoved.size();
            i = 0;
            // Removal runs after compiling and has its own counter and cancel check.
            for (IFile file : fDeltaRemoved) {
                ++i;
                if (fIncrMonitor.isCanceled()) {
                    break;
                }
                fIncrMonitor.subTask(projectPrefix + "Removing (" + i + "/" + workSize + ") " + file.getLocation().toOSString() //$NON-NLS-1$ //$NON-NLS-2$
                        + "..."); //$NON-NLS-1$
                MSDLModelManager.getInstance().cbRemove(file);
                fIncrMonitor.worked(deltaStep);
            }

            // Closes the sub-monitor only when it was begun and not yet marked done.
            if (fIncrMonitorBegin && !fIncrMonitorDone) {
                fIncrMonitor.done();
                fIncrMonitorDone = true;
            }
        }
        
        // Also cleared when the delta held no files at all.
        if (!notifyAfterIncremental) {
            fNotifyAfterIncremental = false;
        }
    }

    /**
     * Returns the project name recorded by the last full build.
     */
    public String getProjectName() {
        return fFullBuildProjectName;
    }

    /**
     * Visit resources which has been touched (e.g. created, removed, moved etc).
     * Changed M-SDL files are collected for compilation and removed ones for removal.
     */
    private class ChangedModulesVisitor implements IResourceDeltaVisitor{
        
        private String[] fFileExtensions;
        
        public ChangedModulesVisitor(String[] fileExtensions){
            fFileExtensions = fileExtensions;
        }
       
        @Override
        public boolean visit(IResourceDelta delta){
            try{
                // The check runs before anything is added, so one more file can still be added at
                // exactly 50 and the two sets together hold at most 51 entries.
                if (fDeltaRemoved.size() + fDeltaChanged.size() > 50) {
                    return false;
                }
                IResource resource = delta.getResource();
                // Only M-SDL projects are walked further.
                if (resource.getType() == IResource.PROJECT){
                    IProject project = (IProject)resource;
                    return project.hasNature("ro.evvono.msdldt.msdlnature");
                }
                else if (resource.getType() != IResource.FILE){
                    return true;
                }

                // a change of only the derived flag is ignored
                if (delta.getFlags() == IResourceDelta.DERIVED_CHANGED) {
                    return false;
                }

                IProject project = resource.getProject();

                IPath location = resource.getLocation();
                // Resources without a file system location, and paths the parser cannot map, are
                // ignored.
                if (location == null) {
                    return false;
                }

                ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resource);
                if (parserPath == null){
                    return false;
                }
                
                RfProject rfProject = RfManager.getInstance().findProject(resource.getProject());
                if (rfProject == null) {
                    return false;
                }

                // A path already compiled is accepted even when its name has no M-SDL extension.
                boolean isAlreadyCompiled = fAlreadyCompiledFiles != null && fAlreadyCompiledFiles.contains(parserPath);

                // if an auto-linked resource was deleted for some reason, it is taken out of the cache
                if (delta.getKind() == IResourceDelta.REMOVED) {
                    DVTAutoLinkManager.getInstance().removeFileInfo(location);
                    rfProject.disconnectFileFromDocument(parserPath);
                }

                if ((!isAlreadyCompiled) && (!DVTFileUtils.getInstance().endsWithAnyExtension(fFileExtensions, resource.getName()))) {
                	return false;
                }

                if (BuildConfigManager.isParserPathExcluded(project, parserPath)) {
                    return false;
                }

                RfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);

                // For a file already known to the model, additions and content changes are
                // compiled and deletions are queued for removal; a marker or property change alone
                // is ignored.
                if (fileDef != null) {
					// For a file already known to the model, additions and content changes are
					// compiled and deletions are queued for removal; a marker or property change
					// alone is ignored.
					if ((delta.getKind() != IResourceDelta.ADDED) && ((delta.getFlags() & IResourceDelta.CONTENT) == 0)) {
                		if (delta.getKind() == IResourceDelta.REMOVED) {
                			fDeltaRemoved.add((IFile) resource);
						}
                		return false;
                	}
	                
                    long oldSize = fileDef.getParserPath().getSize();
                    byte[] oldMd5 = fileDef.getParserPath().getMd5();

                    // MD5 checking is skipped when it is disabled in the build config or when the
                    // resource carries the DISABLE_MD5 session property.
                    boolean disableMD5ChangeDetection = fDisableMD5ChangeDetection
                            || (resource.getSessionProperty(DISABLE_MD5) != null);

                    // first based on size or md5 digest diff
                    if (disableMD5ChangeDetection || (new File(parserPath.path)).length() != oldSize) {

                    	fDeltaChanged.add(new FileCompileInfo((IFile)resource));
                        return false; // a child can't be compiled
                    }

                    byte[] newMd5 = new byte[] {};
                    // The stream is read to the end only to feed the digest; digest2 is called
                    // after the last byte so the digest covers the whole file. The initial empty
                    // array keeps the comparison defined if no digest is produced.
                    try (MD5InputStream currentVerifFileStream = new MD5InputStream(new File(parserPath.path))) {
                        while (currentVerifFileStream.read() != -1) {
                            // needed to compute md5 digest
                        }
                        newMd5 = currentVerifFileStream.digest2();
                    }

                    // An unchanged digest means only the timestamp changed, so the file is not
                    // compiled.
                    if (!Arrays.equals(oldMd5, newMd5)) {
                    	fDeltaChanged.add(new FileCompileInfo((IFile)resource));
                    } else {
                        if (DVTLogger.INSTANCE.isDebugMode()) {
                            TestHelper.out.println("Skip compiling touched file (md5 unchanged): " + resource.getFullPath()); //$NON-NLS-1$
                        }
                    }
                    return false;
                }
                else if (rfProject.getEditor(parserPath) != null)  {
					if ((delta.getKind() != IResourceDelta.ADDED) && ((delta.getFlags() & IResourceDelta.CONTENT) == 0)) {
                		if (delta.getKind() == IResourceDelta.REMOVED) {
                			fDeltaRemoved.add((IFile) resource);
						}
                		return false;
                	}
                    fDeltaChanged.add(new FileCompileInfo((IFile)resource));
                }
                // Any other file, such as one neither in the model nor open, is not compiled.
                return false; // a child can't be compiled
            } catch (Exception e){
                DVTLogger.INSTANCE.logError(e);
                // An error is logged and the walk continues below this resource.
                return true; // if there was an exception, try to continue the traversal
            }
        }
    }

    /**
     * Null when the project has no RfProject; build() passes this to the persistence writer.
     */
    public IRfSingleLangProject getIRfProject() {
        return RfManager.getInstance().findProject(getProject());
    }

    @Override
    public void beforeCompile() {
        // A new cancel thread object is made for each compile.
        fCancelPoolingThread = new MSDLPoolingCancelThread();
    }

    @Override
    public void prepareCompile(MSDLCompiler msdlParser, IProject project, boolean linting) {
        // Hands the full-build monitor, the parser and the project to the cancel thread; the last
        // argument is always false here.
        fCancelPoolingThread.startPoolingThread(fGlobalFullBuildMonitor, msdlParser, project, false); // linting
    }

    @Override
    public void afterCompile() {
        // Stops the thread started in prepareCompile.
        fCancelPoolingThread.stopPoolingThread();
    }

    @Override
    public void setStatus(String fileName) {
        // Passes the current file name to the cancel thread.
        fCancelPoolingThread.setFileName(fileName);
    }

	/**
	 * Resets the timing span, so the next "Done" line measures from this call.
	 */
	@Override
	public void startTiming() {
        fTimestamp = System.currentTimeMillis();
	}

    /**
     * Relies on fBuildProgressMonitoring, which fullBuild creates before compileBuildConfig runs.
     */
    @Override
    public void beginInvocation(int invocNumber) {
        fBuildProgressMonitoring.invocBegin(invocNumber);
    }

    @Override
    public void endInvocation(int invocNumber) {
        fBuildProgressMonitoring.invocDone(invocNumber);
    }

    /**
     * Prints a section header to this project's build console.
     */
    @Override
    public void logHeader(String message) {
        DVTBuildConsoleRegistry.getConsole(getProject()).printSection(message);
    }

    /**
     * Reports fFileIndex, the number of non-predefined files started in the current full build.
     */
    @Override
    public int getErrorCount() {
        return fFileIndex;
    }

    /**
     * Fixed display name "M-SDL".
     */
    public String getDisplayName() {
        return "M-SDL";
    }

}
