package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoDefineByNameFilter;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IncrementalChecksKind;
import ro.evvono.dvt.buildconfig.VerissimoChecksKind;
import ro.evvono.dvt.buildconfig.VerissimoCompilationChecks;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyFile;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.preproc.PreprocConstCommon;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfGUIUtils;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.model.IVlogModel;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.VlogFileInfo;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.floatingwidgets.VlogFNotificationProvider;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils;
import ro.evvono.vlogdt.test.TestHelper;
import ro.evvono.vlogdt.utils.Utils;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
  private static final String NON_TOP_FILES = "non-top-files";

  private static transient AtomicInteger sequenceCounter = new AtomicInteger(0);
  private static transient AtomicInteger associatedTypesTimeMs = new AtomicInteger(0);
  private static transient AtomicInteger debugCounter = new AtomicInteger(0);

  private transient IProject project;
  private transient boolean building;
  private transient String pendingKey;
  private transient RfFileDef currentFileDef;
  private transient VlogMacroZone macroZone;
  private transient IncrementalDeltaContainer deltaContainer;
  private transient Map<ParserPath, DVTEditor> editorsByPath;
  private transient boolean buildRunning;
  /**
   * Ports whose interface/struct adjustment is deferred until the imports have been resolved.
   */
  private transient List<RfPort> pendingPorts = new ArrayList<>();
  private transient List<RfImplicitSignalRequest> implicitSignalRequests = new ArrayList<>();
  private transient RfGUIUtils guiUtils;
  private transient RfXvmFactory xvmFactory;
  private transient SemanticErrorsCategory semanticErrorsCategory;
  private transient SemanticErrorsTable semanticErrorsTable;
  private transient boolean includeAllLibraries;

  private void logEncryptedCodeSummary() {
    EncryptedCodeAutoFilter filter1 = BuildConfigManager.getEncryptedCodeAutoDefineFilter(project);
    EncryptedCodeAutoDefineByNameFilter filter2 = BuildConfigManager.getEncryptedCodeAutoDefineByNameFilter(project);
    EncryptedCodeAutoFilter filter3 = BuildConfigManager.getEncryptedCodeAutoFilter(project);
    // Nothing is printed unless at least one of the three auto filters is enabled.
    if (!filter1.hasEnabledEncryptedCodeAuto() && !filter3.hasEnabledEncryptedCodeAuto() && !filter2.hasEnabledEncryptedCodeAuto()) {
      return;
    }
    // While the define filter runs in debug mode, no summary is printed.
    if (filter1.isDebug()) {
      return;
    }
    IVlogModel model = VlogModelManager.getInstance().getModel();
    if (model == null) {
      return;
    }
    long nofEncryptedFiles = 0;
    Set<IResource> resources =  getCompiledFileResourcesSet();
    if (resources == null || resources.isEmpty()) {
      return;
    }
    for (IResource resource : resources) {
      if (!(resource instanceof IFile)) {
        continue;
      }
      IVlogModule mod = model.getModule((IFile) resource);
      if (mod == null) {
        continue;
      }
      if (mod.isEncrypted()) {
        nofEncryptedFiles++;
      }
    }
    // With zero encrypted files no header is printed either, so the console gets no empty section.
    if (nofEncryptedFiles == 0) {
      return;
    }
    IProject hostProject = getProject();
    DVTBuildConsoleRegistry.forProject(hostProject).printHeader("Encrypted code summary",
                                                          DVTBuildConsoleCommon.MessageSink.REPORT);
    StringBuilder builder = new StringBuilder();
    builder.append("Number of encrypted files: " + nofEncryptedFiles + "\n");
    if (filter3.hasEnabledEncryptedCodeAuto()) {
      builder.append("Auto-closed scopes: " + filter3.getNOfClosedScopes() + "\n");
    }
    if (filter2.hasEnabledEncryptedCodeAuto()) {
      builder.append("Auto-defined macros: " + filter2.getNofDefinedMacros() + "\n");
    }
    if (filter1.hasEnabledEncryptedCodeAuto()) {
      builder.append("Auto-defined fields: " + filter1.getNofFields() + "\n");
      builder.append("Auto-defined functions: " + filter1.getNofFunctions() + "\n");
      builder.append("Auto-defined arguments: " + filter1.getNofArguments() + "\n");
      builder.append("Auto-defined constraints: " + filter1.getNofConstraints());
    }
    DVTBuildConsoleRegistry.forProject(hostProject).print(builder.toString(),
                                                          DVTBuildConsoleCommon.MessageSink.REPORT);
  }

  private void refreshDeltaContainer() {
    if (deltaContainer == null) {
      return;
    }
    RfMixedLangProject owner = this.getMixedLangProjectParent();
    deltaContainer.notifyListeners(owner);
  }

  private void addDirtyResources(Set<FileCompileInfo> compileInfos, FNotificationDirtyReason dirtyReason) {
    if (compileInfos == null) {
      return;
    }
    ELManager manager = getELManager();
    // Computed once, before the loop, because the result is the same for every file.
    boolean hasChanges = (dirtyReason == FNotificationDirtyReason.ELABORATION) && (manager != null) && manager.hasChanges();
    for (FileCompileInfo info : compileInfos) {
      if (info == null) {
        continue;
      }
      /* always notify on UNEXPECTED_EXCEPTION; otherwise only when the elaboration reports changes */
      if (!hasChanges && (dirtyReason != FNotificationDirtyReason.UNEXPECTED_EXCEPTION)) {
        continue;
      }
      FIncrementalDirtyFile dirtyFile = new FIncrementalDirtyFile(info.getFile(), dirtyReason,
                                                                  VlogFNotificationProvider.getProvider());
      FIncrementalNotificationTracker.INSTANCE.addDirtyResource(project, dirtyFile);
    }
  }

  /**
   * Called per parsed file in an incremental build: computes that file's delta, then rebuilds the
   * implicit generate members of its scopes. Any exception is logged, not thrown.
   */
  public void postIncrementalBuild(VlogFileInfo fileInfo) {
    try {
      building = true;
      guiUtils.resetTimer();
      
      ParserPath path = fileInfo.getParserPath();
      deltaContainer.addParserPath(path, false);
      String message = "DEBUG VLOG: ";
      long timeMs = 0;
      timeMs = System.currentTimeMillis();
      deltaContainer.computeDelta(path, this);
      DVTLogger.INSTANCE.logDebug(message + "Remove Dirty Elements [" + (System.currentTimeMillis() - timeMs) + " ms]");

      // With no scopes in the current file nothing needs rebuilding; building stays true because
      // no finally clears it.
      if (deltaContainer.currentFileScopes == null || deltaContainer.currentFileScopes.isEmpty()) {
        return;
      }
      // Implicit generate members are rebuilt for every declaration of every scope of the changed
      // file, after computeDelta has removed the dirty elements.
      for (RfNamedElement namedElem : deltaContainer.currentFileScopes) {
        Collection<RfDefElement> declarations = namedElem.getDeclarations();
        if (declarations != null && !declarations.isEmpty()) {
          for (RfDefElement defElement : declarations) {
            rebuildImplicitGenerateMembers(defElement, namedElem);
          }
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Triggered at the end of an incremental build: resolves the imports and the class parents for the
   * changed files and refreshes the related problems.
   *
   * @param compileInfos the compiled files; if null or empty, nothing is done
   */
  public void postIncrementalBuild(Set<FileCompileInfo> compileInfos) {
    try {
      // Also returns when no delta container exists; the pending ports and signal requests then
      // stay queued.
      if ((compileInfos == null) || compileInfos.isEmpty() || deltaContainer == null) {
        return;
      }
      if (BuildConfigManager.isDebugIncrementalBuild(project)) {
        DVTLogger.INSTANCE.logInfo(deltaContainer.toString());
      }
      String message = "DEBUG VLOG: ";
      long timeMs = 0;
      
      Utils.getInstance().clearSemanticErrors(project);
      // In test mode a copy of the container is kept so tests can inspect the delta after this
      // build has finished with it.
      if (TestHelper.isTestMode()) TestHelper.deltaContainer = new IncrementalDeltaContainer(deltaContainer);

      Set<ParserPath> parserPaths = deltaContainer.getParserPaths();

      refreshLazyViews(parserPaths);

      // Cached specializations of changed classes are dropped before import and parent resolution,
      // so they get rebuilt from the new class bodies.
      if (deltaContainer.changedClasses != null) {
        for (Iterator<RfClass> iterator = deltaContainer.changedClasses.iterator(); iterator.hasNext();) {
          RfClass class1 = iterator.next();
          class1.cleanSpecializations();
        }
      }

      semanticErrorsTable.clearForFiles(SemanticErrorsCategory.RESOLVE_IMPORTS, this, parserPaths);
      semanticErrorsTable.clearForElements(SemanticErrorsCategory.RESOLVE_IMPORTS, deltaContainer.deltaByPath);

      timeMs = System.currentTimeMillis();
      // Set before each phase so that errors reported while the phase runs are filed under that
      // category; the clear calls just above remove the old entries of the same category first.
      semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_IMPORTS;
      resolveImportsIncremental(deltaContainer, this, true, true, true);
      // Runs only after resolveImportsIncremental, which may queue ports here; each port is
      // adjusted once and the list is replaced in finally, so a failure midway never leaves stale
      // ports for the next build.
      try {
        for (Iterator<RfPort> iterator = pendingPorts.iterator(); iterator.hasNext();) {
          RfPort port = iterator.next();
          internalAdjustInterfaceStructPort(port);
        }
      } finally {
        pendingPorts = new ArrayList<>();
      }
      // Implicit signal requests are collected during import resolution and handled only after it;
      // the list is swapped for a fresh one even if a request throws, so none is replayed on the
      // next build.
      try {
        for (Iterator<RfImplicitSignalRequest> iterator = implicitSignalRequests.iterator(); iterator.hasNext();) {
          RfImplicitSignalRequest request = iterator.next();
          RfInstanceHolder.internalAddImplicitSignal(request, this);
        }
      } finally {
        implicitSignalRequests = new ArrayList<>();
      }
      DVTLogger.INSTANCE.logDebug(message + "Resolve Imports [" + (System.currentTimeMillis() - timeMs) + " ms]");

      semanticErrorsTable.clearForFiles(SemanticErrorsCategory.CLASS_PARENTS, this, parserPaths);
      semanticErrorsTable.clearForElements(SemanticErrorsCategory.CLASS_PARENTS, deltaContainer.deltaByPath);

      timeMs = System.currentTimeMillis();
      // Class parents are resolved only after the imports, so lookups made while resolving parents
      // can see the imported names.
      semanticErrorsCategory = SemanticErrorsCategory.CLASS_PARENTS;
      resolveClassParentsIncremental(deltaContainer, this);
      DVTLogger.INSTANCE.logDebug(message + "Resolve Class Parents [" + (System.currentTimeMillis() - timeMs) + " ms]");


      // Only the two categories recomputed above are refreshed; problems of other categories stay
      // as they were.
      updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.RESOLVE_IMPORTS, SemanticErrorsCategory.CLASS_PARENTS}, false, false);

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }


  /**
   * Triggered in a mixed-language incremental build before the elaboration phase.
   *
   * @param compileInfos the compiled files
   * @param dirtyViewNamesSet collects the names of the views to refresh
   */
  public void postMixedLangIncrementalBuildPreElab(Set<FileCompileInfo> compileInfos, Set<String> dirtyViewNamesSet) {
    try {
      building = true;
      if (deltaContainer == null) {
        // With no delta container every view is marked dirty; this call throws if the given set is
        // null, and the exception is logged.
        dirtyViewNamesSet.addAll(ViewsUtils.allViewClassNames);
      } else {
        if ((deltaContainer.viewClassNames != null) && (dirtyViewNamesSet != null)) {
          dirtyViewNamesSet.addAll(deltaContainer.viewClassNames);
        }
      }
      refreshDeltaContainer();
      // While a build is running, only the delta listeners and dirty view names are handled here;
      // the errors are cleared and problems refreshed later, when no build is running.
      if (buildRunning) {
        return;
      }
      
      Utils.getInstance().clearSemanticErrors(project);

      clearPendingState();

      // All categories are refreshed, because the semantic errors of the whole project were just
      // cleared.
      updateProblems(SemanticErrorsCategory.values(), false, false);
    } catch (BuildCancelException e) {
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Triggered in a mixed-language incremental build after the elaboration phase: runs the incremental checks,
   * refreshes the related problems and reconnects the affected files to their editors.
   *
   * @param compileInfos the compiled files; if null or empty, the problems of the project are cleared
   */
  public void postMixedLangIncrementalBuildPostElab(Set<FileCompileInfo> compileInfos, Set<String> namesSet) {
    try {
      // Checked before any work so a cancelled build skips the checks; the finally block still
      // resets the build flags.
      checkBuildCanceled(true);
      building = true;
      // With nothing compiled, the error and warning problems of the project are cleared instead
      // of recomputed.
      if ((compileInfos == null) || compileInfos.isEmpty() || deltaContainer == null) {
        DVTProblemsUiUpdaterRegistry.registerUpdater(VlogProblemCategories.SEMANTIC_ERRORS.getId()).clear(project);
        DVTProblemsUiUpdaterRegistry.registerUpdater(VlogProblemCategories.SEMANTIC_WARNINGS.getId()).clear(project);
        return;
      }

      String message = "DEBUG VLOG: ";
      long timeMs = 0;

      Set<ParserPath> compiledPaths = toParserPaths(compileInfos);
      boolean useParallel = BuildConfigManager.isParallelChecksEnabled(project);
      FullChecksAndLibs checksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);
      FullChecksKind checksKind = checksAndLibs.getFullChecksKind(isLintingEnabled());
      IncrementalChecksKind incrementalChecks = BuildConfigManager.getIncrementalChecksKind(project, isLintingEnabled());
      Map<String, Set<String>> libNamesMap = checksAndLibs.getLibraryAndPackageNames(includeAllLibraries);
      // When full or incremental checks are off, the old results of the four check categories are
      // marked obsolete instead of being recomputed.
      if ((checksKind == FullChecksKind.OFF) || (incrementalChecks == IncrementalChecksKind.OFF)) {
        semanticErrorsTable.setAllObsolete(SemanticErrorsCategory.DUPLICATES);
        semanticErrorsTable.setAllObsolete(SemanticErrorsCategory.UNUSED_SIGNALS);
        semanticErrorsTable.setAllObsolete(SemanticErrorsCategory.ENCRYPT_PRAGMAS);
        semanticErrorsTable.setAllObsolete(SemanticErrorsCategory.CUSTOM_PRAGMAS);
      } else {
        // Each check clears its category for the delta files just before it runs, so results for
        // other files are kept.
        Set<ParserPath> paths = deltaContainer.getParserPaths();
        semanticErrorsTable.clearForFiles(SemanticErrorsCategory.DUPLICATES, this, paths);
        timeMs = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.DUPLICATES;
        visitContainer(deltaContainer, checksKind, libNamesMap);
        DVTLogger.INSTANCE.logDebug(message + "Check Duplicates [" + (System.currentTimeMillis() - timeMs) + " ms]");

        semanticErrorsTable.clearForFiles(SemanticErrorsCategory.UNUSED_SIGNALS, this, paths);
        timeMs = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
        checkUnusedIncremental(deltaContainer, checksKind, libNamesMap, true, useParallel);
        DVTLogger.INSTANCE.logDebug(message + "Check unused signals [" + (System.currentTimeMillis() - timeMs) + " ms]");

        semanticErrorsTable.clearForFiles(SemanticErrorsCategory.ENCRYPT_PRAGMAS, this, paths);
        timeMs = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.ENCRYPT_PRAGMAS;
        checkEncryptedPragmas();
        DVTLogger.INSTANCE.logDebug(message + "Check encrypt pragmas [" + (System.currentTimeMillis() - timeMs) + " ms]");

        semanticErrorsTable.clearForFiles(SemanticErrorsCategory.CUSTOM_PRAGMAS, this, paths);
        timeMs = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;
        boolean checked = checkCustomPragmas(compiledPaths);
        if (checked) {
          DVTLogger.INSTANCE.logDebug(message + "Check custom pragmas [" + (System.currentTimeMillis() - timeMs) + " ms]");
        }
      }

      // The factory is deep-cleaned and dropped once the checks are done with it.
      if (xvmFactory != null) {
        xvmFactory.deepClean();
        xvmFactory = null;
      }

      updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.DUPLICATES, SemanticErrorsCategory.UNUSED_SIGNALS,
                                                  SemanticErrorsCategory.ENCRYPT_PRAGMAS, SemanticErrorsCategory.CUSTOM_PRAGMAS},
                     false, false);
      if (buildRunning) {
        Utils.getInstance().updatePersistence(this, true, true, false);
      }
      /* reconnect all the affected files to their editors */
      Set<ParserPath> filesToAdjust = getFilesForIncrementalHighlight();
      if ((filesToAdjust != null) && !filesToAdjust.isEmpty() && (editorsByPath != null)) {
        for (ParserPath path : filesToAdjust) {
          // A delta file that was not compiled in this build is connected as cached.
          boolean bhasCached = (compiledPaths == null) || !compiledPaths.contains(path);
          connectPathToEditor(path, bhasCached);
          RfFileDef fdef = this.getFileDefUsingParserPath(path);
          DVTEditor dedit = editorsByPath.get(path);
          Utils.getInstance().onFileOpened(fdef, dedit);
          // Check if it is a preprocessed file and if so, then connect it also
          connectMappedPreprocFile(path);
        }
      }
      // Runs as a background system job, so it does not hold up the build thread.
      refreshOpenEditors();
      addDirtyResources(compileInfos, FNotificationDirtyReason.ELABORATION);
      VlogPrecompiledDBUtils.restartAutoLoadThread(this, deltaContainer.getParserPaths());
    } catch (BuildCancelException e) {
    } catch (Exception e) {
      // On a failure every compiled file is marked dirty, whatever the elaboration reports.
      addDirtyResources(compileInfos, FNotificationDirtyReason.UNEXPECTED_EXCEPTION);
      DVTLogger.INSTANCE.logError(e);
    } finally {
      VerissimoCompilationChecks checks = VerissimoAfterCompilationLauncher.getInstance().getChecks(project);
      if (checks != null && checks.getChecksKind().contains(VerissimoChecksKind.INCREMENTAL_BUILD)) {
        VerissimoAfterCompilationLauncher.getInstance().collectModifiedPaths(deltaContainer);
      }
      // Widget painting is posted to the SWT display thread, because this method may run on a
      // build thread.
      Display.getDefault().asyncExec(
        () -> FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC));
      if (buildRunning) {
        if (deltaContainer != null) {
          // Parsing end is announced only while a build is running and a delta exists.
          notifyParsingEndUsingParserPath(deltaContainer.getParserPaths());
        }
      }
      building = false;
      buildRunning = false;
    }
  }

  /**
   * Connects the file mapped to a preprocessed file to its editor, if any.
   */
  private void connectMappedPreprocFile(ParserPath parserPath) {
    
    PreprocConstCommon.PreprocFileType preprocFileType = PreprocUtils.getInstance().getFileType(
        getProject(), parserPath);
    // A file without a preprocessing type, or whose type maps to no file, gets no second
    // connection.
    if (preprocFileType == null)
      return;
    
    String mappedFile = preprocFileType.getMappedFilePath(
        project, 
        parserPath.path);
    
    if (mappedFile == null)
      return;

    // At this point, we have to connect the found editor, if any
    connectPathToEditor(new ParserPath(mappedFile), true);
  }

  /**
   * Clears the elaboration-related problems before an elaboration.
   *
   * @param initialRegime   if false, only the current category is set
   * @param fullRegime      if true, the problems of all files are cleared; otherwise only those of the delta container
   */
  @Override
  public void preElaborationSetup(boolean initialRegime, boolean fullRegime) {
    semanticErrorsCategory = SemanticErrorsCategory.ELABORATION;
    if (!initialRegime) {
      return;
    }
    if (!fullRegime && (deltaContainer == null)) {
      return;
    }
    /* both for full and incremental regime, delete any pre-existent dpic-related markers and all elaboration-related ones */
    semanticErrorsTable.clearForFiles(SemanticErrorsCategory.DPIC_METHODS, this, fullRegime ? null : deltaContainer.getParserPaths());
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.DPIC_METHODS, fullRegime ? null : deltaContainer.deltaByPath);
    semanticErrorsTable.clearForFiles(SemanticErrorsCategory.ELABORATION, this, fullRegime ? null : deltaContainer.getParserPaths());
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.ELABORATION, fullRegime ? null : deltaContainer.deltaByPath);
    semanticErrorsTable.clearForFiles(SemanticErrorsCategory.UNELABORATED_ELEMENTS, this, fullRegime ? null : deltaContainer.getParserPaths());
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.UNELABORATED_ELEMENTS, fullRegime ? null : deltaContainer.deltaByPath);
  }

  /**
   * Adds the dirty elements to the delta container and clears their unelaborated-elements problems.
   */
  @Override
  public void preElaborationIncrementalSetup(Map<ParserPath, Set<IRfNamedElement>> arenasWithDirtyFiles) {
    semanticErrorsCategory = SemanticErrorsCategory.ELABORATION;
    if (deltaContainer != null) {
      // Dirty elements are collected only when a delta container exists, but their
      // unelaborated-element problems are cleared either way.
      arenasWithDirtyFiles.forEach((parserPath, elems) -> {
        deltaContainer.dirtyElements.addAll(elems);
      });
    }
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.UNELABORATED_ELEMENTS, arenasWithDirtyFiles);
  }

  /**
   * Clears the elaboration-related problems of the given elements before an un-elaboration.
   *
   * @param initialRegime   if false, only the current category is set
   * @param fullRegime      if false and there is no delta container, nothing is cleared
   * @param arenasWithFilesToUnelaborate the elements to be un-elaborated, by file
   */
  @Override
  public void preUnelaborationSetup(boolean initialRegime, boolean fullRegime, Map<ParserPath, Set<IRfNamedElement>> arenasWithFilesToUnelaborate) {
    semanticErrorsCategory = SemanticErrorsCategory.UNELABORATED_ELEMENTS;
    if (!initialRegime) {
      return;
    }
    if (!fullRegime && (deltaContainer == null)) {
      return;
    }
    /* both for full and incremental regime, delete all markers owned by the elaborated elements */
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.ELABORATION, arenasWithFilesToUnelaborate);
    semanticErrorsTable.clearForElements(SemanticErrorsCategory.DPIC_METHODS, arenasWithFilesToUnelaborate);
  }


  /**
   * Triggered when running a DPI-C check
   */
  public void postDPICCheck() {
    updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.DPIC_METHODS}, false, false);
  }

  /**
   * Triggered at the end of an elaboration; refreshes the elaboration-related problems.
   *
   * @param initialRegime a flag indicating the "initial" regime at the start of the elaboration process
   * @param fullRegime    if true, it indicates a full elaboration process; otherwise an incremental one
   */
  @Override
  public void updateElaborationMarkers(boolean initialRegime, boolean fullRegime) {
    updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.ELABORATION, SemanticErrorsCategory.UNELABORATED_ELEMENTS},
                   initialRegime, fullRegime);
  }

  private void refreshOpenEditors() {
    // Re-announces every open editor with no content yet as opened, so it is connected to the
    // rebuilt model.
    Job job = new Job("") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        for (IEditorPart editor : ro.evvono.dvt.ui.Utils.getEmptyEditorParts()) {
          if (!(editor instanceof DVTEditor)) {
            continue;
          }
          Utils.getInstance().onEditorOpened((DVTEditor) editor);
        }
        return Status.OK_STATUS;
      }
    };
    job.setSystem(true);
    job.schedule();
  }

  /**
   * Returns the parser paths of the files in the current incremental delta.
   *
   * @return the parser paths, or an empty set if there is no delta container
   */
  public Set<ParserPath> getFilesForIncrementalHighlight() {
    if (deltaContainer == null) {
      return Collections.emptySet();
    }
    // Delta files are mapped to their parser paths; duplicate paths collapse into one entry of the
    // set.
    return deltaContainer.getDeltaFilesParserPath(false).stream().map((fileWrapper) -> fileWrapper.getParserPath())
        .collect(Collectors.toSet());
  }

  private void connectPathToEditor(ParserPath parserPath, boolean hasCached) {
    // Without the editor map no file is connected; a path with no editor passes a null editor on.
    if (editorsByPath == null) {
      return;
    }
    DVTEditor dvtEditor = editorsByPath.get(parserPath);
    // A fresh map is given on each call, so no state is shared between connections.
    connectFileToDocument(parserPath, dvtEditor, hasCached, new HashMap<>());
  }
}
