package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Remembers, for the nodes a search started from, the first node at or after them that matched
 * the filter. Nodes are kept in tree order (the given comparator, else the order of
 * {@link TreePath}), so a search from a new node can stop at the next node already known and reuse
 * its match.
 */
public class MatchCache {

	/**
	 * What the cache knows for a node: its match when the node itself is cached, else the next
	 * cached node after it with that node's match (both null when there is none).
	 */
	public class MatchCacheResult {

		public final TreePath match;

		public final TreePath knownPath;

		public final TreePath knownMatch;

		private MatchCacheResult(TreePath match, TreePath knownPath, TreePath knownMatch) {
			this.match = match;
			this.knownPath = knownPath;
			this.knownMatch = knownMatch;
		}

		/**
		 * Records that the search from the path ends at the known match.
		 */
		public void addPath(TreePath path) {
			// With no known match there is nothing to record, so the path stays uncached and is
			// searched again.
			if (knownMatch != null) {
				put(path, knownMatch);
			}
		}
	}

	private final TreeMap<TreePath, TreePath> matches;

	public MatchCache() {
		this(null);
	}

	@SuppressWarnings("unchecked")
	public MatchCache(Comparator<TreePath> comparator) {
		matches = comparator != null ? new TreeMap<TreePath, TreePath>(comparator)
				: new TreeMap<TreePath, TreePath>((a, b) -> ((Comparable<Object>) a).compareTo(b));
	}

	public synchronized MatchCacheResult lookup(TreePath path) {
		TreePath match = matches.get(path);
		if (match != null) {
			return new MatchCacheResult(match, null, null);
		}
		// Not cached itself: the nearest cached node strictly after it in tree order, whose match
		// a search reaching that node can reuse.
		Map.Entry<TreePath, TreePath> next = matches.higherEntry(path);
		if (next == null) {
			return new MatchCacheResult(null, null, null);
		}
		return new MatchCacheResult(null, next.getKey(), next.getValue());
	}

	public synchronized void put(TreePath start, TreePath match) {
		matches.put(start, match);
	}

	public synchronized boolean contains(TreePath path) {
		return matches.containsKey(path);
	}

	public synchronized int size() {
		return matches.size();
	}

	public synchronized void clear() {
		matches.clear();
	}
}
