/*
 * Supplies inspect-view content for selections made in the call hierarchy view. canHandle accepts
 * only selection events whose source is a CallHierarchyView. getInput then takes wrapper-type
 * update events and looks up the call hierarchy contributor registered for the wrapped element.
 * Only when that contributor is the Vlog one does it mark the event as VLOG and ask it for
 * content, using the project of the view that triggered the event; every other case returns null.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyView;
import ro.evvono.dvt.ui.views.callhierarchy.ICallHierarchyViewContributor;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;

/**
 * Inspect view input contributor for the call hierarchy view.
 * 
 */
public class VlogCHInspectViewInputContributor implements IInspectViewInputContributor {

  /*
   * (non-Javadoc)
   * 
   * @see ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor#canHandle(org.eclipse.jface.viewers.SelectionChangedEvent)
   */
  @Override
  public boolean canHandle(SelectionChangedEvent pSelectionChangedEvent) {
    Object source = pSelectionChangedEvent.getSource();
    if (source == null) {
      return false;
    }

    if (source instanceof CallHierarchyView) {
      return true;
    }
    else {
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor#getInput(ro.evvono.dvt.ui.views.
   * InspectViewUpdateEvent)
   */
  @Override
  public InspectViewInput getInput(InspectViewUpdateEvent pInspectUpdateEvent) {
    // Only wrapper events carry an IDVTElementWrapper element, so this check guards the cast
    // below.
    if (pInspectUpdateEvent.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
      return null;
    }

    IDVTElementWrapper wrapper = (IDVTElementWrapper) pInspectUpdateEvent.getElement();
    ICallHierarchyViewContributor tmpViewContributor = (ICallHierarchyViewContributor) DVTViewContributors
            .getInstance().findContributor(wrapper,
                    ICallHierarchyViewContributor.class);

    // A contributor of another language, or none at all, yields no input here.
    if (tmpViewContributor instanceof VlogCallHierarchyViewContributor) {
      VlogCallHierarchyViewContributor viewContributor = (VlogCallHierarchyViewContributor) tmpViewContributor;

      // The cast relies on the trigger event coming from a CallHierarchyView, the same condition
      // canHandle tests on the selection event.
      IProject project = ((CallHierarchyView) pInspectUpdateEvent.getTriggerEvent().getSource()).getProject();
      // The language is set on the event before the content is built and returned.
      pInspectUpdateEvent.setLanguage(LanguageKind.VLOG);

      return viewContributor.getInspectContent(wrapper, null, project);
    }
    else {
      return null;
    }
  }
}
