package ro.evvono.dvt.ls.build;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigBuilder;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.LanguageKindDispatcher;
import ro.evvono.dvt.ls.extendedDataTypes.BuildStatusParams;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.preproc.PreprocConstCommon;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.problems.ReapplyWaiversHandlerCommon;
import ro.evvono.dvt.ui.reportissue.IncrementalBuildThreadDumpHandler;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Pair;
import ro.evvono.edt.base.model.RebuildTriggerJob;
import ro.evvono.edt.model.EModelManager;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Responsible for incremental builds.
 */
public enum LSIncrementalBuildManager {
	INSTANCE;

	/**
	 * When using the "build automatically" feature with a time interval,
	 * keeps the moment after which the delayed files are sent to incremental build.
	 */
	private long validForDelayedIncrementalTimestamp;
	
	/**
	 * Files waiting to be incrementally built. A synchronized set is needed because
	 * it is accessed from different threads.
	 */
	private Set<String> delayedIncrementalFiles = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Starts the incremental build thread.
	 */
	public void start() {
		// Only one build thread should be started; each call here starts another thread polling
		// the same delayed set.
		new LSIncrementalBuildThread().start();
	}
	

	/**
	 * Saves a file for the next round of {@link LSIncrementalBuildManager}'s incremental
	 * thread.
	 */
	public void scheduleIncremental(String currentFileName) {
		// unless the user set the preference "Build Automatically"
		// don't save the file for incremental
		if (!LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.buildAutomatically.enable")) {
			// With automatic build disabled the file is not queued at all, so saving it alone
			// never triggers an incremental build.
			return;
		}

		// gets the threshold in seconds from the user preference
		int timeDelay = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("DVT.buildAutomatically.timeInterval");
		
		// Saves the file for incremental build the next time the thread is alive
		delayedIncrementalFiles.add(currentFileName);

		// the validForDelayedIncrementalTimestamp saves the moment in which 
		// the files are valid for incremental build
		validForDelayedIncrementalTimestamp = System.currentTimeMillis()
				+ TimeUnit.SECONDS.toMillis(timeDelay);
	}

	/**
	 * getter for incremental threshold
	 */
	public long getValidForDelayedIncrementalTime() {
		return validForDelayedIncrementalTimestamp;
	}
	
	/**
	 * getter for incremental files
	 */
	public Set<String> getDelayedIncrementalFiles() {
		// Returns the live synchronized set, not a copy; iterating it outside a block synchronized
		// on the set is not guarded.
		return delayedIncrementalFiles;
	}
	
	/**
	 * reset for the files which satisfy the incremental conditions (threshold)
	 */
	public void clearDelayedIncrementalFiles() {
		delayedIncrementalFiles.clear();
	}
	

	/**
	 * Returns true if a file is currently waiting to be incrementally built.
	 */
	public boolean isFileScheduledForIncremental(String awDocumentPath) {
		return delayedIncrementalFiles.contains(awDocumentPath);
	}

	/**
	 * Performs incremental build for files in {@link LSIncrementalBuildManager#delayedIncrementalFiles}
	 */
	public void forceIncrementalDelayedFiles() {
		// reset the design paths of the current project
		DesignPathManager.getInstance().clearProjectState(LSManager.INSTANCE.getIProject());
		
		// The design paths are reset even when nothing is queued.
		if (delayedIncrementalFiles.isEmpty())
			return;
		
		Set<String> delayed = new HashSet<>();

		/*
		 * add files to a temporary variable to be incrementally built
		 * delete the files from delayed variable that has just been added to the delayed build
		 * so they won't have another incremental trigger
		 */
		synchronized (delayedIncrementalFiles) {
			for (String file : delayedIncrementalFiles) {
				delayed.add(file);
			}
			delayedIncrementalFiles.clear();
		}

		forceIncremental(delayed);
	}

	/**
	 * Performs an incremental build for a single file if it's not in the global storage.
	 * 
	 * @see #forceIncremental(Set)
	 */
	public void forceIncremental(String currentFileName) {
		forceIncremental(Collections.singleton(currentFileName));
	}

