/*
 * Backs a sort toggle for a quick view, whose starting state comes from the outline sort
 * preferences. After each toggle it asks the supplied update element to refresh. It also supplies
 * a comparator that orders wrappers by their label text.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.outline.IUpdateElement;
import ro.evvono.vlogdt.ui.editor.outline.LexicalSortingAction;

public class QuickViewLexicalSortingAction extends LexicalSortingAction {

	private Comparator<IDVTElementWrapper> fComparator;
	private LabelProvider fLabelProvider;

	private IUpdateElement fAtic;

	public QuickViewLexicalSortingAction(LabelProvider labelProvider,
			IUpdateElement atic) {
		this.fLabelProvider = labelProvider;
		this.fAtic = atic;

		// When category sorting is on, the action is disabled and the stored lexical preference is
		// never applied.
		boolean catSort = VlogPlugin.getInstance().getPreferenceStore()
				.getBoolean("outline.category_sort");
		setEnabled(!catSort);

		if (!catSort) {
			boolean lx = VlogPlugin.getInstance().getPreferenceStore()
					.getBoolean("outline.lexical_sort");
			super.valueChanged(lx);
		}
	}

	@Override
	protected void valueChanged(boolean on) {
		super.valueChanged(on);

		// The base state is updated before the refresh so that the view re-sorts with the new
		// value.
		fAtic.update(true);
	}

	public Comparator<IDVTElementWrapper> getComparator() {
		// The comparator is built once and reused. It uses String.compareTo, so "Zeta" sorts
		// before "alpha".
		if (fComparator == null) {
			fComparator = new Comparator<IDVTElementWrapper>() {

				@Override
				public int compare(IDVTElementWrapper arg0,
						IDVTElementWrapper arg1) {
					return fLabelProvider.getText(arg0).compareTo(
							fLabelProvider.getText(arg1));
				}

			};

		}
		return fComparator;
	}

}
