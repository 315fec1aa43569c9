/*
 * Lets the Inspect View take selections from the Compile Order View and turn them into file input.
 * canHandle accepts events whose source is a CompileOrderView. getInput then keeps only wrapper
 * events, finds the compile order contributor that owns the wrapper, relabels the event as a PSS
 * file event and asks the PSS contributor for the content.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;

/**
 * Creates the required input data to be inspected by the Inspect View. See
 * {@link IInspectViewInputContributor} for details.
 */
public class PSSCOInspectViewInputContributor implements IInspectViewInputContributor {

	@Override
	public boolean canHandle(SelectionChangedEvent event) {
		// A selection event with no source, or any other source, is rejected.
		Object src = event.getSource();
		if (src == null)
			return false;
		if (src instanceof CompileOrderView) {
			return true;
		}

		return false;
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent evt) {
		// Only wrapper events are handled; every other type yields no input.
		if (evt.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			return null;
		}

		IDVTElementWrapper we = (IDVTElementWrapper) evt.getElement();

		Object viewContributor = DVTViewContributors.getInstance().findContributor(we, ICompileOrderViewContributor.class);
		if (viewContributor instanceof PSSCompileOrderViewContributor) {
			// The event's language and type are changed before the content is built, so they are
			// set even if the returned content is null.
			evt.setLanguage(LanguageKind.PSS);
			PSSCompileOrderViewContributor c = (PSSCompileOrderViewContributor) viewContributor;
			evt.setType(InspectViewUpdateEventCommon.TYPE.FILE);
			return c.getInspectContent(we);

		}
		return null;
	}
}
