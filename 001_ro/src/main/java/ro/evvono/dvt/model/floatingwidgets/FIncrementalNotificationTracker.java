/*
 * A singleton that collects reasons why the language server's database no longer matches the
 * edited sources, reports them to the client through LClient, and runs the repair the client
 * picks. Per-file reasons (line limit exceeded, parse timeout, semantic check cancelled,
 * elaboration needed) are kept in four path sets. Each new path rebuilds one message from all four
 * sets and schedules it after 1.5 seconds on a single-thread executor for its priority, first
 * clearing that executor's queued tasks so only the latest message is sent. Project-wide reasons
 * (cancelled build or restore, changed build configuration, macro changes, more than 50 changed
 * compiled files) ask for a full build. fixDBOutOfSync sends the chosen priority to
 * analyzeChangedFiles, a full build, a precompile redo or a split-invocation redo; while
 * analyzeChangedFiles runs, a flag stops new per-file notifications.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.extendedDataTypes.DBOutOfSyncFixParams;
import ro.evvono.dvt.ls.extendedDataTypes.DBOutOfSyncParams;
import ro.evvono.dvt.ls.extendedDataTypes.DBSyncActionPriority;
import ro.evvono.dvt.ls.highlight.ElaborationHighlightManager;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.floatingwidgets.FNotificationFactory;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * The single constant holds all tracking state, while both executors are static and shared by
 * every caller.
 */
public enum FIncrementalNotificationTracker{
	INSTANCE;

	private static final String fullBuildCancelledMessage = "Full build was cancelled. Do you want to build?";
	private static final String restoreCancelledMessage = "Restore was cancelled. Do you want to rebuild?";
	private static final String activeBuildConfigChangedMessage = "Active build configuration file changed. Do you want to build?";
	/**
	 * The singular form receives the macro name through %s and the plural form the count through
	 * %d; addMacroChangesReason picks one by set size.
	 */
	private static final String macroChangeFailedMessage = "Changes of the following macro definition could not be handled incrementally: '%s'. Do you want to build?";
	private static final String macroChangesFailedMessage = "Changes of %d macro definitions could not be handled incrementally. Do you want to build?";
	private static final String manyFilesChangedMessage = "A large number of files (%d) were changed since the last full build. It is recommended to build the project.";

	/**
	 * Each per-file reason has a singular form that names the file's base name and a plural form
	 * that gives the count; buildStatusMessage picks one by the size of the set.
	 */
	private static final String maxLinesExceededFileMessage = "Incremental maximum number of lines exceeded for the following file: '%s'.";
	private static final String maxLinesExceededFilesMessage = "Incremental maximum number of lines exceeded for %d files.";

	private static final String parseTimeoutFileMessage = "Incremental parsing timeout for the following file: '%s'.";
	private static final String parseTimeoutFilesMessage = "Incremental parsing timeout for %d files.";

	private static final String semanticCancelledFileMessage = "Incremental semantic checking cancelled for the following file: '%s'.";
	private static final String semanticCancelledFilesMessage = "Incremental semantic checking cancelled for %d files.";

	private static final String elaborationFileMessage = "Full elaboration recommended after changing the following file: '%s'.";
	private static final String elaborationFilesMessage = "Full elaboration recommended after changing %d files.";

	/**
	 * Set for the whole run of analyzeChangedFiles; while it is true the per-file add methods
	 * still record paths but schedule nothing, and isUpdating reports it.
	 */
	private boolean isAnalyzingChangedFiles;

	/**
	 * Paths are plain strings; addDirtyResource supplies them from getLocation().toOSString().
	 * When a path enters any of the other three sets it is removed from this one, so the message
	 * counts it only under that other reason.
	 */
	private Set<String> elaborationFiles = new HashSet<String>();
	private Set<String> incrementalMaxLinesFiles = new HashSet<String>();
	private Set<String> parseTimeoutFiles = new HashSet<String>();
	private Set<String> semanticTimeoutFiles = new HashSet<String>();

