package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * Drop listener whose offset shifts the computed drop index relative to the target signal.
 */
public class DWaveSignalTableDropTargetListener extends DWaveSignalTableDropTargetListenerCommon {
	private int offset;

	public DWaveSignalTableDropTargetListener(WaveViewerSignalTableView WaveViewerSignalTableView,
			int offset) {
		super(WaveViewerSignalTableView);
		this.offset = offset;
	}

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
