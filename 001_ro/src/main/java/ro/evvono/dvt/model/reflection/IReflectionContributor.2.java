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
 * Each language plugs into the reflection model through this interface; most hooks have defaults
 * that return null, false or -1, which callers read as "not supported by this language".
 */
public interface IReflectionContributor {

  // returns true if there was a match and false otherwise
  public boolean hasHits(IFile file, String[] keywords, Matcher deepMatcher, boolean firstHitMode);

  public boolean hasHits(ParserPath filePath, IProject project, String[] keywords, Matcher deepMatcher,
      boolean firstHitMode);

  public boolean isEnabled(IProject project);

  public String getNature();

  public PersistenceBase makePersistence(IProject project);

  public IRfSingleLangProject makeRfProject(IProject project, RfMixedLangProject elMixedLangProject);

  /**
   * Returns null by default, so the caller keeps the element untransformed.
   */
  default IRfNamedElement getDHTransformedNamedElement(IRfNamedElement element) {
    return null;
  }

  public IRfNamedElementAndScope getRfElement(IFile enclosingFile, IDocument document, int offset, boolean sdfDialog);

  public DVTSourceViewerConfiguration getSourceViewerConfiguration();

  default DVTSourceViewerConfiguration getDebugSourceViewerConfiguration(LineBreakpoint breakpoint,
      ISourceViewer sourceViewer) {
    return null;
  }

  default List<? extends IDVTFileInstance> getFileInstances(IProject project,
      ParserPath filePath) {
    return null;
  }

  default List<QFileCompileInfo> getQFileCompileInfos(IProject project,
      ParserPath projectURI, boolean includeAllCallers,
      boolean started) {
    return null;
  }

  public default HistoryItem createHistoryItem(DVTXmlSaveConfig saveConfig, IProject project, HistoryItemType type) {
    return null;
  }

  public default HistoryItem getHistoryItemFromBCXmlString(String historyItemVersion, IProject project,
      HistoryItemType fileDialog) {
    return null;
  }

  default NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem(HistoryItem historyItem, IProject project,
      BCXmlTopSaverViewType top) {
    return null;
  }

  default HistoryItemType getHistoryItemTypeFromHistoryItem(HistoryItem historyItem, IProject project,
      BCXmlTopSaverViewType top) {
    return null;
  }

  default List<? extends DVTRfNameTypeScopeHelper> getDefOfScopeElement(
      IRfNamedElement namespace) {
    return null;
  }

  public default BitFieldModel makeBitFieldModel(IRfNamedElement elt) {
    return null;
  }
  
  // callback for double-click on a target in the Members View hierarchical representation of results
  public default boolean gotoElement(IProject project, Object selected) {
    return false;
  }

  // callback for double-click on an element from the Members View Name List
  public default boolean gotoSelectedMember(IProject project, IDVTElementWrapper selected) {
    return false;
  }
  
  // returns the results for content provider of Members View 
  public default MembersViewInput getMembersInput(IDVTElementWrapper mainInput, StringMatcher matcher,
      IMembersLabelProvider labelProvider, boolean showArguments) {
    return null;
  }

  // returns the comparator for the categories in Members View
  public default Comparator<IDVTElementWrapper> getMembersCategoryComparator() {
    // A raw Comparator is used, so compare() casts both arguments; anything that is not an
    // IDVTElementWrapper throws ClassCastException.
    return new Comparator() {
      public int compareWrappers(IDVTElementWrapper o1, IDVTElementWrapper o2) {
        if (o1.getRfElement() instanceof IRfNamedElement && o2.getRfElement() instanceof IRfNamedElement) {
          IRfNamedElement n1 = (IRfNamedElement) o1.getRfElement();
          IRfNamedElement n2 = (IRfNamedElement) o2.getRfElement();

          // Named elements sort by the ordinal of their kind; the subtraction cannot overflow
          // because ordinals are small and non-negative.
          return getKind(n1).ordinal() - getKind(n2).ordinal();
        }

        // A named element sorts after a wrapper without one, so unnamed entries come first.
        if (o1.getRfElement() instanceof IRfNamedElement) {
          return 1;
        }

        if (o2.getRfElement() instanceof IRfNamedElement) {
          return -1;
        }

        // Two wrappers without named elements compare as equal, which keeps their relative order
        // in a stable sort.
        return 0;
      }

      @Override
      public int compare(Object o1, Object o2) {
        return compareWrappers((IDVTElementWrapper) o1, (IDVTElementWrapper) o2);
      }
    };
  }

  // returns the IRfKind of the element (if it has one)
  public default IRfKind getKind(IRfNamedElement member) {
    return null;
  }

  default IMembersLabelProvider getMembersLabelProvider() {
    return null;
  }

  default IRfNamedElement getElementAtExactCursor() {
    return null;
  }

  // support for the IncrementalBuilder -------

  public void clearBacklogElements(IProject project);

  public void addBacklogElement(IProject project, FileCompileInfo fci);

  public Set<FileCompileInfo> getChangedElements(IProject project);

  public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo fci, IDocument document, IProject project);
  
  /**
   * Builds a new root for the diagram's component, cut off at the diagram's depth; a cancel is
   * checked before any copying starts.
   */
  default CHRoot makeSubRoot(ICHDiagram diagram, DProgressMonitor dProgressMonitor) throws DCanceledException {
    dProgressMonitor.checkCanceled();
    // Maps original nodes to their copies, so that fillDesign links frames to the copied nodes and
    // not to the originals.
    HashMap nodesMap = new HashMap<>();
    CHUVMComponent component = diagram.getComponent();
    int depth = diagram.getDepth();
    // updated by the copy and handed to the new root
    int[] counter = { 1 };
    CHUVMComponent new_node =
        CHUtils.copyComponent(component, null, nodesMap, depth, counter, dProgressMonitor);
    ArrayList modelNodes = new ArrayList<>();
    CHDesign new_frames = new CHDesign();
    // Must run after copyComponent, because it reads the node map filled by the copy.
    CHUtils.fillDesign(component, new_frames, nodesMap, modelNodes, new HashMap(), dProgressMonitor);
    CHRoot new_root = new CHRoot(new_node, new_frames, modelNodes, counter[0], diagram.getSettings());
    new_root.setDepth(depth);
    return new_root;
  }

  default IRfNamedElement getVrAdEnumItemFromStructLayer(IRfDefElement closestDE) {
    return null;
  }
  
  public void restoreInvocationsInfo(IProject project, Map<String, BCFileInstance> qFileInstances);
  
  public default ParserPath getRfHidParserPath(IHidObject obj) {
    return null;
  }
  
   public default IHidObject parsePattern(String packageName, String pattern, Map<String, String> params,
      IBuildConfigParserConstants.ToolCompat toolCompat,
      boolean isXMRPatter, IRfSingleLangProject rfSingleLangProject) {
    return null;
  }
   
   public default String computeTraceTextAtLine(IResource currentResource, int cursorLine) {
     return null;
   }
   
   default IRfActionBlockElement createVcdActionBlock(IRfNamedElement e) {
     return null;
   }

  public default void installPartitionerForDocument(LanguageKind lang, IDocument document) { }
   
   /**
    * Returns -1 by default, meaning no statement line is known.
    */
   default int getStatementLine(IFile iFile, DVTEditor v, IRfNamedElement n, IRfDefElement d, int lineNumber, int a) {
    return -1;
   }
}
