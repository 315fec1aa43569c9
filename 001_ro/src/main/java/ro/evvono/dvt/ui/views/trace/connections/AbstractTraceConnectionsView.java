/*
 * Adds no members to AbstractFilteredView; both trace connections view bases extend it.
 */
package ro.evvono.dvt.ui.views.trace.connections;

import ro.evvono.dvt.ui.views.AbstractFilteredView;

public abstract class AbstractTraceConnectionsView extends
		AbstractFilteredView {

}
