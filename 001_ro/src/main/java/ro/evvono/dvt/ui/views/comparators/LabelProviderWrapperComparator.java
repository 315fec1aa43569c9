package ro.evvono.dvt.ui.views.comparators;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Orders the element wrappers of a view by the text the view's label provider gives them.
 */
public class LabelProviderWrapperComparator extends LabelProviderElementComparator {

	/**
	 * Adds nothing to its parent: wrappers are ordered by their label text.
	 */
	public LabelProviderWrapperComparator(ILabelProvider labelProvider, boolean ignoreCase) {
		super(labelProvider, ignoreCase);
	}
}
