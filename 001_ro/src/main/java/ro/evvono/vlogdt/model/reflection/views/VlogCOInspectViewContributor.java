/*
 * Feeds the Inspect View from Compile Order view selections that belong to a Verilog compile order
 * contributor.
 */
package ro.evvono.vlogdt.model.reflection.views;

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
 * Contributes to the Inspect View by providing info from the Compile Order view
 */
public class VlogCOInspectViewContributor implements IInspectViewInputContributor {

	/**
	 * Only selections whose source is a CompileOrderView are accepted; a null source is rejected.
	 */
	@Override
	public boolean canHandle(SelectionChangedEvent event) {

		Object source = event.getSource();

		if (source == null) {
			return false;
		}

		if (source instanceof CompileOrderView) {
			return true;
		}

		return false;
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {


		// Only wrapper events are handled, and their element is then cast to IDVTElementWrapper.
		if (event.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			return null;
		}

		IDVTElementWrapper wrapper = (IDVTElementWrapper) event.getElement();

		ICompileOrderViewContributor contributor = DVTViewContributors.getInstance().findContributor(wrapper,
				ICompileOrderViewContributor.class);

		if (!(contributor instanceof VlogCompileOrderViewContributor)) {
			return null;
		}
		// The event is marked as a Verilog file event before the contributor builds the input,
		// even if that input turns out to be null.
		event.setLanguage(LanguageKind.VLOG);

		VlogCompileOrderViewContributor c = (VlogCompileOrderViewContributor) contributor;

		event.setType(InspectViewUpdateEventCommon.TYPE.FILE);
		return c.getInspectInput(wrapper);
	}

}
