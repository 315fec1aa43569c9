package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.TreeItem;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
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
		super(view, new DWaveSignalTableDragSourceListener(selectedItems(view), view.getCanvas()));
		this.rowOffset = rowOffset;
	}

	/**
	 * The items of the rows selected in the view, which are the rows dragged.
	 */
	private static List<TreeItem> selectedItems(WaveViewerSignalTableView view) {
		List<TreePath> paths = view.getLazyTree().getSelectedPaths();
		if (paths == null) {
			return null;
		}
		List<TreeItem> items = new ArrayList<TreeItem>();
		for (TreePath path : paths) {
			items.add(new TreeItem(path));
		}
		return items;
	}

	@Override
	protected int computeDropPosition(WSignalsTableElement targetElement, WSignalsTableElement placeholder,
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
}
