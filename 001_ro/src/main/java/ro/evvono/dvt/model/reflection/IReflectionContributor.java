package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHDesign;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.CHUtils;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.views.BCXmlTopSaverViewType;
import ro.evvono.dvt.ui.views.DVTXmlSaveConfig;
import ro.evvono.dvt.ui.views.HistoryItemType;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Implement this extension point if you want your own custom reflection layer.
 */
public interface IReflectionContributor {

  // -- Views related
  /**
   * Compute category for this element, for grouping/sorting on elements in the members view. May be the element type (Class/Package/Interface). 
   * 
   */
  default IRfKind getKind(IRfNamedElement element) {
    return null;
  };

  
  
  
  
  
  
  
  
  
  
  /**
   * Compare method for grouping/sorting on elements by the ordinal of their kind. Named elements go after the
   * other elements.  
   * 
   */
  default Comparator<IDVTElementWrapper> getMembersCategoryComparator() {
    // This is a raw Comparator. compare casts both arguments to IDVTElementWrapper, so other
    // element types throw ClassCastException.
    return new Comparator() {

      public int compareByCategory(IDVTElementWrapper obj1, IDVTElementWrapper obj2) {

        // The base getKind returns null, so comparing two named elements throws unless getKind is
        // overridden.
        if (obj1.getRfElement() instanceof IRfNamedElement && obj2.getRfElement() instanceof IRfNamedElement) {
          IRfKind m1prior = getKind((IRfNamedElement) obj1.getRfElement());
          IRfKind m2prior = getKind((IRfNamedElement) obj2.getRfElement());
          // Subtracting ordinals cannot overflow, since ordinals are small and non-negative.
          return m1prior.ordinal() - m2prior.ordinal();
        } else if (obj1.getRfElement() instanceof IRfNamedElement) {
          return 1;
        } else if (obj2.getRfElement() instanceof IRfNamedElement) {
          return -1;
        } else {
          return 0;
        }
      }

      @Override
      public int compare(Object o1, Object o2) {
        return compareByCategory((IDVTElementWrapper) o1, (IDVTElementWrapper) o2);
      }

    };
  }

  /**
   * Returns the input of the members view for the given element, or null.
   */
  default MembersViewInput getMembersInput(IDVTElementWrapper element, StringMatcher searchSubString, IMembersLabelProvider membersLabelProvider,
                                          boolean hideImplicit) {
    return null;
  };

  /**
   * If implemented, gets the actual label provider for the members view.
   */
  default IMembersLabelProvider getMembersLabelProvider() {
    return null;
  }


  /**
   * Gets the element instance at the exact cursor position in current editor.
   */
  default IRfNamedElement getElementAtExactCursor() {
    return null;
  }

  /**
   * Jumps to the given element.
   * 
   * @return whether the element was handled
   */
  default boolean gotoElement(IProject project, Object element) {
    return false;
  }

  /**
   * Jumps to the member selected in the given wrapper.
   * 
   * @return whether the member was handled
   */
  default boolean gotoSelectedMember(IProject project, IDVTElementWrapper wrapper) {
    return false;
  }

  /**
   * Returns the file instances for the given path in the project, or null.
   */
  default List<? extends IDVTFileInstance> getFileInstances(IProject project, ParserPath path) {
    return null;
  }


  
  default String computeTraceTextAtLine(IResource resource, int line) {
    return null;
  }

  /**
   * Returns the scope helpers for the definitions of the given element, or null.
   */
  default List<? extends DVTRfNameTypeScopeHelper> getDefOfScopeElement(IRfNamedElement input) {
    return null;
  }

  default IRfNamedElement getDHTransformedNamedElement(IRfNamedElement element) {
    return null;
  }

  default HistoryItem createHistoryItem(DVTXmlSaveConfig config, IProject project, HistoryItemType type) {
    return null;
  }

  default HistoryItem getHistoryItemFromBCXmlString(String xml, IProject project, HistoryItemType type) {
    return null;
  }

  default NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem(HistoryItem item, IProject project,
                                                                           BCXmlTopSaverViewType viewType) {
    return null;
  }

  default HistoryItemType getHistoryItemTypeFromHistoryItem(HistoryItem item, IProject project, BCXmlTopSaverViewType viewType) {
    return null;
  }

  /***
   * Given an IRfNamedElement, return its Bitfield model
   * @param obj the element
   * @return The BitFieldModel associated with the given element.
   */
  default BitFieldModel makeBitFieldModel(IRfNamedElement obj ) {
    return null;
  }

