package ro.evvono.dvt.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Orders by its comparators in the order they were added: a later comparator only decides between
 * elements that all the earlier ones find equal. Without comparators all elements are equal.
 */
public class CompositeComparator<T> implements Comparator<T> {

	/**
	 * The order of adding is the order of priority. Example: add byName, then byLine, and two
	 * elements with the same name are ordered by line.
	 */
	private final List<Comparator<? super T>> comparators = new ArrayList<>();

	public void add(Comparator<? super T> comparator) {
		comparators.add(comparator);
	}

	@Override
	public int compare(T o1, T o2) {
		for (Comparator<? super T> comparator : comparators) {
			int result = comparator.compare(o1, o2);
			if (result != 0) {
				// The first non-zero result is returned unchanged.
				return result;
			}
		}
		return 0;
	}
}
