/*
 * Singleton enum that answers breadcrumb, quick-pick, hyperlink and diagram requests for design
 * files, using the project currently held by LSManager. Most lookups reach the ELManager or its
 * IELMemory through RfMixedLangManager, convert an ElementPath to elaboration form and return
 * early when no manager is available. getDesign is the shared resolver behind the quick-pick
 * helpers, which label items with a block's expression or else with the design name. The
 * quick-pick methods read BreadcrumbManager's quick-pick input without a null check, so that input
 * must be set first. The hyperlink and diagram methods connect editor state with DesignPathManager
 * and DiagramsManager.
 */
package ro.evvono.dvt.ls.breadcrumb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.Location;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.extendedDataTypes.BreadcrumbQuickPickItem;
import ro.evvono.dvt.ls.extendedDataTypes.OtherInstanceWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.vlogdt.model.reflection.RfInstance;

/**
 * The {@link DesignBreadcrumbManager} class provides a methods for managing the breadcrumb prior for design files.
 */
public enum DesignBreadcrumbManager {
    /**
     * Sole enum constant, created once by the JVM and shared by every caller.
     */
    INSTANCE;

    private DesignBreadcrumbManager() {
    }


    /**
     * Takes an element and returns its children based on the found instances designs.
     *
     * @param element current element.
     * @param direction the direction in which instances are searched.
     * @param elaboratedHierarchy true to prefix the returned paths with the root path.
     * @return list of {@link IRfBreadcrumbElement} elements
     */
    public List<IRfBreadcrumbElement> getChildrenOf(IRfBreadcrumbElement element, int direction, boolean elaboratedHierarchy) {

      // Only ElementPath elements can be expanded. Any other breadcrumb element, including null,
      // gets an immutable empty list.
      if (!(element instanceof ElementPath)) {
        return Collections.emptyList();
      }

      IProject iProject = LSManager.INSTANCE.getIProject();
      // Delegates the instance search for the current project and direction to DHBreadcrumbUtils;
      // the loop below only filters and reshapes the returned paths.
      List<ELInstance> instances = DHBreadcrumbUtils.findInstances((ElementPath) element, iProject, direction);
      List<IRfBreadcrumbElement> toReturn = new ArrayList<>();

      for (ELInstance instance : instances) {

        // Null instances and instances with a null or empty path are skipped, so the result never
        // holds null or empty paths.
        if (instance == null) {
          continue;
        }

        ElementPath path = instance.getPath();
        if ((path == null) || path.isEmpty()) {
          continue;
        }
        // In elaborated mode the segments are re-rooted under ElementPath.$ROOT_NAME_PATH; for
        // example, segments top and u_cpu become $ROOT_NAME_PATH followed by top and u_cpu.
        // Otherwise the path is returned as found.
        toReturn.add(elaboratedHierarchy ? ElementPath.join(ElementPath.$ROOT_NAME_PATH, Arrays.asList(path.getSegments())) : path);
      }
      return toReturn;
    }

    /**
     * Check if there are multiple instances of the last segment from the given breadcrumb input.
     *
     * @param breadcrumbInput the {@link BreadcrumbInput} to be analyzed
     *
     * @return true if there are multiple instances of the last segment from the given breadcrumb input, false otherwise
     */
    public boolean hasMultipleInstances(BreadcrumbInput breadcrumbInput) {

      if (breadcrumbInput == null) {
        return false;
      }

      IRfDesignElement breadcrumbDesign = breadcrumbInput.getDesign();
      if (breadcrumbDesign == null) {
        return false;
      }

      // Passes 2 as pathLimit. Only the size of the result matters here, and a size above 1 means
      // true; the label objects built in LABELS mode are discarded.
      List<? extends Object> otherInstances = getOtherInstances(breadcrumbDesign, OtherBCInstanceMode.LABELS, 2);

      // we need to find at least one other instance than current. if at least one other is found,
      // we assume that current belongs to the collection and will be found as a match
      if (otherInstances.size() > 1) {
        return true;
      }

      return false;
    }

