package ro.evvono.dvt.ui.views.checks;

import java.util.EnumSet;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

/**
 * Identity and shared behaviour of the checks view.
 */
public abstract class ChecksViewCommon extends AbstractFilteredView {

	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.ChecksView";

	/**
	 * Shared by every checks view and returned as is by getViewKinds; EnumSet is mutable, so
	 * changing this set changes it for all of them.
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

	/**
	 * Called with the new text when the filter of the view changes.
	 */
	public abstract void onFilterChanged(String filterText);

	/**
	 * Every filter change goes through onFilterChanged, so subclasses implement that rather than
	 * override setFilter.
	 */
	@Override
	public void setFilter(String filter) {
		onFilterChanged(filter);
	}
}
