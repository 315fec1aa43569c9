/*
 * Lexical-sort toggle for a quick outline view, the counterpart of the category sort. It is
 * enabled only while the category-sort preference is off, is initially checked from the
 * lexical-sort preference, and refreshes the view through IUpdateElement after each toggle.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.ui.editor.outline.IUpdateElement;
import ro.evvono.msdldt.ui.editor.outline.LexicalSortingAction;

public class QuickViewLexicalSortingAction extends LexicalSortingAction {

    private Comparator<IDVTElementWrapper> fComparator;
    private LabelProvider fLabelProvider;
    private IUpdateElement fAtic;

    /**
     * The label provider is kept so that sorting follows exactly the text the view displays.
     */
    public QuickViewLexicalSortingAction(LabelProvider labelProvider, IUpdateElement atic) {
        fLabelProvider = labelProvider;
        fAtic = atic;
        boolean disabled = MSDLPlugin.getInstance().getPreferenceStore()
                .getBoolean("outline.category_sort");
        setEnabled(!disabled);
        if (!disabled) {
            boolean checked = MSDLPlugin.getInstance().getPreferenceStore()
                    .getBoolean("outline.lexical_sort");
            super.valueChanged(checked);
        }
    }

    @Override
    protected void valueChanged(boolean on) {
        super.valueChanged(on);
        fAtic.update(true);
    }

    /**
     * Built once and reused; orders nodes by their label text with String.compareTo, so it is
     * case-sensitive: "Zeta" sorts before "alpha".
     */
    public Comparator<IDVTElementWrapper> getComparator() {
        if (fComparator == null) {
            fComparator = new Comparator<IDVTElementWrapper>() {
                @Override
                public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
                    return fLabelProvider.getText(o1).compareTo(fLabelProvider.getText(o2));
                }
            };
        }

        return fComparator;
    }
}
