package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyPortsView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;

/**
 * Provides Inspect view input for selections in the verification hierarchy views.
 *
 */
public class EVHInspectViewInputContributor implements IInspectViewInputContributor {

	@Override
	public boolean canHandle(SelectionChangedEvent sel) {
		Object viewObj = sel.getSource();
		if (viewObj == null) {
			return false;
		}

		// Only selections whose source is one of the two verification hierarchy views are
		// accepted; any other source, including a null one, yields false.
		if (((viewObj instanceof VerificationHierarchyView) || (viewObj instanceof VerificationHierarchyPortsView))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent e) {
		// Every event type other than a wrapper gets no input, so the caller sees null and this
		// contributor does not apply.
		if (e.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			// only handles wrappers
			return null;
		}
		// get the wrapper (payload of the event)
		IDVTElementWrapper w = (IDVTElementWrapper) e.getPayload();

		// find the corresponding contributor
		IVHViewContributor contributor = DVTViewContributors.getInstance().findContributor(w,
				IVHViewContributor.class);

		// The contributor lookup may return null or a contributor of another kind; instanceof
		// rules out both, so only the abstract EVH contributors build inspect content.
		if (contributor instanceof AbstractEVHViewContributor) {
			// build the content of interest for the requested view (based on the contributor)
			e.setLanguage(contributor.getLanguageKind());
			return ((AbstractEVHViewContributor) contributor).getInspectContent(w);
		}
		return null;
	}

}
