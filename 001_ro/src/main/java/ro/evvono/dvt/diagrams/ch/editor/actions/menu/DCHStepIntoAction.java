/*
 * Opens the selected component in a new diagram editor and extends the current breadcrumb path
 * down to that component. The constructor adapts the first selected element to a CHUVMComponent,
 * and both isVisible and run depend on that field. run takes the language from the component's
 * wrapper and merges the component's path segments into the breadcrumb elements already shown. It
 * then stores the result in a copy of the diagram config, builds a CHEditorFactory for the
 * component, and replaces the current editor with it.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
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
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * "Step-into" menu action.
 * Creates a new diagram editor for the selected component and replaces the current one.
 * The breadcrumb of the new editor extends the current breadcrumb with the path to the selected component.
 */
public class DCHStepIntoAction extends DMenuAction {

  /**
   * Set once in the constructor; it is null when the first selected element is not a CHDContainer.
   */
  private CHUVMComponent uvmComponent;

  /**
   * @param diagram  The {@link DDiagram} on which this action applies
   * @param elements The selected elements
   */
  public DCHStepIntoAction(DDiagram diagram, Set<DSelectable> elements) {
    super(diagram, DMenuActionMessages.stepIntoTitle);
    // Only one element of the selection is used, and an empty set makes next() throw
    // NoSuchElementException. With several elements selected, which one comes first depends on the
    // Set's iteration order.
    DSelectable element = elements.iterator().next();
    uvmComponent = element instanceof CHDContainer
        ? CHAdapters.adaptTo((CHDContainer) element, CHUVMComponent.class)
        : null;
  }

  /**
   * Besides having children and a parent, the component must not be in design. run depends on this
   * check having passed, because resolveLanguageKind dereferences uvmComponent without a null
   * check.
   */
  @Override
  public boolean isVisible() {
    // apply for components which have children and are not already entry points (entry points have no parent)
    return uvmComponent != null
        && !uvmComponent.isInDesign()
        && !uvmComponent.getChildren().isEmpty()
        && uvmComponent.getParent() != null;
  }

  @Override
  public void run() {
    IDVTBreadcrumbHost breadcrumbHost = getBreadcrumbHost();
    if (breadcrumbHost == null) {
      return;
    }

    DDiagram diagram = getDiagram();
    if (diagram == null) {
      return;
    }

    // The language selects the breadcrumb utility used to compute paths, so without it the action
    // does nothing.
    LanguageKind languageKind = resolveLanguageKind(diagram);
    if (languageKind == null) {
      return;
    }

    VHBreadcrumbUtils vhBreadcrumbUtils = VHDiagramBreadcrumbUtils.forLanguage(languageKind);

    // The current input comes from the host's VHBreadcrumbViewer. When it is null,
    // breadcrumbSegments stays null and the factory receives a null config.
    BreadcrumbInput breadcrumbInput =
        DiagramBreadcrumbUtils.getBreadcrumbInput(VHBreadcrumbViewer.class, breadcrumbHost);
    List<BreadcrumbSegment> breadcrumbSegments = null;
    if (breadcrumbInput != null) {
      List<IRfBreadcrumbElement> breadcrumbElements = breadcrumbInput.getRelativeElements();
      if (breadcrumbElements == null) {
        // A fresh list lets the new path be appended even when the current breadcrumb has no
        // relative elements.
        breadcrumbElements = new ArrayList<>(2);
      }

      // The boolean tells the path utility whether the current diagram is a CHDiagram rather than
      // another ICHDiagram.
      List<IRfBreadcrumbElement> newSegments =
          vhBreadcrumbUtils.getPathSegmentsForDiagram(uvmComponent, diagram instanceof CHDiagram);
      if (newSegments != null) {
        // The segments are reversed before merging, and removeAll then drops any that are already
        // in the breadcrumb, using element equality. For example, existing [A, B] and a reversed
        // path [A, B, C] give [C], so the result is [A, B, C].
        Collections.reverse(newSegments);
        if (!breadcrumbElements.isEmpty()) {
          newSegments.removeAll(breadcrumbElements);
        }
        breadcrumbElements.addAll(newSegments);

        breadcrumbSegments = breadcrumbElements.stream().map(breadcrumbElement -> {
          return new BreadcrumbSegment(breadcrumbElement);
        }).collect(Collectors.toList());
      }
    }

    CHConfig chConfig = null;
    // Only when segments were built is the config copied. The new breadcrumb is set on that copy
    // rather than on the current diagram's config.
    if (breadcrumbSegments != null && languageKind != null) {
      // The casts here and below assume the diagram is an ICHDiagram; any other type throws
      // ClassCastException.
      chConfig = ((ICHDiagram) diagram).getConfig().copy();
      BreadcrumbInput configBreadcumbInput =
          new BreadcrumbInput(breadcrumbHost.getProject(), breadcrumbSegments, vhBreadcrumbUtils.getSerializer());
      chConfig.setBreadcrumbInput(configBreadcumbInput);
    }

    // Create a new editor (which will set the input for the breadcrumb) and replace the current one
    CHEditorFactory chEditor =
        CHEditorFactory.forComponent((ICHDiagram) diagram, uvmComponent, chConfig, ((ICHDiagram) diagram).getDepth(),
                                     ((ICHDiagram) diagram).isActiveView());
    // Depth and active-view state carry over from the current diagram. The host is cast to
    // DDiagramEditor, which replaceEditor requires.
    replaceEditor(chEditor, (DDiagramEditor) getBreadcrumbHost());
  }

  /**
   * Returns null when the component has no wrapper, which makes run exit early.
   */
  private LanguageKind resolveLanguageKind(DDiagram diagram) {
    IDVTElementWrapper wrapper = uvmComponent.getWrapper();
    if (wrapper == null) {
      return null;
    }
    return wrapper.getLanguageKind();
  }

}
