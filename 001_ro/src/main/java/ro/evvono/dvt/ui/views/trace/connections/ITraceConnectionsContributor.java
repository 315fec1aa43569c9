package ro.evvono.dvt.ui.views.trace.connections;

import java.util.List;

import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.UpdateJob;

/**
 * A language's part in the trace connections view: the trees and lists of a trace, and the label
 * providers of the view.
 */
public interface ITraceConnectionsContributor extends IDVTViewContributor {

	/**
	 * @return the tree of the paths of the trace that lead somewhere (hot paths)
	 */
	public IDVTElementWrapper makeHotViewTree(TCNode leadNode, boolean coldPathsAreLeaves, UpdateJob updateJob);

	/**
	 * @return the hot paths from the sources to the sinks through the start point, as a list
	 */
	public List<IDVTElementWrapper> makeHotViewList(TCNode traceStart, TCPathPoint pathPointToStart, TCEndSet sources,
			TCEndSet sinks, UpdateJob updateJob);

	/**
	 * @return the tree of all paths of the trace
	 */
	public IDVTElementWrapper makeFullViewTree(TCNode leadNode, UpdateJob updateJob);

	/**
	 * Each call gets the view the provider will serve.
	 */
	public IMembersLabelProvider getTCPortsLabelProvider(TraceConnectionsView traceConnectionsView);

	/**
	 * @return the label provider the view asks for by id, or null for an unknown id
	 */
	public DVTBaseLabelProvider getCustomLabelProvider(TraceConnectionsView traceConnectionsView, String labelProviderHandlerId);
}
