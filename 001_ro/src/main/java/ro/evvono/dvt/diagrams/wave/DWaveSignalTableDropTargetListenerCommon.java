/*
 * Base drop handler for the wave viewer's signal tree that moves signals, groups and separators
 * between the top level and groups. drop reads the dragged items from the shared drag-source
 * holder, maps each tree item and its parent to table elements through TreePath data, and picks a
 * move from the element kinds and their tree position, a null parent item meaning top level. Moves
 * rewrite integer indexes in ordered sets: the canvas viewport's elements for the top level, a
 * group's children otherwise. Subclasses supply computeDropPosition, whose -1 result, like any
 * other refusal, sets DROP_NONE.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;

public abstract class DWaveSignalTableDropTargetListenerCommon extends
		DropTargetAdapter {

	protected WaveViewerSignalTableView view;

	/**
	 * Shared with the drag side; supplies the dragged items and the canvas whose viewport keeps
	 * the top-level elements.
	 */
	private DWaveSignalTableDragSourceListener dragSource;

	protected DWaveSignalTableDropTargetListenerCommon(
			WaveViewerSignalTableView view,
			DWaveSignalTableDragSourceListener dragSource) {
		this.view = view;

		this.dragSource = dragSource;
	}

	@Override
	public void drop(DropTargetEvent event) {
		// A drop with no data, or onto anything but a tree item, is refused before any element is
		// touched.
		if (event.data == null) {
			event.detail = DND.DROP_NONE;
			return;
		}

		if (!(event.item instanceof TreeItem)) {
			event.detail = DND.DROP_NONE;
			return;
		}

		// Each dragged item is resolved to its own element; an item without TreePath data
		// resolves to null.
		List<TreeItem> items = this.dragSource.getItems();
		if (items == null) {
			event.detail = DND.DROP_NONE;
			return;
		}
		List<WSignalsTableElement> elements = getElementsForItems(items);
		// Items are handled one at a time in list order; a refusal returns at once, so items
		// already moved keep their new place, and an item matching no branch is left alone.
		for (int i = 0; i < items.size(); i++) {
			TreeItem draggedItem = items.get(i);
			WSignalsTableElement dragged = getElementForItem(draggedItem);
			TreeItem draggedParentItem = draggedItem.getParentItem();
			WSignalsTableElement draggedParent = getElementForItem(draggedParentItem);

			TreeItem dropTargetItem = (TreeItem) event.item;
			WSignalsTableElement dropTarget = getElementForItem(dropTargetItem);
			TreeItem dropTargetParentItem = dropTargetItem.getParentItem();
			WSignalsTableElement dropTargetParent = getElementForItem(dropTargetParentItem);

			// Branches are tried in order and the first match wins; this one refuses a group
			// dropped on a row inside a group, so groups never nest.
			if (dragged != null && dragged instanceof WSignalsTableGroup
					&& dropTargetParent != null
					&& dropTargetParent instanceof WSignalsTableGroup) {
				event.detail = DND.DROP_NONE;
				return;
			}

			// Both are distinct top-level groups or separators, so the top level is reordered; a
			// null parent makes moveElement work on the canvas set.
			if (dragged != null
					&& (dragged instanceof WSignalsTableGroup || dragged instanceof WSignalsTableSeparator)
					&& dropTarget != null
					&& (dropTarget instanceof WSignalsTableGroup || dropTarget instanceof WSignalsTableSeparator)
					&& dragged != dropTarget && draggedParentItem == null
					&& dropTargetParentItem == null) {
				int insertionIndex = computeDropPosition(dragged, dropTarget,
						(TreeItem) event.item, event);
				if (insertionIndex == -1) {
					event.detail = DND.DROP_NONE;
					return;
				}
				boolean changedOrder = moveElement(dragged, null,
						insertionIndex);
				if (!changedOrder) {
					event.detail = DND.DROP_NONE;
				}
			} else if (dragged != null
					&& dragged instanceof WSignalsTableSeparator
					&& draggedParent != null && dropTarget != null
					&& (dropTarget instanceof WSignalsTableGroup || dropTarget instanceof WSignalsTableSeparator)
					&& dropTargetParentItem == null) {
				// we need to move the element to the canvas

				int insertionIndex = computeDropPosition(dragged, dropTarget,
						(TreeItem) event.item, event);
				if (insertionIndex == -1) {
					event.detail = DND.DROP_NONE;
					return;
				}
				// Reached for a separator inside a group that is dropped on a top-level group or
				// separator.
				moveFromGroupToCanvas(dragged, draggedParent, insertionIndex);
			} else if (dragged != null && draggedParent != null
					&& dropTarget != null && draggedParent == dropTarget) {
				// we need to move the element to the first position of the
				// group
				int insertionIndex = 0;
				// Dropping a child on its own group row moves it to index 0 without asking the
				// subclass for a position; moveElement reports false when it is already first.
				boolean changedOrder = moveElement(dragged, draggedParent,
						insertionIndex);
				if (!changedOrder) {
					event.detail = DND.DROP_NONE;
					return;
				}
			} else if (dragged != null && draggedParent != null
					&& dropTarget != null
					&& dropTarget instanceof WSignalsTableGroup
					&& draggedParent != dropTarget) {
				// A child dropped on another group's row; using the children count as the index
				// means moveIntoGroup shifts no child whose index is below that count.
				WSignalsTableGroup targetGroup = (WSignalsTableGroup) dropTarget;
				// append the element at the end of the target group
				moveIntoGroup(dragged, draggedParent, targetGroup,
						targetGroup.getChildren().size());
			} else if (dragged != null && draggedParent != null
					&& dropTarget != null
					&& dropTargetParent == draggedParent) {
				// we need to reorder inside the group
				int insertionIndex = computeDropPosition(dragged, dropTarget,
						(TreeItem) event.item, event);
				if (insertionIndex == -1) {
					event.detail = DND.DROP_NONE;
					return;
				}
				boolean changedOrder = moveElement(dragged, draggedParent,
						insertionIndex);
				if (!changedOrder) {
					event.detail = DND.DROP_NONE;
				}
			} else if (dragged != null && draggedParent != null
					&& dropTarget != null && dropTargetParent != null
					&& draggedParent != dropTargetParent) {
				// we need to move the signal to the indicated group
				int insertionIndex = computeDropPosition(dragged, dropTarget,
						(TreeItem) event.item, event);
				if (insertionIndex == -1) {
					event.detail = DND.DROP_NONE;
					return;
				}
				moveIntoGroup(dragged, draggedParent, dropTargetParent,
						insertionIndex);
			} else if (dragged != null
					&& dragged instanceof WSignalsTableSeparator
					&& dropTarget != null && dropTargetParent != null
					&& draggedParent != dropTargetParent) {
				// Reached only for a top-level separator, since one inside a group with a
				// different target group already took the previous branch; it moves into the
				// target row's group.
				int insertionIndex = computeDropPosition(dragged, dropTarget,
						(TreeItem) event.item, event);
				if (insertionIndex == -1) {
					event.detail = DND.DROP_NONE;
					return;
				}
				moveFromCanvasToGroup(dragged, dropTargetParent, insertionIndex);
			}
		}
	}

	/**
	 * Returns null for a null item, which is how a row with no parent, and so at top level, is
	 * detected, and for items whose data is not a TreePath.
	 */
	public WSignalsTableElement getElementForItem(TreeItem item) {
		if (item == null) {
			return null;
		}
		Object data = item.getData();
		if (!(data instanceof TreePath)) {
			return null;
		}
		TreePath treePath = (TreePath) data;
		return DVTVCDUtils.getElementFromPath(treePath);
	}

	/**
	 * Returns null for a null or empty list; items without TreePath data are skipped, so result
	 * positions need not match item positions.
	 */
	public List<WSignalsTableElement> getElementsForItems(List<TreeItem> items) {
		if (items == null || items.isEmpty()) {
			return null;
		}
		List<WSignalsTableElement> elements = new ArrayList<WSignalsTableElement>();
		for (TreeItem item : items) {
			Object data = item.getData();
			if (!(data instanceof TreePath)) {
				continue;
			}
			TreePath treePath = (TreePath) data;
			WSignalsTableElement obj = DVTVCDUtils.getElementFromPath(treePath);
			elements.add(obj);
		}
		return elements;
	}

	/**
	 * Gives the index the dragged element should take in the set it moves into, or -1 to refuse
	 * the drop.
	 */
	protected abstract int computeDropPosition(WSignalsTableElement dragged,
			WSignalsTableElement dropTarget, TreeItem treeItem,
			DropTargetEvent event);

	/**
	 * Returns false with nothing changed when the element already has the requested index, when a
	 * top-level move has no canvas, or when the chosen set is null or empty; callers then set
	 * DROP_NONE.
	 */
	private boolean moveElement(WSignalsTableElement dragged,
			WSignalsTableElement draggedParent, int insertionIndex) {
		TreeSet<WSignalsTableElement> orderedSignals = null;

		int draggedIndex = dragged.getIndex();
		if (draggedIndex == insertionIndex) {
			return false;
		}

		if (draggedParent == null) { // top level elements are kept by the WCanvas
			WCanvas canvas = this.dragSource.getCanvas();
			if (canvas == null) {
				return false;
			}
			orderedSignals = canvas.getViewport().getElements();
		} else {
			orderedSignals = ((WSignalsTableGroup) draggedParent)
					.getChildren();
		}

		if (orderedSignals == null || orderedSignals.isEmpty()) {
			return false;
		}

		if (draggedIndex < insertionIndex) {
			moveElementDown(dragged, orderedSignals, draggedIndex,
					insertionIndex);
		} else {
			moveElementUp(dragged, orderedSignals, draggedIndex, insertionIndex);
		}

		return true;

	}

	/**
	 * With indexes 0 to 4, moving 1 to insertion index 4 removes the element at 1, renumbers 2 and
	 * 3 to 1 and 2, stops at 4 and gives the dragged element 3, just before the element that held
	 * the insertion index. The early break relies on ascending index order.
	 */
	private void moveElementDown(WSignalsTableElement dragged,
			TreeSet<WSignalsTableElement> orderedSignals, int draggedIndex,
			int insertionIndex) {

		Iterator<WSignalsTableElement> iterator = orderedSignals.iterator();
		while (iterator.hasNext()) {
			WSignalsTableElement elem = iterator.next();
			int signalIndex = elem.getIndex();

			if (signalIndex == draggedIndex) {
				// remove this element
				iterator.remove();
			} else if (signalIndex > draggedIndex
					&& signalIndex < insertionIndex) {
				// we move the index of this element up
				elem.setIndex(signalIndex - 1);
			} else if (signalIndex >= insertionIndex) {
				break;
			}
		}

		// we set the index of the dragged element
		dragged.setIndex(insertionIndex - 1);

		// The element left the set before its index changed, so adding it back places it under the
		// new index.
		orderedSignals.add(dragged);
	}

	/**
	 * With indexes 0 to 4, moving 3 to insertion index 1 keeps 0, renumbers 1 and 2 to 2 and 3,
	 * removes the element at 3 and stops, then gives the dragged element index 1 itself.
	 */
	private void moveElementUp(WSignalsTableElement dragged,
			TreeSet<WSignalsTableElement> orderedSignals, int draggedIndex,
			int insertionIndex) {

		Iterator<WSignalsTableElement> iterator = orderedSignals.iterator();
		while (iterator.hasNext()) {
			WSignalsTableElement elem = iterator.next();
			int signalIndex = elem.getIndex();

			if (signalIndex < insertionIndex) {
				// the indexes before the insertionIndex are the same
				continue;
			} else if (signalIndex >= insertionIndex && signalIndex < draggedIndex) {
				// we need to move the index of this element down
				elem.setIndex(signalIndex + 1);
			} else if (signalIndex == draggedIndex) {
				iterator.remove();
				break;
			}
		}
		// we set the index of the dragged element
		dragged.setIndex(insertionIndex);

		orderedSignals.add(dragged);
	}

	/**
	 * Removes the element from its source group by its current index, then raises each target
	 * child at or after the insertion index by one; with target indexes 0, 1, 2 and insertion
	 * index 1 they become 0, 2, 3 and the element gets 1. Both parents must be groups for the
	 * casts.
	 */
	private void moveIntoGroup(WSignalsTableElement dragged,
			WSignalsTableElement draggedParent,
			WSignalsTableElement dropTargetParent, int insertionIndex) {

		WSignalsTableGroup sourceGroup = (WSignalsTableGroup) draggedParent;
		TreeSet<WSignalsTableElement> sourceSignals = sourceGroup
				.getChildren();

		int draggedIndex = dragged.getIndex();
		DVTVCDUtils.removeElementAtIndex(sourceSignals, draggedIndex);

		WSignalsTableGroup targetGroup = (WSignalsTableGroup) dropTargetParent;
		TreeSet<WSignalsTableElement> targetSignals = targetGroup
				.getChildren();

		Iterator<WSignalsTableElement> targetSignalsIterator = targetSignals.iterator();
		WSignalsTableElement sElem;
		while (targetSignalsIterator.hasNext()) {
			sElem = targetSignalsIterator.next();

			int signalIndex = sElem.getIndex();
			if (signalIndex < insertionIndex) {
				continue;
			} else {
				sElem.setIndex(signalIndex + 1);
			}
		}

		// we set the index of the dragged element
		dragged.setIndex(insertionIndex);
		targetSignals.add(dragged);
	}

	/**
	 * Does nothing without a canvas or with a null or empty canvas set; otherwise the element
	 * leaves the canvas set by its old index and reaches the group with its new index already set.
	 */
	private void moveFromCanvasToGroup(WSignalsTableElement dragged,
			WSignalsTableElement dropTargetParent, int insertionIndex) {
		WCanvas canvas = this.dragSource.getCanvas();
		if (canvas == null) {
			return;
		}
		TreeSet<WSignalsTableElement> canvasSignals = canvas
				.getViewport().getElements();
		if (canvasSignals == null || canvasSignals.isEmpty()) {
			return;
		}

		DVTVCDUtils.removeElementAtIndex(canvasSignals, dragged.getIndex());

		WSignalsTableGroup targetGroup = (WSignalsTableGroup) dropTargetParent;
		TreeSet<WSignalsTableElement> targetSignals = targetGroup
				.getChildren();

		dragged.setIndex(insertionIndex);
		DVTVCDUtils.insertElementShifting(targetSignals, dragged);
	}

	private void moveFromGroupToCanvas(WSignalsTableElement dragged,
			WSignalsTableElement draggedParent, int insertionIndex) {
		WCanvas canvas = this.dragSource.getCanvas();
		if (canvas == null) {
			return;
		}
		WSignalsTableGroup sourceGroup = (WSignalsTableGroup) draggedParent;
		TreeSet<WSignalsTableElement> sourceSignals = sourceGroup
				.getChildren();
		if (sourceSignals == null || sourceSignals.isEmpty()) {
			return;
		}
		// The group-side removal uses the old index, so it must happen before the index is
		// overwritten with the canvas position.
		DVTVCDUtils.removeElementAtIndex(sourceSignals, dragged.getIndex());

		TreeSet<WSignalsTableElement> canvasSignals = canvas
				.getViewport().getElements();
		if (canvasSignals == null || canvasSignals.isEmpty()) {
			return;
		}

		dragged.setIndex(insertionIndex);

		DVTVCDUtils.insertElementShifting(canvasSignals, dragged);
	}
}
