package ro.evvono.dvt.ui.views.lazy.tree.utils;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

/**
 * Utility interface used within lazy trees to support testing.
 */
@ForTestingOrDebuggingOnly
public interface ILazyTreeTestUtils {

	/**
	 * Test hooks default to doing nothing, so implementations only override the checks they
	 * actually support.
	 */
	default void clearTestState() {}

	/**
	 * Checks the number of alive paths registered for a view.
	 * 
	 * @param viewId
	 * @param rightAlivePaths
	 */
	public boolean checkAlivePathsForView(String viewId, int rightAlivePaths);

	/**
	 * Reset tree statistics for a view
	 * 
	 * @param viewId
	 */
	public default void resetTreeStatistics(String viewId) {};

	/**
	 * Returns true if there are visible paths in the view.
	 * 
	 */
	public default boolean hasPathsForView(String viewId, int rightAlivePaths) {
		// This default reports no paths no matter what arguments it gets.
		return false;
	}

	/**
	 * Selects the first node whose label in the given column matches the regex; false when none
	 * is found.
	 */
	public default boolean selectNode(String labelRegex, int colIndex) {
		return false;
	}

	/**
	 * Expands the first node whose label in the given column matches the regex; false when none
	 * is found.
	 */
	public default boolean expandNode(String labelRegex, int colIndex) {
		return false;
	}
	
}
