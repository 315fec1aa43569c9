/*
 * Feeds C/C++ sources into the DVT build and into CDT. On a full build it asks GCC which headers
 * the configured top files pull in and asks readelf which sources are named in shared-object debug
 * info. It finds or auto-links each of those paths as a project file and tags it as imported. It
 * then limits CDT's source entries to the imported files before reindexing and optionally running
 * Codan. An incremental build instead runs Codan over the changed and removed files that
 * analyzeDelta recorded, so analyzeDelta must run first. Collected paths live in
 * fResources2CreateSet, and the GCC output is held in fields until the reflection project build
 * consumes it.
 */
package ro.evvono.dvt.cdt.builders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.codan.core.CodanRuntime;
import org.eclipse.cdt.codan.core.model.CheckerLaunchMode;
import org.eclipse.cdt.codan.core.model.ICodanBuilder;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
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
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.CdtBuildKind;
import ro.evvono.dvt.buildconfig.CdtFileTypeAutoMapKind;
import ro.evvono.dvt.buildconfig.Cflags;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.cdt.model.persistence.Persistence;
import ro.evvono.dvt.cdt.model.reflection.RfManager;
import ro.evvono.dvt.cdt.model.reflection.RfProject;
import ro.evvono.dvt.cdt.nature.CPPNatureContributor;
import ro.evvono.dvt.cdt.utils.CDTUtils;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.AbstractBuildContributor;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTProcessRunner;
import ro.evvono.dvt.utils.DVTProfilingUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.GCCUtils;

/**
 * CDT BuildContributor - contributes with C/C++ parsing info to the Build Manager.
 */
public class CDTBuildContributor extends AbstractBuildContributor {

    /**
     * Holds the fully qualified name of this class.
     */
    public final static String      ID                           = "ro.evvono.dvt.cdt.builders.CDTBuildContributor";

    /**
     * Name of the caller which creates autolinks.
     */
    private static final String     CDT_BUILDER_CALLER_NAME      = "C/C++ Builder";

    /**
     * C/C++ files collected from the top files, GCC and readelf, to be found or auto-linked in the project
     */
    private final Set<ParserPath>   fResources2CreateSet         = new LinkedHashSet<ParserPath>();

    /** Set with paths which should be excluded from CDT indexing */
    private final Set<IPath>        fFilesToExcludeFromCDTBuild  = new LinkedHashSet<IPath>();

    /**
     * List of GCC top files
     */
    private List<String>            cTopFilesList                = null;

    /**
     * GCC std error stream
     */
    private String                  gccStdErr                    = null;

    /**
     * GCC std out stream
     */
    private String                  gccStdOut                    = null;

    /**
     * The live changed files during analysis delta
     */
    private final Set<FileCompileInfo> fDeltaChanged                = new LinkedHashSet<FileCompileInfo>();

    /**
     * The removed files during analysis delta
     */
    private final Set<IFile>        fDeltaRemoved                = new LinkedHashSet<IFile>();

    /** The incremental monitor */
    private SubProgressMonitor      fIncrMonitor;

    /** If the monitor has already begin */
    private boolean                 fIncrMonitorBegin;
    /** If the monitor is already done */
    private boolean                 fIncrMonitorDone;

    /**
     * Stays null when no Codan runtime instance exists; the full build checks for null before
     * using it.
     */
    private ICodanBuilder           fCodanBuilder;

    /**
     * Resolves the Codan builder once, when the contributor is constructed.
     */
    public CDTBuildContributor() {
        CodanRuntime codanRuntime = CodanRuntime.getInstance();
        fCodanBuilder = codanRuntime == null ? null : codanRuntime.getBuilder();
    }

