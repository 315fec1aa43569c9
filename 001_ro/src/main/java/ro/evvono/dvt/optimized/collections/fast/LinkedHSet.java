package ro.evvono.dvt.optimized.collections.fast;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import ro.evvono.dvt.optimized.collections.ExtendedSet;

/**
 * Set implementation backed by a {@link BaseLinkedHSet}, a HashMap that also has links between
 * entries for iteration and whose keys are the same as the values
 * 
 *
 * @param <V> 	    type of the objects in the set
 */
public class LinkedHSet<V> implements Serializable, Set<V>, ExtendedSet<V>{
	
	private static final long serialVersionUID = 1L;

	private BaseLinkedHSet<V> set;

	public LinkedHSet(int capacity){
		set = new BaseLinkedHSet<V>(capacity);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public V get(V seed) {
		return set.get(seed);
	}

	@Override	
	public boolean add(V value) {
		if(set.put(value, value) == null){
			return true;
		}
		return false;
	}
	
	/**
	 * Methood that will remove the element from the list and then add it - effectively moving the element to the end of the set
	 * @param value the element to move
	 */
	public void removeAdd(V value) {
		// The hash is computed once and used for both the removal and the re-insertion.
		int hash = set.hash(value);
		// Removing first frees the link slot, so the put that follows appends the element at the
		// tail instead of leaving it where it was.
		set.removeNode(hash, value, null, false, true);
		// If the element was not present, this call only adds it, again at the tail.
		set.putVal(hash, value, value, false, true);
	}
	
	/**
	 * Methood that will remove the element from the list and then add it - effectively moving the element to the end of the set for a whole collection
	 * @param collection the elements to move
	 */
	public void removeAddAll(Collection<? extends V> collection){
        // A null or empty collection leaves the set unchanged.
        if (collection == null || collection.isEmpty()){
            //NOP
        } else{
        	// Elements are moved one by one in the collection's order, so the last of them ends up
        	// last in the set.
        	for (Object value : collection) {
        		removeAdd((V)value);
			}        	
        }
    }	
	
	@Override
	public boolean addAll(Collection<? extends V> c) {
        if (c == null || c.isEmpty())
            return false;
        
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
		// A removed null element gives a null return value, so in that case this method reports
		// false.
		if( set.remove(o) != null)
			return true;
			
		return false;		
	}

	@Override
	public int size() {
		return set.size();
	}
}
