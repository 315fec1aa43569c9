package ro.evvono.dvt.ui.views.coverage;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

/**
 * Identity of the coverage view.
 */
public abstract class CoverageViewCommon extends AbstractFilteredView {

	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.CoverageView";

	/**
	 * The same kinds as the checks view; the set is mutable and shared by every coverage view.
	 */
	public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet.of(ViewKind.PROJECT_INFORMATION, ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_GUI_FILTERS);

	@Override
	public String getViewId() {
		return VIEW_ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return VIEW_KINDS;
	}

	public abstract void refresh();
}
