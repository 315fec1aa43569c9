/*
 * Lazy-tree test helper for the verification hierarchy that offers no paths and fails every
 * alive-path check.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.List;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;

@ForTestingOrDebuggingOnly
public class LazyVerificationHierarchyTestUtils implements ILazyTreeTestUtils {

	/**
	 * Returns null rather than an empty list, so callers must check before iterating.
	 */
	public List<TreePath> getPaths() {
		return null;
	}
	
	@Override
	public boolean checkAlivePathsForView(String input, int type) { return false; }
}
