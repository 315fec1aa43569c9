/*
 * Alphabetical sort toggle bound to a TreeViewer. When on, it installs a sorter that orders
 * definition nodes with ViewerSorter's default label comparison; when off, it removes the sorter.
 * It starts disabled while category sort is set, and otherwise applies the stored lexical-sort
 * preference at once.
 */
package ro.evvono.vhdldt.ui.editor.outline;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;

public class ViewLexicalSortingAction extends LexicalSortingAction {

	private TreeViewer fTreeViewer;
	private LexicalVhdlSorter fSorter;

	public ViewLexicalSortingAction(TreeViewer treeViewer) {
		super();
		this.fTreeViewer = treeViewer;
		fSorter = new LexicalVhdlSorter();
		boolean disabled = VhdlPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort");
		setEnabled(!disabled);
		if(!disabled) {
			boolean checked = VhdlPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
			valueChanged(checked);
		}
	}
	
	@Override
	protected void valueChanged(boolean on) {
		super.valueChanged(on);
		fTreeViewer.setSorter(on ? fSorter : null);
	}
	
	static class LexicalVhdlSorter extends ViewerSorter {
		public int compare(Viewer viewer, Object _e1, Object _e2) {
			// Any pair with a non-definition node compares equal, so only definitions are
			// reordered by label.
			if(((RfTreeElementWrapper)_e1).getRfElement() instanceof RfDefElement && 
					((RfTreeElementWrapper)_e2).getRfElement() instanceof RfDefElement) {
				return super.compare(viewer, _e1, _e2);
			} else {
				return 0;
			}
		}
	}
}