    /**
     * Builds the quick-pick item for the selected segment. The label comes from selectionFiltered,
     * the location from the instance element found for the quick-pick input's path, and the detail
     * from the design at currentQPPath. Neither getQPBCInput() nor selectionFiltered is
     * null-checked, so both must be non-null.
     */
    public BreadcrumbQuickPickItem computeCurrentQPElement(ElementPath currentQPPath, IRfBreadcrumbElement selectionFiltered) {

      IProject iProject = LSManager.INSTANCE.getIProject();
      BreadcrumbInput qpbcInput = BreadcrumbManager.INSTANCE.getQPBCInput();
      ElementPath elementPath = qpbcInput.getElementPath();

      // The instance element for the location is always looked up in elaborated mode here.
      boolean elaborated = true;

      IRfNamedElement instanceElement = DHBreadcrumbUtilsCommon.findInstanceElement(iProject, elementPath, elaborated);
      Location location = LSUtils.INSTANCE.getLocationFromNamedElement(instanceElement);

      IRfNamedElement design = getDesign(currentQPPath);
      String info = null;
      // The detail prefers the block's expression. A non-block design, or a block whose expression
      // is null, falls back to the design name, and a missing design leaves the detail null.
      if (design != null) {
        if (design instanceof IRfBlockElement) {
          info = ((IRfBlockElement) design).getExpression();
        } else {
          info = design.getName();
        }
        if (info == null) {
          info = design.getName();
        }
      }

        return new BreadcrumbQuickPickItem(selectionFiltered.getName(), info, location);
    }

  /**
   * Checks the memory and returns the corresponding design. If needed can return also an unresolved design
   * if the needed hierarchy of instances is available
   *
   * @param elementPath path searched
   * @return an instance of IRfNamedElement if found, null otherwise
   */
  public IRfNamedElement getDesign(ElementPath elementPath) {
    // Without an elaboration manager for the current project there is nothing to resolve, so null
    // is returned.
    ELManager elManager = RfMixedLangManager.getInstance().getELManager(LSManager.INSTANCE.getIProject());

    if (null == elManager) {
      return null;
    }
    IELMemory memory = elManager.getMemory();

    // elementPath must be non-null because it is dereferenced here. Every memory query below uses
    // its elaboration form, never the path as passed in.
    ElementPath elaborationForm = elementPath.toElaborationForm();
    ELInstance elInstance = memory.getInstance(elaborationForm);
    if (null == elInstance) {
      return null;
    }
    // A DummyInstance placeholder counts as found only when the memory reports a block at that
    // path; otherwise null is returned. A real instance goes straight to getElement.
    if (elInstance.getElement() instanceof DummyInstance) {
      if (!memory.isBlockAt(elaborationForm)) {
        return null;
      }
    }
    return memory.getElement(elaborationForm, true);
  }

    /**
     * Computes the children of a QuickPick element and adds them to the list.
     *
     * @param elementPath       the parent's path.
     * @param quickPickChildren where to put the resulted elements.
     * @param breadcrumbChildren information for the children of an element.
     */
    public void computeQuickPickChildren(ElementPath elementPath,
                                         List<BreadcrumbQuickPickItem> quickPickChildren,
                                         List<IRfBreadcrumbElement> breadcrumbChildren) {
      // Appends one item per usable child to quickPickChildren in input order and keeps any
      // existing entries. Children that are null or have a null name are skipped.
      for (IRfBreadcrumbElement breadcrumbChild : breadcrumbChildren) {

        if (breadcrumbChild == null) {
          continue;
        }

        String breadcrumbChildName = breadcrumbChild.getName();
        if (breadcrumbChildName == null) {
          continue;
        }

        // The child's design is looked up at the parent path joined with the child's name; for
        // example, parent segments top and u_cpu with child alu give the three-segment path top,
        // u_cpu, alu.
        IRfNamedElement namedElement = getDesign(ElementPath.join(elementPath, breadcrumbChildName));

        String detail = null;

        if (namedElement != null) {
          if (namedElement instanceof IRfBlockElement) {
            detail = ((IRfBlockElement) namedElement).getExpression();
          } else {
            detail = namedElement.getName();
          }
          if (detail == null) {
            detail = namedElement.getName();
          }
        }

        // Child items carry no location, unlike the item built by computeCurrentQPElement.
        quickPickChildren.add(new BreadcrumbQuickPickItem(breadcrumbChildName, detail, null));
      }
    }

    /**
     * Returns a String representation of the type of the element.
     *
     * @param child the targeted element
     *
     * @return null if no type can be identified, the most suitable type otherwise.
     */
    public String getType(IRfBreadcrumbElement child) {

      // Reads the quick-pick input without a null check, and child is dereferenced for its name,
      // so both must be non-null.
      ElementPath qpInputElementPath = BreadcrumbManager.INSTANCE.getQPBCInput().getElementPath();

      ElementPath path = ElementPath.join(qpInputElementPath, child.getName());
      String type = null;
      // An elaborated block instance reports its block expression, which is an empty string when
      // no memory or no block element is found. Otherwise the design name at the joined path is
      // used, or null when no design exists there.
      if (isElaboratedInstance(child)) {
        type = getBlockExpression(child);
      } else {
        IRfNamedElement design = getDesign(path);
        if (design != null) {
          type = design.getName();
        }
      }
      return type;
    }

