package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.CheckIdKind;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalChecksKind;
import ro.evvono.dvt.buildconfig.UnelaboratedChecksKind;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyFile;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfGUIUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.vhdldt.model.VhdlFileInfo;
import ro.evvono.vhdldt.model.floatingwidgets.VhdlFNotificationProvider;
import ro.evvono.vhdldt.test.TestHelper;
import ro.evvono.vhdldt.utils.Utils;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private static final String NON_TOP_FILES = "non-top-files";
	private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();
	private transient long lastFullBuildStart;
	private transient long lastFullBuildDuration;
	private transient long lastFullBuildMemoryStart;
	private transient long lastFullBuildMemory;
	private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;
	private transient IncrementalDeltaContainer deltaContainer;
	private transient boolean missingOthersChoiceCheck;
	private transient boolean redundantOthersChoiceCheck;
	private transient boolean optionalChecksEnabled;
	private transient FullChecksAndLibs fullChecksAndLibs;
	private transient IProject project;
	private transient boolean building;
	private transient Map<ParserPath, DVTEditor> openEditors;
	private transient boolean incrementalPending;
	private transient UnelaboratedChecksKind unelaboratedChecksKind;
	private transient RfGUIUtils guiUtils;
	private transient SemanticErrorsCategory currentErrorsCategory;
	private transient SemanticErrorsTable semanticErrors;
	private transient int intDirective;
	private transient FileReferenceGraph fileReferenceGraph;

	/**
	 * Runs the usage-before-declaration visitor over each selected library on the executor
	 * service, one task per library. A null or empty collection returns before the executor is set
	 * up.
	 */
	private void visitLibraries(Collection<RfLibrary> librariesParam, FullChecksKind libsKind, Map<String, Set<String>> librariesChosen) {
		try {
			if (librariesParam == null || librariesParam.isEmpty()) {
				return;
			}

			initExecutorService(false);
			// Iterates over an array snapshot, so the tasks submitted below do not depend on the
			// caller's collection staying unchanged.
			RfLibrary[] libraries = librariesParam.toArray(new RfLibrary[librariesParam.size()]);
			for (final RfLibrary library : libraries) {
				checkBuildCanceled();
				if (librariesChosen != null && !library.isPredefined()) {
					// Filtering applies only to non-predefined libraries when a choice map is
					// given. LIBS keeps only listed libraries, NOT_LIBS skips listed ones, and
					// PKGS keeps a library only if it lists at least one package name.
					if ((libsKind == FullChecksKind.LIBS && !librariesChosen.containsKey(library.getName()))
							|| (libsKind == FullChecksKind.NOT_LIBS && librariesChosen.containsKey(library.getName()))) {
						continue;
					}

					Set<String> packageNames = librariesChosen.get(library.getName());
					if (libsKind == FullChecksKind.PKGS && (packageNames == null || packageNames.isEmpty())) {
						continue;
					}
				}
				getExecutorService().execute(new Runnable() {

					@Override
					public void run() {
						library.visitHidObject(RfProject.this, new UsageBeforeDeclarationVisitor());
					}
				});
			}
			// Reached only when no cancel was raised. A BuildCancelException thrown inside the
			// loop skips this shutdown and is swallowed silently.
			shutdownExecutorService();
		} catch (BuildCancelException e) {
		}
	}

	/**
	 * Registers each file with the incremental notification tracker so the out-of-sync widget can
	 * list it with the given reason.
	 */
	private void addDirtyFiles(Set<FileCompileInfo> files, FNotificationDirtyReason reason) {
		if (files == null) {
			return;
		}
		ELManager el = getELManager();
		// Elaboration-dirty files are recorded only when the elaboration manager reports changes.
		// Files dirtied by an unexpected exception are always recorded, and null entries are
		// skipped.
		boolean hasElaborationChanges = reason == FNotificationDirtyReason.ELABORATION && el != null && el.hasChanges();
		for (FileCompileInfo info : files) {
			if (info != null && (hasElaborationChanges || reason == FNotificationDirtyReason.UNEXPECTED_EXCEPTION)) {
				FIncrementalNotificationTracker.INSTANCE.addDirtyResource(project,
						new FIncrementalDirtyFile(info.getFile(), reason, VhdlFNotificationProvider.getInstance()));
			}
		}
	}

	/**
	 * First incremental phase for one file: marks it dirty and collects its delta into the
	 * container. It expects deltaContainer to already exist (set up by incrementalBuild or
	 * cleanIncremental); otherwise the resulting exception is only logged.
	 */
	public void postIncrementalBuild(VhdlFileInfo fileInfo) {
		try {
			building = true;
			guiUtils.resetTimer();
			ParserPath filePath = fileInfo.getParserPath();
			deltaContainer.dirtyFiles.add(filePath);
			String time = "DEBUG VHDL: ";

			long t0 = System.currentTimeMillis();
			deltaContainer.collectDelta(filePath, this);
			DVTLogger.INSTANCE.logDebug(time + "Remove Dirty Elements" + " [" + (System.currentTimeMillis() - t0) + " ms]");

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void postIncrementalBuild(Set<FileCompileInfo> files) {
		try {
			if (files == null || files.isEmpty() || deltaContainer == null) {
				return;
			}
			if (BuildConfigManager.isIncrementalDebugEnabled(project)) {
				DVTLogger.INSTANCE.logInfo(deltaContainer.toString());
			}
			String time = "DEBUG VHDL: ";
			long t0 = 0L;
			Utils.resetProject(project);
			if(TestHelper.isPluginPathSet()) {
				// The container is copied, not shared, so tests can inspect it after the project
				// clears its own container.
				TestHelper.deltaContainer = new IncrementalDeltaContainer(deltaContainer); 
			}

			// Old RESOLVE_USES errors are removed for dirty and dependent files before resolving
			// again, so results from this pass replace the stale ones instead of piling up with
			// them.
			semanticErrors.removeForPaths(SemanticErrorsCategory.RESOLVE_USES, this, deltaContainer.dirtyFiles);
			semanticErrors.removeForPaths(SemanticErrorsCategory.RESOLVE_USES, this, deltaContainer.dependentFiles);
			t0 = System.currentTimeMillis();
			currentErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;
			resolveUses(deltaContainer, this, false, false, false);
			DVTLogger.INSTANCE.logDebug(time + "Resolve Uses" + " [" + (System.currentTimeMillis() - t0) + " ms]");
		
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Mixed-language step run before elaboration: resolves uses and, if enabled, types for the
	 * collected delta. The file reference graph is marked dirty on every call, even when nothing
	 * else happens.
	 */
	public void postMixedLangIncrementalBuildPreElab(Set<FileCompileInfo> files, Set<String> viewClassNames) {
		try {
			building = true;
			fileReferenceGraph.setDirty(true);

			// With no delta, every known view is refreshed. Otherwise only the views recorded in
			// the delta are refreshed.
			if (deltaContainer == null){
				if (viewClassNames != null) {
					viewClassNames.addAll(ViewsUtils.allViewClassNames);
				}
			}
			else {
				if (deltaContainer.viewClassNames != null && viewClassNames != null){
					viewClassNames.addAll(deltaContainer.viewClassNames);
				}
			}
					
			// No pending incremental change means only markers are refreshed, for all categories,
			// and resolution is skipped.
			if (!incrementalPending) {
				Utils.resetProject(project);

				updateProblemMarkers(SemanticErrorsCategory.values(), false, false);

				return;
			}

			if (files == null || files.isEmpty() || deltaContainer == null) {
				return;
			}

			String time = "DEBUG VHDL: ";
			long t0 = System.currentTimeMillis();

			currentErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;
			resolveUses(deltaContainer, this, true, true, true);
			DVTLogger.INSTANCE.logDebug(time + "Resolve Mixed Uses" + " [" + (System.currentTimeMillis() - t0) + " ms]");

			updateProblemMarkers(new SemanticErrorsCategory[] { SemanticErrorsCategory.RESOLVE_USES }, false, false);

			FullChecksAndLibs fullChecksLibs = BuildConfigManager.getFullChecksAndLibs(project);
			FullChecksKind fullChecksKind = fullChecksLibs.getFullChecksKind(false);
			IncrementalChecksKind incCheckKind = BuildConfigManager.getIncrementalChecksKind(project, isLintingEnabled());
			Map<String, Set<String>> librariesAndPackages = fullChecksLibs.getLibraryAndPackageNames(false);
			boolean isLRM08 = BuildConfigManager.isLRM08(project);

			// Type resolution needs both full checks and incremental checks on. Otherwise earlier
			// RESOLVE_TYPES results are marked obsolete instead of being recomputed.
			if (fullChecksKind != FullChecksKind.OFF && incCheckKind != IncrementalChecksKind.OFF) {
				semanticErrors.removeForPaths(SemanticErrorsCategory.RESOLVE_TYPES, this, deltaContainer.dirtyFiles);
				semanticErrors.removeForPaths(SemanticErrorsCategory.RESOLVE_TYPES, this, deltaContainer.dependentFiles);
				ConfigInfo configInfo = new ConfigInfo(true, this, null, isLRM08, getToolCompat());
				t0 = System.currentTimeMillis();
				currentErrorsCategory = SemanticErrorsCategory.RESOLVE_TYPES;
				resolveTypesIncremental(configInfo, true, false, false, fullChecksKind, librariesAndPackages, null);
				DVTLogger.INSTANCE.logDebug(time + "Resolve Mixed Types" + " [" + (System.currentTimeMillis() - t0) + " ms]");

			}
			else {
				semanticErrors.markObsolete(SemanticErrorsCategory.RESOLVE_TYPES);
			}
		} catch (BuildCancelException e) {
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	public void postMixedLangIncrementalBuildPostElab(Set<FileCompileInfo> files, Set<String> viewClassNames) {
		try {
			building = true;

			if (files == null || files.isEmpty() || deltaContainer == null) {
				// Nothing to check, so both semantic problem views are cleared for this project.
				DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.SEMANTIC_ERRORS.getId()).clear(project);
				DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.SEMANTIC_WARNINGS.getId()).clear(project);

				return;
			}

			checkBuildCanceled(true);

			String time = "DEBUG VHDL: ";
			long t0 = 0L;
			Set<ParserPath> paths = toParserPaths(files);
			FullChecksAndLibs fullChecksLibs = BuildConfigManager.getFullChecksAndLibs(project);
			FullChecksKind fullChecksKind = fullChecksLibs.getFullChecksKind(false);
			IncrementalChecksKind incCheckKind = BuildConfigManager.getIncrementalChecksKind(project, isLintingEnabled());
			Map<String, Set<String>> librariesAndPackages = fullChecksLibs.getLibraryAndPackageNames(false);
			boolean isLRM08 = BuildConfigManager.isLRM08(project);

			if (fullChecksKind != FullChecksKind.OFF && incCheckKind != IncrementalChecksKind.OFF) {

				semanticErrors.removeForPaths(SemanticErrorsCategory.DUPLICATES, this, deltaContainer.dirtyFiles);
				t0 = System.currentTimeMillis();
				currentErrorsCategory = SemanticErrorsCategory.DUPLICATES;
				processIncremental(deltaContainer, fullChecksKind, librariesAndPackages);
				DVTLogger.INSTANCE.logDebug(time + "Check Duplicates" + " [" + (System.currentTimeMillis() - t0) + " ms]");

				semanticErrors.removeForPaths(SemanticErrorsCategory.UNUSED_SIGNALS, this, deltaContainer.dirtyFiles);
				t0 = System.currentTimeMillis();
				currentErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
				checkUnused(deltaContainer, fullChecksKind, librariesAndPackages, true, true, isLRM08);
				DVTLogger.INSTANCE.logDebug(time + "Check unused signals" + " [" + (System.currentTimeMillis() - t0) + " ms]");

				// Usage-before-declaration findings go into the UNUSED_SIGNALS category. Their old
				// entries were already removed by the removeForPaths call above.
				t0 = System.currentTimeMillis();
				currentErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
				checkUsageBeforeDeclaration(deltaContainer, fullChecksKind, librariesAndPackages);
				DVTLogger.INSTANCE.logDebug(time + "Check Usage before Declaration" + " [" + (System.currentTimeMillis() - t0) + " ms]");
				
				semanticErrors.removeForPaths(SemanticErrorsCategory.CUSTOM_PRAGMAS, this, deltaContainer.dirtyFiles);
				t0 = System.currentTimeMillis();
				currentErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;
				if(processCustomPragmas(paths)) {
					DVTLogger.INSTANCE.logDebug(time + "Check custom pragmas" + " [" + (System.currentTimeMillis() - t0) + " ms]");
				}

			}
			else {
				semanticErrors.markObsolete(SemanticErrorsCategory.UNUSED_SIGNALS);
				semanticErrors.markObsolete(SemanticErrorsCategory.CUSTOM_PRAGMAS);
			}
			// RESOLVE_TYPES is republished here as well, because the pre-elaboration step may have
			// changed it.
			updateProblemMarkers(new SemanticErrorsCategory[] { SemanticErrorsCategory.RESOLVE_TYPES, SemanticErrorsCategory.DUPLICATES,
					SemanticErrorsCategory.UNUSED_SIGNALS, SemanticErrorsCategory.CUSTOM_PRAGMAS}, false, false);

			if (incrementalPending) {
				Utils.refreshProject(this, true, true, false);
			}

			this.reportNameCheckerWarnings(paths, 0);

			Set<ParserPath> pathsToHighlight = getFilesForIncrementalHighlight();
			if (pathsToHighlight != null && !pathsToHighlight.isEmpty() && openEditors != null) {
				for (ParserPath path : pathsToHighlight) {
					// A path counts as incremental for the connection only when it was not among
					// the files built in this pass.
					connectOpenFile(path, paths == null || !paths.contains(path));
					RfFileDef fileDef = getFileDefUsingParserPath(path);
					DVTEditor editor = openEditors.get(path);
					Utils.highlightFile(fileDef, editor);
				}
			}

			refreshOpenEditors();

			addDirtyFiles(files, FNotificationDirtyReason.ELABORATION);

		} catch (BuildCancelException e) {
		} catch (Exception e) {
			// Files are flagged for the out-of-sync notification only on unexpected errors. A
			// cancel leaves them unflagged.
			addDirtyFiles(files, FNotificationDirtyReason.UNEXPECTED_EXCEPTION);
			DVTLogger.INSTANCE.logError(e);
		} finally {
			Display.getDefault().asyncExec(() -> FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC));
			// Parsing-end notifications go only to dirty files of a pending incremental pass, and
			// this must run before incrementalPending is reset below.
			if (incrementalPending && deltaContainer != null) {
				notifyParsingEndUsingParserPath(deltaContainer.dirtyFiles);
			}
			building = false;
			incrementalPending = false;
			setBuildProgressMonitor(null);
		}
	}

	@Override
	public void preElaborationSetup(boolean isImplementsIncremental, boolean isFullBuild) {
		currentErrorsCategory = SemanticErrorsCategory.ELABORATION;
		if (!isImplementsIncremental) {
			return;
		}

		if (!isFullBuild) {
			if (deltaContainer == null) {
				return;
			}
		}

		// A full build passes null instead of a path set. A non-full build needs deltaContainer,
		// which is checked above.
		semanticErrors.removeForPaths(SemanticErrorsCategory.ELABORATION, this, isFullBuild == false ? deltaContainer.dirtyFiles : null);
		semanticErrors.removeForPaths(SemanticErrorsCategory.ELABORATION, this, isFullBuild == false ? deltaContainer.dependentFiles : null);
		semanticErrors.removeForPaths(SemanticErrorsCategory.UNELABORATED_ELEMENTS, this, isFullBuild == false ? deltaContainer.dirtyFiles : null);
		semanticErrors.removeForPaths(SemanticErrorsCategory.UNELABORATED_ELEMENTS, this, isFullBuild == false ? deltaContainer.dependentFiles : null);
	}

	@Override
	public void preElaborationIncrementalSetup(Map<ParserPath, Set<IRfNamedElement>> changedElements) {
		currentErrorsCategory = SemanticErrorsCategory.ELABORATION;
		semanticErrors.removeForElements(SemanticErrorsCategory.UNELABORATED_ELEMENTS, this, changedElements);
	}

	@Override
	public void preUnelaborationSetup(boolean isImplementsIncremental, boolean isFullBuild, Map<ParserPath, Set<IRfNamedElement>> deltaElements) {
		currentErrorsCategory = SemanticErrorsCategory.UNELABORATED_ELEMENTS;
		if (!isImplementsIncremental) {
			return;
		}

		if (!isFullBuild) {
			if (deltaContainer == null) {
				return;
			}
		}

		// Only delta elements are cleared here, so elaboration errors on unchanged elements remain
		// in place.
		semanticErrors.removeForElements(SemanticErrorsCategory.ELABORATION, this, deltaElements);
	}

	@Override
	public void updateElaborationMarkers(boolean finalize, boolean asyncExec) {
		updateProblemMarkers(new SemanticErrorsCategory[] { SemanticErrorsCategory.ELABORATION,
				SemanticErrorsCategory.UNELABORATED_ELEMENTS }, finalize, asyncExec);
	}

	public Set<ParserPath> getFilesForIncrementalHighlight() {
		if (deltaContainer == null) {
			return Collections.emptySet();
		}
		return deltaContainer.getDeltaFilesParserPath(false).stream().map(wrapper -> wrapper.getParserPath()).collect(Collectors.toSet());
	}

	private void connectOpenFile(ParserPath path, boolean incremental) {
		if (openEditors != null) {
			connectFileToDocument(path, openEditors.get(path), incremental);
		}
	}

	/**
	 * Gathers every stored error and warning for the given categories into one list and reports
	 * them together. Empty tables and empty sets are skipped. finalize also records the duration
	 * and memory use of the last full build.
	 */
	private void updateProblemMarkers(SemanticErrorsCategory[] categs, boolean finalize, boolean asyncExec) {
		try {
			if (isSemanticErrorCheck() || isSemanticWarningCheck()) {
				List problemMarkers = new ArrayList<>();

				for (SemanticErrorsCategory category : categs) {
					Map<?, SemanticErrorsTable.ErrorsAndWarnings> table = semanticErrors.getFileTable(category);

					for (SemanticErrorsTable.ErrorsAndWarnings ew : table.values()) {
						if (ew == null || ew.isEmpty()) {
							continue;
						}
						for (Set errors : ew.errorsMap.values()) {
							if (errors == null || errors.isEmpty()) {
								continue;
							}
							problemMarkers.addAll(errors);
						}

						for (Set warnings : ew.warningsMap.values()) {
							if (warnings == null || warnings.isEmpty()) {
								continue;
							}
							problemMarkers.addAll(warnings);
						}
					}
				}
				Utils.reportProblems(this, problemMarkers, asyncExec);
			}
			else {
				DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.SEMANTIC_ERRORS.getId()).clear(project);
				DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.SEMANTIC_WARNINGS.getId()).clear(project);
			}
			if (finalize) {
				updateLastFullBuildDuration();
				updateLastFullBuildMemory();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void reportToBuildConsole(String message, boolean report) {
		DVTBuildConsoleRegistry.getBuildConsole(getProject()).printMessage(message,
				report ? DVTBuildConsoleCommon.MessageSink.REPORT : DVTBuildConsoleCommon.MessageSink.CONSOLE);
	}

	@Deprecated
	protected boolean isSemanticErrorCheck() {
		return true;
	}

	@Deprecated
	protected boolean isSemanticWarningCheck() {
		return true;
	}

	@Override
	public void collectIncrementalChangedPackages(Map<LanguageKind, List<IRfPackageElement>> result) {
		if (deltaContainer == null) {
			return;
		}
		if (result != null) {
			// Changed packages are collected into the VLOG list of the map, unlike the other
			// collectors, which fill the VHDL list.
			deltaContainer.collectChangedPackages(result.get(LanguageKind.VLOG));
		}
	}

	@Override
	public void collectIncrementalChangedNonDesignElements(Map<LanguageKind, Set<IRfNamedElement>> result) {
	}

	@Override
	public void collectIncrementalDeltaInstances(Map<LanguageKind, List<IRfInstanceElement>> result) {
		if (deltaContainer == null) {
			return;
		}
		if (result != null) {
			deltaContainer.collectDeltaInstances(result.get(LanguageKind.VHDL));
		}
	}

	@Override
	public void collectIncrementalDeltaDesigns(Map<LanguageKind, List<IRfDesignElement>> result) {
		if (deltaContainer == null) {
			return;
		}
		if (result != null) {
			deltaContainer.collectDeltaDesigns(result.get(LanguageKind.VHDL));
		}
	}

	@Override
	public void collectIncrementalDeltaBlocks(Map<LanguageKind, List<IRfDesignElement>> result) {
		if (deltaContainer == null) {
			return;
		}
		if (result != null) {
			deltaContainer.collectDeltaBlocks(result.get(LanguageKind.VHDL));
		}
	}

	@Override
	public boolean hasIncrementalStructuralDesignChanges() {
		if (deltaContainer == null || !deltaContainer.hasStructuralDesignChanges()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasIncrementalRemovedDescriptions() {
		if (deltaContainer == null || !deltaContainer.hasRemovedDescriptions()) {
			return false;
		}
		return true;
	}

	/**
	 * Clears the delta and drops the container, so the next incremental call starts with a new
	 * one.
	 */
	@Override
	public void cleanIncrementalDeltaContainer() {
		if (deltaContainer == null) {
			return;
		}
		deltaContainer.clear();
		deltaContainer = null;
	}
	
	/**
	 * Marks an incremental pass as pending and removes the file's current contents through the
	 * delta. Resetting usageBeforeDeclarationScope to null makes it be computed again. The
	 * container is created if missing.
	 */
	public void cleanIncremental(ParserPath filePath) {
		try {
			incrementalPending = true;
			usageBeforeDeclarationScope = null;
			if(deltaContainer == null) {
				deltaContainer = new IncrementalDeltaContainer();
			}
			deltaContainer.dirtyFiles.add(filePath);
			
			cleanFile(filePath, deltaContainer);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void incrementalBuild(VhdlFileInfo fileInfo) {
		try {
			building = true;
			if (deltaContainer == null) {
				deltaContainer = new IncrementalDeltaContainer();
			}
			ParserPath filePath = fileInfo.getParserPath();
			deltaContainer.dirtyFiles.add(filePath);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("RfProject.build()", e);
		}
	}

	/**
	 * Caches the project's build-configuration settings in fields. It must run again after the
	 * configuration changes, or checks will keep using old values.
	 */
	private void loadBuildConfig() {
		Set<CheckIdKind> checkIds = BuildConfigManager.getCheckIdKinds(this.project);
		missingOthersChoiceCheck = checkIds.contains(CheckIdKind.MISSING_OTHERS_CHOICE);
		redundantOthersChoiceCheck = checkIds.contains(CheckIdKind.REDUNDANT_OTHERS_CHOICE);
		optionalChecksEnabled = BuildConfigManager.isOptionalChecksEnabled(this.project);
		fullChecksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);
		unelaboratedChecksKind = BuildConfigManager.getUnelaboratedChecksKind(project);
		intDirective = BuildConfigManager.getIntDirective(project);
		this.setElaborationEnabled(BuildConfigManager.getIncrementalElaborationKind(project));
	}

	public void activeTestChangedNotification() {
	}
	
	public void addReference(RfLibrary refLib, String ref, RfNamedElement namedElem) {
		if (refLib == null || namedElem == null) {
			return;
		}
		// Predefined elements never get references recorded.
		if (namedElem.isPredefined()) {
			return;
		}
		refLib.addReference(ref, namedElem);
	}

}
