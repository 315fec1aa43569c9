/*
 * Ties the alphabetical-sort action to a tree viewer, installing a sorter when it is on and
 * removing it when it is off. At construction it is disabled while category sort is stored as on;
 * otherwise the stored lexical state is applied.
 */
package ro.evvono.pssdt.ui.editor.outline;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;

public class ViewLexicalSortingAction extends LexicalSortingAction {

	private TreeViewer treeViewer;
	private LexicalPSSSorter sorter;

	public ViewLexicalSortingAction(TreeViewer treeViewer2) {
		super();
		this.treeViewer = treeViewer2;
		sorter = new LexicalPSSSorter();

		boolean sorting_checked = PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.category_sort");
		setEnabled(!sorting_checked);

		if (!sorting_checked) {
			sorting_checked = PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.lexical_sort");
			valueChanged(sorting_checked);
		}
	}

	protected void valueChanged(boolean on) {
		super.valueChanged(on);
		// The same sorter is reused each time, and null restores unsorted order.
		treeViewer.setSorter(on ? sorter : null);
	}

	static class LexicalPSSSorter extends ViewerSorter {

		public int compare(Viewer viewer, Object e1, Object e2) {
			Object o1 = ((RfTreeElementWrapper) e1).getRfElement();
			Object o2 = ((RfTreeElementWrapper) e2).getRfElement();

			// Two definitions use ViewerSorter's default ordering, by category and then by label
			// text; any other pair compares as equal.
			if (o1 instanceof RfDefElement && o2 instanceof RfDefElement) {
				return super.compare(viewer, e1, e2);
			}

			return 0;
		}
	}
}