  /**
   * Builds the CHRoot (for Call Hierarchy diagram) starting from the top component of the given diagram.
   */
  default CHRoot makeSubRoot(ICHDiagram dg, DProgressMonitor monitor) throws DCanceledException {
    // Checks for cancellation before any tree building starts.
    monitor.checkCanceled();
    HashMap map = new HashMap<>();
    CHUVMComponent uvmTop = dg.getUvmComponent();
    int pathLimit = dg.getDepth();
    // A one-slot array used as an output parameter. copyComponentTree stores the deepest starting
    // level here, and it starts at 1.
    int outputMaxStartingLevel[] = {1};
    CHUVMComponent cpTopT = CHUtils.copyComponentTree(uvmTop, null, map, pathLimit, outputMaxStartingLevel, monitor);
    ArrayList hiElementList = new ArrayList<>();
    CHDesign dTopT = new CHDesign();
    // connectComponentPorts gets a fresh map, separate from the map filled by copyComponentTree.
    CHUtils.connectComponentPorts(uvmTop, dTopT, map, hiElementList, new HashMap(), monitor);
    // The output level is read only after copyComponentTree has filled it in.
    CHRoot newRoot = new CHRoot(cpTopT, dTopT, hiElementList, outputMaxStartingLevel[0], dg.getLanguage());
    newRoot.setIndex(pathLimit);
    return newRoot;
  }

  /**
   * Parse a pattern given as string; returns null by default.
   */

  default IHidObject parsePattern(String patternObjectName, String fileName, Map<String, String> defJson,
                                 IBuildConfigParserConstants.ToolCompat toolCompat, boolean addToLibrary,
                                 IRfSingleLangProject pattern) {
    return null;
  }

  /**
   * Returns a unique type useful to differentiate between different reflection layers. Returns an unique string
   * 
   * @return
   */
  String getNature();

  /**
   * Creates the single language reflection project for the given project, as part of the given mixed language project.
   */
  IRfSingleLangProject makeRfProject(IProject project, RfMixedLangProject mixedRfProject);

  /**
   * Returns the element (and its scope) at the given offset in the file.
   */
  IRfNamedElementAndScope getRfElement(IFile file, IDocument doc, int cursorOffset, boolean quiet);

  /**
   * Returns a PersistenceBase object (used to save into a file the last diagram properties), if any. Most reflection layers don't need to persist anything, so
   * will not return anything; you should return a non-null object only if you need to.
   */
  PersistenceBase makePersistence(IProject prj);

  /**
   * Returns the SourceViewerConfiguration.
   * 
   * @return DVTSourceViewerConfiguration
   */
  DVTSourceViewerConfiguration getSourceViewerConfiguration();

  /**
   * Get DBG source viewer configuration for Debug.
   *
   * @param dbgLb - breakpoint from editor.
   * @param sv - the source viewer
   */
  default DVTSourceViewerConfiguration getDebugSourceViewerConfiguration(LineBreakpoint dbgLb, ISourceViewer sv) {
    return null;
  }

  /**
   * Called when an incremental build has been done.
   * 
   * @param monitor
   * @param currInfo
   * @param doc
   * @param project
   */
  void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo currInfo, IDocument doc, IProject project);

  /**
   * Clears the files for which the incremental build triggered.
   * 
   * @param project
   */
  void clearBacklogElements(IProject project);

  /**
   * Adds fileCompileInfo for the file for which the incremental build has been triggered.
   * 
   * @param project
   * @param currentFileCompileInfo
   */
  void addBacklogElement(IProject project, FileCompileInfo currentFileCompileInfo);

  Set<FileCompileInfo> getChangedElements(IProject project);

  /**
   * Restore invocations info from the given build config file instances.
   * 
   * @param project
   * @param bcFileInstances
   */
  void restoreInvocationsInfo(IProject project, Map<String, BCFileInstance> bcFileInstances);

  /**
   * Return the {@link QFileCompileInfo} objects that this path is found into, or null.
   */
  default List<QFileCompileInfo> getQFileCompileInfos(IProject prj, ParserPath elementPath, boolean jumpFront, boolean logError) {
    return null;
  }


  default IRfActionBlockElement createVcdActionBlock(IRfNamedElement op) {
    return null;
  }

  default ParserPath getRfHidParserPath(IHidObject input) {
    return null;
  }

  default IRfNamedElement getVrAdEnumItemFromStructLayer(IRfDefElement input) {
    return null;
  }

  /**
   * Check whether input file has hits using the given search tokens or matcher.
   */
  boolean hasHits(IFile file, String[] searchTokens, Matcher searchMatchers, boolean ignoreMultiplicity);

  boolean hasHits(ParserPath path, IProject project, String[] matcherStrings, Matcher fullSearchMatcher, boolean multiplicity);

  /**
   * 
   * @return true if reflection contributer should be considered enabled for given project.
   */
  boolean isEnabled(IProject prj);

  /**
   * Installs a document partitioner for the given language kind on the document.
   */
  default void installPartitionerForDocument(LanguageKind kind, IDocument doc) {
    
  }

  /**
   * Get a nearby line where the current node may be encountered; -1 by default.
   */
  default int getStatementLine(IFile rfFile, DVTEditor editor, IRfNamedElement actionBlockElement, IRfDefElement enclosingCE, int line, int parentLevel) {
    return -1;
  };
}