  /**
   * Decides whether the child is a block in elaboration memory. With no memory it falls back to
   * whether the child object is itself an IRfBlockElement. With memory, only ElementPath children
   * can qualify, checked with isBlockAt on their elaboration form.
   */
  private boolean isElaboratedInstance(IRfBreadcrumbElement child) {
    IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(LSManager.INSTANCE.getIProject());
    if (null == elMemory) {
      return child instanceof IRfBlockElement;
    }
    if (!(child instanceof ElementPath)) {
      return false;
    }
    return elMemory.isBlockAt(((ElementPath) child).toElaborationForm());
  }

  /**
   * Reads the block expression for an ElementPath child from elaboration memory, passing false to
   * getElement where getDesign passes true. Each failure path returns an empty string rather than
   * null, but a block whose expression is null still yields null.
   */
  private String getBlockExpression(IRfBreadcrumbElement child) {
    if (!(child instanceof ElementPath)) {
      return "";
    }
    IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(LSManager.INSTANCE.getIProject());
    if (null == elMemory) {
      return "";
    }
    IRfNamedElement element = elMemory.getElement(((ElementPath) child).toElaborationForm(), false);
    return element instanceof IRfBlockElement ? ((IRfBlockElement) element).getExpression() : "";
  }

  /**
   * Builds the quick-pick item for the parent of the current segment. The label is the name of the
   * element before parentSelection in the quick-pick input, and the detail comes from the design
   * one level above currentPath. Returns null when there is no previous element.
   */
  public BreadcrumbQuickPickItem computeParenQPElement(ElementPath currentPath, IRfBreadcrumbElement parentSelection) {

      BreadcrumbInput input = BreadcrumbManager.INSTANCE.getQPBCInput();

      IRfBreadcrumbElement parentElement = DHBreadcrumbUtils.getPreviousElement(parentSelection, input);
      if (parentElement == null) {
        return null;
      }

      // Drops the last segment, so segments top, u_cpu, alu become top, u_cpu. Reassigning the
      // parameter changes only the local reference, not the caller's path.
      currentPath = currentPath.removeLastSegment();
      IRfNamedElement design = getDesign(currentPath);
      String name =  parentElement.getName();
      // Without a design the item keeps its label and has no detail. With one, the block
      // expression is preferred and the design name is the fallback, as in the other quick-pick
      // helpers.
      if (design == null) {
        return new BreadcrumbQuickPickItem(name, null, null);
      }
      String info;
      if (design instanceof IRfBlockElement) {
        info = ((IRfBlockElement) design).getExpression();
      } else {
        info = design.getName();
      }
      if (info == null) {
        info = design.getName();
      }
      return new BreadcrumbQuickPickItem(name, info, null);
    }

    /**
     * Turns a hyperlink target into a BreadcrumbHyperlinkWrapper holding the target element, its
     * scope and a resolved path. Returns null when the editor's breadcrumb utilities are not
     * DHBreadcrumbUtils, when an instance target comes with any context other than
     * HYPERLINK_TYPE_DEF, or when DesignPathManager reports that the editor is not ready. editor
     * is cast to IDVTBreadcrumbHost, so it must implement that interface.
     */
    public BreadcrumbHyperlinkWrapper computeHyperlinkBreadcrumb(BreadcrumbInput breadcrumbInput,
                                          DVTEditor editor,
                                          IRfNamedElementAndScope namedElementAndScope,
                                          UpdateBreadcrumbContext context,
                                          int maxResultsNo,
                                          String containerPath) {

      AbstractBreadcrumbUtils utils = editor.getUtils(DHBreadcrumbViewer.class);

      if (!(utils instanceof DHBreadcrumbUtils)) {
        return null;
      }

      IRfNamedElement targetNamedElement = namedElementAndScope.getIRfNamedElement();
      IRfScopeElement targetScope = namedElementAndScope.getScope();

      if ((targetNamedElement instanceof IRfInstanceElement) && !UpdateBreadcrumbContext.HYPERLINK_TYPE_DEF.equals(context)) {
        return null;
      }

      // For a type-definition hyperlink the instance is replaced by the element elaborated under
      // the input's last segment. That value is null when the segment is not an ElementPath or no
      // elaboration manager exists.
      if (targetNamedElement instanceof IRfInstanceElement) {
        targetNamedElement = resolveInstanceElement(targetNamedElement, breadcrumbInput.getLast());
      }

      // For an included-file hyperlink, an RfInstance scope is swapped for its enclosing scope
      // before the path is resolved.
      if ((targetScope instanceof RfInstance) && UpdateBreadcrumbContext.HYPERLINK_INCLUDED_FILE_DEF.equals(context)) {
        targetScope = targetScope.getEnclosingScope();
      }

      DHBreadcrumbUtilsCommon dhBreadcrumbUtils = (DHBreadcrumbUtils) utils;

      ElementPath targetPath = null;
      // Only a ready editor gets a wrapper. resolvePath receives the possibly adjusted targetScope
      // and the caller's maxResultsNo.
      if (DesignPathManager.getInstance().isEditorReady((IDVTBreadcrumbHost) editor)) {
        targetPath = dhBreadcrumbUtils.resolvePath(editor, targetScope, maxResultsNo);
        return new BreadcrumbHyperlinkWrapper(targetNamedElement, targetScope, targetPath, null);
      }
      return null;
    }

