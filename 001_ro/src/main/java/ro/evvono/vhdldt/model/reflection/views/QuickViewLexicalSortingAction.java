/*
 * Sorts Quick View entries alphabetically by their displayed label, as a toolbar action that is
 * disabled while category sorting is preferred. Its constructor sets the checked state from
 * preferences, and user toggles refresh the view through fAtic. The comparator is created once and
 * compares the label provider's text for each element.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.outline.IUpdateElement;
import ro.evvono.vhdldt.ui.editor.outline.LexicalSortingAction;

/**
 * A <code>QuickViewLexicalSortingAction</code> defines the behavior when the
 * sorting based on lexical category is on.
 * 
 */
public class QuickViewLexicalSortingAction extends LexicalSortingAction {

	private Comparator<IDVTElementWrapper> fComparator;
	/**
	 * Supplies the text that the comparator orders by, so the sort matches what the view displays.
	 */
	private LabelProvider fLabelProvider;
	private IUpdateElement fAtic;

	public QuickViewLexicalSortingAction(LabelProvider labelProvider,
			IUpdateElement atic) {
		fLabelProvider = labelProvider;
		fAtic = atic;

		boolean categorySorting = VhdlPlugin
				.getInstance()
				.getPreferenceStore()
				.getBoolean("outline.category_sort");

		// Category sorting takes precedence. When it is on, this button is disabled and its state
		// is not read from preferences.
		setEnabled(!categorySorting); // lexical vs. category buttons
		if (!categorySorting) {
			boolean checked = VhdlPlugin
					.getInstance()
					.getPreferenceStore()
					.getBoolean("outline.lexical_sort");
			// update the buttons state
			super.valueChanged(checked);
		}

	}

	/**
	 * @see ro.evvono.vhdldt.ui.editor.outline.LexicalSortingAction#valueChanged(boolean)
	 */
	@Override
	protected void valueChanged(boolean on) {
		super.valueChanged(on);
		// Re-sorts the view once the superclass has stored the new checked state.
		fAtic.update(true);
	}

	public Comparator<IDVTElementWrapper> getComparator() {
		if (fComparator == null) {
			fComparator = new Comparator<IDVTElementWrapper>() {

				@Override
				public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {

					// This uses String.compareTo, so ordering is case-sensitive: uppercase ASCII
					// letters sort before lowercase ones.
					return fLabelProvider.getText(o1).compareTo(
							fLabelProvider.getText(o2));

				}
			};
		}
		return fComparator;
	}
}
