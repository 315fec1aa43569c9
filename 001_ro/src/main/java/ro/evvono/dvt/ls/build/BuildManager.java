/*
 * Drives full builds of the language server's project. It first gathers feature identifiers from
 * the project's languages for a license check and marks the build as running. It then makes sure a
 * readable active build config exists, resets consoles, logs, caches and problems, and runs the
 * batch compiler with arguments built from the config path, the languages and an optional waivers
 * file. A single progress monitor and a lint-cancel flag are shared with the cancel requests and
 * are reset in a finally block, so each build starts uncancelled. finishBuild turns the outcome
 * into a build state reported to the client, and syncClientBuildStatus replays it when a client
 * reconnects.
 */
package ro.evvono.dvt.ls.build;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.DVTBuildReportModel;
import ro.evvono.dvt.builders.ParserProfileManager;
import ro.evvono.dvt.builders.TopStatsFileInfo;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSProgressMonitor;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.BuildStatusParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildWithParseProfilingParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants;
import ro.evvono.dvt.main.builder.BuilderMain;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.editor.floatingwidgets.FNotificationFactory;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.problems.ReapplyWaiversHandlerCommon;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ls.lazyTree.LazyTreeIconManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.utils.Utils;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.model.VlogModelManager;

public enum BuildManager {
	INSTANCE;
	
	/**
	 * Starts true and is flipped by the first syncClientBuildStatus call, so only later
	 * connections count as reconnects that need the build state replayed.
	 */
	private final AtomicBoolean isFirstConnection = new AtomicBoolean(true);
	
	/**
	 * One monitor is shared by every build: cancelFullBuild marks it canceled, the project model
	 * and build config manager receive it before compiling, and runBuild clears the cancel flag
	 * when it ends.
	 */
	private LSProgressMonitor buildProgressMonitor = new LSProgressMonitor();
	/**
	 * Set by cancelLintAfterBuild so finishBuild skips the finished report; runBuild resets it in
	 * its finally block.
	 */
	private final AtomicBoolean lintAfterBuildCanceled = new AtomicBoolean(false);
	/**
	 * Filled from the compiler after launch, so it stays null until a build first gets that far.
	 */
	private IMixedBatchCompilerConstants.CompileStatus currentCompilationStatus;
	
	public void fullBuild() {
		List<String> args = new ArrayList<>();
		runBuild(args);
	}
	
	/**
	 * Same pipeline as fullBuild, but -testsOnly is placed ahead of the common compiler flags that
	 * runBuild appends.
	 */
	public void rebuildETests() {
		List<String> args = new ArrayList<>();
		args.add("-testsOnly");
		runBuild(args);
	}

	/**
	 * args is extended in place after whatever the caller put in it. If the license check fails,
	 * the method returns without touching the build state; if no readable config can be produced,
	 * it ends in ERROR_AUTOCONFIG.
	 */
	private void runBuild(List<String> args) {
		// clear client's build console/log
		if (LClient.INSTANCE.isConnected() && !PrecompiledDBUtils.isPrecompileActive()) {
			LClient.INSTANCE.run(s -> s.clearBuildConsole());
		}
		
		IProject iProject = LSManager.INSTANCE.getIProject();
		
		// Null languages and languages without a FEAT_MAP entry add no feature, and a fixed
		// identifier is always appended, so the license check never receives an empty list.
		Set<LanguageKind> languages = iProject.getLanguageKinds();
		List<String> features = new ArrayList<>();
		if (languages != null) {
			for (LanguageKind lang : languages) {
				if (lang == null) {
					continue;
				}
				String feat = BuilderMain.FEAT_MAP.get(lang);
				if (feat == null) {
					continue;
				}
				features.add(feat);
			}
		}
		features.add("F636F7265");
		// The monitor's cancel flag is passed as a supplier so a cancel can end the check; a false
		// result returns before any state has changed.
		if (!DVTPlugin.getInstance().getSplash().checkLicenses(buildProgressMonitor::isCanceled, features.toArray(new String[features.size()]))) {
			return;
		}
		
		// The state is set before the try block, so the finally cleanup always follows an
		// announced build; re-apply waivers stays disabled until finishBuild enables it.
		BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS, null);
		ReapplyWaiversHandlerCommon.setEnableStatus(LSManager.INSTANCE.getIProject(), ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.DISABLED_FULL_BUILD);
		try {
			File root = new File(LSManager.INSTANCE.getRootPath());
			File activeBuild = BuildUtils.INSTANCE.getActiveBuildConfigFile();
			
			// A missing or unreadable active config is replaced by a default one generated under
			// the root with the same file name, and readability is then checked again.
			if (!activeBuild.canRead()) {
				BuildUtils.INSTANCE.getDefaultBuildConfigGenerator(iProject)
					.writeFile(root, activeBuild.getName());
			}

			if (!activeBuild.canRead()) {
				BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.ERROR_AUTOCONFIG,
						new MessageParams(MessageType.Error, BuildUtils.AUTO_CONFIG_FAIL));
				return;
			}
			