	/**
	 * Distinct compiled files edited since the last full build; only
	 * clearFilesChangedSinceLastBuild empties it, and growing past 50 entries requests a full
	 * build.
	 */
	private Set<String> filesChangedSinceLastFullBuild = new HashSet<String>();

	/**
	 * A newer reason of the same priority that arrives within this window replaces the pending
	 * one, because scheduleOutOfSyncIssue clears the queue before scheduling.
	 */
	private static final long notificationDelayMillis = 1500;
	/**
	 * One executor per priority, so clearing the queue for one priority never drops a pending
	 * notification of the other.
	 */
	private static final ScheduledThreadPoolExecutor fullBuildExecutor = new ScheduledThreadPoolExecutor(1);
	private static final ScheduledThreadPoolExecutor analyzeExecutor = new ScheduledThreadPoolExecutor(1);

	/**
	 * A null project, resource, reason or resource location ends the call silently. A file reason
	 * other than the three compared below is ignored, and a macro resource goes straight to a
	 * full-build notification.
	 */
	public synchronized void addDirtyResource(IProject project, FNotificationDirtyResource dirtyResource) {
		if (project == null || dirtyResource == null) {
			return;
		}

		if (dirtyResource instanceof FIncrementalDirtyFile) {
			FIncrementalDirtyFile dirtyFileResource = (FIncrementalDirtyFile) dirtyResource;
			if (dirtyFileResource.getReason() == null
					|| dirtyFileResource.getResource() == null
					|| dirtyFileResource.getResource().getLocation() == null) {
				return;
			}

			String filePath = dirtyFileResource.getResource().getLocation().toOSString();

			if (dirtyFileResource.getReason() == FNotificationDirtyReason.SEMANTIC_TIMEOUT) {
				addSemanticTimeoutReason(filePath);
			}

			if (dirtyFileResource.getReason() == FNotificationDirtyReason.PARSE_TIMEOUT) {
				addParseTimeoutReason(filePath);
			}

			if (dirtyFileResource.getReason() == FNotificationDirtyReason.ELABORATION) {
				addElaborationReason(filePath);
			}
		}

		if (dirtyResource instanceof FIncrementalDirtyMacro) {
			FIncrementalDirtyMacro dirtyMacro = (FIncrementalDirtyMacro) dirtyResource;

			addMacroChangesReason(dirtyMacro.getNames());
		}
	}

	/**
	 * Sent at once through LClient, without the delay and queue clearing of
	 * scheduleOutOfSyncIssue, so pending delayed notifications are not cancelled.
	 */
	public void addFullBuildCancelledReason() {
		LClient.INSTANCE.run(extension -> extension
				.sendDBOutOfSyncIssue(new DBOutOfSyncParams(fullBuildCancelledMessage, DBSyncActionPriority.FULL_BUILD, false)));
	}

	public void addRestoreCancelledReason() {
		LClient.INSTANCE.run(extension -> extension
				.sendDBOutOfSyncIssue(new DBOutOfSyncParams(restoreCancelledMessage, DBSyncActionPriority.FULL_BUILD, false)));
	}

	/**
	 * Also sent at once, but built with the two-argument DBOutOfSyncParams constructor, unlike the
	 * two cancelled reasons above.
	 */
	public void addActiveBuildConfigChangedReason() {
		LClient.INSTANCE.run(extension -> extension
				.sendDBOutOfSyncIssue(new DBOutOfSyncParams(activeBuildConfigChangedMessage, DBSyncActionPriority.FULL_BUILD)));
	}

	/**
	 * The count is read when the message is built, so a call made while 51 files are tracked
	 * produces a message that says 51.
	 */
	public void addMultipleFilesChangedSinceLastBuildReason() {
		String message = String.format(manyFilesChangedMessage,
				getNumberOfFilesChangedSinceLastFullBuild());
		scheduleOutOfSyncIssue(DBSyncActionPriority.FULL_BUILD, message);
	}

