/*
 * Declares the contract for a project model that handles a single language: its link to a
 * mixed-language parent, its libraries and files, the sets of compiled files, the clean, restore
 * and build lifecycle, semantic error reporting, and how editors connect to files. The default
 * methods return null, -1, false or an empty map, or do nothing, so callers must handle those
 * values for implementations that do not override them.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.utils.StringMatcher;

public interface IRfSingleLangProject extends IRfScopeElement
{

  public RfMixedLangProject getMixedLangProjectParent();

  public Collection<? extends IRfLibraryElement> getLibraries();

  public List<? extends IRfLibraryElement> getLibrariesWithPrefix(String prefix, int options);

  public IRfLibraryElement getLibraryWithPrefix(String prefix, int options);

  public IRfFileDef getFile(ParserPath elementPath);

  public IRfFileDef getFile(IResource resource);

  public String getNature();

  /**
   * The default ignores markForClean and simply delegates to clean(), so an implementation that
   * needs the flag must override this overload.
   */
  public default void clean(boolean markForClean)
  {
    clean();
  }

  public void clean();

  public void restoreMixedLangProjectPreElab(IProgressMonitor pm);

  /**
   * Unlike the pre-elaboration restore, which every implementation must supply, the
   * post-elaboration step does nothing by default.
   */
  public default void restoreMixedLangProjectPostElab(IProgressMonitor pm)
  {
    // do nothing
  }

  /**
   * -1 means no index is known for the path; IndexInfo.isAfter treats a negative file index as
   * unknown and answers true.
   */
  public default int getFileIndex(ParserPath elementPath)
  {
    return -1;
  }

  public void removeMixedLangProject();

  public void setBuildProgressMonitor(IProgressMonitor buildProgressMonitor);

  public IProject getProject();

  public String getBuildConfig();

  public void computeFilesIncludedByMatchingTop(Map<StringMatcher, Set<String>> matchers);

  public Set<String> computeFilesInMacroReparseStack(IRfDefElement macro);

  public void setMixedLangProjectParent(RfMixedLangProject rfMixedLangProject);

  public ElementType computeElementType(IRfNamedElement element, ElementPath containingScopeElementPath);

  public ElementType computeElementType(IRfDefElement element, IRfNamedElement containingFuncOrTaskDef, ElementPath containingPkgClassInterfacePrgmElementPath);

  public enum SemanticErrorsCategory
  {
    RESOLVE_USES, RESOLVE_TYPES, RESOLVE_IMPORTS, CLASS_PARENTS, ELABORATION, UNELABORATED_ELEMENTS, DUPLICATES, UNUSED_SIGNALS, ENCRYPT_PRAGMAS, CUSTOM_PRAGMAS, DPIC_METHODS
  }

  public RfProjectState getProjectState();

  public void setProjectState(RfProjectState state);

  public boolean preRestore();

  /**
   * A null result means no persisted compiled-files record is available, so callers must check for
   * null before using it.
   */
  public default RfCompiledFiles readCompiledFiles(BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper)
  {
    return null;
  }

  public void restore(IProgressMonitor restoreMonitor);

  public Set<ParserPath> getCompiledFilesSet();

  public Set<IResource> getCompiledFileResourcesSet();

  public Set<ParserPath> getRawCompiledFilesSet();

  public boolean hasSomethingToCompile();

  public IRfProjectContent getRfProjectContent();

  /**
   * Chooses which contributor getFactoryContributor should return; the default implementation
   * returns null for both kinds.
   */
  public enum FactoryContributorKind
  {
    CHS, UVM;
  }

  /**
   * By default every VhdlStdType resolves to null, so callers must expect no standard type from
   * projects that do not override this.
   */
  public default IRfNamedElement getStandardType(IRfVhdlTypeElement.VhdlStdType stdType)
  {
    return null;
  }

  public IIdleListener getIdleListener();

  public default void resolveConfigurations()
  {
  }

  public void setRfProjectContent(IRfProjectContent rfProjectContent);

  public void restoreInvocationsInfo(IRfProjectContent rfProjectContent, RfCompiledFiles rfCompiledFiles, Map<String, BCFileInstance> bcFilesMap);

  public void init(IProject project, IDVTRfManager manager, boolean initMixed);

  public RfCompiledFiles getRfCompiledFiles();

  public void setRfCompiledFiles(RfCompiledFiles rfCompiledFiles);

  public void syncCancelSave();

  public void getSortCandidatesForContentAssist(IRfNamedElement[] elements, String partName);

  public abstract boolean addSemanticError(int errorId, String resourcePath, LibraryPackageScope currentScope, int lineNumber, int colNumber, Map<String, Object> additionalInfo, int featureId, ParserPath parserPath, Object... errorArgs);

  public boolean isLintingEnabled();

  public abstract void stopLintTracking();

  public abstract DVTPFModel getPFModel();

  @Override
  public LanguageKind getLanguageKind();

  public void setPFModel(DVTPFModel newModel);

  public IProgressMonitor getBuildProgressMonitor();

  /**
   * The default null means there is no incremental delta container; cleanIncrementalDeltaContainer
   * is then a no-op to match.
   */
  public default IIncrementalDeltaContainer getIncrementalDeltaContainer()
  {
    return null;
  }

  public default void cleanIncrementalDeltaContainer()
  {
    // do nothing;
  }

  public default IRfNamedElement getPackage(String pkgName)
  {
    return null;
  }

  /**
   * With this no-op default, a mixed-language visitor proxy skips any project that does not
   * override it.
   */
  public default void acceptMixedProxy(IRfMixedNamedElementVisitorProxy mixedVisitorProxy)
  {
    // do nothing
  }

  public default ELManager getELManager()
  {
    return null;
  }

  public default ELManager getNonELManager()
  {
    return null;
  }

  public default boolean isIrunRNMTech()
  {
    return false;
  }

  /**
   * Projects that do not override this report DVT tool compatibility.
   */
  public default IBuildConfigParserConstants.ToolCompat getToolCompat()
  {
    return IBuildConfigParserConstants.ToolCompat.DVT;
  }

  /**
   * Returns null, not an empty list, so callers that iterate must null-check first.
   */
  public default List<? extends IRfPackageElement> getPackages()
  {
    return null;
  }

  public default IRfConfiguration resolveDesignOrConfigInLibrary(IRfLibraryElement library, String parseString, boolean isConfig)
  {
    return null;
  }

  /**
   * The default map is immutable and empty, so callers must not add entries to it.
   */
  public default Map<String, String> getPreprocessingParamsForDiagrams(IRfNamedElement scopeForComputingType, String param, int index)
  {
    return Collections.emptyMap();
  }

  public default DVTEditor getEditor(ParserPath parserPath)
  {
    return null;
  }

  /**
   * Forwards to the four-argument overload with a fresh, empty, mutable HashMap, so an override of
   * that overload always receives a non-null map it can fill.
   */
  public default void connectFileToDocument(ParserPath path, DVTEditor editor, boolean buildValidateEdit)
  {
    connectFileToDocument(path, editor, buildValidateEdit, new HashMap<>());
  }

  /**
   * This overload does nothing by default, so both connect calls have no effect until it is
   * overridden.
   */
  public default void connectFileToDocument(ParserPath path, DVTEditor editor, boolean buildValidateEdit, Map<Position, Position> additionalTags)
  {

  }

  /**
   * This is the no-op counterpart of connectFileToDocument; both must be overridden together for
   * connect and disconnect to stay paired.
   */
  public default void disconnectFileFromDocument(ParserPath path)
  {

  }

  public default IRfFileDef getFileDefUsingParserPath(ParserPath fileToSelectPath)
  {
    return null;
  }

  public default IXValueHolderFactoryContributor getFactoryContributor(FactoryContributorKind factoryContributorKind, IXSim simulator)
  {
    return null;
  }

  public default boolean xHasEncryptedCode(IRfScopeElement definition)
  {
    return false;
  }

  /**
   * With the defaults, initXvmFactory does nothing and this keeps answering false.
   */
  public default boolean isXVMFactoryInitDone()
  {
    return false;
  }

  public default void initXvmFactory()
  {
  }

  public IHidBuilders getHidBuilders();

  public long getLastFullBuildDuration();

  public long getLastFullBuildMemoryAllocation();

  public void setLastFullBuildStartTime();

  public boolean isCompiled(ParserPath parserPath);

  public void setLastFullBuildStartMemory();

  public default void xCollectVirtualInterfaces(Set<IRfNamedElement> collector)
  {
  }

  /**
   * The default is null, not an empty set, so callers must tell "no data" apart from "no including
   * files".
   */
  public default Set<String> getIncludingFilesForFilePath(String filePath)
  {
    return null;
  }

}
