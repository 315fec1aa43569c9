/*
 * Feeds the inspect view from selections made in the verification hierarchy view or its ports
 * view. canHandle accepts events from only those two sources. getInput takes the wrapper payload
 * and finds the hierarchy contributor registered for it. When that contributor is the Verilog one,
 * getInput marks the event as Verilog and asks the contributor to build the input.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyPortsView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;

public class VlogVHInspectViewInputContributor implements IInspectViewInputContributor {

    public VlogVHInspectViewInputContributor() {
    }

    @Override
    public boolean canHandle(SelectionChangedEvent pEvt) {
        Object source = pEvt.getSource();
        if (source == null) {
            return false;
        }

        if (!(source instanceof VerificationHierarchyView) && !(source instanceof VerificationHierarchyPortsView)) {
            return false;
        }

        return true;
    }

    @Override
    public InspectViewInput getInput(InspectViewUpdateEvent pEvt) {
        // Events of any type other than WRAPPER give null, so the payload cast below runs only on
        // wrapper events.
        if (pEvt.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
            return null;
        }

        IDVTElementWrapper wrapper = (IDVTElementWrapper) pEvt.getPayload();
        @SuppressWarnings("unchecked")

        IVHViewContributor contributor = DVTViewContributors.getInstance().findContributor(wrapper,
                IVHViewContributor.class);

        // If the contributor belongs to another language or none is found, the result is null and
        // the event's language is left unchanged.
        if (contributor instanceof VlogVHViewContributor) {
            pEvt.setLanguage(LanguageKind.VLOG);
            return ((VlogVHViewContributor) contributor).createInspectInput(wrapper);
        }

        return null;
    }

}
