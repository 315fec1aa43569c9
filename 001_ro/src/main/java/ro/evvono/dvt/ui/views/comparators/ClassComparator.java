package ro.evvono.dvt.ui.views.comparators;

import java.util.Comparator;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Groups elements by kind: orders them by the class name of the element (of the wrapped element
 * for a wrapper). Elements of one kind keep their order in a stable sort.
 */
public class ClassComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		return kindOf(o1).compareTo(kindOf(o2));
	}

	private static String kindOf(Object element) {
		Object target = element;
		// A wrapper with no wrapped element is ordered by the wrapper's own class name.
		if (element instanceof IDVTElementWrapper && ((IDVTElementWrapper) element).getRfElement() != null) {
			target = ((IDVTElementWrapper) element).getRfElement();
		}
		// Null gets the empty name, which sorts before any named class.
		return target == null ? "" : target.getClass().getSimpleName(); //$NON-NLS-1$
	}
}
