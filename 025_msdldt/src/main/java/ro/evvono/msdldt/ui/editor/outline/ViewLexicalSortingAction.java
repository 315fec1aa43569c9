/*
 * Binds the alphabetical sort toggle to one tree viewer. It installs the nested lexical sorter
 * when checked and removes any sorter when unchecked. The constructor leaves the action disabled
 * while category sorting is on, and otherwise applies the stored alphabetical preference.
 */
package ro.evvono.msdldt.ui.editor.outline;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.views.RfTreeElementWrapper;

public class ViewLexicalSortingAction extends LexicalSortingAction {

    private LexicalMSDLSorter fSorter;
    private TreeViewer fTreeViewer;

    /**
     * The viewer and the sorter are assigned before valueChanged, which uses both.
     */
    public ViewLexicalSortingAction(TreeViewer treeViewer) {
        fTreeViewer = treeViewer;
        fSorter = new LexicalMSDLSorter();
        boolean isCategorySortingEnabled = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort");
        setEnabled(!isCategorySortingEnabled);
        if (!isCategorySortingEnabled) {
            boolean isSortingEnabled = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
            valueChanged(isSortingEnabled);
        }
    }

    @Override
    protected void valueChanged(boolean isChecked) {
        super.valueChanged(isChecked);
        fTreeViewer.setSorter(isChecked ? fSorter : null);
    }

    static class LexicalMSDLSorter extends ViewerSorter {
        @Override
        public int compare(Viewer viewer, Object _e1, Object _e2) {
            // Only pairs of definition nodes are ordered, using ViewerSorter's default comparison
            // of their label text. Any other pair compares as equal.
            if (((RfTreeElementWrapper) _e1).getRfElement() instanceof RfDefElement && ((RfTreeElementWrapper) _e2).getRfElement() instanceof RfDefElement) {
                return super.compare(viewer, _e1, _e2);
            }
            else {
                return 0;
            }
        }
    }

}
