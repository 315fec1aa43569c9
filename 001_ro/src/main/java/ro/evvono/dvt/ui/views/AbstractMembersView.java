/*
 * Abstract filtered view that requires a non-null parent view at construction and always reports
 * the single no-information view kind.
 */
package ro.evvono.dvt.ui.views;

import java.util.EnumSet;

public abstract class AbstractMembersView extends AbstractFilteredView {

	public static final EnumSet<ViewKind> DEFAULT_VIEW_KINDS = EnumSet.of(ViewKind.NO_INFORMATION);

	public AbstractMembersView(AbstractFilteredView parentView, boolean isOutlineView) {
		if (parentView == null) {
			throw new IllegalArgumentException("The sub-view should have a non-null tree view");
		}
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		// Same static set on every call.
		return DEFAULT_VIEW_KINDS;
	}

}
