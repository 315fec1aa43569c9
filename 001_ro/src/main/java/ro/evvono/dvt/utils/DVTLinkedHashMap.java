package ro.evvono.dvt.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.optimized.collections.fast.LinkedKHMap;

/**
 * Insertion-ordered map of elements that know their own key. A null key given to put stands for
 * the element's own key. Iterating the map itself goes over the elements.
 */
public class DVTLinkedHashMap<K, V extends IDVTMapElement<K>> extends LinkedKHMap<K, V> implements Iterable<V> {

	private static final long serialVersionUID = 1L;

	public DVTLinkedHashMap() {
		super();
	}

	public DVTLinkedHashMap(int initialCapacity) {
		super(initialCapacity);
	}

	public DVTLinkedHashMap(Map<? extends K, ? extends V> m) {
		super(m);
	}

	@Override
	public V put(K key, V value) {
		// A null key with a non-null value is filed under value.getKey(); with a null value the
		// null key is kept.
		return super.put(key != null || value == null ? key : value.getKey(), value);
	}

	@Override
	public Iterator<V> iterator() {
		return values().iterator();
	}

	/**
	 * Moves the entry of the key to the end of the iteration order, so lookups that take the
	 * first match in order find the other elements first.
	 */
	public void swap(K key) {
		// Without this check, remove would return null and the put below would add a null entry
		// for an absent key.
		if (!containsKey(key))
			return;
		// Removing before putting again places the entry last in insertion order.
		V value = remove(key);
		put(key, value);
	}

	/**
	 * Deep cleans every element, then empties the map.
	 */
	public void deepClean() {
		// The values are copied first because clear empties the view; elements are cleaned only
		// after they have left the map.
		List<V> elements = new ArrayList<V>(values());
		clear();
		for (V element : elements) {
			if (element != null)
				element.deepClean();
		}
	}
}