  /**
   * Finds the elaborated element for an instance beneath the breadcrumb's last segment by
   * appending the instance's elementPathName() to that segment's elaboration form; for example,
   * last segment top, u_cpu and instance alu give top, u_cpu, alu. A non-instance input, a last
   * segment that is not an ElementPath, or a missing manager yields null.
   */
  private IRfNamedElement resolveInstanceElement(IRfNamedElement instanceElement, IRfBreadcrumbElement last) {

    if (!(instanceElement instanceof IRfInstanceElement)) {
      return null;
    }

    if (!(last instanceof ElementPath)) {
      return null;
    }

    ELManager elManager = RfMixedLangManager.getInstance().getELManager(LSManager.INSTANCE.getIProject());
    if (null == elManager) {
      return null;
    }

    ElementPath elementPath = ElementPath.join(((ElementPath)last).toElaborationForm(), instanceElement.elementPathName());
    return elManager.getMemory().getElement(elementPath, true);
  }

  /**
   * Converts a wrapper from computeHyperlinkBreadcrumb back into a BreadcrumbInput. A not-ready
   * editor gets the wrapper's stored input unchanged. Otherwise the wrapper's target path is
   * recorded in DesignPathManager and a new input is built from it; a null path, or utilities that
   * are not DHBreadcrumbUtilsCommon, yield null.
   */
  public BreadcrumbInput computeBreadcrumbInputFromHyperlink(final DVTEditor editor, final BreadcrumbHyperlinkWrapper wrapper) {
      if (!DesignPathManager.getInstance().isEditorReady((IDVTBreadcrumbHost) editor)) {
        return wrapper.getBreadcrumbInput();
      }
      AbstractBreadcrumbUtils utils = editor.getUtils(DHBreadcrumbViewer.class);
      if (!(utils instanceof DHBreadcrumbUtilsCommon)) {
        return null;
      }
      DHBreadcrumbUtilsCommon dhBreadcrumbUtils = (DHBreadcrumbUtilsCommon) utils;
      ElementPath path = wrapper.getTargetPath();
      if (path == null) {
        return null;
      }
      // The path manager is updated first, so it already holds the target path when createInput
      // runs.
      DesignPathManager.getInstance().updatePath(editor, path);
      return dhBreadcrumbUtils.createInput(path, editor);
  }

  /**
   * Lists the instances of namedElement that elaboration memory finds, passing true and pathLimit
   * to findInstancesOf. In label mode each instance becomes an OtherInstanceWrapper with its path
   * rendered using " > " and its block expression, or a null file name when its element is not a
   * block. Otherwise the raw ElementPath objects are returned. A missing manager or a null element
   * gives an immutable empty list, while the normal result is a new mutable list.
   * otherBCInstanceMode must be non-null.
   */
  public List<? extends Object> getOtherInstances(IRfNamedElement namedElement, OtherBCInstanceMode otherBCInstanceMode, int pathLimit) {

    ELManager elManager = RfMixedLangManager.getInstance().getELManager(LSManager.INSTANCE.getIProject());
    if (null == elManager) {
      return Collections.emptyList();
    }

    if (namedElement == null) {
      return Collections.emptyList();
    }

    List<Object> otherResolvedInstances = new ArrayList<>();

    boolean onlyLabels = otherBCInstanceMode.isLabelMode();

    List<ELInstance> allInstances = elManager.getMemory().findInstancesOf(namedElement, true, pathLimit);
    for (ELInstance elInstance : allInstances) {

      ElementPath instancePath = elInstance.getPath();

      if (onlyLabels) {

        String instancePathString = instancePath.toString(" > ");
        String fileName = null;
        IRfNamedElement fileEl = elInstance.getNamedElement(false);
        if (fileEl instanceof IRfBlockElement) {
          fileName = ((IRfBlockElement) fileEl).getExpression();
        }
        otherResolvedInstances.add(new OtherInstanceWrapper(instancePathString, fileName));
      } else {
        otherResolvedInstances.add(instancePath);
      }
    }
    return otherResolvedInstances;
  }

