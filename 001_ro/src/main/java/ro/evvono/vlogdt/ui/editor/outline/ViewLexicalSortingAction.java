/*
 * Connects the alphabetical sort checkbox to one tree viewer. It installs or removes a single
 * shared LexicalVlogSorter whenever valueChanged runs, both at construction and on later
 * preference changes.
 */
package ro.evvono.vlogdt.ui.editor.outline;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;

/**
 * Views LexicalSorting Action
 * 
 * Applies or removes the lexical sorter on the tree viewer when the sort
 * state changes
 * 
 * 
 */
public class ViewLexicalSortingAction extends LexicalSortingAction {

	private LexicalVlogSorter fSorter;
	private TreeViewer fTreeViewer;

	public ViewLexicalSortingAction(TreeViewer treeViewer) {

		super();
		fTreeViewer = treeViewer;

		fSorter = new LexicalVlogSorter();

		boolean categorySort = VlogPlugin.getInstance().getPreferenceStore()
				.getBoolean("outline.category_sort");
		setEnabled(!categorySort);
		// With category sorting on, the lexical preference is not applied and the viewer's sorter
		// is left as it was.
		if (!categorySort) {
			boolean lexicalSort = VlogPlugin.getInstance().getPreferenceStore()
					.getBoolean("outline.lexical_sort");
			valueChanged(lexicalSort);
		}

	}

	@Override
	protected void valueChanged(boolean isChecked) {
		super.valueChanged(isChecked);

		fTreeViewer.setSorter(isChecked ? fSorter : null);

	}

	static class LexicalVlogSorter extends ViewerSorter {

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {

			// Only pairs of declaration elements are compared by ViewerSorter's default
			// category-then-label ordering; any other pair counts as equal.
			if (((RfTreeElementWrapper) e1).getRfElement() instanceof RfDefElement
					&& ((RfTreeElementWrapper) e2).getRfElement() instanceof RfDefElement) {

				return super.compare(viewer, e1, e2);
			}
			return 0;
		}

	};

}