	/**
	 * A null or empty set sends nothing. A single macro is named in the message, and the set is
	 * copied to a list only to take its one element; several macros give only the count.
	 */
	private void addMacroChangesReason(Set<String> macros) {
		if (macros == null || macros.isEmpty()) {
			return;
		}

		String message;
		if (macros.size() > 1) {
			message = String.format(macroChangesFailedMessage, macros.size());
		} else {
			message = String.format(macroChangeFailedMessage, new ArrayList<>(macros).get(0));
		}

		scheduleOutOfSyncIssue(DBSyncActionPriority.FULL_BUILD, message);
	}

	/**
	 * A path that is already recorded returns early, so a file that was already reported does not
	 * reschedule the notification. The message comes from all four sets, so it sums up every
	 * pending reason, not only this one.
	 */
	private void addSemanticTimeoutReason(String filePath) {
		if (semanticTimeoutFiles.contains(filePath)) {
			return;
		}
		semanticTimeoutFiles.add(filePath);
		elaborationFiles.remove(filePath);

		if(isAnalyzingChangedFiles) {
			return;
		}else {
			String message = buildStatusMessage();
			scheduleOutOfSyncIssue(DBSyncActionPriority.ANALYZE_CHANGED_FILES, message);
		}
	}

	/**
	 * Works like addSemanticTimeoutReason, but for parse timeouts.
	 */
	private void addParseTimeoutReason(String filePath) {
		if (parseTimeoutFiles.contains(filePath)) {
			return;
		}
		parseTimeoutFiles.add(filePath);
		elaborationFiles.remove(filePath);

		if(isAnalyzingChangedFiles) {
			return;
		}else {
			String message = buildStatusMessage();
			scheduleOutOfSyncIssue(DBSyncActionPriority.ANALYZE_CHANGED_FILES, message);
		}
	}

	/**
	 * Public counterpart of the two methods above; the caller passes the path as it is, with no
	 * location lookup.
	 */
	public void addMaxLinesExceededReason(String filePath) {
		if (incrementalMaxLinesFiles.contains(filePath)) {
			return;
		}
		this.incrementalMaxLinesFiles.add(filePath);
		this.elaborationFiles.remove(filePath);

		if(isAnalyzingChangedFiles) {
			return;
		}else {
			String message = buildStatusMessage();
			scheduleOutOfSyncIssue(DBSyncActionPriority.ANALYZE_CHANGED_FILES, message);
		}
	}

	/**
	 * Unlike the other three add methods, it removes the path from no other set. It schedules
	 * nothing when the file already has a parse timeout, yet it still records the path, so a later
	 * message built for another reason counts the file under both categories.
	 */
	private void addElaborationReason(String filePath) {
		if (elaborationFiles.contains(filePath)) {
			return;
		}
		elaborationFiles.add(filePath);

		if(isAnalyzingChangedFiles || parseTimeoutFiles.contains(filePath)) {
			return;
		}else {
			String message = buildStatusMessage();
			scheduleOutOfSyncIssue(DBSyncActionPriority.ANALYZE_CHANGED_FILES, message);
		}
	}

	/**
	 * Called once a file is back within the line limit. If every set is then empty the client's
	 * issue is cleared; otherwise the remaining reasons are sent at once rather than through the
	 * delayed executor, so a scheduled message still in the queue stays there.
	 */
	private void removeMaxLinesExceededReason(String filePath) {
		if (!incrementalMaxLinesFiles.contains(filePath)) {
			return;
		}

		incrementalMaxLinesFiles.remove(filePath);
		if (incrementalMaxLinesFiles.isEmpty() && elaborationFiles.isEmpty() && semanticTimeoutFiles.isEmpty() && parseTimeoutFiles.isEmpty()) {
			LClient.INSTANCE.run(extension -> extension.clearDBOutOfSyncIssue());
		}else {
			String message = buildStatusMessage();
			LClient.INSTANCE.run(extension -> extension.sendDBOutOfSyncIssue(new DBOutOfSyncParams(message, DBSyncActionPriority.ANALYZE_CHANGED_FILES, false)));
		}
	}

