/*
 * Subclasses OptimizedHashMap so that the map it builds through the internalCreateMap hook is a
 * LinkedHashMap, which keeps insertion order.
 */
package ro.evvono.dvt.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Optimized implementation of {@link LinkedHashMap}
 * 
 * 
 */
public class OptimizedLinkedHashMap<K, V> extends OptimizedHashMap<K, V> {

	/**
	 * Serialization identifier
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @see ro.evvono.dvt.utils.OptimizedHashMap#internalCreateMap(int)
	 */
	@Override
	final Map<K, V> internalCreateMap(int size) {
		// The size becomes the initial capacity, and this constructor orders entries by insertion,
		// not by access.
		return new LinkedHashMap<K, V>(size);
	}

}
