package ro.evvono.dvt.ui.views.lazy.tree.utils;

/**
 * Shared limits and strings for lazy trees. MAX_PATHS_PER_BATCH is set equal to MAX_VISIBLE_NODES.
 */
public abstract class LazyTreeUtilsCommon {

	/**
	 * The maximum number of visible nodes
	 */
	public static final int MAX_VISIBLE_NODES = 150_000;
	/**
	 * The maximum number of nodes shown in a single page
	 */
	public static final int MAX_NODES_PER_PAGE = 8_000;
	
	/**
	 * The maximum number of paths built in a single batch
	 */
	public static final int MAX_PATHS_PER_BATCH = 150_000;
	
	public static final int MAX_LABEL_LENGTH = 10_000;

	public static final int MIN_DEPTH = 1;
	public static final String SEPARATOR_PREFIX = "--- ";

	/**
	 * A message pattern with a {0} placeholder for the count, e.g. "42 nodes visited".
	 */
	public static final String NODES_VISITED_MESSAGE = "{0} nodes visited";
	



	
}