			// clear console panel
			DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(iProject);
			console.clear();
			
			// clean build log
			LSLogger.INSTANCE.cleanBuildLog();
			
			// clear previous lazy data
			DesignPathManager.getInstance().clearProjectState(iProject);
			
			// clear encrypted files list since it will be rebuilt
			WorkspaceMetadataManager.INSTANCE.clearEncryptedFiles();		
			
			// clear the list of files that need to be sent through partial build
			LSIncrementalBuildManager.INSTANCE.clearDelayedIncrementalFiles();
			
			// clear the file notifications
			FNotificationFactory.INSTANCE.clear();

			// clearing dirty files list
			LSEditorsManager.INSTANCE.clearDirtyFiles();
			
			// update persistence state of each language
			if (languages != null) {
				// Persistence lookups that return null are skipped; every persistence that is
				// found is marked dirty before the rebuild.
				languages.stream().map(l -> RfMixedLangManager.getInstance().getPersistence(iProject, l.NATURE_ID)).forEach(p -> {
					if (p != null) {
						p.markDirty();
					}
				});
			}
			
			// parameters for mbc
			args.add("-silent");
			args.add("-print_compile_waivers_info");
			args.add("-ignore_build_config_errors");
			args.add("-cmd");
			// Example: for config /w/.dvt/default.build and one language L, the flags added are
			// -silent -print_compile_waivers_info -ignore_build_config_errors -cmd
			// /w/.dvt/default.build -lang L, preceded by -testsOnly for rebuildETests.
			args.add(activeBuild.getAbsolutePath());
			if (languages != null) {
				for (LanguageKind lang : languages) {
					args.add("-lang");
					args.add(lang.name());
				}
			}
			
			DVTProblemManager.getInstance().clearProblems(iProject);
			
			File dvtRoot = new File(root, ".dvt");
			// Waivers are passed only when <root>/.dvt/waivers.xml is readable; otherwise the
			// compiler runs without that option.
			File cwFile = new File(dvtRoot, "waivers.xml");
			if (cwFile.canRead()) {
				args.add("-compile_waivers");
				args.add(cwFile.getAbsolutePath());
			}
			
