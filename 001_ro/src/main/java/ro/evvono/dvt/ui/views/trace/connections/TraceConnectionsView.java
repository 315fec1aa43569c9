/*
 * Subclass of TraceConnectionsViewCommon whose overrides do nothing: build events, clear and
 * setFilter are ignored, and createElementWrapper returns null for any filter.
 */
package ro.evvono.dvt.ui.views.trace.connections;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class TraceConnectionsView extends TraceConnectionsViewCommon {

	@Override
	public void onBuildEvent(BuildEvents events) {
	}

	@Override
	public void clear() {
	}

	@Override
	public void setFilter(String filter) {
	}

	@Override
	protected IDVTElementWrapper createElementWrapper(String filter) {
		return null;
	}
}
