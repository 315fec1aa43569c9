/*
 * Connects the compile-order view to the inspect view. Selections coming from a CompileOrderView
 * are accepted. For a wrapper payload, the BC compile-order contributor registered for that
 * wrapper supplies file information to show, and every other case yields null.
 */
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

public class BCCOInspectViewInputContributor implements IInspectViewInputContributor {

	@Override
	public boolean canHandle(SelectionChangedEvent event) {
		Object source = event.getSource();
		if (source == null)
			return false;

		if (source instanceof CompileOrderView) {
			return true;
		}

		return false;
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent updateEvent) {
		if (updateEvent.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER)
			return null;
		// The cast relies on the type check above: only WRAPPER events carry an element wrapper as
		// payload.
		IDVTElementWrapper wrapper = (IDVTElementWrapper) updateEvent.getPayload();

		ICompileOrderViewContributor contributor = DVTViewContributors.getInstance()
		        .findContributor(wrapper, ICompileOrderViewContributor.class);

		if (contributor instanceof BCCompileOrderViewContributor) {
			// The type is switched before the content is built, so the caller sees a FILE event
			// whenever a BC contributor claims the wrapper, even if getInspectContent then returns
			// null.
			updateEvent.setType(InspectViewUpdateEventCommon.TYPE.FILE);
			return ((BCCompileOrderViewContributor) contributor).getInspectContent(wrapper);
		}

		return null;
	}
}
