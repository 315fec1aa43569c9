package ro.evvono.dvt.ui.views.comparators;

import java.util.Comparator;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * Puts the elements whose label matches the matcher before the others; elements on the same side
 * are equal to it.
 */
public class PromoteComparator implements Comparator<Object> {

	private final StringMatcher matcher;
	private final ILabelProvider labelProvider;

	public PromoteComparator(StringMatcher matcher, ILabelProvider labelProvider) {
		this.matcher = matcher;
		this.labelProvider = labelProvider;
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Negated so a match gives false, which Boolean.compare puts before true; matches
		// therefore come first.
		return Boolean.compare(!matches(o1), !matches(o2));
	}

	private boolean matches(Object element) {
		String text = labelProvider == null ? null : labelProvider.getText(element);
		// No provider or no text counts as a non-match; matcher is used without a null check, so
		// it must be set.
		return text != null && matcher.match(text);
	}
}
