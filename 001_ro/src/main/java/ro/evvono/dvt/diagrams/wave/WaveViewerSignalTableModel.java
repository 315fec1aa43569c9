/*
 * Serves the rows of the wave signals table as TreePath windows that are built on request.
 * getChildren reads the element set from the editor's WCanvas viewport, then dispatches on the
 * parent: the root yields the viewport's top-level elements, while groups, struct signals and
 * multi-bit signals yield their own children. Each helper walks its source in order, skips
 * positions before startIndex, stops at endIndex, and links each created path back into its
 * element through setTreePath. hasChildren, getFirstChild and getNextSibling all work through
 * getChildren.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableStructSignal;

public class WaveViewerSignalTableModel implements IModel {

	/**
	 * When this is null, every request yields an empty list.
	 */
	private WaveDiagramEditor editor;

	public WaveViewerSignalTableModel(WaveDiagramEditor editor) {
		this.editor = editor;
	}

	@Override
	public void dispose() {
		//nothing
	}

	@Override
	public List<TreePath> getChildren(TreePath parent, int startIndex, int endIndex, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}
		if (parent == null) {
			return Collections.emptyList();
		}
		if (editor == null) {
			return Collections.emptyList();
		}
		Canvas c = editor.getCanvas();
		// Without a WCanvas there is no viewport to read elements from, so the tree shows nothing.
		if (!(c instanceof WCanvas)) {
			return Collections.emptyList();
		}
		WCanvas canvas = (WCanvas) c;
		TreeSet<WSignalsTableElement> elements = canvas.getViewport().getElements();
		if (elements == null || elements.isEmpty()) {
			return Collections.emptyList();
		}
		if (parent == TreePath.ROOT) {
			return topLevelElements(elements, parent, startIndex, endIndex);
		}
		Object lastSegment = parent.getElement();
		if (lastSegment instanceof WSignalsTableGroup) {
			return groupChildren((WSignalsTableGroup) lastSegment, parent, startIndex, endIndex, monitor);
		} else if (lastSegment instanceof WSignalsTableStructSignal) {
			return structChildren((WSignalsTableStructSignal) lastSegment, parent, startIndex, endIndex, monitor);
		} else if (lastSegment instanceof WSignalsTableMultiBitSignal) {
			return multiBitChildren((WSignalsTableMultiBitSignal) lastSegment, parent, startIndex, endIndex, monitor);
		}
		// only signal groups, structs and multi-bit signals have children
		return Collections.emptyList();
	}

	/**
	 * Positions count every struct member, so startIndex is inclusive and endIndex exclusive: with
	 * startIndex 2 and endIndex 4 only the third and fourth members are returned. The running
	 * position, not the member's own index, becomes the path index, and cancelling returns the
	 * members built so far.
	 */
	private List<TreePath> structChildren(WSignalsTableStructSignal struct, TreePath parent, int startIndex, int endIndex, IProgressMonitor monitor) {
		List<TreePath> result = new ArrayList<>();
		int hitCount = 0;
		for (WSignalsTableElement member : struct.getChildren()) {
			if (monitor.isCanceled()) {
				return result;
			}
			if (startIndex > hitCount) {
				hitCount++;
				continue;
			}
			if (endIndex <= hitCount) {
				break;
			}
			TreePath currentItem = TreePath.appendSegment(parent, member.getLabel(), hitCount++, DVTVCDUtils.TREE_PATH_COMPARATOR);
			currentItem.setElement(member);
			member.setTreePath(currentItem);
			result.add(currentItem);
		}
		return result;
	}

	/**
	 * Unlike the child helpers, the path index here comes from each element's getIndex, and the
	 * cancel flag is not checked.
	 */
	private List<TreePath> topLevelElements(TreeSet<WSignalsTableElement> elements, TreePath parent, int startIndex, int endIndex) {
		List<TreePath> result = new ArrayList<>();
		int hitCount = 0;
		for (WSignalsTableElement currentElement : elements) {
			if (startIndex > hitCount) {
				hitCount++;
				continue;
			}
			if (endIndex <= hitCount) {
				break;
			}
			TreePath currentItem = TreePath.appendSegment(parent, currentElement.getLabel(), currentElement.getIndex(), DVTVCDUtils.TREE_PATH_COMPARATOR);
			currentItem.setElement(currentElement);
			currentElement.setTreePath(currentItem);
			// When an equal path is already in the window, a marker holding the current position
			// is appended to the last segment, so the fourth visible row would get "@(3)@" and
			// stay distinct.
			if (result.contains(currentItem)) {
				String numKey = "@(" + hitCount + ")@";
				currentItem.appendToLast(numKey);
			}
			result.add(currentItem);
			hitCount++;
		}
		return result;
	}

	private List<TreePath> groupChildren(WSignalsTableGroup group, TreePath parent, int startIndex, int endIndex, IProgressMonitor monitor) {
		List<TreePath> result = new ArrayList<>();
		TreeSet<WSignalsTableElement> children = group.getChildren();
		if (children == null) {
			return result;
		}
		int hitCount = 0;
		for (WSignalsTableElement currentElement : children) {
			if (startIndex > hitCount) {
				hitCount++;
				continue;
			}
			if (endIndex <= hitCount) {
				break;
			}
			// Cancelling discards the whole window here, whereas the struct and multi-bit helpers
			// return what they built so far.
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}
			TreePath currentItem = TreePath.appendSegment(parent, currentElement.getLabel(), currentElement.getIndex(), DVTVCDUtils.TREE_PATH_COMPARATOR);
			currentItem.setElement(currentElement);
			currentElement.setTreePath(currentItem);
			if (result.contains(currentItem)) {
				String numKey = "@(" + hitCount + ")@";
				currentItem.appendToLast(numKey);
			}
			result.add(currentItem);
			hitCount++;
		}
		return result;
	}

	private List<TreePath> multiBitChildren(WSignalsTableMultiBitSignal multi, TreePath parent, int startIndex,
			int endIndex, IProgressMonitor monitor) {
		List<TreePath> result = new ArrayList<>();
		int hitCount = 0;
		for (WSignalsTableElement contDice : multi.getChildren()) {
			if (monitor.isCanceled()) {
				return result;
			}
			if (startIndex > hitCount) {
				hitCount++;
				continue;
			}
			if (endIndex <= hitCount) {
				break;
			}
			// Same windowing as structChildren, again with the running position as the path index.
			TreePath currentItem = TreePath.appendSegment(parent, contDice.getLabel(), hitCount++, DVTVCDUtils.TREE_PATH_COMPARATOR);
			currentItem.setElement(contDice);
			contDice.setTreePath(currentItem);
			result.add(currentItem);
		}
		return result;
	}

	@Override
	public Boolean hasChildren(TreePath parent, IProgressMonitor monitor) {
		// A window of one position is enough, since any child found means true.
		List<TreePath> result = getChildren(parent, 0, 1, monitor);
		if (result != null && !result.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public TreePath getFirstChild(TreePath parent, IProgressMonitor monitor) {
		// Integer.MAX_VALUE as endIndex builds every child before the first one is taken.
		List<TreePath> result = getChildren(parent, 0, Integer.MAX_VALUE, monitor);
		if (result == null || result.isEmpty()) {
			return null;
		}
		// Returns the first element of the full list.
		return result.get(0);
	}

	@Override
	public TreePath getNextSibling(TreePath previous, IProgressMonitor monitor) {
		// From previous, this follows the last child of each level until it reaches a node with no
		// children, so the result is the deepest last descendant; a leaf, or a cancelled monitor,
		// gives previous back.
		if (monitor.isCanceled()) {
			return previous;
		}
		TreePath result = previous;
		List<TreePath> children = getChildren(result, 0, Integer.MAX_VALUE, monitor);
		if (children == null || children.isEmpty()) {
			return result;
		}
		// descends through the last child of each level
		while (children != null && !children.isEmpty()) {
			if (monitor.isCanceled()) {
				return result;
			}
			result = children.get(children.size() - 1);
			children = getChildren(result, 0, Integer.MAX_VALUE, monitor);
		}
		return result;
	}

}
