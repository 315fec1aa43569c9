/*
 * Test and debug helper for a macros view's lazy tree. The constructor ignores the view,
 * checkAlivePathsForView always reports false, and getTree returns null.
 */
package ro.evvono.dvt.ui.views.lazy.views.macros;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

@ForTestingOrDebuggingOnly
public class MacrosViewTestUtils implements ILazyTreeTestUtils {

	/**
	 * @param iLazyView : the view
	 */
	public MacrosViewTestUtils(IDVTLazyView iLazyView) {
		
	}

	@Override
	public boolean checkAlivePathsForView(String pathAsString, int options) {
		return false;
	}

	public LazyTree getTree() {
		return null;
	}

}
