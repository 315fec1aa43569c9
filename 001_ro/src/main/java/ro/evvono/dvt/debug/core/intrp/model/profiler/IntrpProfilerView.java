/*
 * Defines a filtered view with a fixed view ID and one view kind. Its element-wrapper factory
 * returns null, and its build-event, clear, filter and hit-count methods have empty bodies, so the
 * view keeps no state.
 */
package ro.evvono.dvt.debug.core.intrp.model.profiler;

import java.util.EnumSet;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewKind;

/**
 * View responsible with displaying the results of the profiler
 */
public class IntrpProfilerView extends AbstractFilteredView {
	
	/**
	 * The ID of the view.
	 */
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.IntrpProfilerView";

	/**
	 * The same EnumSet instance is returned by every getViewKinds call.
	 */
	public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet.of(ViewKind.FIXED_ELEMENT_INFORMATION);

	public static final int MAX_ROWS = 30;

	public static final int MAX_LABEL_LENGTH = 300;

	@Override
	protected IDVTElementWrapper createElementWrapper(String path) {
		// Returns null for every path, so callers never get a wrapper from this view.
		return null;
	}
	
	@Override
	public String getViewId() {
		return VIEW_ID;
	}
	
	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return VIEW_KINDS;
	}

	@Override
	public void onBuildEvent(BuildEvents event) {
	}

	@Override
	public void clear() {
	}

	/**
	 * Has an empty body, so the hit map passed in is not read or kept.
	 */
	public void updateHitCounts(Map<IRfNamedElement, Integer> hits) {
	}

	public void setHitCounts(Map<IRfNamedElement, Integer> hits) {
	}
	
	@Override
	public void setFilter(String filter) {
	}
}
