/*
 * Drives PSS builds for an Eclipse project that has the PSS nature. build() chooses either a full
 * build, which uses a newly created parser, or an incremental one, which covers only files found
 * changed or removed in the resource delta; it then writes the file-list hash and version through
 * Persistence and refreshes label decorators. During a full build the parser calls back into
 * parsing(), which logs progress to the build console and queues each loaded or skipped file in
 * fResources2CreateMap. createAutoLinkedResources later resolves those queued paths to workspace
 * files, auto-linking where allowed, and marks them as imported. incrementalBuild works on the
 * sets that analyzeDelta fills through ChangedModulesVisitor, so analyzeDelta has to run first.
 */
package ro.evvono.pssdt.builders;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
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
import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.smartcopy.SmartCopyPrincipal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MD5InputStream;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.pssdt.model.IPSSModule;
import ro.evvono.pssdt.model.IPSSProject;
import ro.evvono.pssdt.model.PSSFileInfo;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.floatingwidgets.PSSFNotificationProvider;
import ro.evvono.pssdt.model.persistence.Persistence;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.parser.IParsingInfo;
import ro.evvono.pssdt.parser.IParsingListener;
import ro.evvono.pssdt.parser.PSSCompiler;
import ro.evvono.pssdt.parser.PSSLoadedInfo;
import ro.evvono.pssdt.parser.PSSSkipInfo;
import ro.evvono.pssdt.parser.PSSStartedInfo;
import ro.evvono.pssdt.test.TestHelper;
import ro.evvono.pssdt.utils.Utils;

/**
 * PSS build contributor.
 * 
 */
public class PSSBuildContributor extends AbstractBuildContributor implements IParsingListener, PSSBuilderUtils.IBuildStatusProvider {
	/** PSS builder id */
	public static final String ID = "ro.evvono.pssdt.PSSBuilder"; //$NON-NLS-1$
	
	public static final String AUTOLINK_SUBFOLDER_NAME = "PSS"; //$NON-NLS-1$
	
	/**
	 * Caller name passed to DVTAutoLinkManager.modifyWorkspaceOperation when the auto-link
	 * operation of a full build is applied.
	 */
	private static final String PSSDT_BUILDER_CALLER_NAME = "PSS Builder";
	
	/** The set of changed (added, edited) modules between the current build and the last one */
	private final Set<FileCompileInfo> fDeltaChanged = new LinkedHashSet<FileCompileInfo>();
	/** The set of removed modules between the current build and the last one */
	private final Set<IFile> fDeltaRemoved = new LinkedHashSet<IFile>();
	
	/**
	 * Sub-monitor covering the 1000 units of delta processing in incrementalBuild; it is created
	 * only when there is at least one changed or removed file.
	 */
	private SubProgressMonitor fIncrMonitor;
	/**
	 * fIncrMonitorBegin and fIncrMonitorDone gate the final done() call in incrementalBuild, which
	 * runs only when beginTask was called and done has not already been recorded.
	 */
	private boolean fIncrMonitorBegin;
	private boolean fIncrMonitorDone;

	/**
	 * Parser of the running full build; it is set in fullBuild and reset to null when fullBuild
	 * ends, so checkCancel can only interrupt while a full build is in progress.
	 */
	private PSSCompiler fCurrentParser;
	/** progress monitor for the full build process */
	private IProgressMonitor fGlobalFullBuildMonitor;
	/** progress monitor for the full build process */
	private BuildProgressMonitoring fBuildProgressMonitoring;
	/** true if the full build operation was completed successfully */
	private boolean fBuildSuccess;

	/** Initial project name */
	private String fFullBuildProjectName;
	
	/** Resources whose decorators are refreshed after the build */
	private List<IResource> fRefreshTopFilesList = new ArrayList<IResource>();

	/** Cancel pooling thread */
	private PSSPoolingCancelThread fCancelPoolingThread;
	
	/**
	 * Read from the build configuration at the start of each build; when true,
	 * ChangedModulesVisitor treats any content change of a compiled file as a real change and
	 * skips the size and MD5 comparison.
	 */
	private boolean fDisableMD5ChangeDetection;
	
	/**
	 * Selects how createAutoLinkedResource treats files it cannot find or that sit in the
	 * auto-linked folder; it is refreshed from the build configuration on every build.
	 */
	private boolean fAutoLinkedResourcesEnable;
	
	/** Counts the number of loaded files */
	private int fFileIndex;
	
	/**
	 * Snapshot of the parser paths compiled in the previous build, or null when the project has no
	 * RfProject yet. It is taken again by build, clean and analyzeDelta, and lets a file with a
	 * non-PSS extension still count as changed if it was compiled before.
	 */
	private Set<ParserPath> fAlreadyCompiledFiles;
	/**
	 * Auto-link roots from the build configuration; createAutoLink receives them when a file
	 * outside the project must be linked in.
	 */
	private Map<String, AutoLinkRoot> fAutoLinkedRoots;
	
	/** Keeps the list of files for which IResource objects should be created */
	private final Map<ParserPath, PSSFileInfo> fResources2CreateMap = new LinkedHashMap<>();
	
	/**
	 * Set to true at the start of every build() and set to false by incrementalBuild when it
	 * compiled no file, for example when all changed files exceeded the line limit.
	 */
	private boolean fNotifyAfterIncremental ;
	
	// stats on files
	private int fTotalNofLines;
	/**
	 * Reference point for the per-file time printed on the "Done" line. It is reset when a full
	 * build starts, after each loaded file and by setTimestamp, so each reported time covers the
	 * span since the previous file finished.
	 */
	private long fTimestamp;

