/*
 * Wraps a BaseHSet whose hash override returns System.identityHashCode, so placement ignores any
 * overridden hashCode(). Each element is stored as both key and value. add and remove turn the
 * map's previous-value results into booleans, and bulk queries, iteration and arrays go through
 * the map's keySet view.
 */
package ro.evvono.dvt.optimized.collections.fast;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import ro.evvono.dvt.optimized.collections.ExtendedSet;

/**
 * This is an alternative set implementation which uses the identity hashcode method to calculate object index.
 * 
 */
public class IdentityHSet<V> implements Serializable, ExtendedSet<V> {

	private static final long serialVersionUID = 1L;

	private BaseHSet<V> set;

	public IdentityHSet(int capacity) {
		set = new BaseHSet<V>(capacity) {
			private static final long serialVersionUID = 1L;

			@Override
			public int hash(Object key) {
				// identityHashCode stays fixed for an object's lifetime, even if its fields and
				// its own hashCode() change.
				return System.identityHashCode(key);
			}
			
		};
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public V get(V seed) {
		return set.get(seed);
	}

	@Override	
	public boolean add(V value) {
		// put returns the previous value for the key, so null means the element was newly stored.
		if( set.put(value, value)== null)
			return true;
		
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean addAll(Collection<? extends V> c) {
        if (c == null || c.isEmpty())
            return false;
        
        // |= keeps the loop visiting every element; adding [a, a] to an empty set yields true,
        // then false, so true overall.
        boolean added = false;
        for (Object e : c)
            added |= add((V)e);
        
        return added;
	}

	@Override
	public boolean contains(Object o) {
		return set.containsKey(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return set.keySet().containsAll(c);
	}

	@Override
	public Iterator<V> iterator() {
		return set.keySet().iterator();
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return set.keySet().removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {		
		return set.keySet().retainAll(c);
	}

	@Override
	public Object[] toArray() {
		return set.keySet().toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return set.keySet().toArray(a);
	}

	@Override
	public void clear() {
		set.clear();
	}

	@Override
	public boolean isEmpty() {
		return set.isEmpty();
	}

	@Override
	public boolean remove(Object o) {
		// Stored values are the elements themselves, so a non-null result means an element was
		// actually removed.
		if( set.remove(o) != null)
			return true;
			
		return false;		
	}

	@Override
	public int size() {
		return set.size();
	}
}
