package ro.evvono.dvt.ui.views.comparators;

import java.util.Comparator;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Orders elements by the text a label provider gives them (a missing text counts as empty).
 */
public class LabelProviderElementComparator implements Comparator<Object> {

	protected final ILabelProvider labelProvider;
	protected final boolean ignoreCase;

	public LabelProviderElementComparator(ILabelProvider labelProvider, boolean ignoreCase) {
		this.labelProvider = labelProvider;
		this.ignoreCase = ignoreCase;
	}

	@Override
	public int compare(Object o1, Object o2) {
		String t1 = textOf(o1);
		String t2 = textOf(o2);
		// Both texts are non-null here, since textOf turns null into empty.
		return ignoreCase ? t1.compareToIgnoreCase(t2) : t1.compareTo(t2);
	}

	protected String textOf(Object element) {
		// With no label provider every text is empty, so all elements compare equal and a stable
		// sort keeps their order.
		String text = labelProvider == null ? null : labelProvider.getText(element);
		return text == null ? "" : text; //$NON-NLS-1$
	}
}