	/**
	 * Entry point when the client picks a fix; the repair runs on the calling thread.
	 */
	public void fixDBOutOfSync(DBOutOfSyncFixParams params) {
		switch (params.getPriority()) {
		case ANALYZE_CHANGED_FILES:
			analyzeChangedFiles();
			break;
		case FULL_BUILD:
			BuildManager.INSTANCE.fullBuild();
			break;
		case REDO_PRECOMPILE:
			redoPrecompile();
			break;
		case REDO_SPLIT_INVOCATION:
			redoSplitInvocation();
			break;
		}
	}

	/**
	 * The flag is reset on each return path below, including the early return when there is no
	 * project.
	 */
	public void analyzeChangedFiles() {
		isAnalyzingChangedFiles = true;

		Map<LanguageKind, Set<FileCompileInfo>> modifiedFiles = new EnumMap<>(LanguageKind.class);
		IProject project = LSManager.INSTANCE.getIProject();
		if(project == null) {
			isAnalyzingChangedFiles = false;
			return;
		}

		// A file found in more than one set appears more than once in this list and is rebuilt
		// once for each occurrence.
		List<String> maxLineFiles = new ArrayList<>(incrementalMaxLinesFiles);
		maxLineFiles.addAll(semanticTimeoutFiles);
		maxLineFiles.addAll(parseTimeoutFiles);
		for(String file : maxLineFiles) {
			DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(file);
			if(editor == null) {
				continue;
			}
			IDocument document = editor.getDocument();
			if(document == null) {
				continue;
			}
			// The editor's current document, not the file on disk, is passed to
			// cbIncrementalBuild.
			FileCompileInfo fileCompileInfo = new FileCompileInfo(new File(file, project));
			RfMixedLangManager.getInstance().cbIncrementalBuild(new NullProgressMonitor(),
					fileCompileInfo, document, project);
			// Each language maps to its own set, holding only the files of that language.
			modifiedFiles.computeIfAbsent(editor.getLanguage(), k -> new LinkedHashSet<>()).add(fileCompileInfo);
		}
		// The sets are cleared after the loop, so files skipped for lacking an editor or a
		// document are dropped too and are not retried.
		incrementalMaxLinesFiles.clear();
		semanticTimeoutFiles.clear();
		parseTimeoutFiles.clear();

		DVTMixedLangModelManager.getInstance().updateModelsForChangedFiles(project, modifiedFiles);
		// FULL when no file is waiting for elaboration, NONE otherwise; in the NONE case
		// elaboration is requested separately through the incrementalElaborate calls below.
		IncrementalElaborationKind elaborationKind =
				elaborationFiles.isEmpty() ? IncrementalElaborationKind.FULL : IncrementalElaborationKind.NONE;

		// Size taken before any build runs, so the check further down can tell whether the builds
		// recorded more elaboration files.
		int oldElaborationSize = elaborationFiles.size();
		// Example: with no pending elaboration files, one incremental build with FULL runs. If it
		// records no elaboration files, the issue is cleared and the method ends here. If it
		// records some, execution falls through, the build runs again, and those files are
		// elaborated and highlighted below.
		if(elaborationFiles.isEmpty()) {
			DVTMixedLangModelManager.getInstance().incrementalBuild(project, modifiedFiles, elaborationKind);
			if(elaborationFiles.isEmpty()) {
				LClient.INSTANCE.run(extension -> extension.clearDBOutOfSyncIssue());
				isAnalyzingChangedFiles = false;
				return;
			}
		}

		RfMixedLangManager.getInstance().incrementalElaborate(project, IncrementalElaborationKind.FULL);

		DVTMixedLangModelManager.getInstance().incrementalBuild(project, modifiedFiles, elaborationKind);

		// Elaborates a second time when the build above recorded more elaboration files than there
		// were at the snapshot.
		if(elaborationFiles.size() > oldElaborationSize) {
			RfMixedLangManager.getInstance().incrementalElaborate(project, IncrementalElaborationKind.FULL);

		}

		// Refreshes elaboration highlighting in each affected editor that can be opened, before
		// the set is cleared.
		for(String file : elaborationFiles) {
			DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(file);
			if(editor == null) {
				continue;
			}
			ElaborationHighlightManager.INSTANCE.highlightCodeInEditor(editor, true);

		}

		DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);

