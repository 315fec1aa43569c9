package ro.evvono.dvt.diagrams.wave;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.TreeItem;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * Drop listener for a signal table whose rows start at rowOffset within the shared element list.
 * <p>
 * Drop listener whose offset shifts the computed drop index relative to the target signal.
 */
public class DWaveSignalTableDropTargetListener extends DWaveSignalTableDropTargetListenerCommon {


	private int rowOffset;

	/**
	 * Constructs a drop target listener that provides default data transfer into
	 * the tree.
	 * 
	 * @param view
	 *            the view to which this drop target listener will add items when
	 *            a drop occurs (the view for which this is a drop target).
	 * 
	 */
	public DWaveSignalTableDropTargetListener(WaveViewerSignalTableView view, int rowOffset) {
		super(view);
		this.rowOffset = rowOffset;
	}

	@Override
	protected int computeDropIndex(WSignalsTableElement targetElement, WSignalsTableElement placeholder,
			TreeItem targetItem, DropTargetEvent event) {
		// A placeholder index of -1 means no valid position and is passed on unchanged, without
		// the offset.
		int dropIndex = placeholder.getIndex();
		if (dropIndex == -1)
			return -1;
		// Converts a table-local index into the combined index, e.g. placeholder 3 with offset 10
		// gives 13.
		return dropIndex + rowOffset;
	}

	@Override
	protected boolean canDropOn(TreeItem item, DropTargetEvent event) {
		// Only the table with offset zero accepts drops onto an item; offset tables accept only
		// drops between rows.
		if (this.rowOffset == 0)
			return true;
		return false;
	}

	@Override
	protected void onDrop(List<TreePath> droppedData) {
		// A null or empty drop is ignored, since the first path is selected below.
		if ((droppedData == null) || (droppedData.isEmpty()))
			return;

		view.selectPath(droppedData.get(0));
		view.addPaths(droppedData);
	}

	@Override
	protected TreeItem[] createChildItems(TreeItem item) {
		WSignalsTableElement treeElem = getElement(item);
		if (treeElem instanceof ISignalsTableExpandableElement) {
			ISignalsTableExpandableElement elem = (ISignalsTableExpandableElement) treeElem;

			// A null child set yields null rather than an empty array.
			TreeSet<WSignalsTableElement> children = elem.getChildren();
			if (children == null) {
				return null;
			}

			// The array follows the TreeSet's sorted order.
			TreeItem[] childItems = new TreeItem[children.size()];
			Iterator<WSignalsTableElement> iterator = children.iterator();
			int index = 0;
			while (iterator.hasNext()) {
				WSignalsTableElement child = iterator.next();
				TreeItem childItem = new TreeItem(child.getTreePath());
				childItems[index++] = childItem;
			}
			return childItems;
		}
		return null;
	}

	@Override
	protected void setRowOffset(int rowOffset) {
		this.rowOffset = rowOffset;
	}


	private int offset;

	@Override
	protected TreeItem[] getChildItems(TreeItem draggedItem) {
		WSignalsTableElement element = getElement(draggedItem);
		// Only expandable elements yield child items; others and null child sets return null.
		if ((element instanceof ISignalsTableExpandableElement)) {
			ISignalsTableExpandableElement expandableElement = (ISignalsTableExpandableElement) element;
			Set<WSignalsTableElement> children = expandableElement.getChildren();
			if (children == null) {
				return null;
			}
			TreeItem[] result = new TreeItem[children.size()];
			int i = 0;
			for (WSignalsTableElement child : children) {
				// Children come from a Set, so their order in the array follows that set's
				// iteration order.
				result[(i++)] = new TreeItem(child.getTreeNode());
			}
			return result;
		}
		return null;
	}

	@Override
	protected int getDropIndex(WSignalsTableElement draggedSignal, WSignalsTableElement targetSignal,
			TreeItem targetItem, DropTargetEvent event) {
		// An index of -1 means the target is not placed, and the drop is rejected.
		int signalIdx = targetSignal.getIndex();
		if (signalIdx == -1) {
			return -1;
		}
		return signalIdx + offset;
	}

	@Override
	protected void setDropOffset(int partDropOffset) {
		offset = partDropOffset;
	}

	@Override
	protected boolean canDropOnItem(TreeItem targetItem, DropTargetEvent event) {
		// Dropping onto an item is allowed only when no offset is set, meaning the drop lands on
		// the item rather than between items.
		if (offset == 0) {
			return true;
		}
		return false;
	}

	@Override
	protected void selectDroppedSignals(List<TreePath> selectedSignals) {
		// The first path is revealed so that at least the start of the dropped selection is
		// visible.
		if (selectedSignals != null && !selectedSignals.isEmpty()) {
			TreePath firstPath = selectedSignals.get(0);
			this.view.reveal(firstPath);
			this.view.setSelection(selectedSignals);
		}
	}
}
