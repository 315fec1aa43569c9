package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * How an elaboration tree iterator asks its model for the next or previous instances: whether
 * collapsed nodes are skipped, whether the current node has children, and which paths are
 * walked into.
 */
public class ElTreeIteratorConfig {

	private final boolean checkExpandState;

	/**
	 * False until setHasChildren is called; the value is that of the last call.
	 */
	private boolean hasChildren;

	private Predicate<ElementPath> pathFilter;

	public ElTreeIteratorConfig(boolean checkExpandState) {
		this.checkExpandState = checkExpandState;
	}

	public boolean isCheckExpandState() {
		return checkExpandState;
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public Predicate<ElementPath> getPathFilter() {
		return pathFilter;
	}

	public void setPathFilter(Predicate<ElementPath> pathFilter) {
		this.pathFilter = pathFilter;
	}

	/**
	 * Whether the iteration walks into the path: always when there is no filter.
	 */
	public boolean accepts(ElementPath path) {
		// A null filter accepts every path, so setting it back to null stops filtering.
		return pathFilter == null || pathFilter.test(path);
	}
}