			// The monitor must be installed on both the project model and the build config manager
			// before launch so a cancel reaches them during compilation; the config manager's copy
			// is removed in finally.
			LSManager.INSTANCE.getRfMixedLangProject().setBuildProgressMonitor(buildProgressMonitor);
			BuildConfigManager.setProgressMonitor(iProject, buildProgressMonitor);
			// start batch compiler
			BuilderMain BM = new BuilderMain(args.toArray(new String[args.size()]));
			// The lazy tree icon cache is cleared right before launching, so the icons of the
			// new model are sent to the client again.
			LazyTreeIconManager.INSTANCE.clearCache();
			// The compile runs inside this call, so the config mapping and status read below
			// reflect the finished build.
			BM.launchFromLanguageServer();
			// the build config is parsed now: publish its file extension to syntax mapping
			BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(iProject));
			
			currentCompilationStatus = BM.getCompileStatus();
			
			// mark lint after build as running unless the build was cancelled
			if (VerissimoAfterCompilationLauncher.getInstance().isBuildLintPending(LSManager.INSTANCE.getIProject(), false)
					&& !buildProgressMonitor.isCanceled()) {
				// A pending lint is not reported as running when the build was canceled.
				BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.LINT_AFTER_BUILD_IN_PROGRESS, null);
			}

			// restore is false, so a completed build reports FULL_BUILD_FINISHED unless it was
			// canceled or the memory monitor is in error.
			finishBuild(false);
		} finally {
			// Runs after early returns and exceptions too, so a cancel never carries over into the
			// next build.
			buildProgressMonitor.setCanceled(false);
			lintAfterBuildCanceled.set(false);
			BuildConfigManager.clearProgressMonitor(iProject);
		}
	}

	/**
	 * Paths from the selected statistics groups of the last build report are kept when their count
	 * reaches the threshold. They are installed as the parser profile filter together with the
	 * limits and exclude patterns, and then a full build starts. Example: with threshold 5,
	 * entries counting 3 and 7 keep only the second path.
	 */
	public void buildWithParserProfile(BuildWithParseProfilingParams params) {
		DVTBuildReportModel model = DVTBuildConsoleRegistry.getConsole(LSManager.INSTANCE.getIProject()).getReportModel();
		
		ParserProfileManager filter = ParserProfileManager.getInstance();
		int threshold = params.getThreshold();
		int sv = params.getLowerLimit();
		int bb = params.getUpperLimit();
		// A set, so a path found in several groups is added once.
		Set<String> allowedFiles = new HashSet<>();

		// Exclude patterns arrive as one string with one pattern per line.
		String excludePatterns[] = DVTStringUtil.split2(DVTStringUtil.newlinePattern, params.getExcludePatterns());

		Function<Stream<List<TopStatsFileInfo>>, List<String>> mapFunction = s -> s
				.flatMap(List::stream) // just mash together
				.filter(info -> info.getCount() >= threshold) // select those over threshold
				.map(TopStatsFileInfo::getPath) // get file path
				.map(p -> p.toString()) // convert it to string
				.collect(Collectors.toList()); // put it into a list

		if (params.isIncludeSourceStats()) {
			allowedFiles.addAll(mapFunction.apply(model.getSourceStats().values().stream()));
		}

		if (params.isIncludeSecondaryStats()) {
			allowedFiles.addAll(mapFunction.apply(model.getSecondaryStats().values().stream()));
		}

		if (params.isIncludeTertiaryStats()) {
			allowedFiles.addAll(mapFunction.apply(model.getTertiaryStats().values().stream()));
		}

		// zero means no upper limit
		if (bb == 0) {
			bb = Integer.MAX_VALUE;
		}

		filter.setFilter(allowedFiles, sv, bb, excludePatterns);
		
		fullBuild();
	}

	/**
	 * Valid only while FULL_BUILD_IN_PROGRESS; otherwise it shows an error popup and changes
	 * nothing. Pending Verilog work is flushed and VHDL parsing resumed before the cancel flag is
	 * set, and then the state becomes FULL_BUILD_CANCELLED and any pending lint is stopped.
	 */
	public void cancelFullBuild() {
		if (!BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS)) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, BuildUtils.CANCEL_BUILD_FAILED);
			return;
		}

		VlogModelManager.getInstance().getModel().getVlogProject(RfMixedLangManager.BATCH_PROJECT).flushPending();
		VhdlAMS v = Utils.getInstance().findVhdlAms(LSManager.INSTANCE.getIProject());
		if (v != null) {
			v.resumeParsing();
		}
		
		buildProgressMonitor.setCanceled(true);
		BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.FULL_BUILD_CANCELLED,
				new MessageParams(MessageType.Warning, BuildUtils.BUILD_CANCELLED));
		FIncrementalNotificationTracker.INSTANCE.addFullBuildCancelledReason();

		if (VerissimoAfterCompilationLauncher.getInstance().isBuildLintPending(LSManager.INSTANCE.getIProject(), false)) {
			VerissimoAfterCompilationLauncher.getInstance().stopLint();
		}
	}
	
	/**
	 * The flag is set first so finishBuild skips its report; lint is stopped and
	 * LINT_AFTER_BUILD_CANCELLED is reported whether or not lint was running.
	 */
	public void cancelLintAfterBuild() {		
		lintAfterBuildCanceled.set(true);
		VerissimoAfterCompilationLauncher.getInstance().stopLint();
		BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.LINT_AFTER_BUILD_CANCELLED,
				new MessageParams(MessageType.Warning, BuildUtils.LINT_AFTER_BUILD_CANCELLED));
	}

	public void showBuildConfigQuickReference() {
		IProject iProject = LSManager.INSTANCE.getIProject();
		// The generator's content is what gets sent as the body of the help file.
		String uri = BCEditor.createBuildConfigGenerator(iProject).getContent();
		// The path begins with the ${GLOBAL_STORAGE_URI} placeholder, sent as-is; for active
		// config "default" on Unix it becomes ${GLOBAL_STORAGE_URI}/default.build.help.
		String helpFileName = "${GLOBAL_STORAGE_URI}" + System.getProperty("file.separator") +
				BuildConfigManager.getActiveBuildConfigName(iProject) + ".build.help";
		TransferResourceResponse resp = LClient.INSTANCE.transferResource(uri, helpFileName,
				TransferResourceParams.ContentEncoding.text);
		// The document is opened only when the client confirms the transfer; a null or failed
		// response leaves nothing shown.
		if (resp != null && resp.isSuccess()) {
			ShowDocumentParams params = new ShowDocumentParams(LSUtils.INSTANCE.convertFilePathToFileURI(resp.getFilePath()));
			params.setTakeFocus(true);
			LClient.INSTANCE.run(s -> s.showDocument(params));
		}
	}
	
	public void generateBuildReportFile() {
		String buildReportFileName = "${GLOBAL_STORAGE_URI}" + System.getProperty("file.separator") +
				"dvt_build_report.log";
		DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(LSManager.INSTANCE.getIProject());
		// The console's output is gathered through the attached stream, and its text becomes the
		// content of the report file.
		BuildReportOutputStream stream = new BuildReportOutputStream();
		console.attachConsoleStream(stream);
		
		TransferResourceResponse resp = LClient.INSTANCE.transferResource(stream.getText(), buildReportFileName, 
				TransferResourceParams.ContentEncoding.text);
		if (resp != null && resp.isSuccess()) {
			ShowDocumentParams params = new ShowDocumentParams(LSUtils.INSTANCE.convertFilePathToFileURI(resp.getFilePath()));
			params.setTakeFocus(true);
			LClient.INSTANCE.run(s -> s.showDocument(params));
		}
	}

	/**
	 * restore selects the RESTORE_FINISHED report instead of the full-build one. A memory monitor
	 * error wins and skips even the listeners. Listeners fire for canceled builds too, but those
	 * builds then end without a status message.
	 */
	private void finishBuild(boolean restore) {
		if(MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
			BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.ERROR_MEMORY_MONITOR, null);	
			return;
		}
		
		// notify listeners that the full build finished
		BuildEventManager.getInstance().fireFullBuild(LSManager.INSTANCE.getIProject());
		
		if (buildProgressMonitor.isCanceled() || lintAfterBuildCanceled.get()) {
			// build was cancelled, nothing to report
			return;
		}
		
		if (restore) {
			MessageParams params = new MessageParams(MessageType.Info, BuildUtils.RESTORE_DONE);
			// Reports straight to the client without storing a state, so the stored state is left
			// unchanged.
			LClient.INSTANCE.run(s -> s.reportBuildStatus(
					new BuildStatusParams(BuildUtils.BuildState.RESTORE_FINISHED, params)));			
			return;
		} 

		// If no single-language project has anything to compile, the warning names the active
		// config; for "default" it ends with "...configuration file default.".
		boolean hasFilesToCompile = LSManager.INSTANCE.getRfMixedLangProject().getSingleLangProjects().stream()
				.anyMatch(IRfSingleLangProject::hasSomethingToCompile);

		MessageParams params;
		if (!hasFilesToCompile) {
			// there are no files to compile
			String activeBuildConfig = BuildConfigManager.getActiveBuildConfigName(LSManager.INSTANCE.getIProject());
			String msg = BuildUtils.NO_SOURCE_FILES_COMPILED + activeBuildConfig + ".";
			params = new MessageParams(MessageType.Warning, msg);
			BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.FULL_BUILD_FINISHED, params);
		} else {
			// build was executed correctly and there are some files to be compiled
			params = new MessageParams(MessageType.Info, BuildUtils.BUILD_DONE_SUCCESSFULLY);
			BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.FULL_BUILD_FINISHED, params);
		}
		
		// activate Re-apply waiver button (once the build has finished)
		ReapplyWaiversHandlerCommon.setEnableStatus(LSManager.INSTANCE.getIProject(),
				ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.ENABLED);
		
		// show the precompiled floating notification
		FNotificationFactory.INSTANCE.createPrecompiledFloatingNotification(LSManager.INSTANCE.getIProject());
		
		// show the split invocation floating notification
		FNotificationFactory.INSTANCE.createSplitInvocationFloatingNotification(LSManager.INSTANCE.getIProject());
	}

    /**
     * Delayed messages are flushed on every connection. Only reconnects replay the last build
     * outcome and the encrypted-file decorations, with restore true when the stored state is
     * RESTORE_FINISHED.
     */
    public void syncClientBuildStatus() {
        // Process delayed messages
        LClient.INSTANCE.sendDelayedMessages();
        if (!isFirstConnection.getAndSet(false)) {
			// client restart, sync build state
			finishBuild(BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.RESTORE_FINISHED));
			// resend encrypted files message
			WorkspaceMetadataManager.INSTANCE.getEncryptedFiles().forEach(f -> {
				TextDocumentIdentifier uri = new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(f));
				LClient.INSTANCE.run(s -> s.updateEncryptedDecoration(uri));
			});
		}
    }
	
    /**
     * Exposes the same monitor the build uses, so other code can poll it or cancel through it.
     */
    public IProgressMonitor getBuildMonitor() {
    	return buildProgressMonitor;
    }
	
	public boolean isBuildCanceled() {
		return buildProgressMonitor.isCanceled();
	}
	
	public boolean isLintAfterBuildCanceled() {
		return lintAfterBuildCanceled.get();
	}
	
	public void resetLintAfterBuildCanceled() {
		lintAfterBuildCanceled.set(false);
	}

	public void clientDisconnected() {
		// clear the reported problems to start from a clean state when the client connects again
		DiagnosticsManager.INSTANCE.clearReportedProblems();
	}

	/**
	 * Null until a build has launched the compiler.
	 */
	public IMixedBatchCompilerConstants.CompileStatus getCurrentCompilationStatus() {
		return currentCompilationStatus;
	}
}
