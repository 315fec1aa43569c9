/*
 * Routes compile order view selections to the Inspect view. canHandle claims only events whose
 * source is a CompileOrderView. getInput then accepts wrapper events and finds the view
 * contributor registered for the wrapped element. If that contributor is the VHDL one, the event
 * is relabelled as a VHDL file event and the contributor builds the input.
 */
package ro.evvono.vhdldt.model.reflection.views;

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
 * Contributor to build Inspect view input based on compile order view selection.
 * 
 */
public class VhdlCOInspectViewInputContributor implements IInspectViewInputContributor {

	public VhdlCOInspectViewInputContributor() {
	}

	@Override
	public boolean canHandle(SelectionChangedEvent selectionEvent) {
		Object eventSource = selectionEvent.getSource();

		if (eventSource == null) {
			return false;
		}

		if (eventSource instanceof CompileOrderView) {
			return true;
		}

		return false;
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {
		if (event.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			return null;
		}

		Object eventPayload = event.getPayload();
		// WRAPPER events are taken to carry an IDVTElementWrapper payload; any other payload type
		// would fail this cast.
		IDVTElementWrapper payloadWrapper = (IDVTElementWrapper) eventPayload;

		ICompileOrderViewContributor contributor = DVTViewContributors.getInstance().findContributor(payloadWrapper,
				ICompileOrderViewContributor.class);

		if (!(contributor instanceof VhdlCompileOrderViewContributor)) {
			return null;
		}

		// The event is rewritten only after the contributor check, so events handled by other
		// contributors return null and stay unchanged.
		event.setLanguage(LanguageKind.VHDL);
		VhdlCompileOrderViewContributor vhdlContributor = (VhdlCompileOrderViewContributor) contributor;
		event.setType(InspectViewUpdateEventCommon.TYPE.FILE);
		return vhdlContributor.getInspectInput(payloadWrapper);
	}
}
