package ro.evvono.pssdt.model.reflection.elaboration.coverage;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

public abstract class CoverageViewCommon extends AbstractFilteredView {
	/**
	 * This view id is returned by getViewId.
	 */
	public static final String ID = "ro.evvono.pssdt.coverage.ScenarioCoverageView";

	/**
	 * The kinds declare that this view shows project information, reacts to all build events and
	 * supports GUI content filters.
	 */
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.PROJECT_INFORMATION, ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_GUI_FILTERS);

	@Override
	public String getViewId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return VIEW_KIND;
	}
}
