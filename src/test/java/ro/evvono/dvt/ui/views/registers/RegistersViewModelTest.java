/*
 * Builds a registers view model around an anonymous view that records every event it gets, and
 * disposes the model right away. It then fires a computing-done event through a contributor made
 * by XRegistersViewUtils and expects that no event was recorded.
 */
package ro.evvono.dvt.ui.views.registers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEvent;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEventType;
import ro.evvono.vlogdt.model.reflection.views.VlogRegistersViewContributorCommon;

/**
 * A disposed registers model detaches its view from the contributor, which then no longer
 * notifies that view.
 */
class RegistersViewModelTest {

	@Test
	void disposedModelDetachesTheView() {
		List<DVTModelEvent> seen = new ArrayList<>();
		RegistersView view = new RegistersView() {
			@Override
			public void modelStateChanged(DVTModelEvent e) {
				// Any notification that reaches the view lands in this list, so an empty list
				// shows it was not notified.
				seen.add(e);
			}
		};
		new RegistersViewModel(null, new DVTXRegistersLabelProvider(), view, false).dispose();
		((VlogRegistersViewContributorCommon) XRegistersViewUtils.createContributor(false))
				.notifyListeners(new DVTModelEvent(DVTModelEventType.MODEL_COMPUTING_DONE));
		assertEquals(List.of(), seen);
	}
}
