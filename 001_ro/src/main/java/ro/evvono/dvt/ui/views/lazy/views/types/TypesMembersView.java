package ro.evvono.dvt.ui.views.lazy.views.types;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Members view variant whose overrides do nothing; createElementWrapper always returns null.
 */
public class TypesMembersView extends TypesMembersViewCommon {

	@Override
	public void onBuildEvent(BuildEvents event) { }

	@Override
	public void resetView() {
	}

	@Override
	public void setSearchText(String text) {
	}

	@Override
	protected IDVTElementWrapper createElementWrapper(String type) {
		return null;
	}

}
