package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.ITrimmedTreePath;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * A design hierarchy path shown trimmed: its segments are shown from the last segment of its trim
 * path onward, so the hierarchy above the trim path is hidden.
 */
public class DHTrimmedTreePath extends TreePath implements ITrimmedTreePath {

	private TreePath trimPath;

	private TreePath shadowPath;

	protected DHTrimmedTreePath(TreePath parent, String[] segments, int[] indexes, Comparator<TreePath> comparator,
			TreePath trimPath) {
		super(parent, segments, indexes, comparator);
		this.trimPath = trimPath;
	}

	public static DHTrimmedTreePath createTrimmedPath(TreePath parent, String[] segments, int[] indexes,
			Comparator<TreePath> comparator, TreePath trimPath) {
		return new DHTrimmedTreePath(parent, segments, indexes, comparator, trimPath);
	}

	/**
	 * Like {@link TreePath#appendSegment(TreePath, String, int)}, giving a trimmed path with the
	 * given trim path.
	 */
	public static DHTrimmedTreePath createTrimmedChild(TreePath parent, String segment, int index, TreePath trimPath) {
		TreePath child = TreePath.appendSegment(parent, segment, index);
		// Only the segments and indexes of the plain child are kept, and a null comparator is
		// passed whatever the parent uses.
		return new DHTrimmedTreePath(parent, child.getSegments(), child.getIndexes(), null, trimPath);
	}

	public TreePath getTrimPath() {
		return trimPath;
	}

	public void setTrimPath(TreePath trimPath) {
		this.trimPath = trimPath;
	}

	/**
	 * The first segment kept: the last segment of the trim path, or the first one when there is no
	 * trim path.
	 */
	private int getTrimStart() {
		if (trimPath == null || trimPath.getSegments().length == 0) {
			return 0;
		}
		// Clamped to this path's last segment, so a trim path deeper than this path still leaves
		// one segment shown. Example: a trim path of 3 segments on a path of 5 gives start 2,
		// showing segments 2 to 4.
		return Math.min(trimPath.getSegments().length - 1, segments.length - 1);
	}

	/**
	 * The segments shown, from the last segment of the trim path onward.
	 */
	public List<String> getSegmentNames() {
		return Arrays.asList(Arrays.copyOfRange(segments, getTrimStart(), segments.length));
	}

	@Override
	public List<TreePath> getAncestors() {
		List<TreePath> ancestors = new ArrayList<>();
		int shownDepth = getTrimStart() + 1;
		TreePath p = getParent();
		// Stops at the root and at ancestors shorter than the shown depth, so the hidden hierarchy
		// above the trim is left out. Example: start 2 keeps only parents with 3 or more segments.
		while (p != null && p != ROOT && p.getSegments().length >= shownDepth) {
			ancestors.add(p);
			p = p.getParent();
		}
		return ancestors;
	}

	@Override
	public TreePath getShadowPath() {
		return shadowPath;
	}

	@Override
	public void setShadowPath(TreePath shadowPath) {
		this.shadowPath = shadowPath;
	}
}