	/**
	 * hasNature throws CoreException for a closed or missing project; that case is caught and
	 * reported as "not enabled" instead of failing the caller.
	 */
	@Override
	public boolean isEnabled(IProject project) {
		try {
			return project.hasNature("ro.evvono.pssdt.pssnature");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Pure string comparison with the PSS nature id; it does not look at any project.
	 */
	@Override
	public boolean hasNature(String natureID) {
		return "ro.evvono.pssdt.pssnature".equals(natureID);
	}
	
	/**
	 * Read after a build to decide whether listeners should be notified; see
	 * fNotifyAfterIncremental for when it turns false.
	 */
	@Override
	public boolean notifyAfterIncremental() {
		return fNotifyAfterIncremental ;
	}
	
	/**
	 * Returns null in every path, so no other projects are requested as dependencies. Early
	 * returns happen for a "justClean" request, a missing project, a missing PSS nature, a failed
	 * feature check and a missing PSS project model; none of these touch persistence or
	 * decorators.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public IProject[] build(int typeOfBuildPerformed, Map args, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> changedFiles) throws CoreException {
	
		// Starts optimistic; only incrementalBuild can lower it, so full builds always notify.
		fNotifyAfterIncremental = true ;
		
		// Only the exact string "true" under "justClean" skips the build; any other value builds
		// normally.
		if (args != null) {
			if (args.containsKey("justClean") && args.get("justClean").equals("true")) {
				return null;
			}
		}
		
		IProject project = getProject();

		if (project == null) {
			return null;
		}

		if (!project.hasNature("ro.evvono.pssdt.pssnature")) {
			return null;
		}

		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373")) {
			return null;
		}

		// Both collections are filled during this build and consumed at its end, so they are
		// emptied first in case an earlier build left entries behind.
		fRefreshTopFilesList.clear();
		fResources2CreateMap.clear();
		
		IPSSProject pssProject = PSSModelManager.getInstance().getPSSModel().getPSSProject(project);
		if (pssProject == null) {
			return null;
		}

		Utils.setReadOnlyBreadcrumbs();
		
		// These three settings are read once here and used by the visitor and the auto-link code
		// for the rest of this build.
		fDisableMD5ChangeDetection = BuildConfigManager.isDisableMD5ChangeDetection(project);
		
		fAutoLinkedResourcesEnable = BuildConfigManager.isAutoLinkedResources(project);
		fAutoLinkedRoots = BuildConfigManager.getAutoLinkRoots(project);
		
		// AUTO_BUILD is treated like INCREMENTAL_BUILD. A null delta from getDelta means Eclipse
		// has no previous build state to diff against, so a full build is done instead, without
		// clearing the notification tracker or the changed-files backlog as FULL_BUILD does.
		if (typeOfBuildPerformed == IncrementalProjectBuilder.INCREMENTAL_BUILD
				|| typeOfBuildPerformed == IncrementalProjectBuilder.AUTO_BUILD) {
			IResourceDelta delta = getDelta(getProject());
			if (delta == null) {
				fullBuild(monitor);
				RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
				rfProject.setBuildProgressMonitor(monitor);
				createAutoLinkedResources(project, monitor);
				PSSModelManager.getInstance().reparseProjectForced(project, fBuildSuccess);
			} else {
				// Refreshes the snapshot of previously compiled files, or clears it to null when
				// no RfProject exists, before the delta sets are processed.
				fAlreadyCompiledFiles = null;
				RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
				if (rfProject != null)
					fAlreadyCompiledFiles = rfProject.getCompiledFilesSet();
				incrementalBuild(monitor);
			}
		} else if (typeOfBuildPerformed == IncrementalProjectBuilder.FULL_BUILD) {
			// rebuild, need to clean generated resources
			FIncrementalNotificationTracker.INSTANCE.clearFiles();

			// The parse runs first; auto-linked resources are created afterwards from the files it
			// queued, and only then is the model reparsed, with the success flag of this full
			// build passed along.
			fullBuild(monitor);

			RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
			// A full rebuild covers every file, so the backlog of pending incremental changes is
			// dropped.
			rfProject.getChangedFilesManager().clearFiles();
			rfProject.setBuildProgressMonitor(monitor);
			
			createAutoLinkedResources(project, monitor);
			PSSModelManager.getInstance().reparseProjectForced(project, fBuildSuccess);
			
			Set<ParserPath> uniqueFilesSet = rfProject.getCompiledFilesSet();
			// A null compiled set counts as 0 unique files.
			int uniqueFiles = (uniqueFilesSet == null) ? 0 : uniqueFilesSet.size();
	
			// fFileIndex counts every start event for a non-internal file, while the unique count
			// comes from a set of parser paths, so a file loaded twice shows up as for example "12
			// total, 11 unique".
			consolePrintSection("Files summary [" + fFileIndex + " total, " + uniqueFiles + " unique]");
		}
		
		// Create the (top) DVT hash file after each compilation ...
		Persistence persistence = RfManager.getInstance().getPersistence(project);
		// computes and writes the complete file list md5
		persistence.writeFilelistMd5(getIRfProject(), BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
		// Both the file-list MD5 and the version are written after every successful pass through
		// build, incremental or full, in regular persistence mode.
		persistence.writeDvtVersion(getIRfProject() , BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
		
		// fRefreshTopFilesList is filled only by createAutoLinkedResources, so after an
		// incremental build both decorate calls receive an empty array.
		DVTAbstractDecorator.decorate("ro.evvono.dvt.CompiledFileDecorator", fRefreshTopFilesList.toArray());
		DVTAbstractDecorator.decorate("ro.evvono.dvt.DifferentColorsDecorator", fRefreshTopFilesList.toArray());

		// Cleared again so that resources and file infos from this build are not held until the
		// next one.
		fRefreshTopFilesList.clear();
		fResources2CreateMap.clear();
		
		return null ;
	}

	/**
	 * Resets everything a build leaves on the project: syntax problem counts, syntax and task
	 * markers, the internal problem list, and the imported-file property. Any exception is logged
	 * and swallowed, so callers continue even if part of the cleanup failed.
	 */
	public static void deleteMarkersAndProperties(IProject project) {
		try {
			// Reset the syntax markers count ...
			DVTProblemsUiUpdaterRegistry.getUpdater(PSSProblemCategories.pssSyntaxCategory.getId()).resetProject(project);
			// Delete the syntax markers from the problems view ...
			project.deleteMarkers(PSSProblemCategories.pssSyntaxCategory.getMarkerId(), true, IResource.DEPTH_INFINITE);
			// Clean the DVT internal model ...
			DVTProblemManager.getInstance().removeProblemsWithCategory(project, PSSProblemCategories.pssSyntaxCategory);
			
			project.deleteMarkers("ro.evvono.pssdt.PersistentTaskMarker", true, IResource.DEPTH_INFINITE);
			project.deleteMarkers("ro.evvono.pssdt.PersistentTaskMarker", true, IResource.DEPTH_INFINITE);
			
			// also clear DVT imported files properties
			final ArrayList<IResource> refreshList = new ArrayList<IResource>();
			// The walk descends only into resources that carry the imported property and returns
			// false for the rest. This matches how createAutoLinkedResources marks every ancestor
			// of an imported file, so an unmarked folder has no marked children; if the project
			// itself is unmarked, nothing is visited below it.
			project.accept(new IResourceVisitor() {

				@Override
				public boolean visit(IResource resource) throws CoreException {
					// A marked resource is reset to a null property and queued for a decorator
					// refresh, and its children are then visited.
					if(PropertiesManager.getProperty(resource, PropertyTypes.IMPORTED_FILE_KEY)!=null) {
						PropertiesManager.setSessionProperty(resource, PropertyTypes.IMPORTED_FILE_KEY, null);
						refreshList.add(resource);
						return true;
					}
					
					return false;
				}
			});
			
			DVTAbstractDecorator.decorate("ro.evvono.dvt.CompiledFileDecorator", refreshList.toArray());
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
		}
	}
	
	/**
	 * Resets the project so that the next build starts from nothing: the load counter, markers,
	 * properties, model, parser and smart-copy orders. It ends with a reparse request.
	 */
	@Override
	public void clean(IProgressMonitor monitor) throws CoreException {
		fFileIndex = 0;
		IProject project = getProject();
		
		// collect the previous set of compiled files
		fAlreadyCompiledFiles = null;
		// The compiled-files snapshot is taken before cleanPSSProject runs, so the next delta
		// analysis can still recognise files that were compiled before the clean.
		RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
		if (rfProject != null)
			fAlreadyCompiledFiles = rfProject.getCompiledFilesSet();
		
		deleteMarkersAndProperties(project);
		
		PSSModelManager.getInstance().cleanPSSProject(project);
		// recreate internal parser
		IPSSProject pssProject = PSSModelManager.getInstance().getPSSModel().getPSSProject(project);
		// getPSSProject is not checked for null here, unlike in build().
		pssProject.createNewPSSParser();
		
		SmartCopyPrincipal.INSTANCE.flushOrders(project);
		
		// reparseProject is called here without the forced flag that build() uses after a full
		// build.
		PSSModelManager.getInstance().reparseProject(project);
	}

	/**
	 * Do the full build of the current project using a newly created PSS
	 * parser.
	 * 
	 * @param monitor
	 *            a progress monitor
	 * @return Compiler object after full compilation.
	 */
	protected PSSCompiler fullBuild(IProgressMonitor monitor) {
		// All per-build counters and timers are reset first, so the console statistics and
		// TestHelper.fParseTime describe only this run.
		fFileIndex = 0;
		fTimestamp = System.currentTimeMillis();
		
		PSSCompiler pssParser = null;
		
		fBuildSuccess = false;
		IProject project = getProject();
		fFullBuildProjectName = project.getName();
		long parseStartTimestamp = System.currentTimeMillis();
		TestHelper.fParseTime = 0;
		fTotalNofLines = 0;
		try {
			// Parsing needs both an existing project and an RfProject. If either is missing, no
			// file is parsed, but the "Done parsing" and line-count summaries are still printed,
			// with 0 lines.
			if (project.exists() && RfManager.getInstance().getRfProjectWithoutRestore(project) != null) {
				RfManager.getInstance().getRfProject(project).setLastFullBuildStartMemory();
				RfManager.getInstance().getRfProject(project).setLastFullBuildStartTime();

				fGlobalFullBuildMonitor = monitor;

				// create a new PSS parser (for the current project) and reuse
				// it for all compilations
				IPSSProject pssProject = PSSModelManager.getInstance().getPSSModel().getPSSProject(project);
				// The new parser is kept in fCurrentParser for the length of the build so that
				// checkCancel can interrupt it.
				pssParser = pssProject.createNewPSSParser();
				
				// add build contributor as listener to parser
				pssParser.addParsingListener(this);
				
				fCurrentParser = pssParser;
				RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(pssProject.getProject());
				// The reflection model is emptied before parsing, so only files reached in this
				// run end up in it.
				rfProject.clean();
				// predefined "comment" tags (also task/tags preferences)
				DVTCodeCommentsPreferences commentsPreferences = BuildConfigManager.getCodeCommentsPreferences(getProject());
				// custom annotations
				List<CustomPragma> customPragmas = BuildConfigManager.getCustomPragmas(project);
				// max number of syntactic issues per file, from the project build configuration
				int maxIssuesKindNumber = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(project);
		
				// Must exist before internalFullBuild runs, because parsing(), beginInvocation and
				// endInvocation report into it.
				fBuildProgressMonitoring = new BuildProgressMonitoring(fGlobalFullBuildMonitor, BuildConfigManager.getInvocations(project));
				// Hands this contributor to the shared full-build routine as its build-status
				// provider; the returned flag becomes fBuildSuccess, which build() later passes to
				// reparseProjectForced.
				fBuildSuccess = PSSBuilderUtils.internalFullBuild(this, pssParser, rfProject, customPragmas, commentsPreferences, maxIssuesKindNumber);

				pssParser.removeParsingListener(this);

				fGlobalFullBuildMonitor.done();

				monitor.done();

				// remove build contributor in case of early interrupt 
				// (in case the removeParsingListener call above was not done)
				pssParser.removeParsingListener(this);
			}
			
			// measure the parsing time for all files
			TestHelper.fParseTime = System.currentTimeMillis() - parseStartTimestamp;
			
			// output the total parsing time for all files
			consolePrintSection("Done parsing [" + TestHelper.fParseTime + " ms]");
			
			// output number of lines stats
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setGroupingSeparator(' ');
			// The pattern groups digits in threes with a space, so 1234567 lines prints as "1 234
			// 567".
			DecimalFormat df = new DecimalFormat("###,###", symbols);
			consolePrintSection("Total number of lines [" + df.format(fTotalNofLines) + "]");
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Runs even when parsing throws, so the global build state always moves to SEMANTIC
			// after a full build attempt.
			BuildStateProvider.getInstance().setState(BuildState.SEMANTIC);
		}
		
		// From here on checkCancel always returns false until the next full build sets the parser
		// again.
		fCurrentParser = null;
		return pssParser;
	}

	/**
	 * Cancels when the user cancelled the full-build monitor or the memory monitor reports ERROR;
	 * the parser is interrupted and the monitor is marked done. It always returns false outside a
	 * full build.
	 */
	@Override
	public boolean checkCancel() {
		if (fGlobalFullBuildMonitor != null && fCurrentParser != null) {
			if (fGlobalFullBuildMonitor.isCanceled() || MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
				fCurrentParser.interrupt();
				fGlobalFullBuildMonitor.done();
				return true;
			}
		}
		
		return false;
	}
	
	// parsing callback
	@Override
	public void parsing(IParsingInfo info) {
		
		// Called by the parser for each file event; every branch first checks for cancellation and
		// simply returns if the build is being stopped.
		ParserProfileManager parserProfileManager = ParserProfileManager.getInstance();
		// Kind 1 opens a profiling and progress span for a file, kind 2 closes it and queues the
		// file, and kind 3 queues a skipped file without an AST.
		switch (info.getKind()) {
		// file parsing started
		case 1: {
			if (checkCancel()) {
				return;
			}
			
			PSSStartedInfo msInfo = (PSSStartedInfo) info;
			ParserPath parserPath = msInfo.getParserPath();
			if(fBuildProgressMonitoring != null) {
				fBuildProgressMonitoring.fileStarted(parserPath.path);
			}
			parserProfileManager.start(parserPath.path);
			
			// internal non-file paths contain "__pss__" and are not reported
			if(parserPath.path.indexOf("__pss__") == -1) {
				// Only real files advance the counter, so internal "__pss__" paths never appear in
				// the "Loading (n)" numbering or in the file totals.
				fFileIndex++;
				String message = DVTStringUtil.concat("Loading (",
						fFileIndex, ") ", parserPath, " ...");
				consolePrint(message);
			}
			
			break;

		}

		// file loaded
		case 2: {
			if (checkCancel()) {
				return;
			}
			
			PSSLoadedInfo mlInfo = (PSSLoadedInfo) info;
			ParserPath parserPath = mlInfo.getParserPath();
			
			if(fBuildProgressMonitoring != null) {
				fBuildProgressMonitoring.fileDone(parserPath.path);
			}
			
			IProject project = getProject();
			// The file gets the current fFileIndex, which is the number of the last "Loading" line
			// printed, and has no resource yet; createAutoLinkedResources sets that later.
			PSSFileInfo pssFileInfo = new PSSFileInfo(
					project, parserPath, null, mlInfo.getAST(), fFileIndex, true);
			
			// Workspace resources are not created during parsing; the path is only queued, and
			// resources are created in one auto-link operation after the whole parse.
			createResource(parserPath, pssFileInfo);
			
			// notify listeners
			PSSModelManager.getInstance().fireFullBuild(pssFileInfo);
			
			// register with profiler the end of the parsing
			parserProfileManager.stopProfiling();
			
			IBuildConfigParserConstants.LanguageSyntax languageSyntax = mlInfo.getLanguageSyntax();
			
			if(parserPath.path.indexOf("__pss__") == -1) {
				int nofRawLines = mlInfo.getNofRawLines();
				fTotalNofLines += nofRawLines;
				// Time since fTimestamp: if the previous file finished at 10 000 ms and this one
				// at 10 350 ms, the console shows "350 ms". Internal files skip this report but
				// still reset the timestamp below.
				long time = System.currentTimeMillis() - fTimestamp;
				
				String message = DVTStringUtil.concat("Done ",
						parserPath, " [", time, " ms, ", nofRawLines, " lines, ",
						languageSyntax.getFirstName(), "] ...");
				
				consolePrint(message);
				// update top statistics
				DVTBuildConsoleRegistry.getConsole(getProject()).getReportModel()
						.addFile(parserPath, nofRawLines, time, false);
			}
			// callback        
			PSSModelManager.getInstance().cleanFileInfo(pssFileInfo);

			// Starts the timing window for the next file, so the time a file reports includes any
			// gap after the previous one.
			fTimestamp = System.currentTimeMillis();
			
			break;
		}

		// file skipped
		case 3: {
			if (checkCancel()) {
				return;
			}
			PSSSkipInfo mkInfo = (PSSSkipInfo) info;
			ParserPath parserPath = mkInfo.getParserPath();
			
			IProject project = getProject();
			// A skipped file has no AST, but it is still queued so that its workspace resource is
			// found or linked like any loaded file.
			PSSFileInfo pssFileInfo = new PSSFileInfo(
					project, parserPath, null, null, fFileIndex, true);

			createResource(parserPath, pssFileInfo);
			
			String message = DVTStringUtil.concat("Skipping ", parserPath, " ...");
			consolePrint(message);
			break;
		}
		}
	}
	 
	@Override
	public void consolePrint(String message) {
		DVTBuildConsoleRegistry.getConsole(getProject()).print(message);
	}

	/**
	 * The LinkedHashMap keeps first-seen order; queueing the same parser path again replaces its
	 * PSSFileInfo but keeps its original position.
	 */
	private void createResource(ParserPath parserPath, PSSFileInfo pssFileInfo){
		fResources2CreateMap.put(parserPath, pssFileInfo);
	}
	
	/**
	 * Resolves every path queued during the full build to a workspace file inside one auto-link
	 * workspace operation, then sets the file's resource and marks it and its ancestors as
	 * imported. Successfully resolved files are collected for the decorator refresh at the end of
	 * build().
	 */
	private void createAutoLinkedResources(final IProject project, IProgressMonitor monitor) throws CoreException {
		
		// Subtracting now and adding the end time later adds the elapsed time, for example start
		// 5000 and end 5200 adds 200 ms; both checks see the same map, since the operation does
		// not change it.
		if (!fResources2CreateMap.isEmpty())
			TestHelper.fAutoLinkTime -= System.currentTimeMillis();
		
		// modifyWorkspaceOperation and endWorkspaceOperation below must follow this start, in that
		// order.
		DVTAutoLinkManager.getInstance().startWorkspaceOperation(project, true);
		
		DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {

			@Override
			public void apply(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {

				// build baseline DirectorySymlinks
				long time = System.currentTimeMillis();
				
				// Only the bare file names are collected, so cacheDirectories can look up
				// candidate files by name; two queued paths with the same name share one entry.
				Set<String> files = new HashSet<>();
				for (ParserPath parserPath : fResources2CreateMap.keySet())
					files.add(new File(parserPath.path).getName());
				
				Map<String, List<IFile>> fileCandidates 	= new HashMap<>();
				Map<IPath, IPath> directorySymlinks 		= new HashMap<>();
				// Fills fileCandidates and directorySymlinks in place; both are then reused for
				// each lookup in the loop below.
				DVTFileUtils.getInstance().cacheDirectories(project, files, fileCandidates, directorySymlinks);
				
				DVTLogger.INSTANCE.logDebug("AUTO_LINKED: Time to collect " + directorySymlinks.size() + " symlinked directories takes " 
							+ (System.currentTimeMillis() - time));
				
				RfProject rfProject = RfManager.getInstance().getRfProject(PSSBuildContributor.this.getProject());
				for (Map.Entry<ParserPath, PSSFileInfo> resourceToCreateEntry : fResources2CreateMap.entrySet()) {
					ParserPath parserPath = resourceToCreateEntry.getKey();
					
					IFile resource = createAutoLinkedResource(project, Path.fromOSString(parserPath.path), fileCandidates, directorySymlinks, cachedLinksMap);
					PSSFileInfo pssFileInfo = resourceToCreateEntry.getValue();
					// Files that resolve to null, such as internal paths, files rejected by
					// auto-link rules or failed lookups, keep no resource and are neither marked
					// nor decorated.
					if (resource != null && pssFileInfo != null) {
						pssFileInfo.setResource(resource);
						
						RfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);
						// A file with no reflection entry is marked with the PSS syntax id;
						// otherwise its own recorded syntax id is used.
						String languageSyntaxText = 
								(fileDef == null) ? IBuildConfigParserConstants.LanguageSyntax.PSS.id
												  : fileDef.getLanguageSyntax().id;
						
						// mark the file as imported
						PropertiesManager.setSessionProperty(resource, 
								PropertyTypes.IMPORTED_FILE_KEY, languageSyntaxText);
						
						// Walks up through folders and the project, stopping at the first ancestor
						// already marked, because every ancestor above a marked resource was
						// marked when that resource was. This keeps each branch walked at most
						// once across all files.
						IResource parent = resource;
						// mark the parents as well, up to the first one already marked
						while( (parent = parent.getParent()) != null) {
							if(PropertiesManager.getProperty(parent, PropertyTypes.IMPORTED_FILE_KEY)==null) {
								PropertiesManager.setSessionProperty(parent, 
										PropertyTypes.IMPORTED_FILE_KEY, languageSyntaxText);
							}
							else {
								break;
							}
						}
						
						// mark the file for label decorator refresh
						fRefreshTopFilesList.add(resource);
					}
				}
			}
		};

		// The final false is passed to both calls here, and the operation closes right after it
		// has been applied.
		DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, PSSDT_BUILDER_CALLER_NAME, op, false);
		DVTAutoLinkManager.getInstance().endWorkspaceOperation(project, false);
		
		if (!fResources2CreateMap.isEmpty())
			TestHelper.fAutoLinkTime += System.currentTimeMillis();
	}
	
	/**
	 * Maps one parser path to a workspace file. It first looks for an existing project file, and
	 * only when auto-linking is enabled and no auto-link error has been reported does it try to
	 * create a link. It returns null on internal paths, rejections, errors or exceptions, and
	 * records a parser-path mapping for any file it returns.
	 */
	private IFile createAutoLinkedResource(IProject project, IPath parserPath, Map<String, List<IFile>> fileCandidates, Map<IPath, IPath> directorySymlinks, Map<IPath, LinkDescription> cachedLinksMap) {
		try {
			// Ignore internal non-file paths
			if (parserPath.lastSegment().startsWith("__pss__"))
				return null;
			
			// This lookup registers what it finds and uses the name and symlink caches built by
			// the caller.
			IFile file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, fileCandidates, directorySymlinks);
			if (file != null && file.getLocation() != null) {							
				// With auto-linking on, an existing file is checked against its auto-link; with it
				// off, files whose first project segment is "DVT Auto-Linked" are rejected, so
				// stale links are not compiled.
				if (fAutoLinkedResourcesEnable) {
					// validate the autolink content with existing real file
					DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
				} else {
					// if we are not in auto linked mode and the file is in auto-linked folder, then do not compile the file
					if (file.getProjectRelativePath().segment(0).equals("DVT Auto-Linked")) {
						return null;
					}
				}
				
				return file;
			}

			// Without auto-linking, a file not already in the project is never linked and stays
			// without a resource.
			if (!fAutoLinkedResourcesEnable)
				return null;
			
			// Error may have occurred during normal execution or autolink folder clean up
			if (DVTAutoLinkManager.getInstance().hasError(project, 2) || DVTAutoLinkManager.getInstance().hasError(project, 1)) {
				// Once error code 1 or 2 has been reported for this project, no further links are
				// attempted in this or later calls until those errors are cleared elsewhere.
				return null;
			}
			
			// search the project again
			file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, fileCandidates, directorySymlinks); 
			// When the second lookup finds the file, its auto-link is validated just as in the
			// first branch.
			if (file != null && file.getLocation() != null) {							
				DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
			} else {
				// The file couldn't be found in the project
				
				// check the attributes of the shared .project if that's RO
				IFile projectIfile = project.getFile(".project");
				// A read-only .project combined with link-based auto-linking means a new link
				// cannot be stored, so error 1 is reported and the file stays null.
				boolean isDotProjectRO = projectIfile.getResourceAttributes().isReadOnly();

				// check if the auto linked source location contains non-absolute paths
				boolean autolinkUsingLinks = DVTAutoLinkManager.getInstance().autolinkUsingLinksForProject(project);
				
				// the autolinked location is a relative path and .project file is set as read only
				if (isDotProjectRO && autolinkUsingLinks) {
					DVTAutoLinkManager.getInstance().reportError(project, 1);
				} else {
					// The link is created under the configured auto-link roots and recorded in the
					// shared cachedLinksMap.
					file = DVTAutoLinkManager.getInstance().createAutoLink(project, parserPath, fAutoLinkedRoots,
									  cachedLinksMap, false);
				}
			}
			
			// Every non-null result, whether found or newly linked, gets a mapping from its OS
			// parser path to its project-relative path.
			if(file != null) {
				String resourcePath = file.getProjectRelativePath().toOSString();
								  
				// Note that this is done just one (the first time) for each file ... 
				PropertiesManager.addParserPathMapping(project, parserPath.toOSString(), resourcePath);
			}
			
			return file;

		} catch (Exception x) {
			// An exception is logged and turned into error code 2, which also blocks link creation
			// for the later files in this run.
			DVTLogger.INSTANCE.logError(x);
			DVTAutoLinkManager.getInstance().reportError(project, 2);
			return null;
		}
	}

	/**
	 * Fills fDeltaChanged and fDeltaRemoved from the resource delta and returns how much work
	 * incrementalBuild will have. The visitor stops descending after about 50 collected files.
	 */
	@Override
	public int analyzeDelta(IResourceDelta delta, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> changedFiles) throws CoreException {
		
		IProject project = getProject();
		String projectPrefix = project.getName() + ": ";
		
		// Only beginTask is called on this monitor here; no work is reported against it.
		monitor.beginTask(projectPrefix + "Analyzing Deltas ...", 1000);
		fDeltaChanged.clear();
		fDeltaRemoved.clear();
		// The snapshot must be current before the visitor runs, since the visitor uses it to
		// accept compiled files whatever their extension.
		fAlreadyCompiledFiles = null;
		RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
		if (rfProject != null)
			fAlreadyCompiledFiles = rfProject.getCompiledFilesSet();
	
		// The extensions registered for the PSS source content type; files with other extensions
		// pass the visitor only if they were compiled before.
		String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.pssdt.PSSSource", false);
		
		// Visit the affected resources and collect the changed and removed files
		delta.accept(new ChangedModulesVisitor(fileExtensions));
	
		// The map holds fDeltaChanged itself, not a copy, so the removed-file entries added two
		// lines below go into fDeltaChanged as well.
		changedFiles.put(LanguageKind.PSS, fDeltaChanged);
		
		Set<FileCompileInfo> deltaRemoved = new LinkedHashSet<FileCompileInfo>();
		if (fDeltaRemoved != null && !fDeltaRemoved.isEmpty()) {
			for (IFile file : fDeltaRemoved) {
				deltaRemoved.add(new FileCompileInfo(file));
			}
		}
		changedFiles.get(LanguageKind.PSS).addAll(deltaRemoved);
		
		// The count is taken after that addAll, so it includes the removed files added to
		// fDeltaChanged.
		return fDeltaChanged.size() + fDeltaRemoved.size();
	}

	/**
	 * Perform the incremental build for the specified project: first reload
	 * the changed files, then remove the deleted ones.
	 * 
	 * @param monitor
	 *            a progress monitor
	 */
	protected void incrementalBuild(IProgressMonitor monitor) throws CoreException {
		// Compiles each file in fDeltaChanged, then reparses each file in fDeltaRemoved, both
		// under one sub-monitor of 1000 units. A cancelled monitor stops the current loop. Files
		// over the line limit are not compiled but are flagged as out of sync.
		String projectPrefix = getProject().getName() + ": ";
		// Local flag that turns true as soon as one file is actually compiled; it decides
		// fNotifyAfterIncremental at the end.
		boolean notifyAfterIncremental=false ;
		IProject project = getProject();
		RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);

		boolean cancelIncremental = PreferenceUtils.INSTANCE.
				getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE");
		
		// With the preference on, files left over from an earlier interrupted incremental build
		// are merged into this run, and the backlog is replaced with the merged set so it can be
		// resumed if this run is also cancelled.
		if(cancelIncremental) {
			ChangedFilesManager changedFilesManager = rfProject.getChangedFilesManager();
			// add unsubmitted partial changes
			// fDeltaChanged will also contain files after clean/close project
			fDeltaChanged.addAll(changedFilesManager.getFiles());
			// replace the backlog with the complete list of files to be build
			changedFilesManager.addFiles(fDeltaChanged);
		}
		
		// Taken once before the loop; used to pass the open document for a module to compileFile.
		Map<ParserPath, IDocument> documentsInEditors = DVTFileUtils.getInstance().getDocuments();
		
		// Work size covers both sets, so one step size is shared by the loading and removal loops.
		int workSize = (fDeltaChanged.size() + fDeltaRemoved.size());
		if (workSize != 0) {

			fIncrMonitor = new SubProgressMonitor(monitor, 1000);
			
			// Integer division: 4 files give 250 units each; 3 files give 333 each, reaching 999
			// of the 1000 units.
			int deltaStep = 1000 / workSize;
			
			fIncrMonitor.beginTask(projectPrefix + "Processing Deltas ...", 1000);
			fIncrMonitorBegin = true;

			int index = 0;
			workSize = fDeltaChanged.size();
			// Null entries and entries without a file are skipped without advancing the index, so
			// the "n/total" progress can finish below the total.
			for (FileCompileInfo fileCompileInfo : fDeltaChanged) {

				if(fileCompileInfo == null) {
					continue;
				}
				
				IFile file = fileCompileInfo.getFile();
				if(file == null) {
					continue;
				}
				
				index++;
				if (!fIncrMonitor.isCanceled()) {

					fIncrMonitor.subTask(projectPrefix + "Loading (" + index + "/" + workSize + ") "
							+ file.getLocation().toOSString() + "...");
					
					// Cached data on the module is cleared before compiling so that results from
					// the old content are not reused.
					IPSSModule pssModule = PSSModelManager.getInstance()
							.getPSSModel().getOrCreatePSSFile(file);
					
					if (pssModule != null) {
						pssModule.clearCaches();
					}
					
					rfProject.setBuildProgressMonitor(monitor);
					/* If we cannot update the model (too big), then
					 * we will not perform semantic build
					 */
					DVTFileUtils fileUtils = DVTFileUtils.getInstance();
					IDocument doc = null;
					// Only files within the line limit are compiled; larger ones are recorded as
					// dirty with MAX_LINES_EXCEEDED, and the out-of-sync widget is painted
					// instead.
					if (fileUtils.checkLineCount(doc, fileCompileInfo, getProject())){
						PSSModelManager.getInstance().compileFile(
								monitor,
								fileCompileInfo,
								pssModule==null ? null : documentsInEditors.get(pssModule.getParserPath()),
								true
							);
						notifyAfterIncremental = true;
					}
					else {
						FIncrementalNotificationTracker.INSTANCE.addDirtyResource(
								getProject(),
								new FIncrementalDirtyFile(
										fileCompileInfo.getFile(), 
										FNotificationDirtyReason.MAX_LINES_EXCEEDED, 
										PSSFNotificationProvider.getInstance()));
						FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC);
					}
					
					fIncrMonitor.worked(deltaStep);
				} else {
					// After a cancel, the remaining changed files are skipped; the removal loop
					// checks the same monitor, so it stops immediately too.
					break;
				}
			}

			index = 0;
			workSize = fDeltaRemoved.size();
			// Removed files are handled after all loads.
			for (IFile file : fDeltaRemoved) {
				index++;
				
				if (!fIncrMonitor.isCanceled()) {

					fIncrMonitor.subTask(projectPrefix + "Removing (" + index
							+ "/" + workSize + ") "
							+ file.getLocation().toOSString() + "...");
					// Removal is done by asking the model to reparse the file, not by compiling
					// it.
					PSSModelManager.getInstance().reparseFile(file);

					fIncrMonitor.worked(deltaStep);

				} else {
					break;
				}
			}		
			
			// Ensures done() is called on the sub-monitor at most once for the begin recorded
			// above.
			if (fIncrMonitorBegin && !fIncrMonitorDone) {
				fIncrMonitor.done();
				fIncrMonitorDone = true;
			}
		}
		
		// The shared flag is only ever lowered here, never raised, because build() sets it to true
		// at the start.
		if(!notifyAfterIncremental) {
			fNotifyAfterIncremental = false ;
		}
	}
	
	/**
	 * Decides for each delta entry whether a file counts as changed or removed. It recurses
	 * through folders and projects with the PSS nature, and for compiled files it confirms a
	 * content change by size and MD5 before reporting it.
	 */
	private class ChangedModulesVisitor implements IResourceDeltaVisitor {
		private String[] fFileExtensions;

		public ChangedModulesVisitor(String[] fileExtensions) {
			this.fFileExtensions = fileExtensions;
		}
		
		@Override
		public boolean visit(IResourceDelta delta) {
			try {
				// Once more than 50 files are collected, no further entries are visited; each
				// visit adds at most one file, so the sets hold at most 51 entries together.
				if (fDeltaRemoved.size() + fDeltaChanged.size() > 50) {
					return false;
				}
				
				IResource resource = delta.getResource();
				
				// there is no need to enter recursively inside
				// a project
				if (resource.getType() == IResource.PROJECT) {
					// Projects without the PSS nature are not entered, so their files are never
					// collected.
					IProject project = (IProject) resource;
					return project.hasNature("ro.evvono.pssdt.pssnature");
					
				// a file
				} else if (resource.getType() == IResource.FILE) {
					// A delta whose only flag is an encoding change does not count as a change.
					if (delta.getFlags() == IResourceDelta.ENCODING) {
						return false;
					}
	
					IProject project = resource.getProject();
	
					IPath location = resource.getLocation();
					// Files without a local file-system location cannot be mapped to a parser path
					// and are ignored.
					if (location == null) {
						return false;
					}
					
	
					ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(
							resource);
					if (parserPath == null)
						return false;
	
	
					RfProject rfProject = RfManager.getInstance()
						.getRfProjectWithoutRestore(resource.getProject());
					if (rfProject == null) {
						return false;
					}
	
					// A file compiled in the previous build is accepted even when its extension is
					// not a PSS one.
					boolean isAlreadyCompiled = fAlreadyCompiledFiles != null &&
							fAlreadyCompiledFiles.contains(parserPath);
					
					// for a removed file, drop its auto-link info and disconnect it from its document
					if (delta.getKind() == IResourceDelta.REMOVED) {
						DVTAutoLinkManager.getInstance().removeFileInfo(location);
						rfProject.disconnectFileFromDocument(parserPath);
					}
					
					// Removed files have already been disconnected and their auto-link info
					// dropped above, even when this filter then rejects them.
					if (!isAlreadyCompiled && 
						!DVTFileUtils.getInstance().endsWithAnyExtension(fFileExtensions, resource.getName()))
						return false;
			
					// Excluded paths are never reported, whether changed or removed.
					if (!BuildConfigManager.isParserPathExcluded(project, parserPath)) {						
						// the file is compiled already, check if it's content changed
						RfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);
						// Files with a reflection entry belong to the compilation: added or
						// content-changed ones are checked for a real change, and removed ones are
						// queued for removal.
						if (fileDef != null) {
							if (delta.getKind() == IResourceDelta.ADDED
									|| (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
								
								//store original file size info
								long oldSize = fileDef.getParserPath().getSize();
								byte[] oldMd5 = fileDef.getParserPath().getMd5();

								boolean disableMD5ChangeDetection = fDisableMD5ChangeDetection || (resource.getSessionProperty(DISABLE_MD5) != null);
								// A size change settles it without hashing: a file recorded at
								// 1200 bytes that now has 1250 is queued at once. Equal sizes fall
								// through to the MD5 comparison.
								if (disableMD5ChangeDetection || new File(parserPath.path).length() != oldSize) {
									fDeltaChanged.add(new FileCompileInfo((IFile) resource));
									return false;
								} else {
									byte[] newMd5 = new byte[0];
									
									// The stream is read byte by byte until the end so that the
									// digest covers the whole file.
									try (MD5InputStream currentVerifFileStream = new MD5InputStream(new File(parserPath.path))) {
										// The stream must be read to the end before digest2
										// reflects the whole file content.
										while(currentVerifFileStream.read() != -1) {}
			                    		
										newMd5 = currentVerifFileStream.digest2();
									}

									// Only a differing digest queues the file; a file that was
									// only touched, with the same bytes, is left out of the build.
									if (!Arrays.equals(oldMd5, newMd5)) {
										fDeltaChanged.add(new FileCompileInfo((IFile) resource));
										return false;
	                    			}
	                    			
	                    			if (DVTLogger.INSTANCE.isDebugMode())
	                    				System.out.println("Skip compiling touched file (md5 unchanged): " + resource.getFullPath());
	                    			
	                    			// Returning false here and below is harmless, since files have
	                    			// no children to visit.
	                    			return false;
								}
							} else if (delta.getKind() == IResourceDelta.REMOVED) {
								fDeltaRemoved.add((IFile) resource);
							}
	
							// Other delta kinds for a compiled file, such as changes to markers
							// only, are ignored.
							return false;
						}
	
						// otherwise, if the file is not part of the compilation,
						// rebuild it only if it is opened in an editor
						if(rfProject.getEditor(parserPath) != null) {
							
							// A file outside the compilation that is open in an editor is still
							// compiled or removed, so the editor stays in sync.
							if (delta.getKind() == IResourceDelta.ADDED || (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
								fDeltaChanged.add(new FileCompileInfo((IFile) resource));
							} else if (delta.getKind() == IResourceDelta.REMOVED) {
								fDeltaRemoved.add((IFile) resource);
							}
						}
						// A file that is neither compiled nor open in an editor is dropped.
						return false;
	
					}
					return false;
				}
	
				return true;
			} catch (Exception e) {
				// Errors are logged, and the visitor keeps descending so one failing entry does
				// not hide its siblings.
				DVTLogger.INSTANCE.logError(e);
				return true;
			}
		}
	}
	
	/**
	 * Returns null when the project has no reflection project yet; getRfProjectWithoutRestore does
	 * not trigger a restore.
	 */
	@Override
	public IRfSingleLangProject getIRfProject() {
		return RfManager.getInstance().getRfProjectWithoutRestore(getProject());
	}
	
	/**
	 * Must be called before the start, stop or file-name methods below, since they dereference
	 * fCancelPoolingThread.
	 */
	@Override
	public void newCancelPoolingThread() {
		fCancelPoolingThread = new PSSPoolingCancelThread();
	}

	/**
	 * Polls the full-build monitor, so it should only be started while fullBuild has set
	 * fGlobalFullBuildMonitor.
	 */
	@Override
	public void startCancelPoolingThread(PSSCompiler pssParser, IProject project, boolean linting) {
		fCancelPoolingThread.startPoolingThread(fGlobalFullBuildMonitor, pssParser, project, false);
	}
	
	@Override
	public void stopCancelPoolingThread() {
		fCancelPoolingThread.stopPoolingThread();
	}

	/**
	 * Passes the current file name to the polling thread created by newCancelPoolingThread.
	 */
	@Override
	public void setCancelPoolingThreadFileName(String fileName) {
		fCancelPoolingThread.setFileName(fileName);
	}

	/**
	 * Restarts the per-file timing window used by the "Done" console lines.
	 */
	@Override
	public void setTimestamp() {
		fTimestamp = System.currentTimeMillis();
	}
	/**
	 * Both invocation callbacks report into the progress tracker created in fullBuild, so calling
	 * them before the first full build would throw NullPointerException.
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
	 * Section lines go to the build console of the current project, the same console that the
	 * per-file lines use.
	 */
	@Override
	public void consolePrintSection(String message) {
		DVTBuildConsoleRegistry.getConsole(getProject()).printSection(message);
	}

	/**
	 * Returns the number of real files whose loading has started in the current or most recent
	 * full build.
	 */
	@Override
	public int getFileIndex() {
		return fFileIndex;
	}

	/**
	 * Name captured at the start of the last full build; it is null until fullBuild has run once.
	 */
	public String getProjectName() {
		return fFullBuildProjectName;
	}

	@Override
	public String getDisplayName() {
		return "PSS";
	}

	@Override
	public DVTFNotificationProvider getFNotificationProvider() {
		return PSSFNotificationProvider.getInstance();
	}
}
