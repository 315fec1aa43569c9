/*
 * Moves a diagram editor one level up its breadcrumb path. isVisible allows this only for the VLOG
 * language kind, for a parentless component that is not in design, and only when the config's
 * breadcrumb has more than one segment. run drops the last relative element from the host viewer's
 * breadcrumb and builds a new BreadcrumbInput from the remaining elements inside a copied config.
 * It then wraps the new last element and opens it through CHEditorFactory in place of the current
 * editor.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.editor.VHDiagramBreadcrumbUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * "Step-out" menu action.
 * Replaces the current editor with one whose {@link BreadcrumbInput} goes back one level.
 */
public class DCHStepOutAction extends DMenuAction {

  /**
   * Set once in the constructor; it is null when the first selected element is not a CHDContainer.
   */
  private CHUVMComponent uvmComponent;

  /**
   * @param diagram  The {@link DDiagram} on which this action applies
   * @param elements The selected elements
   */
  public DCHStepOutAction(DDiagram diagram, Set<DSelectable> elements) {
    super(diagram, DMenuActionMessages.stepOutTitle);
    // Only one element of the selection is used, and an empty set makes next() throw
    // NoSuchElementException.
    DSelectable element = elements.iterator().next();
    uvmComponent = element instanceof CHDContainer
        ? CHAdapters.adaptTo((CHDContainer) element, CHUVMComponent.class)
        : null;
  }

  @Override
  public boolean isVisible() {
    LanguageKind languageKind = resolveLanguageKind();
    // Hidden for every language kind other than VLOG, including when no language can be resolved.
    if (languageKind == null || languageKind != LanguageKind.VLOG) {
      return false;
    }

    // verify that the current displayed diagram is not the first in the breadcrumb stack
    if (!(this.diagram instanceof ICHDiagram)) {
      return false;
    }
    CHConfig chConfig = ((ICHDiagram) this.diagram).getConfig();
    if (chConfig == null) {
      return false;
    }
    BreadcrumbInput breadcrumbInput = chConfig.getBreadcrumbInput();
    if (breadcrumbInput == null) {
      return false;
    }
    // These are the segments stored in the diagram's config, not those of the host viewer that run
    // reads.
    List<BreadcrumbSegment> segments = breadcrumbInput.getSegments2();
    if (segments == null) {
      return false;
    }
    // Having more than one segment means a level exists above the current diagram. For example,
    // with two segments, stepping out leaves one.
    return uvmComponent != null
        && !uvmComponent.isInDesign()
        && uvmComponent.getParent() == null
        && segments.size() > 1;
  }

  @Override
  public void run() {
    IDVTBreadcrumbHost breadcrumbHost = getBreadcrumbHost();
    // The host must be a DDiagramEditor, because both getBreadcrumbInput and replaceEditor receive
    // it.
    if (!(breadcrumbHost instanceof DDiagramEditor)) {
      return;
    }

    DDiagram diagram = getDiagram();
    if (!(diagram instanceof ICHDiagram)) {
      return;
    }

    BreadcrumbInput breadcrumbInput =
        DiagramBreadcrumbUtils.getBreadcrumbInput(VHBreadcrumbViewer.class, (DDiagramEditor) breadcrumbHost);
    if (breadcrumbInput == null) {
      return;
    }

    CHConfig chConfig = ((ICHDiagram) diagram).getConfig();
    if (chConfig == null) {
      return;
    }
    // The copy receives the shortened breadcrumb, so the current diagram's config is not the one
    // changed.
    CHConfig newChConfig = chConfig.copy();

    LanguageKind languageKind = resolveLanguageKind();
    if (languageKind == null) {
      return;
    }
    List<IRfBreadcrumbElement> breadcrumbElements = breadcrumbInput.getRelativeElements();
    // A null or empty element list ends the action without opening anything.
    if (breadcrumbElements != null && !breadcrumbElements.isEmpty()) {
      // Removing the last element steps up one level. For example, [A, B, C] becomes [A, B], and
      // the new editor opens on B.
      breadcrumbElements.remove(breadcrumbElements.size() - 1);

      List<BreadcrumbSegment> breadcrumbSegments =
          breadcrumbElements.stream().map(breadcrumbElement -> {
            return new BreadcrumbSegment(breadcrumbElement);
          }).collect(Collectors.toList());

      VHBreadcrumbUtils vhUtils = VHDiagramBreadcrumbUtils.forLanguage(languageKind);
      BreadcrumbInput configBreadcumbInput =
          new BreadcrumbInput(breadcrumbHost.getProject(), breadcrumbSegments, vhUtils.getSerializer());
      newChConfig.setBreadcrumbInput(configBreadcumbInput);

      // The element the new editor opens is the last one left after the removal.
      IRfBreadcrumbElement newUvmComponent = configBreadcumbInput.getLast();

      // The element is wrapped so that forElement can open it, and it is tied to this action's
      // project.
      DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(newUvmComponent);
      wrapper.setProject(getProject());

      // Open a new editor (which will set the input for the breadcrumb) and replace the current one
      CHEditorFactory chEditor =
          CHEditorFactory.forElement(wrapper, diagram.getProject2(), ((ICHDiagram) diagram).getModel(),
                                     newChConfig, ((ICHDiagram) diagram).getDepth(),
                                     ((ICHDiagram) diagram).isActiveView());
      replaceEditor(chEditor, (DDiagramEditor) breadcrumbHost);
    }
  }

  /**
   * Null-safe: returns null when no component was adapted or it has no wrapper, which covers both
   * isVisible and run.
   */
  private LanguageKind resolveLanguageKind() {
    if (uvmComponent == null) {
      return null;
    }
    IDVTElementWrapper wrapper = uvmComponent.getWrapper();
    if (wrapper == null) {
      return null;
    }
    return wrapper.getLanguageKind();
  }

}