		elaborationFiles.clear();

		LClient.INSTANCE.run(extension -> extension.clearDBOutOfSyncIssue());

		isAnalyzingChangedFiles = false;
	}

	/**
	 * Selects the build invocations whose numbers are keys of the dirty precompiled library map.
	 * If any of them lacks a build command, they are reported and nothing is built. Otherwise each
	 * database is built on a pool sized from getDirectiveIntH; only when every build succeeds is
	 * precompile switched on and a clean build started.
	 */
	public void redoPrecompile() {
		Set<Integer> dirtyLibraries = FNotificationFactory.INSTANCE.getDirtyPrecompiledLibraryPaths().keySet();
		
		List<Invocation> buildInvocations = BuildConfigManager.getInvocations(LSManager.INSTANCE.getIProject())
				.stream()
				.filter(inv -> dirtyLibraries.contains(inv.getState().invocationNumber))
				.collect(Collectors.toList());
		
		List<Invocation> invocationsWithoutBuildCmd = PrecompiledDBUtils
				.filterInvocationsWithoutBuildCmd(LSManager.INSTANCE.getIProject(), buildInvocations);
		if(!invocationsWithoutBuildCmd.isEmpty()) {
			PrecompiledDBUtils.reportMissingBuildCommand(LSManager.INSTANCE.getIProject(), invocationsWithoutBuildCmd);
			return;
		}
		
		ExecutorService execThreadPool = PrecompiledDBUtils.createThreadPool(BuildConfigManager.getDirectiveIntH(LSManager.INSTANCE.getIProject()));
		// Sorting sets only the order of submission; with more than one pool thread the builds can
		// still finish in any order.
		buildInvocations.sort((inv1, inv2) -> inv1.getState().invocationNumber - inv2.getState().invocationNumber);

		// Written from pool threads into a synchronized map; read only after shutdownAndWait returns.
		Map<Integer, Boolean> invocationsBuildStatus = Collections.synchronizedMap(new HashMap<>());
		for(Invocation invocation: buildInvocations) {
			execThreadPool.execute(() -> {
				invocationsBuildStatus.put(invocation.getState().invocationNumber, PersistenceBase.buildPrecompiledDatabase(LSManager.INSTANCE.getIProject(),
						invocation, new NullProgressMonitor(), false));
			});
		}

		PrecompiledDBUtils.shutdownAndWait(execThreadPool);
		
		// A single false result leaves the precompile flag unchanged and skips the clean build.
		if(invocationsBuildStatus.containsValue(false)) {
			return;
		}
		
		PrecompiledDBUtils.setPrecompileActive(true);
		
		DVTBuildUtils.cleanBuild(LSManager.INSTANCE.getIProject());
	}

	/**
	 * Deletes the directory named after the current build configuration with the suffix
	 * .build.split under the batch project's .dvt folder, logging an I/O failure instead of
	 * passing it on. A clean build is started only when buildRunning reports true.
	 */
	public void redoSplitInvocation() {
		String projectOSPath = RfMixedLangManager.BATCH_PROJECT.getFullPath().toOSString();
		String buildConfigName = BuildConfigManagerCommon.getCurrentBuildConfig(RfMixedLangManager.BATCH_PROJECT).getName();
		Path splitInvocationRoot = Paths.get(projectOSPath, ".dvt", buildConfigName + ".build.split");
		if(splitInvocationRoot.toFile().exists()) {
			try {
				DVTFileUtils.getInstance().deleteTree(splitInvocationRoot);
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		if(DVTStartupConstants.buildRunning.get()) {
			DVTBuildUtils.cleanBuild(RfMixedLangManager.BATCH_PROJECT);

		}
	}

	/**
	 * Only ANALYZE_CHANGED_FILES and FULL_BUILD are mapped to an executor; any other priority is
	 * logged and dropped.
	 */
	private void scheduleOutOfSyncIssue(DBSyncActionPriority priority, String message) {
		ScheduledThreadPoolExecutor executor = null;
		switch(priority) {
		case ANALYZE_CHANGED_FILES:
			executor = analyzeExecutor;
			break;
		case FULL_BUILD:
			executor = fullBuildExecutor;
			break;
		case REDO_PRECOMPILE:
		case REDO_SPLIT_INVOCATION:
		default:
			break;
		}

		if(executor == null) {
			DVTLogger.INSTANCE.logError("Internal error (No executor available for the current fix)");
			return;
		}

		// Clearing removes only tasks that have not started. For example, three reasons arriving
		// within 1.5 s produce only the last message, while a task that is already running still
		// sends its own.
		executor.getQueue().clear();
		executor.schedule(new DelayedNotificationTask(message, priority), notificationDelayMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Holds the message and priority captured at scheduling time, so a later change to the sets
	 * does not alter a message that is already scheduled.
	 */
	private static class DelayedNotificationTask implements Runnable{

		private String message;
		DBSyncActionPriority priority;

		public DelayedNotificationTask(String message, DBSyncActionPriority priority) {
			this.message = message;
			this.priority = priority;
		}

		@Override
		public void run() {
			LClient.INSTANCE.run(extension -> extension.sendDBOutOfSyncIssue(new DBOutOfSyncParams(message, priority)));
		}
	}

	/**
	 * Drops every per-file reason and any unsent notification of both priorities.
	 * filesChangedSinceLastFullBuild is kept, and an issue already shown on the client is not
	 * cleared.
	 */
	public void clearFiles() {
		elaborationFiles.clear();
		incrementalMaxLinesFiles.clear();
		semanticTimeoutFiles.clear();
		parseTimeoutFiles.clear();

		analyzeExecutor .getQueue().clear();
		fullBuildExecutor.getQueue().clear();
	}

	// records a changed file; returns true once too many files changed since the last full build
	public boolean addFileChangedSinceLastBuild(DVTEditor dvtEditor) {

		String filePath = dvtEditor.getFilePath();

		// A path that is already tracked returns false without notifying again, so the full-build
		// message is rescheduled only when a new file is added past the threshold.
		if(filesChangedSinceLastFullBuild.contains(filePath)) {
			return false;
		}

		LanguageKind language = dvtEditor.getLanguage();
		// If no project exists for the file's language, the file is not tracked.
		IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(language);
		if(rfProject == null) {
			return false;
		}

		// only files compiled in the project are tracked
		if(!rfProject.isCompiled(dvtEditor.getParserPath())) {
			return false;
		}

		filesChangedSinceLastFullBuild.add(filePath);
		// Example: the 51st distinct compiled file makes the size 51, which is above 50, so the
		// full-build message is scheduled and true is returned; every further new file does the
		// same with the updated count.
		if(filesChangedSinceLastFullBuild.size() > 50) {
			INSTANCE.addMultipleFilesChangedSinceLastBuildReason();
			return true;
		}else {
			return false;
		}
	}

	public void clearFilesChangedSinceLastBuild() {
		filesChangedSinceLastFullBuild.clear();
	}

	public int getNumberOfFilesChangedSinceLastFullBuild() {
		return filesChangedSinceLastFullBuild.size();
	}

	/**
	 * Runs its checks in order and stops at the first that applies: too many changed files, then
	 * the active build configuration file or a search-path property equal to the path, then a
	 * line-limit file back within the limit. The path checks are exact string matches against
	 * getAbsolutePath and the property values.
	 */
	public void checkForDBOutOfSyncCasesAfterChangingFile(String filePath) {
		DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath);

		if(editor == null) {
			return;
		}

		// True means the full-build notice has just been scheduled, so the configuration and
		// line-count checks are skipped.
		if(addFileChangedSinceLastBuild(editor)) {
			return;
		}

		java.io.File activeBuildConfigFile = BuildUtils.INSTANCE.getActiveBuildConfigFile();
		if(activeBuildConfigFile == null) {
			return;
		}

		if(filePath.equals(activeBuildConfigFile.getAbsolutePath())) {
			addActiveBuildConfigChangedReason();
			return;
		}else {
			List<BuildConfigProperty> properties = BuildConfigManager.getSearchPathProperties(LSManager.INSTANCE.getIProject());
			for(BuildConfigProperty property: properties) {
				if(property.getValue() != null && property.getValue().equals(filePath)) {
					addActiveBuildConfigChangedReason();
					return;
				}
			}
		}

		IProject project = LSManager.INSTANCE.getIProject();
		if(incrementalMaxLinesFiles.contains(filePath) && project != null) {
			IDocument document = editor.getDocument();
			if(document == null) {
				return;
			}
			File file = new File(filePath, project);
			// When checkLineCount returns true, the file's line-limit reason is removed and the
			// client's message is either sent again or cleared.
			if(DVTFileUtils.getInstance().checkLineCount(document, new FileCompileInfo(file), project)) {
				removeMaxLinesExceededReason(filePath);
			}
		}
	}

	/**
	 * Joins one sentence for each non-empty set in a fixed order: line limit, semantic, parse
	 * timeout, then elaboration. The first three parts each end with a space. A set with one path
	 * gives that path's base name, so {/a/b/top.sv} gives 'top.sv'; larger sets give only the
	 * count. All sets empty gives an empty string.
	 */
	private String buildStatusMessage() {
		StringBuilder sb = new StringBuilder();
		if (!incrementalMaxLinesFiles.isEmpty()) {
			if (incrementalMaxLinesFiles.size() == 1) {
				sb.append(String.format(maxLinesExceededFileMessage, Paths.get(new ArrayList<>(incrementalMaxLinesFiles).get(0)).getFileName().toString()));
			} else {
				sb.append(String.format(maxLinesExceededFilesMessage, incrementalMaxLinesFiles.size()));
			}
			sb.append(' ');
		}
		if (!semanticTimeoutFiles.isEmpty()) {
			if (semanticTimeoutFiles.size() == 1) {
				sb.append(String.format(semanticCancelledFileMessage, Paths.get(new ArrayList<>(semanticTimeoutFiles).get(0)).getFileName().toString()));
			} else {
				sb.append(String.format(semanticCancelledFilesMessage, semanticTimeoutFiles.size()));
			}
			sb.append(' ');
		}
		if (!parseTimeoutFiles.isEmpty()) {
			if (parseTimeoutFiles.size() == 1) {
				sb.append(String.format(parseTimeoutFileMessage, Paths.get(new ArrayList<>(parseTimeoutFiles).get(0)).getFileName().toString()));
			} else {
				sb.append(String.format(parseTimeoutFilesMessage, parseTimeoutFiles.size()));
			}
			sb.append(' ');
		}
		if (!elaborationFiles.isEmpty()) {
			if (elaborationFiles.size() == 1) {
				sb.append(String.format(elaborationFileMessage, Paths.get(new ArrayList<>(elaborationFiles).get(0)).getFileName().toString()));
			} else {
				sb.append(String.format(elaborationFilesMessage, elaborationFiles.size()));
			}
		}

		return sb.toString();
	}
	
	public void buildCancelUpdate(String project, IBuildDoneListener.BuildFinishReason reason) {
	}

	public synchronized void removeDirtyResource(IProject project, IFile file) {
	}

	public synchronized void removeDirtyResource(IProject project, IFile file, FNotificationDirtyReason reason) {
	}

	public synchronized List<FNotificationDirtyResource> getDirtyResources(IProject project) {
		return Collections.emptyList();
	}

	public synchronized void removeDirtyFiles(IProject project, FNotificationDirtyReason reason) {
	}

	public synchronized void confirmTransientSemanticDirtyCandidate(IProject project) {
	}

	public synchronized void resetTransientSemanticDirtyCandidates(IProject project) {
	}

	/**
	 * The project argument is not used; the result is the shared flag set by analyzeChangedFiles.
	 */
	public synchronized boolean isUpdating(IProject project) {
		return isAnalyzingChangedFiles;
	}
}