    /**
     * Handles one build request. A "justClean" argument equal to the exact string "true" runs
     * clean and stops. Otherwise the build goes ahead only when the C++ nature is present and the
     * feature check passes. Any exception is logged and swallowed, so the caller never sees a
     * failure and always gets null back.
     */
    @Override
    public IProject[] build(int kind, Map args, IProgressMonitor monitor,
            Map<LanguageKind, Set<FileCompileInfo>> changedFiles) throws CoreException {
        try {
            IProject project = getProject();
            // The value is compared with equals against "true", so a value such as "TRUE" or "yes"
            // does not trigger a clean.
            if (args != null && args.containsKey("justClean") && args.get("justClean").equals("true")) {
                // Build-Clean Option in Project Context Menu
                clean(monitor);
                return null;
            }
            if (!isEnabled(project)) {
                return null;
            }
            // Asks the plugin's feature check with an opaque key; when it reports disabled, the
            // build is skipped without any console output.
            if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F636F7265")) {
                return null;
            }

            // full build when requested, or when an auto/incremental build has no delta
            if (kind == IncrementalProjectBuilder.FULL_BUILD
                    || ((kind == IncrementalProjectBuilder.AUTO_BUILD
                            || kind == IncrementalProjectBuilder.INCREMENTAL_BUILD)
                            && getDelta(getProject()) == null)) {
                fullBuild(monitor, project);
            } else {
                incrementalBuild(monitor);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Runs the full pipeline in a fixed order: refresh the nature and language providers, collect
     * paths, map file types, auto-link, exclude non-imported files, reindex, run optional Codan,
     * then build the reflection project.
     */
    private void fullBuild(IProgressMonitor monitor, IProject project) throws CoreException {
        // Any failure in this nature update is swallowed inside the method, so the rest of the
        // full build still runs.
        updateDeprecatedProject(monitor);
        // update the language settings providers
        updateCDTLanguageProviders(project);

        // prepare structures.
        fResources2CreateSet.clear();
        // Both sets are fields reused across builds; clearing them keeps paths from an earlier
        // full build out of this build's linking and exclusion lists.
        fFilesToExcludeFromCDTBuild.clear();

        // run.
        collectIncludedFiles(project, monitor);
        // Must follow collectIncludedFiles, because the auto-mapped file types are derived from
        // fResources2CreateSet.
        updateCDTFileTypes(project);
        createAutoLinkedResources(project, monitor);
        // Runs after auto-linking because exclusion relies on the IMPORTED_FILE_KEY property set
        // while linking.
        excludeFilesFromCDTBuildAndIndex(project, monitor);

        // Persistence is optional; when the project has none, nothing is marked.
        Persistence persistence = RfManager.getInstance().getPersistence(getProject());
        if (persistence != null) {
            persistence.markDirty();
        }

        DVTBuildConsoleRegistry.getConsole(project).printSection("Running C/C++ Indexer");
        // Waiting for the indexer to be idle before reindex lets it start from a quiet state.
        // Waiting again afterwards means Codan and the reflection build below see a finished
        // index.
        CDTUtils.waitForCDTIndexerIdle();
        CCorePlugin.getIndexManager().reindex(CoreModel.getDefault().getCModel().getCProject(project.getName()));
        CDTUtils.waitForCDTIndexerIdle();

        // Codan runs only when the build configuration lists FULL among the CDT build kinds and
        // the constructor obtained a builder.
        if (shouldRunCodan(CdtBuildKind.FULL) && fCodanBuilder != null) {
            DVTBuildConsoleRegistry.getConsole(project).printSection("Running C/C++ Code Analysis");
            fCodanBuilder.processResource(project, monitor, CheckerLaunchMode.RUN_ON_FULL_BUILD);
        }
        RfProject rfProject = RfManager.getInstance().getRfProject(getProject());
        if (rfProject != null) {
            // The top-file list and both GCC streams are null when GCC was missing or failed, so
            // the reflection build may receive nulls.
            rfProject.build(cTopFilesList, gccStdErr, gccStdOut);
        }

        // clear structures.
        cTopFilesList = null;
        // Clearing these after use means a later build that returns before running GCC passes
        // nulls rather than this build's output.
        gccStdErr = null;
        gccStdOut = null;

    }

    /**
     * Reads the configured CDT build kinds fresh on each call, so a configuration change takes
     * effect on the next build.
     */
    private boolean shouldRunCodan(CdtBuildKind buildKind) {
        return BuildConfigManager.getCdtBuildKinds(getProject()).contains(buildKind);
    }

    /**
     * Writes project-scoped Eclipse content-type preferences so CDT recognises the collected and
     * user-listed file names and extensions as C++ sources or headers. Auto-derived entries are
     * put into the map first and user entries afterwards.
     */
    private void updateCDTFileTypes(IProject project) {
        CdtFileTypeMap map = new CdtFileTypeMap();

        // Add file types from compiled files
        addFileTypesFromCompiledFiles(map);

        // Add user specified file names and extensions
        Map<String, IBuildConfigParserConstants.CdtFileType> specifiedMap = BuildConfigManager.getCdtFileTypeMap(project);
        if (specifiedMap != null) {
            specifiedMap.forEach((nameOrExt, type) -> {
                map.put(nameOrExt, type);
            });
        }

        // With no entries at all, existing content-type preferences are left as they are rather
        // than cleared.
        if (map.isEmpty()) {
            return; // nothing to do
        }
        try {
            // project scoped content type settings
            Preferences contentTypesPrefNode = Platform.getPreferencesService().getRootNode().node("project")
                    .node(project.getName()).node("org.eclipse.core.runtime").node("content-types");
            contentTypesPrefNode.putBoolean("enabled", true); // opt-in for project content type
                                                              // settings

            for (IBuildConfigParserConstants.CdtFileType fileType : IBuildConfigParserConstants.CdtFileType.values()) {
                // Every CdtFileType gets a node, so a type with no names or extensions this build
                // has its old keys removed. For example, a header auto-mapped last build but not
                // collected now loses its file-names entry.
                Preferences typeSpecificPrefNode = contentTypesPrefNode.node(fileType.PREF_KEY);
                Set<String> names = map.computeNames(fileType);
                if (names != null && !names.isEmpty()) {
                    // Values are stored comma-separated; names {a.h, b.h} become "a.h,b.h".
                    String pref = String.join(",", names);
                    typeSpecificPrefNode.put("file-names", pref);
                } else {
                    typeSpecificPrefNode.remove("file-names");
                }
                Set<String> extensions = map.computeExtensions(fileType);
                if (extensions != null && !extensions.isEmpty()) {
                    String pref = String.join(",", extensions);
                    typeSpecificPrefNode.put("file-extensions", pref);
                } else {
                    typeSpecificPrefNode.remove("file-extensions");
                }
            }

            // Persist the configuration data
            contentTypesPrefNode.flush();
        } catch (BackingStoreException e) {
            // A failed flush or node access is only logged, so the build continues even if the
            // content types were not saved.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Maps the bare file name of each collected path to a source or header type. Paths equal to a
     * top-file string become sources, and every other path becomes a header. DISABLE maps nothing,
     * and SYSTEM_HEADERS maps only paths under a GCC include directory.
     */
    private void addFileTypesFromCompiledFiles(CdtFileTypeMap map) {
        IProject project = getProject();
        CdtFileTypeAutoMapKind autoMapKind = BuildConfigManager.getCdtFileTypeAutoMap(project);
        if (autoMapKind == CdtFileTypeAutoMapKind.DISABLE) {
            return; // no file type auto-mapping at all
        }
        List<String> cTopFiles = Cflags.getCTopFiles(project);
        // A set gives fast lookups in the loop; when there are no top files, every path is mapped
        // as a header.
        Set<String> cTopFilesSet = cTopFiles == null ? Collections.emptySet() : new HashSet<>(cTopFiles);

        // Get the list of directories containing system headers
        final List<String> systemIncdirs = GCCUtils.getIncludePaths(project);

        for (ParserPath parserPath : fResources2CreateSet) {
            if (autoMapKind == CdtFileTypeAutoMapKind.SYSTEM_HEADERS) {
                if (!isSystemHeader(systemIncdirs, parserPath)) {
                    continue;
                }
            }
            // Top files are sources, everything else is a header
            IBuildConfigParserConstants.CdtFileType type;
            // Top files were added to fResources2CreateSet exactly as configured, so they match
            // here by exact string comparison.
            if (cTopFilesSet.contains(parserPath.path)) {
                type = IBuildConfigParserConstants.CdtFileType.CPP_SOURCE;
            } else {
                type = IBuildConfigParserConstants.CdtFileType.CPP_HEADER;
            }
            // Only the last path segment is used as the key, so /a/x.h and /b/x.h share one map
            // key.
            String fileName = new File(parserPath.path).getName();
            map.put(fileName, type);
        }
    }

    /**
     * Uses a plain string prefix test without a separator check: for incdir "/usr/include",
     * "/usr/include/stdio.h" matches. An empty directory list gives false for every path.
     */
    private boolean isSystemHeader(List<String> systemIncdirs, ParserPath parserPath) {
        for (String incdir : systemIncdirs) {
            if (parserPath.path.startsWith(incdir)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Excludes files from CDT build & index. Files indexed by CDT which are not imported from a top file, or which are
     * explicitly skipped, are excluded.
     *
     * @param project
     * @param monitor
     * @throws CoreException
     */
    private void excludeFilesFromCDTBuildAndIndex(final IProject project, IProgressMonitor monitor)
            throws CoreException {
        // The second argument true requests a writable description; when none exists there is
        // nothing to update.
        final ICProjectDescription cProjectDescription = CoreModel.getDefault().getProjectDescription(project, true);
        if (cProjectDescription == null) {
            return;
        }

        final ICConfigurationDescription[] cConfigDescriptions = cProjectDescription.getConfigurations();
        if (cConfigDescriptions == null) {
            return;
        }
        // One skip filter, read once, is applied to every configuration.
        final SkipCompileFilter skipCompileFilter = BuildConfigManager.getSkipCompileFilter(project);

        // Each configuration is processed and saved on its own; an exception in one is logged and
        // the loop moves on to the next.
        for (final ICConfigurationDescription cConfigDescription : cConfigDescriptions) {
            try {
                Collection<ICSourceEntry> sourceEntries = new HashSet<ICSourceEntry>();

                // Walks the whole project. Containers always descend and non-file leaves stop. A
                // file to which CDT gives a language under this configuration is kept only when it
                // carries the imported-file property and the skip filter does not reject it. Every
                // other such file goes into the exclusion set.
                project.accept(new IResourceVisitor() {

                    @Override
                    public boolean visit(IResource resource) throws CoreException {
                        if (resource instanceof IContainer) {
                            return true; // folder?
                        }
                        if (!(resource instanceof IFile)) {
                            return false; // neither folder(IContainer) nor file(IFile)?
                        }
                        boolean indexedByCDT = LanguageManager.getInstance().getLanguageForFile((IFile) resource,
                                cConfigDescription) != null;
                        if (!indexedByCDT) {
                            return false; // skip file not indexed by CDT
                        }
                        boolean importedFromTopFile = PropertiesManager.getProperty(resource,
                                PropertyTypes.IMPORTED_FILE_KEY) != null;
                        if (importedFromTopFile) {
                            ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resource);
                            if (!skipCompileFilter.shouldSkip(parserPath, true)) { // not skipped explicitly
                                return true; // keep CDT build & index
                            }
                        }
                        // Uses project-relative paths because the source entry built below is
                        // rooted at the project itself.
                        fFilesToExcludeFromCDTBuild.add(resource.getProjectRelativePath()); // exclude from CDT
                                                                                            // build & index
                        return true;
                    }

                });

                // exclude files from CDT indexing and CDT building
                int sourceEntryFlags = 24; // workspace path value, resolved

                // Builds a single source entry at the project root carrying all gathered
                // exclusions. Since sourceEntries holds only this entry, it replaces whatever
                // source entries the configuration had before.
                CSourceEntry sourceEntry = new CSourceEntry("",
                        fFilesToExcludeFromCDTBuild.toArray(new IPath[fFilesToExcludeFromCDTBuild.size()]),
                        sourceEntryFlags);
                sourceEntries.add(sourceEntry);

                cConfigDescription.setSourceEntries(
                        sourceEntries.toArray(new ICSourceEntry[sourceEntries.size()]));

                // Saves the shared description once per configuration, so each configuration's
                // change is written right away.
                CoreModel.getDefault().setProjectDescription(project, cProjectDescription, true, monitor);

            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        } // for
    }

    /**
     * Fills fResources2CreateSet from two independent sources: the top files plus what GCC reports
     * they include, then the files named in shared objects' debug info. Missing top files only
     * print a note, and the shared-object scan still runs. A null result from either scan adds
     * nothing.
     */
    private void collectIncludedFiles(IProject project, IProgressMonitor monitor) {

        // retrieve C files
        List<String> cTopFiles = Cflags.getCTopFiles(project);
        if (cTopFiles == null || cTopFiles.isEmpty()) {
            DVTBuildConsoleRegistry.getConsole(project).print("No C/C++ top files provided.");
        } else {
            for (String cTopFile : cTopFiles) {
                // Top files are added before the GCC scan, so they are still linked when GCC is
                // missing or fails.
                fResources2CreateSet.add(new ParserPath(cTopFile));
            }
            DVTBuildConsoleRegistry.getConsole(project).print("Scan included C/C++ files using GCC...");
            Set<String> inlcudedCFiles = collectIncludedFilesFromTops(project, cTopFiles);
            if (inlcudedCFiles != null && !inlcudedCFiles.isEmpty()) {
                for (String includedFile : inlcudedCFiles) {
                    fResources2CreateSet.add(new ParserPath(includedFile));
                }
            }
        }

        // retrieve SO files
        Set<String> soTopFiles = BuildConfigManager.getSoLibraries(project);
        if (soTopFiles == null || soTopFiles.isEmpty()) {
            return;
        }
        DVTBuildConsoleRegistry.getConsole(project).print("Scan C/C++ files from shared objects using readelf...");
        Set<String> cFilesFromSo = collectIncludedFilesFromSOs(monitor, project, soTopFiles);
        if (cFilesFromSo != null && !cFilesFromSo.isEmpty()) {
            for (String cFileFromSo : cFilesFromSo) {
                fResources2CreateSet.add(new ParserPath(cFileFromSo));
            }
        }
    }

    /**
     * Collects the set of source files from shared objects via readelf GNU utility.
     *
     * @param monitor
     * @param project
     * @param soTopFiles
     * @return
     */
    private Set<String> collectIncludedFilesFromSOs(IProgressMonitor monitor, final IProject project,
            Set<String> soTopFiles) {
        // Runs readelf once over all shared objects with line and info debug dumps, then hands
        // stdout to ReadelfParser. A missing executable, timeout, I/O error, non-zero exit, empty
        // output or cancellation each returns null, which the caller treats as no files.
        String readelfPath = GCCUtils.findExecutable("readelf");
        if (readelfPath == null) {
            reportError(project, "readelf executable not found!");
            return null;
        }
        List<String> readelfArgs = new ArrayList<>();
        readelfArgs.add(readelfPath);
        readelfArgs.add("--debug-dump=line");
        readelfArgs.add("--debug-dump=info");

        List<String> tempSoTopFiles = new ArrayList<>();
        for (String soTopFile : soTopFiles) {
            tempSoTopFiles.add(soTopFile);
        }
        // Sorting makes the command line, and so the console output, the same whatever order the
        // set iterates in.
        Collections.sort(tempSoTopFiles);
        for (String soTopFile : tempSoTopFiles) {
            readelfArgs.add(soTopFile);
        }

        DVTBuildConsoleRegistry.getConsole(project).print(
                DVTStringUtil.join(readelfArgs, " \\\n    "));
        DVTProcessRunner readelfProc = new DVTProcessRunner(readelfArgs.toArray(new String[readelfArgs.size()]));
        int readelfTimeout = BuildConfigManager.getReadelfTimeout(project);
        try {
            // The timeout is configured in seconds and converted to milliseconds; 60 seconds gives
            // the runner 60000 ms.
            readelfProc.run(null, readelfTimeout * 1000L);
        } catch (DVTProcessRunner.TimeoutException e) {
            reportError(project, "readelf timed out after " + readelfTimeout + " seconds. Use +"
                    + IBuildConfigParserConstants.Directive.readelfTimeout.toString()
                    + "+<timeout_seconds> build configuration directive to increase timeout.");
            return null;
        } catch (IOException e) {
            reportError(project, "readelf failed due to: " + e.getMessage());
            return null;
        }
        if (readelfProc.getExitCode() != 0) {
            reportError(project, "readelf failed due to: \n\n\n" + readelfProc.getErrorOutput());
            return null;
        }
        String readelfStdOut = readelfProc.getOutput();
        // A successful exit with blank output means no debug sections about source files were
        // found.
        if (readelfStdOut.trim().isEmpty()) {
            reportError(project, "The provided shared libraries do not include debug information "
                    + "about their source files.");
            return null;
        }
        DVTBuildConsoleRegistry.getConsole(project).print("readelf done, parsing output...");
        if (monitor.isCanceled()) {
            return null;
        }
        // The same seconds value also bounds parsing. The deadline is taken after readelf
        // finished, so parsing gets its own budget of the same length.
        final long timeout = System.currentTimeMillis() + readelfTimeout * 1000;
        // This zero-work sub-monitor reports cancelled once the deadline passes or the outer
        // monitor is cancelled, so a parser that polls it stops in either case.
        SubProgressMonitor timeoutMonitor = new SubProgressMonitor(monitor, 0) {

            @Override
            public boolean isCanceled() {
                return System.currentTimeMillis() > timeout || super.isCanceled();
            }
        };

        // Parser warnings and errors are routed back through this contributor, so they reach the
        // build console and become project markers.
        ReadelfParser readelfParser = new ReadelfParser(timeoutMonitor, readelfStdOut) {

            @Override
            void reportWarning(String message) {
                CDTBuildContributor.this.reportWarning(project, message);
            }

            @Override
            void reportError(String message) {
                CDTBuildContributor.this.reportError(project, message);
            }
        };

        readelfParser.parse();

        Set<String> result = readelfParser.getSourceFiles();
        DVTBuildConsoleRegistry.getConsole(project).print("Found " + result.size() + " C/C++ files");
        List<String> messages = new ArrayList<>();
        // Unreadable files are removed through the iterator during the loop but are still listed
        // with a "[non existing]" tag. The count printed above therefore includes them, while the
        // returned set does not.
        for (Iterator<String> resultIterator = result.iterator(); resultIterator.hasNext();) {
            String next = resultIterator.next();
            boolean canRead = new File(next).canRead();
            if (!canRead) {
                resultIterator.remove();
            }
            messages.add("    " + (canRead ? "" : "[non existing] ") + next);
        }
        // The sorted lines all share the same indent; since '/' sorts before '[', readable
        // absolute Unix paths print before the tagged ones.
        Collections.sort(messages);
        for (String message : messages) {
            DVTBuildConsoleRegistry.getConsole(project).print(message);
        }
        return result;
    }

    /**
     * Reports with error severity through report.
     */
    private void reportError(IProject project, String message) {
        report(project, IMarker.SEVERITY_ERROR, message);
    }

    private void reportWarning(IProject project, String message) {
        report(project, IMarker.SEVERITY_WARNING, message);
    }

    /**
     * Prints to the build console with a severity label and adds a build-config marker on the
     * project. Any severity other than error or warning is labelled Info.
     */
    private void report(IProject project, int severity, String message) {
        String severityString = severity == IMarker.SEVERITY_ERROR ? "Error"
                : severity == IMarker.SEVERITY_WARNING ? "Warning" : "Info";
        DVTBuildConsoleRegistry.getConsole(project).print("*** " + severityString + ": " + message + "\n\n");
        // Create global marker of this error
        try {
            IMarker bcMarker = project.createMarker(DVTProblemCategories.BUILD_CONFIG.getMarkerId());
            bcMarker.setAttribute(IMarker.SEVERITY, severity);
            // Messages of 1024 characters or more are cut to their first 1023 characters. A
            // 2000-character GCC error becomes 1023 characters in the marker, while the console
            // shows it in full.
            bcMarker.setAttribute(IMarker.MESSAGE,
                    message.length() < 1024 ? message
                            : message.substring(0, 1023));
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Runs GCC once in dependency mode over all top files. It then keeps every absolute,
     * whitespace-separated token of stdout as an included file path, in first-seen order.
     */
    private Set<String> collectIncludedFilesFromTops(IProject project, List<String> cTopFiles) {
        String gccPath = GCCUtils.getGccPath(project);
        if (gccPath == null) {

            reportError(project, "GCC executable not found. Use +" + IBuildConfigParserConstants.Directive.gcc.toString()
                    + "+<path_to_gcc> build configuration directive to specify path to GCC.");

            return null;
        }
        List<String> gccArgs = new ArrayList<>();
        gccArgs.add(gccPath);
        gccArgs.add("-M"); // dependencies output
        gccArgs.add("-MG"); // consider missing header as generated file and do not stop

        gccArgs.add("-H"); // print the name of each header file used
        // User GCC arguments are split with the debug plugin's command-line parser, so a quoted
        // argument containing spaces stays one token. They are placed before the top files.
        gccArgs.addAll(Arrays.asList(DebugPlugin.parseArguments(BuildConfigManager.getGccArgs(project))));

        // Saved only once a GCC path was found; fullBuild passes this list to the reflection build
        // and then clears it.
        cTopFilesList = cTopFiles; // save it
        for (String cTopFile : cTopFiles) {
            gccArgs.add(cTopFile);
        }
        Cflags cflags = BuildConfigManager.getMergedCflags(project);
        if (cflags != null) {
            // Each define becomes a -D argument: NAME with value 1 gives "-DNAME=1", and a null
            // value gives just "-DNAME".
            for (String define : cflags.defines.keySet()) {
                String defineArg = "-D" + define;
                String value = cflags.defines.get(define);
                if (value != null) {
                    defineArg += "=" + value;
                }
                gccArgs.add(defineArg);
            }
            for (String imacro : cflags.imacros) {
                // Flag and value go in separate arguments, so the process receives them as two
                // tokens.
                gccArgs.add("-imacros");
                gccArgs.add(imacro);
            }
            for (String incdir : cflags.incdirs) {
                // Include directories are joined to the flag as a single token, unlike -imacros
                // and -include, which take separate arguments.
                gccArgs.add("-I" + incdir);
            }
            for (String include : cflags.includes) {
                gccArgs.add("-include");
                gccArgs.add(include);

            }
        }
        DVTBuildConsoleRegistry.getConsole(project).print(
                DVTStringUtil.join(gccArgs, " \\\n    "));
        int gccTimeout = BuildConfigManager.getGccTimeout(project);

        DVTProcessRunner gccProc = new DVTProcessRunner(gccArgs.toArray(new String[gccArgs.size()]));
        try {
            // Converts the timeout from seconds to milliseconds, as for readelf.
            gccProc.run(null, gccTimeout * 1000L);
        } catch (DVTProcessRunner.TimeoutException e) {
            reportError(project, "GCC timed out after " + gccTimeout + " seconds. Use +"
                    + IBuildConfigParserConstants.Directive.gccTimeout.toString()
                    + "+<timeout_seconds> build configuration directive to increase timeout.");
            return null;
        } catch (IOException e) {
            reportError(project, "GCC failed due to: " + e.getMessage());
            return null;
        }
        if (gccProc.getExitCode() != 0) {
            reportError(project, "GCC failed due to: \n\n\n" + gccProc.getErrorOutput());
            return null;
        }
        Set<String> result = new LinkedHashSet<>();
        // Both streams are stored only on success. After any early return they keep their previous
        // values, which are null because fullBuild clears them at its end.
        gccStdOut = gccProc.getOutput();
        gccStdErr = gccProc.getErrorOutput();

        boolean isWinOS = DVTProfilingUtils.isWindows();

        // -M output is rule text such as "a.o: /src/a.c /inc/b.h \". Splitting on whitespace and
        // keeping absolute tokens drops the target "a.o:" and the continuation backslashes,
        // leaving the dependency paths. Blank output yields one empty token, which is not absolute
        // and is dropped.
        for (String piece : gccStdOut.trim().split("\\s+")) {
            // A leading dot marks relative tokens such as "./x.h" or "../x.h", which are skipped
            // before any path parsing.
            if (piece.length() > 0 && piece.charAt(0) == '.') {
                continue; // not absolute
            }
            boolean absoluutePath = Path.fromOSString(piece).isAbsolute();
            if (!absoluutePath) {
                continue;
            }
            // On Windows a lone "/" or "\" token, such as a line-continuation backslash, parses as
            // an absolute path, so it is skipped explicitly.
            if (isWinOS && ("/".equals(piece) || "\\".equals(piece))) {
                continue;
            }
            result.add(piece);
        }
        DVTBuildConsoleRegistry.getConsole(project).print("Found " + result.size() + " C/C++ files:");
        for (Iterator<String> resultIterator = result.iterator(); resultIterator.hasNext();) {
            DVTBuildConsoleRegistry.getConsole(project).print("    " + resultIterator.next());
        }
        return result;
    }

    /**
     * Resets the reflection project when one exists, then clears Codan markers and imported-file
     * properties through deleteMarkersAndProperties.
     */
    public void clean(IProgressMonitor monitor) throws CoreException {
        RfProject rfProject = RfManager.getInstance().getRfProject(getProject());
        if (rfProject != null) {
            rfProject.clean();
        }
        deleteMarkersAndProperties(getProject());
    }

    public boolean notifyAfterIncremental() {
        return true;
    }

    /**
     * Enabled only when a nature contributor is registered for CPP and it reports the nature on
     * the project; with none registered, the result is false.
     */
    public boolean isEnabled(IProject project) {
        INatureContributor contributor = NatureContributors.findContributor(LanguageKind.CPP);
        if (contributor == null) {
            return false;
        }
        return contributor.hasNature(project);
    }

    /**
     * Returns false for every nature ID.
     */
    @Override
    public boolean hasNature(String natureID) {
        return false;
    }

    /**
     * Records which CDT-language files were added, changed in content, or removed. The live
     * fDeltaChanged set is stored under CPP in changedFiles, so the map sees whatever the visitor
     * adds. The return value is the total count: two added files and one removed file give 3.
     */
    @Override
    public int analyzeDelta(IResourceDelta delta, IProgressMonitor monitor,
            Map<LanguageKind, Set<FileCompileInfo>> changedFiles) throws CoreException {
        fDeltaChanged.clear();
        fDeltaRemoved.clear();
        // Placed in the map before the walk; the map holds the same set object that the visitor
        // fills.
        changedFiles.put(LanguageKind.CPP, fDeltaChanged);
        delta.accept(new IResourceDeltaVisitor() {
            @Override
            public boolean visit(IResourceDelta delta) throws CoreException {
                IResource resource = delta.getResource();
                if (!(resource instanceof IFile)) {
                    return true; // If is not file then keep navigate
                }
                // Skips only a delta whose flags are exactly ENCODING. A delta with both encoding
                // and content flags falls through and counts as a content change.
                if (delta.getFlags() == IResourceDelta.ENCODING) {
                    // only the encoding changed: nothing to analyze
                    return false;
                }
                IFile iFile = (IFile) resource;
                ILanguage cdtLanguage = LanguageManager.getInstance().getLanguageForFile(iFile, null);
                if (cdtLanguage == null) {
                    return false;
                }
                // An added file, or any file with a content change, counts as changed, and a
                // removal goes to fDeltaRemoved. Other deltas, such as a change that only touches
                // markers, are dropped.
                if ((delta.getKind() == IResourceDelta.ADDED) || ((delta.getFlags() & IResourceDelta.CONTENT) != 0)) {
                    fDeltaChanged.add(new FileCompileInfo(iFile));
                } else if (delta.getKind() == IResourceDelta.REMOVED) {
                    fDeltaRemoved.add(iFile);
                }
                return false; // It was a kind of leaf
            }
        });
        return fDeltaChanged.size() + fDeltaRemoved.size();
    }

    /**
     * Waits for the indexer, then runs Codan when INCR is configured. It processes each file
     * recorded by the last analyzeDelta, changed files first and then removed files, and the two
     * passes share a 1000-unit progress budget.
     */
    @Override
    protected void incrementalBuild(IProgressMonitor monitor) throws CoreException {
        CDTUtils.waitForCDTIndexerIdle();

        if (!shouldRunCodan(CdtBuildKind.INCR)) {
            return;
        }

        final String projectPrefix = getProject().getName() + ": ";

        if (fDeltaChanged.size() + fDeltaRemoved.size() != 0) {
            // Do some delta based analysis
            fIncrMonitor = new SubProgressMonitor(monitor, 1000);
            // Each file gets an equal integer share of the budget: with 3 files each step is 333
            // units, for 999 of 1000 in total. The guard above rules out division by zero.
            int deltaStep = 1000 / (fDeltaChanged.size() + fDeltaRemoved.size());
            fIncrMonitor.beginTask(projectPrefix + "Processing Deltas ...", 1000);
            fIncrMonitorBegin = true;
            int i = 0;
            int workSize = fDeltaChanged.size();
            for (FileCompileInfo fileCompileInfo : fDeltaChanged) {
                if (fileCompileInfo == null) {
                    continue;
                }
                IFile file = fileCompileInfo.getFile();
                if (file == null) {
                    continue;
                }
                // The counter advances only for entries that have a file, so the shown position
                // skips null entries while workSize still counts them.
                i++;
                if (fIncrMonitor.isCanceled()) {
                    break;
                }
                fIncrMonitor.subTask(projectPrefix + "Analyzing added (" + i + "/" + workSize + ") " + file.getLocation().toOSString() + "...");
                // Changed files go to Codan only when checkLineCount accepts them; removed files
                // below are passed to Codan with no such check.
                if (DVTFileUtils.getInstance().checkLineCount(null, fileCompileInfo, getProject())) {
                    fCodanBuilder.processResource(fileCompileInfo.getFile(), monitor, CheckerLaunchMode.RUN_ON_INC_BUILD);
                }
                fIncrMonitor.worked(deltaStep);
            }
            i = 0;
            workSize = fDeltaRemoved.size();
            for (IFile file : fDeltaRemoved) {
                i++;
                if (fIncrMonitor.isCanceled()) {
                    break;
                }
                fIncrMonitor.subTask(projectPrefix + "Analyzing removed (" + i + "/" + workSize + ") " + file.getLocation().toOSString() + "...");
                fCodanBuilder.processResource(file, monitor, CheckerLaunchMode.RUN_ON_INC_BUILD);
                fIncrMonitor.worked(deltaStep);
            }
            if (fIncrMonitorBegin && !fIncrMonitorDone) {
                fIncrMonitor.done();
                fIncrMonitorDone = true;
            }
        }
    }

    @Override
    public IRfSingleLangProject getIRfProject() {
        return RfManager.getInstance().getRfProjectWithoutRestore(getProject());
    }

    @Override
    public String getDisplayName() {
        return "C/C++";
    }

    /**
     * Creates the resources which are referenced by the list of C/C++ parser paths.
     *
     * @param project
     * @param monitor
     * @throws CoreException
     */
    private void createAutoLinkedResources(final IProject project, IProgressMonitor monitor)
            throws CoreException {
        // Subtracting the start time here and adding the end time below adds the elapsed
        // milliseconds to TestHelper.fAutoLinkTime; a start of 1000 and an end of 1250 add 250.
        // Both steps are skipped together when the set is empty.
        if (!fResources2CreateSet.isEmpty()) {
            TestHelper.fAutoLinkTime -= System.currentTimeMillis();
        }
        // The operation is registered between startWorkspaceOperation and endWorkspaceOperation on
        // the same project. DVTAutoLinkManager supplies the link cache when it applies the
        // operation.
        DVTAutoLinkManager.getInstance().startWorkspaceOperation(project, true);
        DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {

            @Override
            public void apply(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
                long time = System.currentTimeMillis();
                // Bare file names go to cacheDirectories, which fills fileCandidates and
                // directorySymlinks for the per-path lookups below.
                Set<String> files = new HashSet<String>();
                for (ParserPath parserPath : fResources2CreateSet) {
                    files.add(new File(parserPath.path).getName());
                }
                Map<String, List<IFile>> fileCandidates = new HashMap<String, List<IFile>>();
                Map<IPath, IPath> directorySymlinks = new HashMap<IPath, IPath>();
                DVTFileUtils.getInstance().cacheDirectories(project, files, fileCandidates, directorySymlinks);
                DVTLogger.INSTANCE.logDebug("AUTO_LINKED: Time to collect " + directorySymlinks.size() + " symlinked directories takes " + (System.currentTimeMillis() - time));

                for (ParserPath parserPath : fResources2CreateSet) {
                    IFile file = createAutoLinkedResource(project, Path.fromOSString(parserPath.path), fileCandidates, directorySymlinks, cachedLinksMap);

                    // A path that could not be found or linked gets no mapping and no property, so
                    // the exclusion step later treats its file as not imported.
                    if (file != null) {
                        String resourcePath = file.getProjectRelativePath().toOSString();
                        // Add file to compile mapping
                        PropertiesManager.addParserPathMapping(project, parserPath.path, resourcePath);
                        // Add compiled file property
                        PropertiesManager.setSessionProperty(file, PropertyTypes.IMPORTED_FILE_KEY,
                                IBuildConfigParserConstants.LanguageSyntax.C.id);
                    }
                }
            }
        };
        DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, CDT_BUILDER_CALLER_NAME, op, false);
        DVTAutoLinkManager.getInstance().endWorkspaceOperation(project, false);
        if (!fResources2CreateSet.isEmpty()) {
            TestHelper.fAutoLinkTime += System.currentTimeMillis();
        }
    }

    /**
     * Retrieves existing or creates a new auto-linked resource.
     * 
     * @param project
     * @param parserPath
     * @param fileCandidates
     * @param directorySymlinks
     * @param cachedLinksMap
     * @return
     */
    private IFile createAutoLinkedResource(IProject project, IPath parserPath, Map<String, List<IFile>> fileCandidates,
            Map<IPath, IPath> directorySymlinks, Map<IPath, LinkDescription> cachedLinksMap) {
        // Returns an existing project file for the path when there is one, honouring the auto-link
        // setting. Otherwise it creates a link, unless auto-linking is off, an auto-link error or
        // warning already exists, or .project is read-only while link-based auto-linking is used.
        // Any exception is logged, reported as an auto-link error, and yields null.
        try {
            boolean isAutoLinkedResourcesEnable = BuildConfigManager.isAutoLinkedResources(project);
            IFile file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, fileCandidates, directorySymlinks);
            if (file != null && file.getLocation() != null) {
                // Ignore auto-linked files if auto-link is disabled
                if (isAutoLinkedResourcesEnable) {
                    DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
                    return file;
                }
                // With auto-linking off, a file found under the "DVT Auto-Linked" top folder is
                // rejected, while a file elsewhere in the project is still returned.
                if (file.getProjectRelativePath().segment(0).equals("DVT Auto-Linked")) {
                    return null; // auto-linked file and auto-link is disabled
                }
                return file;
            }
            if (!isAutoLinkedResourcesEnable) {
                return null; // auto-link is disabled
            }
            // While the project carries an auto-link error or warning, no new links are attempted
            // for any further path.
            if (DVTAutoLinkManager.getInstance().hasError(project, IMarker.SEVERITY_ERROR) ||
                    DVTAutoLinkManager.getInstance().hasError(project, IMarker.SEVERITY_WARNING)) {
                return null; // already reported
            }
            // if we have the autolinked file already (create a IFile handler)
            file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, fileCandidates, directorySymlinks);
            if (file != null && file.getLocation() != null) {
                DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
            } else {
                // When .project is read-only and links are used, a warning is reported instead of
                // a link. The check above then stops link attempts for the paths that follow.
                IFile projectFile = project.getFile(".project");
                boolean autolinkUsingLinks = DVTAutoLinkManager.getInstance().autolinkUsingLinksForProject(project);
                boolean readOnly = projectFile.getResourceAttributes().isReadOnly();
                if (readOnly && autolinkUsingLinks) {
                    DVTAutoLinkManager.getInstance().reportError(project, IMarker.SEVERITY_WARNING);
                } else {
                    file = DVTAutoLinkManager.getInstance().createAutoLink(
                            project, parserPath, BuildConfigManager.getAutoLinkRoots(project), cachedLinksMap, false);
                }
            }

            return file;
        } catch (final Exception e) {
            DVTLogger.INSTANCE.logError(e);
            DVTAutoLinkManager.getInstance().reportError(project, IMarker.SEVERITY_ERROR);
        }
        return null;
    }

    /**
     * Passes the C flags value and the GCC arguments into the active configuration's language
     * settings providers, turning blank strings such as "   " into null. The writable description
     * is saved and then marked read-only.
     */
    private void updateCDTLanguageProviders(IProject project) throws CoreException {
        String gccPath = BuildConfigManager.getCflagsC(project);
        if (gccPath == null || gccPath.trim().isEmpty()) {
            gccPath = null;
        }
        String gccArgs = BuildConfigManager.getGccArgs(project);
        if (gccArgs == null || gccArgs.trim().isEmpty()) {
            gccArgs = null;
        }
        ICProjectDescriptionManager manager = CCorePlugin.getDefault().getProjectDescriptionManager();
        final ICProjectDescription projectDescription = manager.getProjectDescription(project, ICProjectDescriptionManager.GET_WRITABLE);
        if (projectDescription == null) {
            return;
        }
        final ICConfigurationDescription configDescription = projectDescription.getActiveConfiguration();
        if (configDescription == null) {
            return;
        }
        CPPNatureContributor.setLanguageProviders(configDescription, gccPath, gccArgs);
        manager.setProjectDescription(project, projectDescription);
        projectDescription.setReadOnly(true, true);
    }

    /**
     * Persists the reflection project after a mixed-language build; when the project has no
     * reflection project, nothing happens.
     */
    @Override
    public void postMixedLangBuild(IProject project, int fullBuild) {
        RfProject rfProject = RfManager.getInstance().getRfProject(project);
        if (rfProject == null) {
            return;
        }
        rfProject.persist(false, true, false);
    }

    /**
     * Add the dvt nature for deprecated dvt/CDT project according to the CDT nature option.
     * 
     * @param monitor
     */
    private void updateDeprecatedProject(IProgressMonitor monitor) {
        // Adds the C++ nature when the project has the extension nature, or when it has any DVT
        // language nature together with CDT's C nature. Inaccessible projects are left alone, and
        // every exception is ignored.
        try {
            IProject project = getProject();
            // basic checking
            if (project == null || !project.isAccessible()) {
                return;
            }
            if (!project.hasNature("ro.evvono.dvt.cdt.cppextnature")) {
                // Reached only without the extension nature; both conditions must hold, otherwise
                // the project is left unchanged.
                if (!DVTNature.hasAnyLanguageNature(project) || !project.hasNature("org.eclipse.cdt.core.cnature")) {
                    return;
                }
            }
            DVTNature.addNature(project, "ro.evvono.dvt.cdt.cppnature", monitor);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Removes all Codan problem markers in the project and clears the imported-file property on
     * every resource that had it. It then asks the compiled-file decorator to refresh exactly
     * those resources. Exceptions are logged, and a failure partway through the walk leaves the
     * resources already visited cleared.
     */
    public static void deleteMarkersAndProperties(final IProject project) {
        try {
            // With subtypes included and DEPTH_INFINITE, this clears Codan markers from the
            // project and every resource below it.
            project.deleteMarkers("org.eclipse.cdt.codan.core.codanProblem", true, IResource.DEPTH_INFINITE);

            final ArrayList<IResource> refreshList = new ArrayList<IResource>();
            project.accept(new IResourceVisitor() {
                @Override
                public boolean visit(IResource resource) throws CoreException {
                    if (PropertiesManager.getProperty(resource, PropertyTypes.IMPORTED_FILE_KEY) != null) {
                        PropertiesManager.setSessionProperty(resource, PropertyTypes.IMPORTED_FILE_KEY, null);
                        refreshList.add(resource);
                    }
                    // Children are visited whether or not their parent carried the property.
                    return true; // continue with children
                }

            });
            DVTAbstractDecorator.decorate("ro.evvono.dvt.CompiledFileDecorator", refreshList.toArray());
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

}
