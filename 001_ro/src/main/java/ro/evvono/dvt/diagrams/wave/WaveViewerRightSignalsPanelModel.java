/*
 * Serves the root level of a lazy tree from a sorted set of signal wrappers, one page at a time.
 * Only the root has children, so the tree is flat. collectChildren builds a TreePath for each
 * wrapper and links the two both ways. getPathsInRange later reads these stored paths back, so it
 * returns the paths set by the most recent collect for those signals. setSignals replaces the
 * shared set, and later calls then count positions in the new set.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDTableSignalWrapper;

public class WaveViewerRightSignalsPanelModel extends WaveViewerSignalsPanelModel {

    /**
     * Positions used by the paging and range methods count wrappers in this set's iteration order.
     */
    private TreeSet<DVTVCDTableSignalWrapper> signals;

    public WaveViewerRightSignalsPanelModel(WaveDiagramEditor waveDiagramEditor, TreeSet<DVTVCDTableSignalWrapper> dataSource) {
        super(waveDiagramEditor);
        signals = dataSource;
    }

    public void setSignals(TreeSet<DVTVCDTableSignalWrapper> dataSource) {
        signals = dataSource;
    }

    /**
     * Returns an empty list if the request is canceled, the node is null, there is no editor,
     * there are no signals, or the node is not the root.
     */
    @Override
    public List<TreePath> getChildren(TreePath node, int index, int length, IProgressMonitor monitor) {
        // stop if the request was canceled
        if (monitor.isCanceled()) {
            return Collections.emptyList();
        }
        // check if parent node is null
        if (node == null) {
            return Collections.emptyList();
        }
        // check if we have an editor
        if (editor == null) {
            return Collections.emptyList();
        }
        // if we have nothing to show
        if (signals == null || signals.isEmpty()) {
            return Collections.emptyList();
        }
        if (node != TreePath.ROOT) {
            return Collections.emptyList();
        } else {
            return collectChildren(node, index, length, monitor);
        }
    }
    /**
     * Orders paths by the wrapped signals' getIndex values and is handed to appendSegment with
     * each new segment.
     */
    private static final Comparator<TreePath> indexComparator = (TreePath o1, TreePath o2) -> {
        DVTVCDTableSignalWrapper n1 = (DVTVCDTableSignalWrapper) o1.getElement();
        DVTVCDTableSignalWrapper n2 = (DVTVCDTableSignalWrapper) o2.getElement();
        return n1.getIndex() - n2.getIndex();
    };

    private List<TreePath> collectChildren(final TreePath parent, int index, int length, final IProgressMonitor monitor) {
        List<TreePath> children = new ArrayList<TreePath>();

        int i = 0;
        // i counts absolute positions in the set. Positions from index up to, but not including,
        // min(length, size) are returned. For example, with 10 signals, index 2 and length 5 give
        // positions 2, 3 and 4.
        int max = Math.min(length, signals.size());
        // Holds the hashes of the paths built in this call only. A repeated hash gets "@(i)@"
        // added to its last segment, so a second "clk" at position 3 ends in "@(3)@".
        Set<Integer> scopesHashes = new HashSet<>();
        for (DVTVCDTableSignalWrapper child : signals) {
            if (i < index) {
                i++;
                continue;
            }
            if (i >= max) {
                break;
            }

            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }

            TreePath childPath = TreePath.appendSegment(parent, child.getName(), child.getIndex(), indexComparator);
            // paths with equal hashes get a suffix to tell them apart
            if (!scopesHashes.add(childPath.hashCode())) {
                childPath.appendToLast("@(" + i + ")@"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Linking both directions lets getPathsInRange return this path from the wrapper.
            childPath.setElement(child);
            child.setTreePath(childPath);
            children.add(childPath);
            i++;
        }

        return children;
    }

    /**
     * Both bounds are inclusive, and each wrapper's stored TreePath is returned in set order.
     */
    public List<TreePath> getPathsInRange(int minIndex, int maxIndex) {
        List<TreePath> res = new ArrayList<>();
        int i = 0;
        for (DVTVCDTableSignalWrapper p : signals) {
            if (i < minIndex) {
                i++;
                continue;
            }
            if (i > maxIndex) {
                break;
            }
            res.add(p.getTreePath());
            i++;
        }
        return res;
    }

    /**
     * Uses the wrappers' getIndex values as positions, whichever comes first. For example, indexes
     * 7 and 3 give the range 3..7.
     */
    public List<TreePath> getPathsBetween(DVTVCDTableSignalWrapper level1, DVTVCDTableSignalWrapper level2) {
        int min = level1.getIndex();
        int max = level2.getIndex();
        return getPathsInRange(min < max ? min : max, min > max ? min : max);
    }

    /**
     * Integer.MAX_VALUE as the upper bound means every signal in the set is included.
     */
    public List<TreePath> getAllPaths() {
        return getPathsInRange(0, Integer.MAX_VALUE);
    }
}
