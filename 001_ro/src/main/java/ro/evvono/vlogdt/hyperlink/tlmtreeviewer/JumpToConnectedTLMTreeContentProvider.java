package ro.evvono.vlogdt.hyperlink.tlmtreeviewer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The class provides content for a tree viewer that represents the nodes of
 * paths below a module that contain TLM connections
 */
public class JumpToConnectedTLMTreeContentProvider implements
		ITreeContentProvider {

	/** Cache that stores children information about a node */
	private HashMap<String, Object[]> childrenCache = new HashMap<String, Object[]>();

	/**
	 * Returns a list of nodes under the given parent, filtered by a pattern
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		// Only String node data is expanded here, and the path string doubles as the cache key.
		// Two nodes with equal paths therefore share one cache entry.
		if (!(parentElement instanceof JumpToTLMPathNode))
			return null;
		Object parentData = ((JumpToTLMPathNode) parentElement).getData();
		if (!(parentData instanceof String))
			return null;

		String path = parentData.toString();

		// a cached entry is consumed on first use
		if (childrenCache.containsKey(path)) {
			// The entry is removed on read, so only the first call after getElements reuses the
			// precomputed result. A later call refilters from scratch.
			Object[] d = childrenCache.remove(path);
			if (d != null && d.length != 0)
				return d;
			// A cached empty array is turned into null, the same answer as an uncached node
			// without children.
			return null;
		}

		List<JumpToTLMPathNode> children = ((JumpToTLMPathNode) parentElement)
				.getChildren();
		if ((children == null) || (children.isEmpty()))
			return null;

		// The pattern may be null here. In that case the outcome depends on how ViewsUtils treats
		// a null pattern.
		StringMatcher matcher = ViewsUtils.createMatcher(getPattern(), true, false);

		// When the parent path itself matches, all children are shown unfiltered.
		if (ViewsUtils.matches(matcher, path)) {
			// no need to test children to decide whether this path must be
			// displayed
			return children.toArray();
		} else {
			// will return only the children that match the pattern
			List<JumpToTLMPathNode> result = new LinkedList<JumpToTLMPathNode>();
			for (JumpToTLMPathNode child : children) {

				Object tlmGroupData = child.getData();
				// Children with null data are always dropped in the filtered branch.
				if (tlmGroupData == null)
					continue;
				if (ViewsUtils.matches(matcher, tlmGroupData.toString())) {
					result.add(child);
				}
			}

			// This can return an empty array. getElements then hides the parent.
			return result.toArray();
		}
	}

	/**
	 * Returns all nodes that occur to be below the given parent node after
	 * applying the current filter
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof JumpToTLMPathNode))
			return null;

		List<JumpToTLMPathNode> elements = ((JumpToTLMPathNode) inputElement)
				.getChildren();

		//invalidate the cache
		childrenCache.clear();
		
		// With no pattern, every top-level node is shown and the cache stays empty.
		if (getPattern() == null || getPattern().isEmpty())
			return elements.toArray();

		List<JumpToTLMPathNode> result = new LinkedList<JumpToTLMPathNode>();
		for (JumpToTLMPathNode e : elements) {
			Object key = e.getData();
			if (key == null)
				continue;
			String dataStr = key.toString();

			// This call runs with the cache just cleared, so it always filters for real. Its
			// result is then cached for the viewer's next getChildren call on this node.
			Object[] result1 = getChildren(e);

			// Stores in cache
			childrenCache.put(dataStr, result1);

			if (result1 == null || result1.length == 0)
				continue;

			result.add(e);
		}
		return result.toArray();
	}

	@Override
	public Object getParent(Object element) {
		if (!(element instanceof JumpToTLMPathNode))
			return null;
		return ((JumpToTLMPathNode) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		if (!(element instanceof JumpToTLMPathNode))
			return false;
		// This checks the unfiltered list, so a node may report children while getChildren returns
		// none under the current pattern.
		if (((JumpToTLMPathNode) element).getChildren().isEmpty())
			return false;
		return true;
	}

	/** The pattern for filtering the information showed in the view */
	private String pattern;

	/** Returns the pattern */
	public String getPattern() {
		return pattern;
	}

	/** This method sets the pattern from view */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

}
