/*
 * Connects the trace connections view to LanguageKind.VLOG: it claims TCTreeElementWrapper objects
 * and passes requests to build hot trees, hot lists and full trees straight to TCViewUtils. Label
 * providers are picked by handler id. The why-view provider is one instance shared across all
 * requests, while ports and trace-connections providers are built fresh for the view passed in.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.trace.connections.TCLabelProvider;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.TCTreeElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.trace.connections.ITraceConnectionsContributor;
import ro.evvono.dvt.ui.views.trace.connections.TCPortsLabelProvider;
import ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsView;
import ro.evvono.dvt.ui.views.trace.connections.WhyViewLabelProvider;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Vlog related concrete implementation for ITraceConnectionsContributor
 * interface
 * 
 */
public class VlogTCViewContributor implements ITraceConnectionsContributor {

	/**
	 * Created once with the contributor and returned on every "why-view-label-provider" request,
	 * so all callers share the same instance.
	 */
	private WhyViewLabelProvider fWhyViewLabelProvider = new WhyViewLabelProvider();

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public boolean adaptsTo(Object adapted) {
		// True only for TCTreeElementWrapper instances, including subclasses; any other object,
		// and null, gives false.
		return adapted instanceof TCTreeElementWrapper;
	}

	@Override
	public String getComment(Object wrapper) {
		return null;
	}

	@Override
	public void gotoElement(IProject project, Object wrapper) {
	}

	@Override
	public boolean isSelectable(Object wrapper, Object templateNode, StringMatcher matcher) {
		return false;
	}

	@Override
	public IDVTElementWrapper makeHotViewTree(TCNode leadNode, boolean coldPathsAreLeaves, UpdateJob updateJob) {
		// Arguments pass unchanged to TCViewUtils, as in the other two builders below.
		return TCViewUtils.makeHotViewTree(leadNode, coldPathsAreLeaves, updateJob);
	}

	@Override
	public List<IDVTElementWrapper> makeHotViewList(TCNode traceStart, TCPathPoint pathPntToStart, TCEndSet sources, TCEndSet sinks, UpdateJob updateJob) {
		return TCViewUtils.makeHotViewList(traceStart, pathPntToStart, sources, sinks, updateJob);
	}

	@Override
	public IDVTElementWrapper makeFullViewTree(TCNode leadNode, UpdateJob updateJob) {
		return TCViewUtils.makeFullViewTree(leadNode, updateJob);
	}

	@Override
	public IMembersLabelProvider getTCPortsLabelProvider(TraceConnectionsView traceConnectionsView) {
		// A new provider is made on each call, bound to the given view.
		return new TCPortsLabelProvider(traceConnectionsView);
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
		return null;
	}

	@Override
	public DVTBaseLabelProvider getCustomLabelProvider(TraceConnectionsView traceConnectionsView, String labelProviderHandlerId) {

		// A null or empty id returns null before any id comparison, so equals is never called on
		// null.
		if (labelProviderHandlerId != null && !labelProviderHandlerId.isEmpty()) {

			if (labelProviderHandlerId.equals("why-view-label-provider")) {
				return fWhyViewLabelProvider;
			} else if (labelProviderHandlerId.equals("trace-connections-label-provider")) {
				// A null view returns null instead of a TCLabelProvider built around it.
				if (traceConnectionsView == null) {
					return null;
				}
				// Unlike the shared why-view provider, each request gets its own instance.
				return new TCLabelProvider(traceConnectionsView);
			} else {
				// Any other id gives null.
				return null;
			}

		} else {
			return null;
		}
	}

}
