/*
 * Turns a selection in the compile-order view into input for the inspect view: canHandle accepts
 * only events whose source is a CompileOrderView, and getInput resolves the compile-order
 * contributor for the selected wrapper and asks it for the input.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;

public class ECOInspectViewInputContributor implements IInspectViewInputContributor {

    @Override
    public boolean canHandle(SelectionChangedEvent event) {
        Object sourcePart = event.getSource();
        if (sourcePart == null) {
            return false;
        } else if (sourcePart instanceof CompileOrderView) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public InspectViewInput getInput(InspectViewUpdateEvent event) {
        // Only wrapper payloads are handled; the cast below relies on that type.
        if (event.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
            return null;
        }
        IDVTElementWrapper wrapper = (IDVTElementWrapper) event.getPayload();
        ICompileOrderViewContributor contributor = DVTViewContributors
                .getInstance().findContributor(wrapper, ICompileOrderViewContributor.class);
        if (!(contributor instanceof AbstractECompileOrderViewContributor)) {
            return null;
        }
        // The event is changed only once a matching contributor is found: its language is set and
        // its type becomes FILE before the input is built, so other event types and unmatched
        // wrappers leave it untouched.
        event.setLanguage(contributor.getLanguageKind());
        AbstractECompileOrderViewContributor compOrderContributor = (AbstractECompileOrderViewContributor) contributor;
        event.setType(InspectViewUpdateEventCommon.TYPE.FILE);
        return compOrderContributor.getInspectInput(wrapper);
    }
}
