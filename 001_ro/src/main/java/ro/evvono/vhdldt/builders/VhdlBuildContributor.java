/*
 * Runs the VHDL part of a project build. A full build sends every configured invocation through
 * the project's backup parser and listens to its per-file started, loaded and skipped events. An
 * incremental build recompiles or reparses only the files taken from the resource delta. During a
 * full build the parser events log progress and record each parsed path in fResources2CreateMap;
 * after parsing, those paths become project files or auto-links, are tagged with their language
 * syntax and are redecorated. incrementalBuild only reads the sets that analyzeDelta fills, so
 * analyzeDelta has to run first, and instance fields carry this state from one call to the next.
 */
package ro.evvono.vhdldt.builders;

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
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.ParserProfileManager;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.AbstractBuildContributor;
import ro.evvono.dvt.model.BuildState;
import ro.evvono.dvt.model.BuildStateProvider;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyFile;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.smartcopy.SmartCopyPrincipal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MD5InputStream;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.vhdldt.model.IVhdlModule;
import ro.evvono.vhdldt.model.IVhdlProject;
import ro.evvono.vhdldt.model.VhdlFileInfo;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.floatingwidgets.VhdlFNotificationProvider;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.parser.IParsingInfo;
import ro.evvono.vhdldt.parser.IParsingListener;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.parser.VhdlLoadedInfo;
import ro.evvono.vhdldt.parser.VhdlSkipInfo;
import ro.evvono.vhdldt.parser.VhdlStartedInfo;
import ro.evvono.vhdldt.test.TestHelper;
import ro.evvono.vhdldt.utils.Utils;

/**
 * Acts as the build contributor and, once fullBuild registers it, as the parser's listener; it
 * passes itself to VhdlBuilderUtils.compileInvocations, which receives it as the status provider
 * for progress, logging and cancel polling.
 */
