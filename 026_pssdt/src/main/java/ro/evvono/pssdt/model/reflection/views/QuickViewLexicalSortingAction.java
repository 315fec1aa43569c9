/*
 * Provides the outline sort action that orders tree wrappers alphabetically by the text the
 * supplied label provider shows for them, with the same preference handling and update on toggle
 * as the category action.
 */
package ro.evvono.pssdt.model.reflection.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.ui.editor.outline.IUpdateElement;
import ro.evvono.pssdt.ui.editor.outline.LexicalSortingAction;

public class QuickViewLexicalSortingAction extends LexicalSortingAction {

	private Comparator<IDVTElementWrapper> fComparator;
	private LabelProvider fLabelProvider;
	private IUpdateElement fAtic;

	public QuickViewLexicalSortingAction(LabelProvider labelProvider, IUpdateElement atic) {
		super();
		fLabelProvider = labelProvider;
		fAtic = atic;
		// Disabled while the category sort preference is set; otherwise the lexical preference
		// gives the initial state.
		boolean disabled = PSSPlugin.getDefault().getPreferenceStore()
				.getBoolean("outline.category_sort");
		this.setEnabled(!disabled);
		if (!disabled) {
			boolean checked = PSSPlugin.getDefault().getPreferenceStore()
					.getBoolean("outline.lexical_sort");
			super.valueChanged(checked);
		}
	}

	@Override
	protected void valueChanged(boolean on) {
		super.valueChanged(on);
		fAtic.update(true);
	}

	public Comparator<IDVTElementWrapper> getComparator() {
		if (fComparator == null) {
			fComparator = new Comparator<IDVTElementWrapper>() {
				public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
					// String.compareTo orders by character code, so case matters: "Zeta" sorts
					// before "alpha".
					return fLabelProvider.getText(o1).compareTo(fLabelProvider.getText(o2));
				}
			};
		}
		return fComparator;
	}
}
