package ro.evvono.vlogdt.model.reflection;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.floatingwidgets.FNotificationFactory;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.VlogFileInfo;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LCache;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Reflection project.
 */
public class RfProject extends RfNamedElement
    implements IELProject, IRfSingleLangProject {

  private static final String NON_TOP_FILES = "non-top-files";

  private RfProjectContent fRfProjectContent = new RfProjectContent();

  private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;

  private static transient AtomicInteger macroExpansionsCounter = new AtomicInteger(0);
  private static transient AtomicInteger macroDefinitionsCounter = new AtomicInteger(0);
  private static transient AtomicInteger fileCounter = new AtomicInteger(0);

  private transient IProject project;

  private transient boolean building;

  private transient RfFileDef currentFileDef;
  private transient VlogMacroZone macroZone;
  private transient String currentLibraryName;
  private transient String libraryName;
  private transient String buildConfigPath;
  private transient BuildScope buildScope;
  private transient IncrementalDeltaContainer deltaContainer;
  private transient Map<ParserPath, DVTEditor> editorsByPath;
  private transient boolean buildRunning;
  private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();
  private transient IProgressMonitor progressMonitor;
  private transient RfXvmFactory xvmFactory;
  private transient ChangedFilesManager changedFilesManager;

  private transient SemanticErrorsCategory semanticErrorsCategory;
  private transient boolean checksEnabled2;

  /** Log to build console */
  private void logToBuildConsole(final String _MESSAGE, final boolean _DUMP_TO_FILE) {
    final DVTBuildConsoleCommon _DVTBuildConsoleCommon = DVTBuildConsoleRegistry.getConsole(getProject());
    _DVTBuildConsoleCommon.printMessage(_MESSAGE, _DUMP_TO_FILE ? DVTBuildConsoleCommon.MessageSink.REPORT : DVTBuildConsoleCommon.MessageSink.CONSOLE);
  }

  @Override
  public void printScope(StringBuilder sb, boolean onlyNames) {
  }

  @Deprecated
  protected boolean isSemanticErrorCheck() {
    return true;
  }

  @Deprecated
  protected boolean isSemanticWarningCheck() {
    return true;
  }

  /**
   * Synchronize included files with this project.
   */
  private void registerFileDefinitions() {
    try {
      VlogFileInstance fileInstance = getPreprocessingTable().getTopFileInstance();
      // A null result means the top file's include list was null, and nothing is registered for
      // any file.
      List<VlogFileInstance> allFileInstances = collectIncludedInstances(fileInstance.getIncludedInstances());
      if (allFileInstances == null) return; // there was a problem with the top file's included instances

      // The top file goes first, so its file definition exists before any included file looks up
      // its container.
      allFileInstances.add(0, fileInstance); // also add the top file

      for (VlogFileInstance fi : allFileInstances) {
        ParserPath parserPath = fi.getParserPath();
        // we only register files that have a parser path
        if (parserPath == null) continue;

        // File definitions are keyed by canonical parser path, so one file reached through several
        // includes gets a single definition.
        RfFileDef fileDef = getFileDefUsingParserPath(parserPath);
        if (fileDef == null) {
          fileDef = new RfFileDef(fi.getShortFileName(), fi.getIndex(), parserPath, fi.getUndeclaredElements() != null, this);
          fRfProjectContent.fParserPath2FileDefMap.put(parserPath.toCanonical(), fileDef);
        }

        // only files without a semantic scope get one assigned here
        if (fi.getSemanticScope() == null) {
          // get the scope at the include location
          VlogIncludingScope includingScope = fi.getIncludingScope();
          // A file is left unscoped when its including scope, including instance, container
          // definition or definition element cannot be found.
          if (includingScope == null) continue;
          VlogFileInstance includingInstance = includingScope.getIncludingInstance();
          if (includingInstance == null) continue;
          RfFileDef containerFileDef = getFileDefUsingParserPath(includingInstance.getParserPath());
          if (containerFileDef == null) continue;
          RfDefElement defElement = containerFileDef.getScope(includingScope.getIncludingOffset(), false, null);
          if (defElement == null) continue;
          final RfNamedElement namedElement = defElement.getNamedElement();

          final ParserPath _PATH = fi.getParserPath();

          // no named scope: create a library (or get existing one) and assign it to the file instance
          if (namedElement == null) {
            // With no named element at the include offset, the file gets a library named from the
            // file instance, shared by all files that map to the same name.
            final String _LIB_NAME = toCanonicalLibraryNameIgnoreCase(fi);
            final RfLibrary scopeLibrary = getOrCreateLibrary(_LIB_NAME);
            fi.setSemanticScope(scopeLibrary);
            fileDef.addNamedElement(scopeLibrary);
            // if the scope is the project, reuse the semantic scope of the including instance
          } else if (namedElement instanceof RfProject && includingInstance.getSemanticScope() != null) {
            final RfNamedElement _NAMED_ELEMENT = includingInstance.getSemanticScope();
            fi.setSemanticScope(_NAMED_ELEMENT);
            fileDef.addNamedElement(_NAMED_ELEMENT);
            //otherwise, assign the scope found at the include location
          } else {
            fi.setSemanticScope(namedElement);
            fileDef.addNamedElement(namedElement);
          }
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Returns a list of {@link VlogFileInstance} directly or indirectly included in the list given as argument.
   *
   * @param includedInstances the directly included instances
   * @return all included instances, or null if the argument is null
   */
  private List<VlogFileInstance> collectIncludedInstances(List<VlogFileInstance> includedInstances) {
    // A null list ends the recursion for that branch, and a null from a child is added through the
    // null-protected list.
    if (includedInstances == null) return null;

    //the null protected list is used for eliminating null values
    final NullProtectedList<VlogFileInstance> ret = new NullProtectedList<>();
    ret.addAll(includedInstances);
    //recursive call to collect all the included instances
    for (final VlogFileInstance currFileInstance : includedInstances) {
      ret.addAll(collectIncludedInstances(currFileInstance.getIncludedInstances()));
    }

    return ret;
  }



  @Override
  public void cleanIncrementalDeltaContainer() {
    if (deltaContainer == null) return;
    // The container is reset and dropped, so the next incremental call starts with a fresh one.
    deltaContainer.reset();
    deltaContainer = null;
  }

  @Override
  public void collectIncrementalChangedPackages(final Map<LanguageKind, List<IRfPackageElement>> _CHANGED_PACKAGES) {
    // Nothing is collected when there is no delta or no map; only the VLOG entry of the map is
    // filled.
    if (deltaContainer == null || _CHANGED_PACKAGES == null) return;
    deltaContainer.collectPackages(_CHANGED_PACKAGES.get(LanguageKind.VLOG));
  }

  @Override
  public void collectIncrementalChangedNonDesignElements(final Map<LanguageKind, Set<IRfNamedElement>> _CHANGED_NON_DESIGN_ELEMENTS) {
    if (deltaContainer == null || _CHANGED_NON_DESIGN_ELEMENTS == null) return;
    deltaContainer.collectNonDesignElements(_CHANGED_NON_DESIGN_ELEMENTS.get(LanguageKind.VLOG));
  }

  @Override
  public void collectIncrementalDeltaInstances(final Map<LanguageKind, List<IRfInstanceElement>> _INSTANCES) {
    if (deltaContainer == null || _INSTANCES == null) return;
    deltaContainer.collectInstances(_INSTANCES.get(LanguageKind.VLOG));
  }

  @Override
  public void collectIncrementalDeltaDesigns(final Map<LanguageKind, List<IRfDesignElement>> _DESIGNS) {
    if (deltaContainer == null || _DESIGNS == null) return;
    deltaContainer.collectDesignElements(_DESIGNS.get(LanguageKind.VLOG));
  }

  @Override
  public void collectIncrementalDeltaBlocks(Map<LanguageKind, List<IRfDesignElement>> _BLOCKS) {
  }

  @Override
  public boolean hasIncrementalStructuralDesignChanges() {
    if (deltaContainer != null && deltaContainer.needsRebuild()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean hasIncrementalRemovedDescriptions() {
    if (deltaContainer != null && deltaContainer.hasInstanceChanges()) {
      return true;
    }
    return false;
  }

  /**
   * Clearing the usage-before-declaration scope makes it be recomputed for the next build.
   */
  public void cleanIncremental(final ParserPath _PATH) {
    try {
      usageBeforeDeclarationScope = null;
      buildRunning = true;

      if (deltaContainer == null) deltaContainer = new IncrementalDeltaContainer();
      // The path is recorded in the delta before the file is cleaned, so the removed contents are
      // tracked as changes.
      deltaContainer.addParserPath(_PATH, false);
      cleanFile(_PATH, deltaContainer);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public void incrementalBuild(final VlogFileInfo _VLOG_FILE_INFO) {
    try {
      building = true;

      if (deltaContainer == null) deltaContainer = new IncrementalDeltaContainer();
      final ParserPath _PARSER_PATH = _VLOG_FILE_INFO.getParserPath();
      deltaContainer.addParserPath(_PARSER_PATH, false);

      final IDVTFileInstance _DVT_FILE_INSTANCE = _VLOG_FILE_INFO.getFileInstance();
      if (_DVT_FILE_INSTANCE != null) {
        // files that are not compiled are assigned to the non-top library
        if (!isCompiled(_PARSER_PATH)) {
          assignToNonTopLibrary(_PARSER_PATH);
        }

        currentFileDef = getOrCreateFileDef((VlogFileInstance) _DVT_FILE_INSTANCE, true);
        currentLibraryName = getName(currentFileDef.getEnclosingLibrary());
        final RfNamedElement _NAMED_ELEMENT = ((VlogFileInstance) _DVT_FILE_INSTANCE).getSemanticScope();
        libraryName = getName(_NAMED_ELEMENT == null ? null : _NAMED_ELEMENT.getEnclosingPackage());
        // The index is pushed only when the file's scope is an instance holder or a generate
        // block.
        if (buildScope != null && (_NAMED_ELEMENT instanceof RfInstanceHolder || _NAMED_ELEMENT instanceof RfGenerateBlock)) buildScope.pushIndex();
        cleanInstance(((VlogFileInstance) _DVT_FILE_INSTANCE));
        ((VlogFileInstance) _DVT_FILE_INSTANCE).setIsIncrementalCompiled();
        // Any precompiled data for this file is invalidated so the database does not serve stale
        // contents.
        if (PrecompiledDBUtils.isPrecompiledFile(project, _PARSER_PATH)) PrecompiledDBUtils.invalidatePrecompiledFile(project, _PARSER_PATH.path);
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError("RfProject.build()", e);
    }
  }

  private void assignToNonTopLibrary(final ParserPath _PATH) {
    // The explicit mapping is created on first use, and its insertion order is kept.
    if (fRfProjectContent.fFileToLibraryExplicitMapping == null) fRfProjectContent.fFileToLibraryExplicitMapping = new LinkedHashMap<>();
    fRfProjectContent.fFileToLibraryExplicitMapping.put(_PATH.path, NON_TOP_FILES);
    // create a "lib" to hold the non-top files
    startLibrary(NON_TOP_FILES, false);
  }

  public String getName(final RfNamedElement _NAMED_ELEMENT) {
    if (_NAMED_ELEMENT == null) return null;
    return _NAMED_ELEMENT.getName();
  }

  /**
   * Clears the port kind for ports whose type is not an interface or modport; otherwise clears the direction of the data type.
   */
  public void internalAdjustInterfaceStructPort(final RfPort _RF_PORT) {
    if (_RF_PORT == null) return;
    final DataType _RAW_DATA_TYPE = _RF_PORT.getRawDataType();
    if (_RAW_DATA_TYPE == null) return;
    final RfNamedElement _TMP_PARENT = _RF_PORT.getEnclosingScope();
    if (_TMP_PARENT == null) return;
    // A copy of the type with its unpacked dimension removed is resolved, so an array of
    // interfaces still resolves to the interface type and the port's own type is untouched.
    final DataType _TMP_TYPE = _RAW_DATA_TYPE.copy();
    _TMP_TYPE.setUnpackedDimension(null);
    final RfAssociatedTypeWrapper _RF_ASSOCIATED_TYPE_WRAPPER = new RfAssociatedTypeWrapper(_TMP_TYPE, _TMP_PARENT);
    final IRfNamedElement _ASSOCIATED_TYPE = _RF_ASSOCIATED_TYPE_WRAPPER.getAssociatedTypeNoLastLevelParams();
    // An unresolved type is handled like an interface: only the direction is cleared, and the port
    // kind is kept.
    if (_ASSOCIATED_TYPE == null || _ASSOCIATED_TYPE instanceof RfInterface || _ASSOCIATED_TYPE instanceof RfModport) {
      _RAW_DATA_TYPE.setDirection(0);
    } else {
      _RF_PORT.setRawPortKind(0);
    }
  }

  public void postMixedLangFullBuildPreElab(final FullChecksAndLibs _FULL_CHECKS_AND_LIBS, final boolean _REPORT_PROGRESS) {
    try {
      long _START_TIME = 0;
      checkBuildCanceled(true);

      // In precompile save mode, no imports are resolved in this pre-elaboration step.
      if (BuildConfigManager.isVlogPrecompileSave(project)) return;
      initPredefinedGlobal();

      final DVTThreadDumpCollectorAttributes _ATTRIBUTES = BuildConfigManager.getThreadDumpAttributes(getProject());
      if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RI)) {
        DVTThreadDumpCollector.resume(_ATTRIBUTES.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RI),
            "Start (VLOG - RI) build stage...");
      }
      _START_TIME = System.currentTimeMillis();
      semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_IMPORTS;
      // The category is set before resolving, so errors raised during resolution are filed under
      // RESOLVE_IMPORTS.
      resolveImports2(true, false, true);
      if (_REPORT_PROGRESS) logToBuildConsole("Performing mixed post full build step (VLOG - RI) [" + (System.currentTimeMillis() - _START_TIME) + " ms] ...", true);
      if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RI)) {
        DVTThreadDumpCollector.pause("Finish (VLOG - RI) build stage...");
      }
    } catch (BuildCancelException e) {
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public void postMixedLangFullBuildPostElab(final FullChecksAndLibs _FULL_CHECKS_AND_LIBS, final boolean _REPORT_PROGRESS) {
    try {
      // This is read once, so the checks and the save scheduling below agree on the mode even if
      // the configuration changes during the pass.
      final boolean _IS_PRECOMPILE_SAVE_POST_ELAB = BuildConfigManager.isVlogPrecompileSave(project);
      long _START_TIME = 0;
      checkBuildCanceled(true);

      if (!_IS_PRECOMPILE_SAVE_POST_ELAB) {
        // get full checks value
        final FullChecksKind _FULL_CHECKS_INDEX = _FULL_CHECKS_AND_LIBS.getFullChecksKind(this.checksEnabled2);
        final Map _LIB_AND_PACKAGE_NAMES = _FULL_CHECKS_AND_LIBS.getLibraryAndPackageNames(this.checksEnabled2);

        final DVTThreadDumpCollectorAttributes _ATTRIBUTES = BuildConfigManager.getThreadDumpAttributes(getProject());
        final Collection<RfLibrary> _LIBRARIES = getLibraries();
        // Problems from the import and class-parent stages are published before the duplicate and
        // unused-signal checks run.
        updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.RESOLVE_IMPORTS, SemanticErrorsCategory.CLASS_PARENTS}, true, _REPORT_PROGRESS);

        if (_FULL_CHECKS_INDEX != FullChecksKind.OFF) {
          final boolean _IS_UNUSED_CHECK_OPTION_ENABLED = BuildConfigManager.isUnusedCheckOptionEnabled(project);

          // visit duplicates
          if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RD)) {
            DVTThreadDumpCollector.resume(_ATTRIBUTES.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RD),
                "Start (VLOG - RD) build stage...");
          }
          _START_TIME = System.currentTimeMillis();
          semanticErrorsCategory = SemanticErrorsCategory.DUPLICATES;
          visitLibraries(_LIBRARIES, _FULL_CHECKS_INDEX, _LIB_AND_PACKAGE_NAMES);
          if (_REPORT_PROGRESS) logToBuildConsole("Performing mixed post full build step (VLOG - RD) [" + (System.currentTimeMillis() - _START_TIME) + " ms] ...", true);
          if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_RD)) {
            DVTThreadDumpCollector.pause("Finish (VLOG - RD) build stage...");
          }

          final EncryptedCodeAutoFilter _ENCRYPTED_CODE_AUTO_FILTER = getEncryptedCodeAutoFilter();
          if (_ENCRYPTED_CODE_AUTO_FILTER != null && _ENCRYPTED_CODE_AUTO_FILTER.hasEnabledEncryptedCodeAuto()) {
            RfEncryptedCodeAutoManager.defineAutoApiForProject(this, _ENCRYPTED_CODE_AUTO_FILTER);
          }

          // check for unused signals
          if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_US)) {
            DVTThreadDumpCollector.resume(_ATTRIBUTES.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_US),
                "Start (VLOG - US) build stage...");
          }
          _START_TIME = System.currentTimeMillis();

          semanticErrorsCategory = SemanticErrorsCategory.UNUSED_SIGNALS;
          checkUnusedSignals(_LIBRARIES, _FULL_CHECKS_INDEX, _LIB_AND_PACKAGE_NAMES, true, _IS_UNUSED_CHECK_OPTION_ENABLED);
          if (_REPORT_PROGRESS) logToBuildConsole("Performing mixed post full build step (VLOG - US) [" + (System.currentTimeMillis() - _START_TIME) + " ms] ...", true);
          if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_US)) {
            DVTThreadDumpCollector.pause("Finish (VLOG - US) build stage...");
          }
        }

        if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_EP)) {
          DVTThreadDumpCollector.resume(_ATTRIBUTES.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_EP),
              "Start (VLOG - EP) build stage...");
        }
        _START_TIME = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.ENCRYPT_PRAGMAS;
        // the pragma check always runs, the non-short-circuit '&' keeps it from being skipped
        if (_REPORT_PROGRESS & checkEncryptedPragmas()) {
          logToBuildConsole("Performing mixed post full build step (VLOG - EP) [" + (System.currentTimeMillis() - _START_TIME) + " ms] ...", true);
        }
        if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_EP)) {
          DVTThreadDumpCollector.pause("Finish (VLOG - EP) build stage...");
        }

        if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_CP)) {
          DVTThreadDumpCollector.resume(_ATTRIBUTES.getInterval(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_CP),
              "Start (VLOG - CP) build stage...");
        }
        _START_TIME = System.currentTimeMillis();
        semanticErrorsCategory = SemanticErrorsCategory.CUSTOM_PRAGMAS;
        if (_REPORT_PROGRESS & checkCustomPragmas(getRfCompiledFiles().fCompiledFiles)) {
          logToBuildConsole("Performing mixed post full build step (VLOG - CP) [" + (System.currentTimeMillis() - _START_TIME) + " ms] ...", true);
        }
        if (_ATTRIBUTES.hasAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.VLOG_CP)) {
          DVTThreadDumpCollector.pause("Finish (VLOG - CP) build stage...");
        }
        // Problems from the four categories produced in this pass are published together, after
        // all the stages have finished.
        updateProblems(new SemanticErrorsCategory[]{SemanticErrorsCategory.DUPLICATES, SemanticErrorsCategory.UNUSED_SIGNALS, SemanticErrorsCategory.ENCRYPT_PRAGMAS,
            SemanticErrorsCategory.CUSTOM_PRAGMAS}, true, _REPORT_PROGRESS);
      }

      // A null monitor counts as not canceled, so notifications and reparsing still run when no
      // monitor was provided.
      if (progressMonitor == null || !progressMonitor.isCanceled()) {
        FNotificationFactory.INSTANCE.createPrecompiledFloatingNotification(getProject());

        // In precompile save mode, the problem checks above were skipped; only the database save
        // is scheduled for when the build finishes.
        if (_IS_PRECOMPILE_SAVE_POST_ELAB) {
          // save the precompiled database once the build is done
          final IBuildDoneListener _BUILD_DONE_LISTENER = new IBuildDoneListener() {

            @Override
            public void buildDone(final BuildFinishReason _BUILD_FINISH_REASON, final String _BUILD_CONFIG_PATH) {
              // The listener removes itself first, so a save runs at most once per registration,
              // and later builds do not trigger it again.
              DVTMixedLangModelManager.getInstance().removeBuildDoneListener(this);
              // While a split invocation is still pending, the database is not saved; the listener
              // is already removed, so this build's save is skipped entirely.
              if (SplitInvocationUtils.isSplitPending(RfProject.this.project)) {
                return;
              }

              RfProject.this.precompiledDbSave(_REPORT_PROGRESS);
              // In precompile save mode, the auto-build flag is set and a new build is requested
              // asynchronously, so it starts after this build-done notification returns.
              if (BuildConfigManager.isPrecompileSaveMode(RfProject.this.project)) {
                PrecompiledDBUtils.setPrecompileAutoBuild(true);
                RfProject.this.logToBuildConsole("\n----------------------------------------------------------------------------\n", false);
                Utils.getInstance().runAsync(() -> DVTBuildUtils.needsBuild(RfProject.this.project));
              }
            }
          };
          DVTMixedLangModelManager.getInstance().addBuildDoneListener(_BUILD_DONE_LISTENER);
        } else {
          if (PrecompiledDBUtils.isPrecompileAutoBuild()) {
            DVTMixedLangModelManager.getInstance().addBuildDoneListener(new IBuildDoneListener() {
              @Override
              public void buildDone(final BuildFinishReason _BUILD_FINISH_REASON, final String _BUILD_CONFIG_PATH) {
                // This one-shot listener raises the auto-build objection once, on the first build
                // done after a precompile auto-build.
                DVTMixedLangModelManager.getInstance().removeBuildDoneListener(this);
                ObjectionManager.getInstance().raise(Objection.PRECOMPILE_AUTO_BUILD_DONE);
              }
            });
          }

          // The flag is cleared only after the listener above has been registered, so the listener
          // still sees this build as an auto-build.
          PrecompiledDBUtils.setPrecompileAutoBuild(false);
          Utils.getInstance().reparseProject(this, false, DVTStartupConstants.autoConfigEnabled.get(), false);
        }
      }

      logEncryptedCodeSummary();

      // compute the default specialization of every non-predefined class
      accept(new IRfNamedElementVisitor() {
        @Override
        public boolean visit(final RfNamedElement _RF_NAMED_ELEMENT) {
          if (_RF_NAMED_ELEMENT.isPredefined()) return false;
          if (_RF_NAMED_ELEMENT instanceof RfDuplicate) return true;
          if (_RF_NAMED_ELEMENT instanceof RfClass) ((RfClass) _RF_NAMED_ELEMENT).getDefaultSpecialization(null);
          return true;
        }
      });

      final PreprocUtils _PREPROC_UTILS = PreprocUtils.getInstance();
      _PREPROC_UTILS.printSummary(project);

      if (editorsByPath != null && !editorsByPath.isEmpty()) {
        for (java.util.Map.Entry<ParserPath, DVTEditor> _ENTRY : editorsByPath.entrySet()) {
          Utils.getInstance().onFileOpened(getFileDefUsingParserPath(_ENTRY.getKey()), _ENTRY.getValue());
        }
      }
      VlogR2LCache.getInstance().updateCompiledFiles(compiledFiles.fCompiledFiles);
      refreshOpenEditors();
    } catch (BuildCancelException e) {
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    } finally {
      // These steps run on success, on cancel and on failure, so buildRunning never stays true and
      // listeners are always told the build is done.
      buildRunning = false;
      // The factory is deep-cleaned and dropped after every post-elaboration pass; a later build
      // has to create a new one.
      if (xvmFactory != null) {
        xvmFactory.deepClean();
        xvmFactory = null;
      }
      Utils.getInstance().scheduleReparse(this);
      // Build-done listeners, including the ones registered above, fire here, after all checks,
      // editor refreshes and the reparse schedule.
      DVTMixedLangModelManager.getInstance().fireBuildDone(isBuildCanceled());
      // The active build configuration name is recorded last, even when the build was canceled or
      // threw.
      buildConfigPath = BuildConfigManager.getActiveBuildConfigName(project);
    }
  }
}
