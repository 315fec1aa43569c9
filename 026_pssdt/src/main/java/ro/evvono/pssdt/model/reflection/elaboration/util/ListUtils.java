package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers that treat a null list as empty.
 */
public class ListUtils {

	/**
	 * Joins two lists into a new one, the first list's items first; a null list counts as empty.
	 */
	public static <T> List<T> concat(List<? extends T> first, List<? extends T> second) {
		if (first == null && second == null) {
			// When both are null the result is the immutable empty list; otherwise it is a new
			// mutable list.
			return Collections.emptyList();
		}
		// Sized to the total up front, so adding both lists never grows it.
		List<T> result = new ArrayList<>((first == null ? 0 : first.size()) + (second == null ? 0 : second.size()));
		if (first != null) {
			result.addAll(first);
		}
		if (second != null) {
			result.addAll(second);
		}
		return result;
	}
}