public class VhdlBuildContributor extends AbstractBuildContributor
        implements IParsingListener, VhdlBuilderUtils.IBuildStatusProvider {

    public static final String ID = "ro.evvono.vhdldt.VhdlBuilder";
    public static final String AUTOLINK_SUBFOLDER_NAME = "VHDL";
    private static final String VHDLDT_BUILDER_CALLER_NAME = "VHDL Builder";
    /**
     * Files to recompile, filled by ChangedModulesVisitor during analyzeDelta and read by
     * incrementalBuild; the linked set keeps delta order and drops repeats by FileCompileInfo
     * equality.
     */
    private final Set<FileCompileInfo> fDeltaChanged = new LinkedHashSet<FileCompileInfo>();
    /**
     * Removed files found by the visitor; incrementalBuild reparses each one, and analyzeDelta
     * also feeds them into the changed-files map.
     */
    private final Set<IFile> fDeltaRemoved = new LinkedHashSet<IFile>();
    /**
     * Sub-monitor for incremental progress, given 1000 units that are split evenly among the files
     * being processed.
     */
    private SubProgressMonitor fIncrMonitor;
    /**
     * Set once beginTask has run on fIncrMonitor; together with fIncrMonitorDone it controls
     * whether done() is called.
     */
    private boolean fIncrMonitorBegin;
    private boolean fIncrMonitorDone;
    /**
     * Parser of the running full build; isCancelled does nothing while it is null.
     */
    private VhdlAMS fCurrentParser;
    /**
     * Monitor passed to the last fullBuild; isCancelled polls it and the cancel polling thread is
     * started with it.
     */
    private IProgressMonitor fGlobalFullBuildMonitor;
    /**
     * Tracks invocation and file progress for the full build; created in fullBuild and used by the
     * parsing events and the invocation callbacks.
     */
    private BuildProgressMonitoring fBuildProgressMonitoring;
    /**
     * Result of compileInvocations, passed on to reparseProjectForced; it stays false if fullBuild
     * skips parsing or throws.
     */
    private boolean fBuildSuccess;
    private String fFullBuildProjectName;
    /**
     * Resources whose decorators are refreshed at the end of build; only createAutoLinkedResources
     * adds to it.
     */
    private List<IResource> fRefreshTopFilesList = new ArrayList<IResource>();
    /**
     * Created afresh by prepareParser and then driven by initParser, setCurrentFile and
     * endFileParse.
     */
    private VhdlPoolingCancelThread fCancelPoolingThread;
    /**
     * Project-wide switch read at the start of build; when set, a changed file is recompiled
     * without comparing MD5 digests.
     */
    private boolean fDisableMD5ChangeDetection;
    private boolean fAutoLinkedResourcesEnable;
    /**
     * Number of non-predefined files that started loading in the current full build; used in the
     * loading label, the files summary and getProgress.
     */
    private int fFileIndex;
    /**
     * Parser paths compiled in the project model, so that a file without a VHDL extension that is
     * already compiled still counts as a candidate for the delta.
     */
    private Set<ParserPath> fAlreadyCompiledFiles;
    /**
     * Auto-link roots read in build and handed to createAutoLink when a file has to be linked.
     */
    private Map<String, AutoLinkRoot> fAutoLinkedRoots;
    /**
     * Parser path mapped to a flag recorded during parsing: false once the file has started, true
     * once it has loaded or been skipped. Insertion order is kept, so resources are created in the
     * order the files were first seen.
     */
    private final Map<ParserPath, Boolean> fResources2CreateMap = new LinkedHashMap<ParserPath, Boolean>();
    /**
     * Set to true by build on every call; incrementalBuild clears it when no file was compiled.
     */
    private boolean fNotifyAfterIncremental;
    /**
     * Sum of the raw line counts of the files loaded in the current full build.
     */
    private int fTotalNofLines;

    /**
     * Any failure while reading the nature, such as a closed or missing project, counts as not
     * enabled.
     */
    public boolean isEnabled(IProject project) {
        try {
            return project.hasNature("ro.evvono.vhdldt.VhdlNature");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares only against the VHDL nature id, so a null id gives false.
     */
    public boolean hasNature(String natureID) {
        return "ro.evvono.vhdldt.VhdlNature".equals(natureID);
    }

    public boolean notifyAfterIncremental() {
        return fNotifyAfterIncremental;
    }

    /**
     * Returns null in every case, so no other projects are requested for delta tracking. Nothing
     * is built for a justClean request, a missing project or model, a project without the VHDL
     * nature, or a failed feature check. Kinds other than full, incremental and auto build skip
     * both branches, and the decorators then get an empty list.
     */
    public IProject[] build(int kind, Map args, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> changedFiles) throws CoreException {

        // Defaults to true for every build; only incrementalBuild can turn it off again.
        fNotifyAfterIncremental = true;

        // Only the exact string value "true" stops the build; any other value builds normally.
        if (args != null && args.containsKey("justClean") && args.get("justClean").equals("true")) {
            return null;
        }

        IProject project = getProject();

        if (project == null) {
            return null;
        }

        if (!project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
            return null;
        }
        if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7668646C")) {
            return null;
        }

        // Breadcrumbs become read-only only when the project does not also carry the VLOG nature.
        if (!project.hasNature(LanguageKind.VLOG.NATURE_ID)) {
            Utils.setReadOnlyBreadcrumbs();
        }

        // Both collections are emptied here and again at the end, so nothing left by an earlier
        // build that stopped partway is linked or decorated.
        fRefreshTopFilesList.clear();
        fResources2CreateMap.clear();

        IVhdlProject vhdlProject = VhdlModelManager.getInstance().getModel().getVhdlProject(project);

        if (vhdlProject == null) {
            return null;
        }

        // Build configuration is read once per build; these fields are later used by the auto-link
        // step and by ChangedModulesVisitor.
        fDisableMD5ChangeDetection = BuildConfigManager.isDisableMD5ChangeDetection(project);
        fAutoLinkedResourcesEnable = BuildConfigManager.isAutoLinkedResources(project);
        fAutoLinkedRoots = BuildConfigManager.getAutoLinkRoots(project);
        DesignPathManager.getInstance().disableProject(project);

        // FULL BUILD
        if (kind == IncrementalProjectBuilder.FULL_BUILD) {
            // A full build starts with no pending dirty-file notifications and, after parsing,
            // with no queued changed files; the fallback without a delta below keeps both.
            FIncrementalNotificationTracker.INSTANCE.clearFiles();
            fullBuild(monitor);

            RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
            rfProject.getChangedFilesManager().clearFiles();
            rfProject.setBuildProgressMonitor(monitor);

            // Resources are created only after parsing, because the parsing events just record
            // paths; reparseProjectForced then runs with fBuildSuccess from that parse.
            createAutoLinkedResources(project, monitor);
            VhdlModelManager.getInstance().reparseProjectForced(project, fBuildSuccess);

            // fFileIndex counts every load while the unique set holds each parser path once, so a
            // file loaded by two invocations gives, for example, 12 total and 11 unique.
            Set<ParserPath> uniqueFilesSet = rfProject.getCompiledFilesSet();
            int uniqueFiles = uniqueFilesSet == null ? 0 : uniqueFilesSet.size();
            logInvocationDone("Files summary [" + fFileIndex + " total, " + uniqueFiles + " unique]");

        } // INCREMENTAL BUILD
        else if (kind == IncrementalProjectBuilder.INCREMENTAL_BUILD || kind == IncrementalProjectBuilder.AUTO_BUILD) {
            IResourceDelta delta = getDelta(getProject());
            // getDelta gives null when the builder has no earlier build state, so the whole
            // project is parsed again, without the tracker and changed-files clearing or the
            // summary of a true full build.
            if (delta == null) { // if delta is null -> full build
                fullBuild(monitor);

                RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
                rfProject.setBuildProgressMonitor(monitor);

                createAutoLinkedResources(project, monitor);
                VhdlModelManager.getInstance().reparseProjectForced(project, fBuildSuccess);
            } else {
                // Refreshes the compiled set from the model; incrementalBuild itself works on
                // fDeltaChanged and fDeltaRemoved as analyzeDelta left them.
                fAlreadyCompiledFiles = null;
                RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
                if (rfProject != null) {
                    fAlreadyCompiledFiles = rfProject.getCompiledFilesSet();
                }
                incrementalBuild(monitor);
            }
        }

        // Only the resources linked during this build are redecorated; after an incremental build
        // the list is empty.
        DVTAbstractDecorator.decorate("ro.evvono.dvt.CompiledFileDecorator", fRefreshTopFilesList.toArray());
        DVTAbstractDecorator.decorate("ro.evvono.dvt.DifferentColorsDecorator", fRefreshTopFilesList.toArray());

        fRefreshTopFilesList.clear();
        fResources2CreateMap.clear();
        return null;
    }

    // delete all markers and the imported-file session properties
    public static void deleteMarkersAndProperties(IProject project) {
        // Each of the two problem categories is removed in three places: the UI updater, the
        // workspace markers across the whole tree, and the problem manager.
        try {
            DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.vhdlSyntaxCategory.getId()).resetProject(project);
            project.deleteMarkers(VhdlProblemCategories.vhdlSyntaxCategory.getMarkerId(), true, IResource.DEPTH_INFINITE);
            DVTProblemManager.getInstance().removeProblemsWithCategory(project, VhdlProblemCategories.vhdlSyntaxCategory);
            project.deleteMarkers("ro.evvono.vhdldt.PersistentTaskMarker", true, IResource.DEPTH_INFINITE);

            DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.vhdlNameCheckingCategory.getId()).resetProject(project);
            project.deleteMarkers(VhdlProblemCategories.vhdlNameCheckingCategory.getMarkerId(), true, IResource.DEPTH_INFINITE);
            DVTProblemManager.getInstance().removeProblemsWithCategory(project, VhdlProblemCategories.vhdlNameCheckingCategory);
            project.deleteMarkers("ro.evvono.vhdldt.PersistentTaskMarker", true, IResource.DEPTH_INFINITE);

            final ArrayList<IResource> refreshList = new ArrayList<IResource>();
            // A resource is entered only when it carries the imported-file key; because
            // createAutoLinkedResources marks every ancestor of an imported file, an unmarked
            // subtree holds no marked files and can be skipped.
            project.accept(new IResourceVisitor() {
                public boolean visit(IResource resource) throws CoreException {
                    if (PropertiesManager.getProperty(resource, PropertyTypes.IMPORTED_FILE_KEY) != null) {
                        PropertiesManager.setSessionProperty(resource, PropertyTypes.IMPORTED_FILE_KEY, null);
                        refreshList.add(resource);
                        return true;
                    }
                    return false;
                }
            });
            // The cleared resources are redecorated so that their compiled-file decoration goes
            // away.
            DVTAbstractDecorator.decorate("ro.evvono.dvt.CompiledFileDecorator", refreshList.toArray());
        } catch (Exception x) {
            DVTLogger.INSTANCE.logError(x);
        }
    }

    /**
     * Captures the compiled set first, then clears markers, session properties, the project model
     * and smart-copy orders, and finally asks the model manager to update the project.
     */
    public void clean(IProgressMonitor monitor) throws CoreException {
        fFileIndex = 0;

        IProject project = getProject();

        // collect already compiled files
        fAlreadyCompiledFiles = null;
        RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
        if (rfProject != null) {
            fAlreadyCompiledFiles = rfProject.getCompiledFilesSet();
        }

        deleteMarkersAndProperties(project);

        VhdlModelManager.getInstance().clearProject(project);

        // remove the old parser and create a new one
        IVhdlProject vhdlProject = VhdlModelManager.getInstance().getModel().getVhdlProject(project);
        vhdlProject.getBackupAms();

        SmartCopyPrincipal.INSTANCE.flushOrders(project);

        VhdlModelManager.getInstance().updateProject(project, true);
    }

    /**
     * Cleans the rfProject, creates a new VhdlAMS parser and listens to it,
     * creates a new BuildProgressMonitoring and runs
     * VhdlBuilderUtils.compileInvocations with the build config preferences.
     *
     * @param monitor
     * @return the parser used for the build
     */
    protected VhdlAMS fullBuild(IProgressMonitor monitor) {
        // The counters and the per-file timestamp restart for every full build, so the loading
        // numbers and the first file's time begin afresh.
        fFileIndex = 0;
        fTimestamp = System.currentTimeMillis();

        VhdlAMS vhdlParser = null;
        fBuildSuccess = false;
        IProject project = getProject();

        fFullBuildProjectName = project.getName();

        //---- Start Profile full build
        long parseStartTimestamp = System.currentTimeMillis();
        TestHelper.fParseTime = 0d;
        fTotalNofLines = 0;

        try {
            // Parsing runs only for an existing project that already has a model entry; otherwise
            // only the time and line summary below are logged, with zero lines.
            if (project.exists() && RfManager.getInstance().getRfProjectWithoutRestore(project) != null) {
                RfManager.getInstance().getRfProject(project).setLastFullBuildStartMemory();
                RfManager.getInstance().getRfProject(project).setLastFullBuildStartTime();
                // Kept in a field so that isCancelled and the cancel polling thread can reach the
                // monitor from parser callbacks.
                fGlobalFullBuildMonitor = monitor;
                IVhdlProject vhdlProject = VhdlModelManager.getInstance().getModel().getVhdlProject(project);
                vhdlParser = vhdlProject.getBackupAms();

                // Registering before compileInvocations lets parsing() receive the started, loaded
                // and skipped events, and setting fCurrentParser makes isCancelled active.
                vhdlParser.addListener(this);
                fCurrentParser = vhdlParser;
                RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(vhdlProject.getProject());

                // The project model is cleaned before parsing begins, so the parse fills it again.
                rfProject.clean(true);

                // read preferences and pass them to parser
                DVTCodeCommentsPreferences commentsPreferences = BuildConfigManager.getCodeCommentsPreferences(getProject());
                Set<String> translatePragmas = BuildConfigManager.getPreprocessTranslatePragmas(getProject());
                List<CustomPragma> customPragmas = BuildConfigManager.getCustomPragmas(project);
                int maxIssuesKindNumber = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(project);

                fBuildProgressMonitoring = new BuildProgressMonitoring(fGlobalFullBuildMonitor,
                        BuildConfigManager.getInvocations(project));

                // Parses every invocation of the build configuration with the preferences read
                // above, calling back into this object for progress, logging and cancel polling.
                fBuildSuccess = VhdlBuilderUtils.compileInvocations(this,
                        vhdlParser, rfProject, translatePragmas, customPragmas, commentsPreferences,
                        maxIssuesKindNumber);
                vhdlParser.removeListener(this);

                fGlobalFullBuildMonitor.done();
                monitor.done();
                vhdlParser.removeListener(this);
            }

            //---- Stop Profile Parsing
            TestHelper.fParseTime = System.currentTimeMillis() - parseStartTimestamp;
            logInvocationDone("Done parsing [" + TestHelper.fParseTime + " ms]");

            // Space grouping with the pattern ###,### prints 1234567 lines as 1 234 567.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            DecimalFormat df = new DecimalFormat("###,###", symbols);
            logInvocationDone("Total number of lines [" + df.format(fTotalNofLines) + "]");

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // The build state becomes SEMANTIC even when parsing failed or threw.
            BuildStateProvider.getInstance().setState(BuildState.SEMANTIC);
        }

        // Clearing the parser reference turns isCancelled into a no-op outside a full build.
        fCurrentParser = null;
        // Null when the project or its model entry was missing.
        return vhdlParser;
    }

    /**
     * @return true if you have to cancel the current parsing
     */
    @Override
    public boolean isCancelled() {
        // Acts only during a full build, while both the monitor and the parser are set. A user
        // cancel or a memory monitor ERROR state suspends the parser and finishes the monitor;
        // after a user cancel, every later call returns true again.
        if (fGlobalFullBuildMonitor != null && fCurrentParser != null) {
            if (fGlobalFullBuildMonitor.isCanceled() || MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
                fCurrentParser.suspendParsing();
                fGlobalFullBuildMonitor.done();
                return true;
            }
        }
        return false;
    }

    // timestamp of the last finished file
    private long fTimestamp = 0;

    /**
     * Reacts to parsing events. <br>
     * Prints messages in console.
     *
     * @param info parsing event
     */
    @Override
    public void parsing(IParsingInfo info) {
        // Index 1, 2 and 3 mark a file as started, loaded and skipped; any other index is ignored.
        ParserProfileManager parserProfileManager = ParserProfileManager.getInstance();
        switch (info.getIndex()) {
            // A cancelled build drops the event entirely, so no progress, profiling or resource
            // record is made for it.
            case 1: { // file started
                if (isCancelled()) { // check if build is canceled
                    return;
                }

                // get the path
                VhdlStartedInfo msInfo = (VhdlStartedInfo) info;
                ParserPath parserPath = msInfo.getPath();

                if (fBuildProgressMonitoring != null) {
                    fBuildProgressMonitoring.fileStarted(parserPath.path);
                }

                // Profiling starts for every file, predefined ones included, and stops at the next
                // loaded event.
                parserProfileManager.start(parserPath.path);
                // print in the console "loading..."
                if (!RfProject.isPredefined(parserPath)) {
                    // Recorded as false because the file has only started; if its loaded event
                    // never comes, the file is linked but not cleaned, tagged or redecorated.
                    createResource(parserPath, false);
                    // Only non-predefined files are numbered, so the third such file logs "Loading
                    // (3) path ...".
                    fFileIndex++;
                    String message = DVTStringUtil.concat("Loading (", fFileIndex, ") ", parserPath,
                            " ...");
                    logMessage(message);
                }
            }
            break;
            // Kind 2 marks a finished file; its time is measured from the previous finished file
            // or from beginFileParse, not from its own start event.
            case 2: { // file loaded
                if (isCancelled()) { // check if build is canceled
                    return;
                }

                // get the path
                VhdlLoadedInfo mlInfo = (VhdlLoadedInfo) info;
                ParserPath parserPath = mlInfo.getPath();

                if (fBuildProgressMonitoring != null) {
                    fBuildProgressMonitoring.fileDone(parserPath.path);
                }

                parserProfileManager.stopProfiling();

                if (!RfProject.isPredefined(parserPath)) {
                    // Overwrites the started entry with true, while the map keeps the entry's
                    // first insertion position.
                    createResource(parserPath, true);
                    // print in the console
                    // Done file [time]
                    IBuildConfigParserConstants.LanguageSyntax languageSyntax = mlInfo.getSyntax();
                    // getMode supplies the raw line count that is added to fTotalNofLines.
                    int nofRawLines = mlInfo.getMode();

                    fTotalNofLines += nofRawLines;
                    // For example, beginFileParse at 1000 ms followed by loads at 1250 and 1400 ms
                    // reports 250 ms and 150 ms; a skipped file in between does not reset the
                    // timestamp, so its time goes to the next loaded file.
                    long time = System.currentTimeMillis() - fTimestamp;
                    String message = DVTStringUtil.concat("Done ", parserPath, " [", time, " ms, ", //
                            nofRawLines, " lines, ", languageSyntax.getFirstName(), "] ...");
                    logMessage(message);


                    // Adds the file with its line count and time to the console's report model.
                    DVTBuildConsoleRegistry.getConsole(getProject()).getReportModel().addFile(parserPath, nofRawLines, time, false);
                } else { // case that's a predefined file
                    // Predefined files get no resource, so their file info is cleaned with a null
                    // resource.
                    VhdlModelManager.getInstance().cleanFileInfo(new VhdlFileInfo(getProject(), parserPath, null));
                }
                // Reset for predefined files too, so the next file's time leaves them out.
                fTimestamp = System.currentTimeMillis();
            }
            break;
            case 3: { // file skipped
                if (isCancelled()) { // check if build is canceled
                    return;
                }

                VhdlSkipInfo mkInfo = (VhdlSkipInfo) info;
                ParserPath parserPath = mkInfo.getPath();

                // Skipped files, predefined or not, are recorded as true, so their resources are
                // created and tagged, but fFileIndex is not increased and fTimestamp is not reset.
                createResource(parserPath, true);
                String message = DVTStringUtil.concat("Skipping ", parserPath, " ...");
                logMessage(message);
            }
            break;
            default: {
                //unknown case
            }
        }
    }

    @Override
    public void logMessage(String message) {
        DVTBuildConsoleRegistry.getConsole(getProject()).print(message);
    }

    // record the parser path; the resources are created after the build
    private void createResource(ParserPath parserPath, boolean update) {
        // A repeat call for the same path overwrites the flag, so the value from the last event
        // wins.
        fResources2CreateMap.put(parserPath, update);
    }

    // create resources for parser path
    private void createAutoLinkedResources(final IProject project, IProgressMonitor monitor) throws CoreException {
        if (!fResources2CreateMap.isEmpty()) {
            // Subtracting the start time here and adding the end time below adds the elapsed time
            // to fAutoLinkTime, and only when there were paths to process.
            TestHelper.fAutoLinkTime -= System.currentTimeMillis();
        }

        // The operation runs between startWorkspaceOperation and endWorkspaceOperation for this
        // project, and apply receives the manager's cached link map.
        DVTAutoLinkManager.getInstance().startWorkspaceOperation(project, true);

        DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {

            public void apply(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {

                long time = System.currentTimeMillis();

                // Only base names are collected, so the directory scan can find candidate files by
                // name; two paths with the same name share one entry.
                Set<String> files = new HashSet<>();
                for (ParserPath parserPath : fResources2CreateMap.keySet()) {
                    files.add(new File(parserPath.path).getName());
                }

                Map<String, List<IFile>> fileCandidates = new HashMap<>(); // name -> files
                Map<IPath, IPath> directorySymlinks = new HashMap<>(); // symlinked targetPath -> symlinkedPath

                // Fills fileCandidates and directorySymlinks in one pass, and both maps are then
                // reused for every path below.
                DVTFileUtils.getInstance().cacheDirectories(project, files, fileCandidates, directorySymlinks);

                DVTLogger.INSTANCE.logDebug("AUTO_LINKED: Time to collect " + directorySymlinks.size() + " symlinked "
                        + "directories takes " + (System.currentTimeMillis() - time));

                RfProject rfProject = RfManager.getInstance().getRfProject(getProject());

                // Every recorded path gets a lookup or a link, but only entries flagged true are
                // cleaned, tagged and redecorated.
                for (Map.Entry<ParserPath, Boolean> entry : fResources2CreateMap.entrySet()) {
                    ParserPath parserPath = entry.getKey();

                    IFile resource = createAutoLinkedResource(project, Path.fromOSString(parserPath.path), fileCandidates, directorySymlinks, cachedLinksMap);

                    if (resource != null && entry.getValue()) {
                        VhdlModelManager.getInstance().cleanFileInfo(new VhdlFileInfo(project, parserPath, resource));

                        // refresh the resource in the package explorer
                        RfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);
                        // A file missing from the model falls back to the VHDL 1076-2008 syntax
                        // id.
                        String languageSyntaxText = (fileDef == null
                                ? IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008
                                : fileDef.getLanguageSyntax()).id;

                        PropertiesManager.setSessionProperty(resource, PropertyTypes.IMPORTED_FILE_KEY, languageSyntaxText);

                        // Marks each ancestor in turn until one already carries the key or there
                        // is no parent; after src/a.vhd marks src and the folders above it,
                        // linking src/b.vhd stops at src.
                        IResource parent = resource;
                        while (parent != null && (parent = parent.getParent()) != null &&
                                PropertiesManager.getProperty(parent, PropertyTypes.IMPORTED_FILE_KEY) == null) {
                            PropertiesManager.setSessionProperty(parent, PropertyTypes.IMPORTED_FILE_KEY, languageSyntaxText);
                        }

                        fRefreshTopFilesList.add(resource);
                    }
                }
            }
        };
        // Hands op to the manager under the builder's caller name; endWorkspaceOperation then
        // closes the operation started above.
        DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, VHDLDT_BUILDER_CALLER_NAME, op, false);
        DVTAutoLinkManager.getInstance().endWorkspaceOperation(project, false);

        if (!fResources2CreateMap.isEmpty()) {
            TestHelper.fAutoLinkTime += System.currentTimeMillis();
        }
    }

    // find the resource, create an auto-linked file (if it is accessible) and validate it
    private IFile createAutoLinkedResource(IProject project, IPath parserPath,
                                           Map<String, List<IFile>> fileCandidates, Map<IPath, IPath> directorySymlinks, Map<IPath, LinkDescription> cachedLinksMap) {

        // Returns the workspace file for a parser path, or null when the file is built-in, cannot
        // be found with auto-linking off, lies under the auto-link folder with auto-linking off,
        // or cannot be linked.
        try {

            // built-in files are not linked
            if (parserPath.lastSegment().startsWith("__vhdl__")) {
                // A path whose last segment starts with __vhdl__ is built-in and is never linked.
                return null;
            }

            IFile file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, fileCandidates, directorySymlinks);
            if (file != null && file.getLocation() != null) {

                // With auto-linking on, an existing file only needs its link validated; this early
                // return records no parser path mapping.
                if (fAutoLinkedResourcesEnable) {
                    // just validate it
                    DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
                    return file;
                }

                IPath path = file.getProjectRelativePath();
                // With auto-linking off, a file found under the auto-link top folder yields null,
                // and any other project file is returned.
                if (!path.segment(0).equals("DVT Auto-Linked")) {
                    return file;
                }
                return null;
            } else {
                if (fAutoLinkedResourcesEnable) {
                    // When the auto-link manager reports error 2 or error 1 for the project, no
                    // lookup or link is attempted.
                    if (DVTAutoLinkManager.getInstance().hasError(project, 2) ||
                            DVTAutoLinkManager.getInstance().hasError(project, 1)) {
                        return null;
                    }

                    // A second lookup with the same maps before falling back to creating a link.
                    file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, fileCandidates, directorySymlinks);

                    if (file != null && file.getLocation() != null) {
                        // just validate it
                        DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
                    } else {

                        IFile projectFile = project.getFile(".project");
                        boolean autolinkUsingLinks = DVTAutoLinkManager.getInstance().autolinkUsingLinksForProject(project);
                        boolean readOnly = projectFile.getResourceAttributes().isReadOnly();

                        // Links are stored in .project, so with linking by links a read-only
                        // .project reports error 1 and leaves the file null.
                        if (readOnly && autolinkUsingLinks) {
                            DVTAutoLinkManager.getInstance().reportError(project, 1);
                        } else {
                            // Creates the link under the configured auto-link roots, reusing
                            // cachedLinksMap.
                            file = DVTAutoLinkManager.getInstance().createAutoLink(project, parserPath, fAutoLinkedRoots, cachedLinksMap, false);
                        }
                    }
                } else {
                    return null;
                }
            }

            // Stores the mapping from the OS parser path to the project-relative path in the
            // project properties.
            if (file != null) {
                String resourcePath = file.getProjectRelativePath().toOSString();
                PropertiesManager.addParserPathMapping(project, parserPath.toOSString(), resourcePath);
            }

            return file;

        } catch (Exception e) {
            // A failure for one path is logged, reports error 2 to the auto-link manager and gives
            // null.
            DVTLogger.INSTANCE.logError(e);
            DVTAutoLinkManager.getInstance().reportError(project, 2);
            return null;
        }
    }

    /**
     * Collects changed and removed VHDL files from the delta into fDeltaChanged and fDeltaRemoved,
     * hands them to the caller under LanguageKind.VHDL and returns a count of the collected files.
     */
    public int analyzeDelta(IResourceDelta delta, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> changedFiles) throws CoreException {

        IProject project = getProject();
        String projectPrefix = project.getName() + ": ";

        monitor.beginTask(projectPrefix + "Analyzing Deltas ...", 1000);

        fDeltaChanged.clear();
        fDeltaRemoved.clear();

        // collect already compiled files
        fAlreadyCompiledFiles = null;
        RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
        if (rfProject != null) {
            fAlreadyCompiledFiles = rfProject.getCompiledFilesSet();
        }
        String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vhdldt.VhdlSource", false);
        delta.accept(new ChangedModulesVisitor(fileExtensions));

        // The map holds fDeltaChanged itself rather than a copy, so the removed entries added
        // below also go into fDeltaChanged, and later changes to it are visible to the caller.
        changedFiles.put(LanguageKind.VHDL, fDeltaChanged);

        // if any file to remove is found
        Set<FileCompileInfo> deltaRemoved = new LinkedHashSet<FileCompileInfo>();
        // Removed files are wrapped as FileCompileInfo so that the caller also sees them as VHDL
        // changes.
        if (fDeltaRemoved != null && !fDeltaRemoved.isEmpty()) {
            for (IFile file : fDeltaRemoved) {
                deltaRemoved.add(new FileCompileInfo(file));
            }
        }

        changedFiles.get(LanguageKind.VHDL).addAll(deltaRemoved);

        return fDeltaChanged.size() + fDeltaRemoved.size();
    }

    /**
     * Recompiles each collected changed file through the model manager and reparses each removed
     * one, spreading 1000 units of sub-progress across them and stopping early on cancel.
     */
    protected void incrementalBuild(IProgressMonitor monitor) throws CoreException {

        String projectPrefix = getProject().getName() + ": ";
        boolean notifyAfterIncremental = false;

        IProject project = getProject();
        RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
        // With the cancel-ongoing preference on, files left by an earlier incremental build are
        // merged in, and the whole set is registered back so the manager holds every file this run
        // is about to compile.
        boolean cancelIncremental = PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE");
        if (cancelIncremental) {
            ChangedFilesManager changedFilesManager = rfProject.getChangedFilesManager();
            fDeltaChanged.addAll(changedFilesManager.getFiles());
            changedFilesManager.addFiles(fDeltaChanged);
        }

        // Editor documents keyed by parser path; the document of an open module is passed to
        // compileFile.
        Map<ParserPath, IDocument> documentsInEditors = DVTFileUtils.getInstance().getDocuments();

        if (fDeltaChanged.size() + fDeltaRemoved.size() != 0) {
            fIncrMonitor = new SubProgressMonitor(monitor, 1000);

            // Integer division: 3 files give 333 units each, 999 in all, and more than 1000 files
            // give 0 per step; the check above keeps the divisor from being zero.
            int deltaStep = 1000 / (fDeltaChanged.size() + fDeltaRemoved.size());

            fIncrMonitor.beginTask(projectPrefix + "Processing Deltas ...", 1000);
            fIncrMonitorBegin = true;

            FileCompileInfo fileCompileInfo;
            IFile file;
            int i = 0;
            int workSize = fDeltaChanged.size();
            Iterator iterator = fDeltaChanged.iterator();
            while (iterator.hasNext()) {
                fileCompileInfo = (FileCompileInfo) iterator.next();

                // Null entries and entries without a file are skipped before i is increased, so
                // the label counter can end below workSize.
                if (fileCompileInfo == null) {
                    continue;
                }

                file = fileCompileInfo.getFile();
                if (file == null) {
                    continue;
                }
                i++;
                if (fIncrMonitor.isCanceled()) {
                    break;
                }
                fIncrMonitor.subTask(projectPrefix + "Loading (" + i + "/" + workSize + ") " + file.getLocation().toOSString() + "...");

                // Any reparse of the module is cancelled before the file is compiled again.
                IVhdlModule vhdlModule = VhdlModelManager.getInstance().getModel().getVhdlModule(file);
                if (vhdlModule != null) {
                    vhdlModule.cancelReparse();
                }
                rfProject.setBuildProgressMonitor(monitor);

                // When checkLineCount passes, the file is compiled and the build is marked for
                // notification; otherwise it is recorded as a dirty file with MAX_LINES_EXCEEDED
                // and the out-of-sync widget is painted instead.
                if (DVTFileUtils.getInstance().checkLineCount(null, fileCompileInfo, getProject())) {
                    VhdlModelManager.getInstance().compileFile(monitor, fileCompileInfo, vhdlModule == null ? null : documentsInEditors.get(vhdlModule.getParserPath()), true);
                    notifyAfterIncremental = true;
                } else {
                    FIncrementalNotificationTracker.INSTANCE.addDirtyResource(getProject(),
                            new FIncrementalDirtyFile(fileCompileInfo.getFile(), FNotificationDirtyReason.MAX_LINES_EXCEEDED, VhdlFNotificationProvider.getInstance()));
                    FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC);
                }

                fIncrMonitor.worked(deltaStep);
            }

            i = 0;
            workSize = fDeltaRemoved.size();
            // for each module info to be removed
            for (IFile removedFile : fDeltaRemoved) {
                i++;
                if (fIncrMonitor.isCanceled()) {
                    break;
                }
                fIncrMonitor.subTask(projectPrefix + "Removing (" + i + "/" + workSize + ") " + removedFile.getLocation().toOSString() + "...");
                // Removed files are reparsed through the model manager rather than compiled.
                VhdlModelManager.getInstance().reparseFile(removedFile);

                fIncrMonitor.worked(deltaStep);
            }

            // done() runs only if beginTask ran and done has not been recorded as called.
            if (fIncrMonitorBegin && !fIncrMonitorDone) {
                fIncrMonitor.done();
                fIncrMonitorDone = true;
            }
        }

        // If no file was compiled, for example because every file failed the line check or the
        // loop was cancelled first, the true value set by build is turned off.
        if (!notifyAfterIncremental) {
            fNotifyAfterIncremental = false;
        }
    }

    public String getProjectName() {
        return fFullBuildProjectName;
    }

    /**
     * Delta visitor that feeds fDeltaChanged and fDeltaRemoved. Returning true descends into a
     * resource's children; files return false, and any exception returns true so the walk goes on.
     */
    private class ChangedModulesVisitor implements IResourceDeltaVisitor {

        private String[] fFileExtensions;

        public ChangedModulesVisitor(String[] fileExtensions) {
            fFileExtensions = fileExtensions;
        }

        public boolean visit(IResourceDelta delta) {
            try {
                // stop collecting once too many files have changed
                if (fDeltaRemoved.size() + fDeltaChanged.size() > 50) {
                    // Once more than 50 files are collected, the rest of the delta is not
                    // examined, because each later node returns false at once.
                    return false;
                }
                IResource resource = delta.getResource();

                // Only projects with the VHDL nature are entered.
                if (resource.getType() == IResource.PROJECT) {
                    IProject project = (IProject) resource;
                    return project.hasNature("ro.evvono.vhdldt.VhdlNature");
                }

                if (resource.getType() != IResource.FILE) {
                    return true;
                }

                // A delta whose only flag is an encoding change is ignored, while encoding
                // together with content still goes on.
                if (delta.getFlags() == IResourceDelta.ENCODING) {
                    return false;
                }

                IProject project = resource.getProject();

                // Resources with no local file system location are skipped.
                IPath location = resource.getLocation();
                if (location == null) {
                    return false;
                }

                ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resource);
                if (parserPath == null) {
                    return false;
                }

                RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(resource.getProject());
                if (rfProject == null) {
                    return false;
                }

                boolean isAlreadyCompiled = fAlreadyCompiledFiles != null && fAlreadyCompiledFiles.contains(parserPath);

                // A removed file loses its auto-link info and its document connection whatever its
                // extension, before the candidate check below.
                if (delta.getKind() == IResourceDelta.REMOVED) {
                    DVTAutoLinkManager.getInstance().removeFileInfo(location);
                    rfProject.disconnectFileFromDocument(parserPath);
                }

                // A file qualifies if it is already compiled in the model, even without a VHDL
                // extension, or if its name ends with an extension of the VHDL content type.
                if (isAlreadyCompiled || DVTFileUtils.getInstance().endsWithAnyExtension(fFileExtensions, resource.getName())) {

                    if (BuildConfigManager.isParserPathExcluded(project, parserPath)) {
                        return false;
                    }
                    RfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);
                    // Files known to the model go through the size and MD5 checks; files unknown
                    // to the model count only when open in an editor, and then without those
                    // checks.
                    if (fileDef != null) { // is currently present in the model
                        if (delta.getKind() == IResourceDelta.ADDED || (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
                            long oldSize = fileDef.getParserPath().getSize();
                            byte[] oldMd5 = fileDef.getParserPath().getMd5();

                            // MD5 checks can be turned off for the whole project or, through its
                            // DISABLE_MD5 session property, for a single resource.
                            boolean disableMD5ChangeDetection = fDisableMD5ChangeDetection || resource.getSessionProperty(DISABLE_MD5) != null;

                            // same size: compare the md5 of the contents
                            if (!disableMD5ChangeDetection && new File(parserPath.path).length() == oldSize) {
                                // Only an equal size leads to hashing, since a change of size is a
                                // change without reading the file; a file saved with identical
                                // bytes keeps both size and digest and is skipped.
                                try (MD5InputStream currentVerifFileStream = new MD5InputStream(new File(parserPath.path))) {
                                    // The stream has to be read to the end before digest2() returns
                                    // the digest of the whole file content.
                                    while ((currentVerifFileStream.read()) != -1) {

                                    }

                                    byte[] newMd5 = currentVerifFileStream.digest2();

                                    if (!Arrays.equals(oldMd5, newMd5)) {
                                        // there are changes
                                        fDeltaChanged.add(new FileCompileInfo((IFile) resource));
                                    } else if (DVTLogger.INSTANCE.isDebugMode()) {
                                        TestHelper.out.println("Skip compiling touched file (md5 unchanged): "
                                                + resource.getFullPath());
                                    }
                                }
                            } else {
                                // Covers a change of size and disabled MD5 detection: the file is
                                // recompiled.
                                fDeltaChanged.add(new FileCompileInfo((IFile) resource));
                            }
                        } else if (delta.getKind() == IResourceDelta.REMOVED) {
                            // A removed file known to the model is queued for reparse.
                            fDeltaRemoved.add((IFile) resource);
                        }
                    } else if (rfProject.getEditor(parserPath) != null) {
                        // file not present in the model but open in an editor
                        if (delta.getKind() == IResourceDelta.ADDED || (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
                            // A file open in an editor is queued for compiling on add or content
                            // change even though the model does not know it yet.
                            fDeltaChanged.add(new FileCompileInfo((IFile) resource));
                        } else if (delta.getKind() == IResourceDelta.REMOVED) {
                            fDeltaRemoved.add((IFile) resource);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are logged and the walk continues into the children.
                DVTLogger.INSTANCE.logError(e);
                return true;
            }
            return false;
        }

    }

    /**
     * May return null when the project has no model entry, which the null checks elsewhere in this
     * class allow for.
     */
    public IRfSingleLangProject getIRfProject() {
        return RfManager.getInstance().getRfProjectWithoutRestore(getProject());
    }

    @Override
    public void prepareParser() {
        // A new polling thread object is made for each parse; initParser, setCurrentFile and
        // endFileParse all use it, so prepareParser must run first.
        fCancelPoolingThread = new VhdlPoolingCancelThread();
    }

    @Override
    public void initParser(VhdlAMS vhdlParser, IProject project, boolean linting) {
        // Starts polling with the full-build monitor and the given parser.
        fCancelPoolingThread.start(fGlobalFullBuildMonitor, vhdlParser, project, false);
    }

    @Override
    public void endFileParse() {
        // Stops polling once the file parse ends.
        fCancelPoolingThread.stop();
    }

    @Override
    public void setCurrentFile(String fileName) {
        // The label shown by the polling thread follows the file being parsed.
        fCancelPoolingThread.setLabel(fileName);
    }

    @Override
    public void beginFileParse() {
        // Starts the clock that the next loaded event measures from.
        fTimestamp = System.currentTimeMillis();
    }

    @Override
    public void setInvocationIndex(int invocNumber) {
        // Relies on fBuildProgressMonitoring, which fullBuild creates before compileInvocations
        // calls back here.
        fBuildProgressMonitoring.invocBegin(invocNumber);
    }

    @Override
    public void endInvocation(int invocNumber) {
        // Marks the invocation as done in the progress tracking.
        fBuildProgressMonitoring.invocDone(invocNumber);
    }

    @Override
    public void logInvocationDone(String message) {
        // Section-style output in the project's build console, used for the build summaries.
        DVTBuildConsoleRegistry.getConsole(getProject()).printSection(message);
    }

    @Override
    public int getProgress() {
        // Counts non-predefined files that have started, not files that have finished.
        return fFileIndex;
    }

    public String getDisplayName() {
        return "VHDL";
    }

    public DVTFNotificationProvider getFNotificationProvider() {
        return VhdlFNotificationProvider.getInstance();
    }

}
