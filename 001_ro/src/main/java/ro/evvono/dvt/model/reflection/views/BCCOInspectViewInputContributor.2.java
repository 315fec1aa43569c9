package ro.evvono.dvt.model.reflection.views;

import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;

/**
 * Supplies inspect-view input for selections made in the compile order view, showing the selected
 * build config file.
 */
public class BCCOInspectViewInputContributor implements IInspectViewInputContributor {

    @Override
    public boolean canHandle(SelectionChangedEvent event) {
        Object source = event.getSource();

        if (source == null)
            return false;

        // Only the compile order view is handled; any other source, including a null one, is
        // refused.
        if (source instanceof CompileOrderView) {
            return true;
        }

        return false;
    }

    @Override
    public InspectViewInput getInput(final InspectViewUpdateEvent event) {
        // only wrapper selections are handled; they are shown in the inspect view as files
        if (event.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER)
            return null;

        // The cast assumes every WRAPPER event carries an IDVTElementWrapper element.
        IDVTElementWrapper wrapper = (IDVTElementWrapper) event.getElement();

        ICompileOrderViewContributor coContributor = DVTViewContributors.getInstance().getContributor(wrapper,
                ICompileOrderViewContributor.class);
        if (coContributor instanceof BCCompileOrderViewContributor) {
            // The event type is switched to FILE before returning, so listeners treat the result
            // as file content rather than as a wrapper.
            event.setType(InspectViewUpdateEventCommon.TYPE.FILE);
            return ((BCCompileOrderViewContributor) coContributor).getInspectContent(wrapper);
        }

        return null;
    }
}
