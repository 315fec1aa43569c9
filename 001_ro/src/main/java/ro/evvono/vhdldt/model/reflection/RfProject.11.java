package ro.evvono.vhdldt.model.reflection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.persistence.RestoreOutdatedException;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.DVTPackageConfiguration;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMixedNamedElementVisitorProxy;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeLanguage;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.r2lparser.R2LUtils;
import ro.evvono.vhdldt.ui.namechecker.NameCheckerWarningsManager;
import ro.evvono.vhdldt.utils.Utils;

@SuppressWarnings("serial")
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

  private RfProjectContent fRfProjectContent = new RfProjectContent();

  @Override
  public ElementType computeElementType(IRfNamedElement fNamedElement, ElementPath path) {
    if (fNamedElement instanceof RfArchitecture) {
      return new ElementType(ElementTypeName.ARCHITECTURE, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfLibrary) {
      return new ElementType(ElementTypeName.LIBRARY, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfPackage) {
      return new ElementType(ElementTypeName.PACKAGE, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfPackageBody) {
      return new ElementType(ElementTypeName.PACKAGE_BODY, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfTypeBody) {
      return new ElementType(ElementTypeName.TYPE_BODY, ElementTypeLanguage.VHDL);
    } else if ((fNamedElement instanceof RfBlock)) {
      if (((RfBlock) fNamedElement).isGenerate()) {
        return new ElementType(ElementTypeName.GENERATE_BLOCK, ElementTypeLanguage.VHDL);
      } else {
        return new ElementType(ElementTypeName.BLOCK, ElementTypeLanguage.VHDL);
      }
    } else if (fNamedElement instanceof RfConfiguration) {
      return new ElementType(ElementTypeName.CONFIGURATION, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfEntity) {
      return new ElementType(ElementTypeName.ENTITY, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfComponent) {
      return new ElementType(ElementTypeName.COMPONENT, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfPort) {
      return new ElementType(ElementTypeName.PORT, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfVariable && ((RfVariable) fNamedElement).isParameter() ||
      (fNamedElement instanceof RfVariable && ((RfVariable) fNamedElement).isConstant()) ||
      (fNamedElement instanceof RfVariable && ((RfVariable) fNamedElement).isSharedVariable()) ||
      (fNamedElement instanceof RfVariable && ((RfVariable) fNamedElement).isVariable()) ||
      (fNamedElement instanceof RfVariable && ((RfVariable) fNamedElement).isFile())) {
      return new ElementType(ElementTypeName.VARIABLE, ElementTypeLanguage.VHDL);
    } else if ((fNamedElement instanceof RfVariable && !((RfVariable) fNamedElement).isArgument() &&
      (((RfVariable) fNamedElement).isSignal()))) {
      return new ElementType(ElementTypeName.SIGNAL, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfFunction) {
      return new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfInstance) {
      return new ElementType(ElementTypeName.INSTANCE, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfProcess) {
      return new ElementType(ElementTypeName.PROCESS, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfType) {
      return new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfVUnit) {
      return new ElementType(ElementTypeName.VUNIT, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfPropertySequence) {
      return new ElementType(ElementTypeName.PROPERTY_SEQUENCE, ElementTypeLanguage.VHDL);
    } else if (fNamedElement instanceof RfAlias) {
      if (((RfAlias) fNamedElement).isPackageInstatiation())
        return new ElementType(ElementTypeName.PACKAGE_INSTANCE, ElementTypeLanguage.VHDL);
      else if (((RfAlias) fNamedElement).isSubprogramInstantiation())
        return new ElementType(ElementTypeName.SUBPROGRAM_INSTANCE, ElementTypeLanguage.VHDL);
      else
        return new ElementType(ElementTypeName.ALIAS, ElementTypeLanguage.VHDL);
    }

    // Null means the element has no VHDL element type here.
    return null;
  }

  @Override
  public ElementType computeElementType(IRfDefElement def, IRfNamedElement elem, ElementPath path) {
    // The named element of a definition takes precedence; the given element is used only when the
    // definition has none.
    IRfNamedElement namedElement = def.getNamedElement();
    if (namedElement != null) {
      return computeElementType(namedElement, path);
    } else {
      return computeElementType(elem, path);
    }
  }

  private transient IIdleListener idleListener;

  @Override
  public IIdleListener getIdleListener() {
    // The listener is created lazily once and reused; it is transient so it is rebuilt after
    // restore.
    if (idleListener != null) {
      return idleListener;
    }
    idleListener = new IIdleListener() {
      @Override
      public void platformIsIdle() {
        Utils.runIdleTasks(RfProject.this, false, true, false);
      }

      @Override
      public boolean isWriteDone() {
        // With no persistence object nothing can be writing, so the write counts as done.
        PersistenceBase rps = RfManager.getInstance().getPersistence(project);
        if (rps == null) {
          return true;
        }
        return rps.isNotSaving();
      }
    };
    return idleListener;
  }

  @Override
  public void deepClean() {
    if (fRfProjectContent != null) {
      fRfProjectContent.deepClean();
    }
    getFileInstancesMap();

    currentFileDef = null;

    super.deepClean();
  }

  @Override
  public boolean preRestore() {

    PersistenceBase ersistence = RfManager.getInstance().getPersistence(project);

    boolean res = ersistence.restoreCompiledFiles(this, BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());

    return res;
  }

  @Override
  public void restore(IProgressMonitor monitor) {
    // With manual-save precompile mode the project is restored without library data; otherwise the
    // regular persistence mode is used.
    RfManager.getInstance().getPersistence(project).restoreProject(this, monitor, null,
        BuildConfigManager.getPrecompileGlobalMode(project) == BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE ? BuildConfigManagerCommon.PersistenceModeWrapper
            .createDbSaveWithoutLibrary() : BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
    Utils.afterRestore(this);
    // The error category is set before resolveUses so errors raised while resolving are filed as
    // use-resolution errors.
    semanticErrorsCategory = SemanticErrorsCategory.RESOLVE_USES;
    resolveUses(this, false, false, false);
  }

  private void reportNameCheckerWarnings(Set<ParserPath> ids, int path) {
    // Old warnings are cleared even when no paths are given, so an empty or null set leaves no
    // warnings behind.
    NameCheckerWarningsManager.getInstance().clearWarnings();
    if (ids == null || ids.isEmpty()) {
      return;
    }
    for (ParserPath id : ids) {
      RfFileDef fileDef = getFileDefUsingParserPath(id);
      // Paths with no file definition in this project are skipped.
      if (fileDef == null) {
        continue;
      }
      NameCheckerWarningsManager.getInstance().reportWarnings(path, fileDef, project);
    }
  }

  /**
   * These counters change only in debug mode, so outside it they stay at zero.
   */
  public static void debugIncrement1() {
    if (DVTLogger.INSTANCE.isDebugMode())
      debugCounter1.incrementAndGet();
  }

  public static void debugIncrement2() {
    if (DVTLogger.INSTANCE.isDebugMode())
      associatedTypesCount.incrementAndGet();
  }

  public static void debugIncrement3() {
    if (DVTLogger.INSTANCE.isDebugMode())
      debugCounter3.incrementAndGet();
  }

  /**
   * Times are added into an int, so a long debug run can overflow it.
   */
  public static void incrementTime1(int time) {
    if (DVTLogger.INSTANCE.isDebugMode())
      computeAssociatedTypesTime.addAndGet(time);
  }

  @Override
  public boolean visitNamedElements(RfProject fProject, IRfNamedElementVisitor visitor) {
    if (fRfProjectContent.fLibraries != null) {
      if (!visitNamedElement(fProject, visitor, (Collection<? extends RfNamedElement>) fRfProjectContent.fLibraries.values())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Resolve configurations.
   *
   */
  @Override
  public void resolveConfigurations() {
    Collection<RfLibrary> libraries = getLibraries();
    if (libraries == null || libraries.isEmpty()) {
      return;
    }
    for (RfLibrary library : libraries) {
      Collection<RfNamedElement> confs = library.getAllConfigurations();
      for (RfNamedElement _conf : confs) {
        RfConfiguration conf = (RfConfiguration) _conf;
        conf.resolveConfiguration(this);
      }
    }
  }

  public void accept(final IRfNamedElementVisitor visitor) {
    this.visitNamedElements(this, visitor);
  }

  @Override
  public void acceptMixedProxy(final IRfMixedNamedElementVisitorProxy proxy) {
    accept(new IRfNamedElementVisitor() {
      @Override
      public boolean visit(RfNamedElement namedElement) {
        return proxy.visit(namedElement);
      }
    });
  }

  public boolean accept(RfDefElementVisitorAdapter visitor) throws Exception {
    // A null compiled-file set counts as nothing to visit and returns false, the same as a visitor
    // that stopped.
    if (compiledFiles == null) {
      return false;
    }
    for (RfFileDef file : fRfProjectContent.fParserPath2FileDefMap.values()) {
      if (!file.visit(visitor)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Visits every direct member of every library of the project.
   * @param visitor the visitor called for each member
   * @throws Exception
   */
  public void visitDirectMembersOfLibraries(final IRfNamedElementVisitor visitor) throws Exception {
    try {
      Collection<RfLibrary> libraries = getLibraries();

      if (libraries == null || libraries.isEmpty()) {
        return;
      }

      for (RfLibrary library : libraries) {
        Collection<RfNamedElement> members = library.getMembers();

        if (members == null || members.isEmpty()) {
          continue;
        }

        for (RfNamedElement element : members) {
          // The return value of visit is ignored, so a visitor cannot stop this walk early.
          visitor.visit(element);
        }
      }
    } catch (Exception ex) {
      // An RfNamedElementVisitorException is rethrown as is, so it is never wrapped twice; any
      // other failure from a visitor is wrapped in one.
      if (ex instanceof RfNamedElementVisitorException) {
        throw (RfNamedElementVisitorException) ex;
      }
      throw new RfNamedElementVisitorException(ex);
    }
  }

  private transient RfCompiledFiles compiledFiles = new RfCompiledFiles();
  private transient long changeStamp;
  private transient long lastBuildTimestamp;
  private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;

  public void postReadObject(PersistenceInputStream in) throws ClassNotFoundException,
      IOException, RestoreOutdatedException {
    // Each file definition must find its library again after reading; if one cannot, the stored
    // data is treated as outdated and restore is abandoned.
    for (RfFileDef file : fRfProjectContent.fParserPath2FileDefMap.values()) {
      if (file.restoreLibraryFromName(this) == null) {
        throw new RestoreOutdatedException();
      }
    }
  }

  public void postWriteObject(PersistenceOutputStream out) throws IOException {
  }

  @Override
  public void syncCancelSave() {
    RfManager.getInstance().getPersistence(project).cancelAndWaitForSave();

  }

  @Override
  public void getSortCandidatesForContentAssist(final IRfNamedElement[] elements, final String qualifier) {
    Arrays.sort(elements, R2LUtils.getPrefixComparator(qualifier));
  }

  private transient RfFileDef currentFileDef;
  private transient IncrementalDeltaContainer deltaContainer;
  private static transient AtomicInteger debugCounter1 = new AtomicInteger(0);
  private static transient AtomicInteger associatedTypesCount = new AtomicInteger(0);
  private static transient AtomicInteger debugCounter3 = new AtomicInteger(0);
  private static transient AtomicInteger computeAssociatedTypesTime = new AtomicInteger(0);

  public List<IRfDesignElement> getInstanceHoldersWithPrefix(
      Collection<? extends RfNamedElement> fMembers, final String prefix, final int flags, final int maxSize) {

    final List<IRfDesignElement> holders = new ArrayList<IRfDesignElement>();

    IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {
      @Override
      public boolean visit(RfNamedElement element) {
        // Once maxSize holders are collected the visitor returns false to stop the walk; the list
        // never grows past maxSize.
        if (holders.size() >= maxSize) {
          return false;
        }

        // Only entities, components and configurations are candidates; their names are matched
        // against the prefix using the given flags.
        if (element instanceof RfEntity || element instanceof RfComponent || element instanceof RfConfiguration) {
          boolean found = DVTStringUtil.matchesWithFlags(element.getName(), prefix, flags);
          if (found) {
            holders.add((IRfDesignElement) element);
          }
        }

        return true;
      }
    };
    // Null or empty input yields an empty, modifiable list rather than null.
    if (fMembers == null || fMembers.isEmpty())
      return holders;
    for (RfNamedElement member : fMembers) {
      member.accept(this, visitor);
    }
    return holders;
  }

  private transient IProject project;
  private transient boolean analysed;
  private transient RfMixedLangProject mixedLangProject;
  private transient SemanticErrorsCategory semanticErrorsCategory;

  @Override
  public boolean isLintingEnabled() {
    return false;
  }

  @Override
  public void stopLintTracking() {
    return;
  }

  @Override
  public ELManager getELManager() {
    return mixedLangProject.getELManager();
  }

  @Override
  public ELManager getNonELManager() {
    return mixedLangProject.getNonELManager();
  }

  private transient DVTPFModel pfModel;

  @Override
  public void setPFModel(DVTPFModel pfModel) {
    this.pfModel = pfModel;
  }

  @Override
  public DVTPFModel getPFModel() {
    return pfModel;
  }

  public boolean testIsPredefinedLibraryFile(ParserPath findAndGetParserPath) {
    return isPredefinedLibraryFile(findAndGetParserPath);
  }

  /**
   * For a function the declaration of its prototype is used, so a call can be checked against the
   * prototype rather than the body.
   */
  public static IRfDefElement getUsageBeforeDeclaration(IRfNamedElement elem) {
    return elem instanceof RfFunction ? ((RfFunction) elem).getPrototype().getDeclaration() : elem.getDeclaration();
  }

  /**
   * Returns false whenever the project is missing, either element is not an RfNamedElement, or
   * either declaration is not an RfDefElement; only then is the scope rule consulted.
   */
  public static boolean isEnableDefBeforeUseCheck(IRfNamedElement fEnclosingContext, IRfNamedElement elem,
      RfProject project) {
    if (project == null || !(fEnclosingContext instanceof RfNamedElement) ||
        !(elem instanceof RfNamedElement)) {
      return false;
    }
    IRfDefElement d1 = fEnclosingContext.getDeclaration();
    IRfDefElement d2 = elem.getDeclaration();
    if (d1 instanceof RfDefElement == false || d2 instanceof RfDefElement == false) {
      return false;
    }
    return project.isUsageBeforeDeclarationAllowed(
        (RfNamedElement) fEnclosingContext, d1.getParserPath(),
        (RfNamedElement) elem, d2.getParserPath());
  }

  private boolean isUsageBeforeDeclarationAllowed(
      RfNamedElement fEnclosingContext, ParserPath declLoc1, RfNamedElement elem, ParserPath declLoc2) {
    // Without a file for both declarations no same-file or same-chain decision can be made, so the
    // answer is no.
    if (declLoc1 == null || declLoc2 == null) {
      return false;
    }
    // A declaration index of zero on either element disables the check, so such elements are
    // treated as not allowing forward use.
    if (fEnclosingContext.getDeclarationIndex() == 0 ||
        elem.getDeclarationIndex() == 0) {
      return false;
    }
    // The scope is read from the build configuration once and cached; it stays cached until the
    // object is rebuilt, since this field is transient and is only assigned here.
    if (usageBeforeDeclarationScope == null) {
      usageBeforeDeclarationScope = BuildConfigManager.getUsageBeforeDeclarationScope(getProject());
    }

    boolean l1 = fRfProjectContent.fWildcardConfiguredParserPaths != null &&
        (fRfProjectContent.fWildcardConfiguredParserPaths.contains(declLoc2) || fRfProjectContent.fWildcardConfiguredParserPaths.contains(declLoc1));
    boolean l2 = fRfProjectContent.fAutoConfiguredParserPaths != null &&
        (fRfProjectContent.fAutoConfiguredParserPaths.contains(declLoc2) || fRfProjectContent.fAutoConfiguredParserPaths.contains(declLoc1));

    boolean l3 = declLoc1.equals(declLoc2);
    boolean l4 = fEnclosingContext.getInvocNumber() == elem.getInvocNumber();

    // Each scope is decided from four facts: l1/l2 say whether either declaration file was added
    // by wildcard or auto-configuration, l3 that both declarations share one file, l4 that both
    // come from the same invocation.
    switch (usageBeforeDeclarationScope) {
      case ENTIRE_FILE:
        // ENTIRE_FILE allows a forward reference only when the user and the used element are
        // declared in the same file.
        return l3;
      case ENTIRE_INCLUDE_CHAIN:
        // Under ENTIRE_INCLUDE_CHAIN, elements from different invocations never see each other
        // before declaration; same-invocation pairs continue into the next case.
        if (!l4)
          return false;
        // fall through: same invocation, apply the wildcard/auto-configured rule
      case INCLUDE_CHAIN_WITHOUT_WILDCARD:
        // files added by wildcard or auto-configuration only count within the same file
        if (l1 || l2) {
          return l3;
        }
        // Neither file came from a wildcard or auto-configuration, so any order inside the chain
        // is accepted.
        return true;
      // A scope not handled above disallows usage before declaration.
      default:
        return false;
    }
  }

  /**
   * Rebuilds both path sets from scratch on every call, so stale paths from an earlier build
   * configuration are dropped; with no invocations the sets stay empty rather than null.
   */
  private void loadConfiguredParserPaths() {
    fRfProjectContent.fAutoConfiguredParserPaths = new HashSet<ParserPath>();
    fRfProjectContent.fWildcardConfiguredParserPaths = new HashSet<ParserPath>();
    List<Invocation> invocations = BuildConfigManager.getInvocations(project);
    if (invocations == null)
      return;
    for (Invocation invocation : invocations) {
      // Every VHDL file of a non-regular invocation is recorded as auto-configured, independent of
      // whether it was also matched by a wildcard.
      boolean isAuto = hasNonRegularInvocation(invocation);
      List<BuildConfigProperty> langProperties = BuildConfigManager.getLanguageProperties(invocation,
          LanguageKind.VHDL);
      for (BuildConfigProperty property : langProperties) {
        String value = property.getValue();
        boolean wildcard = property.hasAttribute("ATTRIBUTE_WILDCARD_FILE");
        if (wildcard) {
          // A file can land in both sets; isUsageBeforeDeclarationAllowed treats either membership
          // the same way.
          fRfProjectContent.fWildcardConfiguredParserPaths.add(new ParserPath(value));
        }
        if (isAuto) {
          fRfProjectContent.fAutoConfiguredParserPaths.add(new ParserPath(value));
        }
      }

    }

  }

  /**
   * Resolves a design or configuration object from the given library element.
   * The method first attempts to find the specified design unit within the library.
   * If the element is found, it returns a {@link DVTImplicitConfiguration} wrapping the design.
   * Otherwise it tries to find a package element and creates a {@link DVTPackageConfiguration}.
   * If neither is found, it looks for a configuration with the given name.
   *
   * @param library      The library element in which to resolve the design or configuration.
   * @param elementName  The name of the element to be resolved.
   * @param isConfigOnly Flag indicating if only a configuration should be resolved.
   * @return A configuration object representing the resolved element, or null if resolution fails.
   */
  @Override
  public IRfConfiguration resolveDesignOrConfigInLibrary(final IRfLibraryElement library, final String elementName, boolean isConfigOnly) {
    // Any library not implemented by RfLibrary is rejected, because the package lookup below needs
    // the RfLibrary member lookup.
    if (library instanceof RfLibrary == false || elementName == null) {
      return null;
    }
    // With isConfigOnly the design and package lookups are skipped and only a configuration name
    // match is attempted.
    if (isConfigOnly) {
      return getConfigurationWithPrefix2(library, elementName);
    }
    //first see if it is a design
    final IRfNamedElement elem = library.getLocalMember(DVTRfUtils.MEMBERS_DESIGN, elementName, null);
    if (elem != null) {
      // A plain design unit is wrapped in an implicit configuration marked as dummy, whose default
      // liblist is filled in init() from the project's no-config liblist.
      DVTImplicitConfiguration ret = new DVTImplicitConfiguration(elem.getName(), elem.getEnclosingLibrary(),
          new ArrayList<IRfDesignElement>(Arrays.asList((IRfDesignElement) elem))) {
        private static final long serialVersionUID = 1L;
        private List<IRfLibraryElement> defaultLiblist;

        @Override
        public void init() {
          // The liblist is resolved when init() runs, not at construction, so it reflects the
          // libraries present at that time.
          defaultLiblist = resolveLiblistLibraries(RfProject.this, RfProject.this.getNoConfigLiblist());
        }

        @Override
        public List<IRfLibraryElement> getDefaultLiblist() {
          return defaultLiblist;
        }

        @Override
        public void setDefaultLiblist(List<IRfLibraryElement> defaultLiblist) {
          this.defaultLiblist = defaultLiblist;
        }

        @Override
        public boolean isDummyConfig() {
          return true;
        }

        @Override
        public IRfSingleLangProject getRfProject() {
          return elem.getRfProject();
        }
      };
      return ret;
    }
    //then see if it is a package
    IRfNamedElement pkgElem = ((RfLibrary) library).getLocalMember(Collections.singleton(RfPackage.class), elementName, null);
    if (pkgElem instanceof IRfPackageElement) {
      return new DVTPackageConfiguration(elementName, pkgElem.getEnclosingLibrary(), (IRfPackageElement) pkgElem);
    }
    return getConfigurationWithPrefix2(library, elementName);
  }

  /**
   * Searches for a configuration with a prefix match in the given library.
   * The method attempts to find a design element that matches the provided prefix and is of type {@link RfConfiguration}.
   * If a matching configuration is found, it is returned; otherwise, the method returns {@code null}.
   *
   * @param library The library element in which to search for the configuration.
   * @param prefix  The prefix to match the names of the configurations in the library.
   * @return A {@link IRfConfiguration} object matching the prefix, or {@code null} if no match is found.
   */
  private IRfConfiguration getConfigurationWithPrefix2(IRfLibraryElement library, String prefix) {
    // The 9 is passed through unchanged as the lookup mode of getDesignWithPrefix; any result that
    // is not an RfConfiguration is discarded.
    IRfDesignElement designConfig = library.getDesignWithPrefix(prefix, 9);
    if (designConfig instanceof RfConfiguration) {
      return (IRfConfiguration) designConfig;
    }
    return null;
  }



  /**
   * Resolves the list of libraries named by the given liblist (library list).
   * For each name, the matching libraries are collected into the returned list.
   *
   * Exceptions during resolution are handled by logging the error and returning {@code null}.
   *
   * @param project      The RfProject object representing the current project.
   * @param libraryNames The list of library names to resolve.
   * @return A list of libraries that match the provided library names,
   * or {@code null} if the list is {@code null} or empty or an exception occurs.
   */
  private static List<IRfLibraryElement> resolveLiblistLibraries(RfProject project, List<Identifier> libraryNames) {
    // Any failure while resolving is logged and yields null, the same result as an empty or null
    // name list, so callers cannot tell the two apart.
    try {
      if (libraryNames == null || libraryNames.isEmpty()) {
        return null;
      }
      List<IRfLibraryElement> ret = new ArrayList<IRfLibraryElement>();
      for (Identifier libName : libraryNames) {
        List<IRfLibraryElement> libs = findLibrariesNamed(project, libName.getName());
        if (libs != null && !libs.isEmpty()) {
          ret.addAll(libs);
        }
      }
      return ret;
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
      return null;
    }
  }

  /**
   * Finds libraries with the given name.
   * The method searches both this project and its mixed-language parent project, returning a list
   * of matching {@link IRfLibraryElement} objects.
   *
   * @param project The project in which to search.
   * @param name    The name of the library to search for.
   * @return A list of {@link IRfLibraryElement} objects matching the given name, or an empty list if no libraries are found.
   */
  private static List<IRfLibraryElement> findLibrariesNamed(RfProject project, String name) {
    List<IRfLibraryElement> ret = new ArrayList<IRfLibraryElement>();
    // Both this project and its mixed-language parent are searched, so a name can yield up to two
    // libraries, one from each.
    RfLibrary lib = project.getLibraryWithPrefix(name, 1);
    if (lib != null) {
      ret.add(lib);
    }
    IRfLibraryElement ilib = project.getMixedLangProjectParent().getLibraryWithPrefix(project, name, 1);
    if (ilib != null) {
      ret.add(ilib);
    }
    return ret;
  }


  /**
   * Collects library names, mapped through mapLibraryName, in a stable order: first those named by
   * invocations in build order, then the project's own libraries; dejaVu keeps each mapped name
   * once.
   */
  public List<Identifier> getNoConfigLiblist() {
    Set<String> dejaVu = new HashSet<String>();
    List<Identifier> ret = new ArrayList<Identifier>();
    List<Invocation> invocations = BuildConfigManager.getInvocations(project);
    if (invocations != null) {
      for (Invocation inv : invocations) {
        String libraryName = inv.getLibName();
        libraryName = mapLibraryName(libraryName);
        if (!dejaVu.contains(libraryName)) {
          dejaVu.add(libraryName);
          // Positions -1, -1 mark an identifier that has no source location.
          ret.add(new Identifier(libraryName, -1, -1));
        }
      }
    }
    if (fRfProjectContent.fLibraries != null) {
      for (RfLibrary lib : fRfProjectContent.fLibraries.values()) {
        String libraryName = mapLibraryName(lib.getName());
        if (!dejaVu.contains(libraryName)) {
          dejaVu.add(libraryName);
          ret.add(new Identifier(libraryName, -1, -1));
        }
      }
    }
    return ret;
  }
}
