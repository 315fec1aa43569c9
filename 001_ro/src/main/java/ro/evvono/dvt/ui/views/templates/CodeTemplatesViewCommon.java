package ro.evvono.dvt.ui.views.templates;

import java.util.EnumSet;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

/**
 * Identity and shared behaviour of the code templates view.
 */
public abstract class CodeTemplatesViewCommon extends AbstractFilteredView {

	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.templates.CodeTemplatesView";

	/**
	 * getViewKinds returns this shared mutable set itself, so callers must not change it.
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
	 * Drops the content of the view.
	 */
	public abstract void clear();

	@Override
	public void onCleanBuild() {
		// A clean build empties the view through the subclass's clear.
		clear();
	}
}
