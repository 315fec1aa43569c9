package ro.evvono.dvt.utils;

import java.util.Collection;
import java.util.Set;

/**
 * Optimized set whose internal collection hashes elements by their identity
 * hash code.
 * 
 * 
 */
public class OptimizedIdentityHashSet<K> extends OptimizedCollection<K> implements Set<K> {
	/**
	 * Serialization identifier
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Replaces the hash with System.identityHashCode, so elements are placed by reference identity
	 * rather than by hashCode.
	 */
	@Override
	Collection<K> initializeCollection(int size) {
		return new DVTHashSet<K>(size) {
			/**
			 * Serialization identifier
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public final int hash(Object k) {
				return System.identityHashCode(k);
			}
		};
	}

}