	/**
	 * Performs an incremental build on files that are not in the global storage.<br>
	 * If there are 50 or more files to incremental build, chooses the full build approach.
	 *
	 * Otherwise removes from {@link LSIncrementalBuildManager#delayedIncrementalFiles} the files sent 
	 * to incremental
	 *
	 * @param files - the files to build
	 */
	public void forceIncremental(Set<String> files) {
		// only files outside the global storage are built
		Set<String> filteredFiles = files.stream().filter(f -> !isInGlobalStorage(f)).collect(Collectors.toSet());
		// At 50 or more files a full build replaces the incremental one, and the files stay in the
		// delayed set.
		if (filteredFiles.size() >= 50) {
			BuildManager.INSTANCE.fullBuild();
			return;
		}
		
		// remove files from delayed list because we are making them incremental right now
		delayedIncrementalFiles.removeAll(filteredFiles);
		
		final IStatus incrementalBuildStatus = incrementalBuild(filteredFiles, true);
		// Dirty marks are cleared only after a finished build; a null status means no job ran, for
		// example when the feature check fails or no file needed building.
		if (incrementalBuildStatus != null && incrementalBuildStatus != Status.CANCEL_STATUS)
			filteredFiles.forEach(f -> LSEditorsManager.INSTANCE.removeDirtyFile(f));
	}
	

	/**
	 * Performs an incremental build on files if they fulfill various conditions.
	 * 
	 * @param files - the files to build
	 * @param saveAfterBuild - if true, only already opened editors are used and files that are
	 * unchanged or exceed the allowed size are skipped
	 */
	public IStatus incrementalBuild(Set<String> files, boolean saveAfterBuild) {
		IStatus s = null;
	
		IProject currentProject = LSManager.INSTANCE.getIProject();

		// Without this feature check nothing is built and null is returned, so callers keep files
		// dirty.
		if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(currentProject, "F636F7265"))
			return null;
		