    /**
     * Checks if the given element is the ElementPath built from the given names and, for a block,
     * whether its expression matches the given file name.
     *
     * @param element the element to check
     * @param elementNames the segments of the selected path
     * @param fileName the expected block expression
     * @return true if the element is the selected instance, false otherwise.
     */
    protected boolean isSelectedInstance(Object element, String[] elementNames, String fileName) {

      ELManager elManager = RfMixedLangManager.getInstance().getELManager(LSManager.INSTANCE.getIProject());
      if (null == elManager) {
        return false;
      }

      if (!(element instanceof ElementPath)) {
        return false;
      }

      ElementPath elementPath = (ElementPath) element;

      // The element is read with getElement(..., false) on the path exactly as passed, without
      // converting it to elaboration form.
      IRfNamedElement instanceEl = elManager.getMemory().getElement(elementPath, false);

      if (instanceEl instanceof IRfBlockElement) {
        // A null block expression matches only a null file name; a non-block skips the
        // file-name check.
        if (!Objects.equals(((IRfBlockElement)instanceEl).getExpression(), fileName)) {
          return false;
        }
      }

      // The file-name test above can only rule a candidate out; this equality between the path
      // rebuilt from elementNames and the element decides the match.
      ElementPath selectedElPath = ElementPath.create(elementNames);
      return selectedElPath.equals(element);
    }

  /**
   * Reopens the active top-path diagram for a new breadcrumb path. It builds an NLConfig from the
   * default configurations with a BreadcrumbInput made from segments, creates a diagram of the
   * same kind as the open one, closes the editor identified by editorHashCode and opens the new
   * diagram. Returns null and leaves editors untouched when there is no active diagram editor, no
   * input, no top-path diagram or an empty instance chain.
   */
  public DDiagram updateSOIDiagram(final List<BreadcrumbSegment> segments, final BreadcrumbInput elementPathContainer,
                                   int editorHashCode) {
    DDiagramEditor diagramEditor = DiagramsManager.INSTANCE.getActiveDiagramEditor();
    if (diagramEditor == null) {
      return null;
    }
    DDiagramEditorInput editorInput = diagramEditor.getDiagramEditorInput();
    if (editorInput == null) {
      return null;
    }
    DDiagram diagram = editorInput.getDiagram();
    if (!(diagram instanceof DTopPathDiagram)) {
      return null;
    }
    NLConfig config = new NLConfig(DDesignEditorFactory.getInstance().getDefaultConfigurations());
    BreadcrumbInput bcInput = new BreadcrumbInput(diagramEditor.getProject(), segments,
                                                  DiagramBreadcrumbUtils.getInstance().getSerializer());
    config.setBreadcrumbInput(bcInput);

    List<IRfNamedElement> elements = DesignPathManager.getInstance().getInstanceChain(LSManager.INSTANCE.getIProject(),
                                                      elementPathContainer.getElementPath());
    if (elements == null || elements.isEmpty()) {
      return null;
    }

    DTopPathDiagram newDiagram = null;
    // The last element of the instance chain is the declaration; for example, a chain of three
    // elements uses index 2.
    IRfNamedElement declaration = elements.get(elements.size() - 1);
    if (diagram instanceof DBlockDiagram) {
      newDiagram = new DBlockDiagram(declaration, config, elementPathContainer.getElementPath());
    }
    if (diagram instanceof DFlowDiagram) {
      newDiagram = new DFlowDiagram(declaration, config, elementPathContainer.getElementPath(), true);
    }
    if (diagram instanceof DSchematicDiagram) {
      newDiagram = new DSchematicDiagram(1, declaration, config, elementPathContainer.getElementPath(), true);
    }
    // A top-path diagram of none of the three handled kinds leaves the old diagram open.
    if (newDiagram == null) {
      return null;
    }

    // The old editor is closed only after the new diagram has been built, so an exception in a
    // constructor above leaves it open.
    DiagramsManager.INSTANCE.closeDiagramEditor(editorHashCode);

    // The factory wraps and opens the new diagram, which is also returned to the caller.
    DDesignEditorFactory.getInstance().wrapDiagram(newDiagram).openEditor();
    return newDiagram;
  }
}
