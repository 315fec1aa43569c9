/*
 * Provides a coverage view whose hooks do nothing: element wrappers and tree lookups return null,
 * and refresh, build events and filter changes are ignored.
 */
package ro.evvono.dvt.ui.views.coverage;

import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class CoverageView extends CoverageViewCommon {

	public CoverageView() {
	}

	@Override
	protected IDVTElementWrapper createElementWrapper(String path) {
		return null;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onBuildEvent(BuildEvents buildEvents) {
	}

	@Override
	public void setFilter(String filter) {
	}

	/**
	 * Returns null for any tree path.
	 */
	public Tree findTree(String treePath) {
		return null;
	}
}
