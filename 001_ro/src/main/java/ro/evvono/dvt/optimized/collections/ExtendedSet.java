package ro.evvono.dvt.optimized.collections;

import java.util.Set;

/**
 * Set that gives access to the element it retains.
 * @param <V> the element type
 */
public interface ExtendedSet<V> extends Set<V>{
	/**
	 * @return the element retained in the set for the given key
	 * */
	V get(V key);
}