		try {
			// Reapplying waivers stays disabled for the whole build; the finally block re-enables
			// it on every exit path, including cancellation and exceptions.
			ReapplyWaiversHandlerCommon.setEnableStatus(currentProject,
					ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.DISABLED_INCREMENTAL_BUILD);
			
			Map<String, Pair<IDocument, LanguageKind>> docsInfo = new HashMap<>();
			
			for (String file : files) {
				
				if (LSUtils.INSTANCE.isContentFiltersFile(file)) {
					DVTViewManager.getInstance().notifyBuildEvent(BuildEvents.GUI_FILTERS_PROJECT, currentProject, ViewsUtilsCommon.allViewClassNames);
					// Content filter and waivers files are not compiled; they trigger a project
					// rebuild or diagnostics refresh instead and never reach the per-language
					// grouping.
					new BuildConfigBuilder().buildProject(currentProject, IncrementalProjectBuilder.INCREMENTAL_BUILD);

				} else if (LSUtils.INSTANCE.isWaiversFile(file)) {
					DiagnosticsManager.INSTANCE.applyWaivers();
					DiagnosticsManager.INSTANCE.updateAllDiagnostics(true);
				} else {
					// When saving, only already opened editors are used, so no editor is created
					// just for the build; otherwise the editor is created if needed.
					DVTEditor editor = saveAfterBuild
							? LSEditorsManager.INSTANCE.getEditor(file)
							: LSEditorsManager.INSTANCE.getOrInitializeEditor(file, true);
					if (editor != null) {
						LanguageKind lang;
						// Build config editors are tagged BC so the loop below rebuilds the
						// project config instead of compiling them.
						if (editor instanceof BCEditor) {
							lang = LanguageKind.BC;
						} else {
							lang = editor.getLanguageKind();
						}

						docsInfo.put(file, new Pair<IDocument, LanguageKind>(editor.getDocument(), lang));
					} else {
						// Without an editor, the document and language come from the document
						// manager and the file's language mapping.
						IDocument document = LSDocumentManager.INSTANCE.getDocument(file);
						LanguageKind lang = LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(file);
						docsInfo.put(file, new Pair<IDocument, LanguageKind>(document, lang));
					}
				}
			}

			// group same language files together
			RfMixedLangProject mixProject = RfMixedLangManager.getInstance().getRfMixedLangProject(currentProject, false);
			// The dump session must be destroyed and the delta container cleaned on every return
			// below; a new return path must do the same.
			IncrementalBuildThreadDumpHandler.INSTANCE.createSession(mixProject);			

			EnumMap<LanguageKind, Map<IDVTFile, IDocument>> filesPerLang = new EnumMap<>(LanguageKind.class);
			for (Map.Entry<String, Pair<IDocument, LanguageKind>> e : docsInfo.entrySet()) {
				String file = e.getKey();
				IDocument doc = e.getValue().first();
				LanguageKind language = e.getValue().second();

				if (LanguageKind.BC.equals(language)) {
					// A build config file rebuilds the project configuration and resets the model,
					// then is skipped from per-language compilation.
					new BuildConfigBuilder().buildProject(currentProject, IncrementalProjectBuilder.INCREMENTAL_BUILD);
					DVTMixedLangModelManager.getInstance().projectCleaned(currentProject);
					DVTViewManager.getInstance().notifyBuildEvent(BuildEvents.INCREMENTAL_BUILD, currentProject, ViewsUtilsCommon.allViewClassNames);
					continue;
				}

				IFile f = currentProject.getFile(file);
				if (f == null)
					continue;
				IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(language);
				if (rfProject == null)
					continue;
				ParserPath parserPath = new ParserPath(file);
				IRfFileDef fl = rfProject.getFileDefUsingParserPath(parserPath);
				boolean isExcludedFromCompile = PreprocUtils.getInstance().isExcludedFromCompile(currentProject, parserPath);
				
				// When saving, skip files unknown to the model that are neither opened nor
				// preprocessed, and files whose content matches what was last parsed.
				if ((saveAfterBuild && fl == null && !LSEditorsManager.INSTANCE.isEditorOpened(file) && !isExcludedFromCompile)
						|| (saveAfterBuild && !isStale(fl, doc)))
					continue;

				// perform preprocessing if the file is a preproc file
				if (isExcludedFromCompile) {
					// Preprocessed sources are built through the file they produce; a null result
					// means there is nothing to compile for this file.
					file = preprocessFile(currentProject, parserPath, doc);
					
					// nothing to build for this file
					if (file == null) {
						continue;
					}
					
				    doc = LSDocumentManager.INSTANCE.getDocument(file);
					f = new File(file, currentProject);
				}

				// Files over the line limit are skipped and recorded so the user can be told why
				// the build did not cover them.
				if (saveAfterBuild && !DVTFileUtils.getInstance().checkLineCount(doc, new FileCompileInfo(f), currentProject)) {
					FIncrementalNotificationTracker.INSTANCE.addMaxLinesExceededReason(file);
					continue;
				}
				
				IDVTFile o = null;
				switch (language) {
				case E:
					o = EModelManager.getInstance().getModel().getFileModel(f);
					break;
				case VLOG:
					o = VlogModelManager.getInstance().getModel().getFileModel(f);
					break;
				case VHDL:
					o = VhdlModelManager.getInstance().getModel().getFileModel(f);
					break;
				default:
					break;
				}
				if (o != null) {
					// Only E, VLOG and VHDL files that the model knows are grouped; other
					// languages are dropped.
					filesPerLang.computeIfAbsent(language, (k) -> new HashMap<IDVTFile, IDocument>()).put(o, doc);
				}
			}
			
			// Languages are built in order E, VLOG, VHDL, and a cancelled status stops the later
			// languages from building.
			if (filesPerLang.containsKey(LanguageKind.E) && filesPerLang.get(LanguageKind.E) != null) {
				String externalStoragePath = BuildConfigManager.resolvePersistencePath(currentProject, "", false,
						(BuildConfigManagerCommon.PersistenceModeWrapper) null);
				RebuildTriggerJob tj = new RebuildTriggerJob(filesPerLang.get(LanguageKind.E), currentProject, externalStoragePath != null);
				tj.schedule();
				s = tj.getStatus();
			}
			if (s == Status.CANCEL_STATUS) {
				IncrementalBuildThreadDumpHandler.INSTANCE.destroySession();
				mixProject.cleanIncrementalDeltaContainer();
				return Status.CANCEL_STATUS;	
			}
	
			if (filesPerLang.containsKey(LanguageKind.VLOG)) {
				// The lint state is reset and reported before the Verilog build starts, so the
				// client shows lint as running during it.
				if (VerissimoAfterCompilationLauncher.getInstance().isBuildLintPending(currentProject, true)) {
					BuildManager.INSTANCE.resetLintAfterBuildCanceled();
					LClient.INSTANCE.run(client -> client.reportBuildStatus(new BuildStatusParams(BuildUtils.BuildState.LINT_AFTER_BUILD_IN_PROGRESS)));
				}
				ro.evvono.vlogdt.model.RebuildTriggerJob tj = new ro.evvono.vlogdt.model.RebuildTriggerJob(filesPerLang.get(LanguageKind.VLOG), currentProject);
				tj.schedule();
				s = tj.getStatus();
			}
			if (s == Status.CANCEL_STATUS) {
				IncrementalBuildThreadDumpHandler.INSTANCE.destroySession();
				mixProject.cleanIncrementalDeltaContainer();
				return Status.CANCEL_STATUS;
			}
			if (filesPerLang.containsKey(LanguageKind.VHDL)) {
				ro.evvono.vhdldt.model.RebuildTriggerJob tj = new ro.evvono.vhdldt.model.RebuildTriggerJob(filesPerLang.get(LanguageKind.VHDL), currentProject);
				tj.schedule();
				s = tj.getStatus();
			}
			IncrementalBuildThreadDumpHandler.INSTANCE.destroySession();
			mixProject.cleanIncrementalDeltaContainer();
			// The status of the last language built is returned, or null when no language job was
			// scheduled.
			return s;
	
		} finally {
			ReapplyWaiversHandlerCommon.setEnableStatus(currentProject,
					ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.ENABLED);
		}
	}

	/**
	 * Returns the path to build in place of the preprocessed file, or null when the file type is
	 * unknown or only its parser path needs updating.
	 */
	private String preprocessFile(IProject currentProject, ParserPath parserPath, IDocument doc) {
		String file;
		PreprocConstCommon.PreprocFileType fType = PreprocUtils.getInstance().getFileType(currentProject, parserPath);
		if (fType == null)
			return null;

		// notify the file type about the new content
		fType.onPVlogFileChange(currentProject, parserPath, doc.get());
		// Only G_FILE types yield a new file to compile; the other types only record the new
		// content and parser path.
		if (PreprocConstCommon.PreprocFileType.G_FILE == fType) {
			file = PreprocUtils.getInstance().getSvpFromAbsolutePath(parserPath.toString(), currentProject);
		} else {
			// update the parser path of the document
			Utils.getInstance().updateParserPath(doc, parserPath);
			return null;
		}
		return file;
	}


	/**
	 * Returns true if the file is dirty, or if the size of the physical file or the md5 of the
	 * document differs from the ones recorded in the file's parser path.
	 * <p>
	 * <b>Note:</b> during tests, returns true without doing any checks.
	 */
	private boolean isStale(IRfFileDef fd, IDocument doc) {
		// during tests build directly without doing any checks
		if (TestHelper.isTestMode()) {
			return true;
		}

		// Missing parse data counts as stale, so the file gets built.
		if (fd == null || doc == null) {
			return true;
		}
		ParserPath pp = fd.getParserPath();
		if (pp == null || pp.path == null) {
			return true;
		}
		
		if (LSEditorsManager.INSTANCE.isFileDirty(pp.path)) { 
			return true;
		}

		// The size check runs before the md5 check, which must hash the whole document.
		if (pp.getSize() != new java.io.File(pp.path).length()) { 
			return true;
		}

		byte[] md5 = pp.getMd5();
		if (!Arrays.equals(DVTStringUtil.md5(doc.get()), md5)) { 
			return true;
		}

		return false;
	}
	
	public void cancelOngoingIncremental() {
		// Cancelling is opt-in through this preference; without it a running incremental build
		// continues and the new one queues behind it.
		if (!DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
			return;
		}
		
		try {
			ChangedFilesManager.cancelBuildJobs();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Returns true if the file is located directly in the global storage
	 */
	private boolean isInGlobalStorage(String filePath) {
		if (filePath == null) {
			return false;
		}
		
		// Only files whose own parent directory equals the global storage path match; files in its
		// subfolders do not. A path without a parent directory throws here.
		String fileDir = Path.of(filePath).normalize().getParent().toString();
		return fileDir.equals(LSManager.INSTANCE.getGlobalStoragePath());
	}
}
