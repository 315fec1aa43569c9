package ro.evvono.dvt.utils;

import java.util.Collection;
import java.util.Set;

import ro.evvono.dvt.optimized.collections.ExtendedSet;

/**
 * Set that stores a lone element directly in elements and creates a collection only once a second,
 * different element is added.
 */
public class OptimizedHashSet<K> extends OptimizedCollection<K> implements ExtendedSet<K> {

	/**
	 * Serialization identifier
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Construct the set.
	 */
	protected OptimizedHashSet() {
		super();
	}

	/**
	 * Construct the set.
	 * 
	 * @param size
	 *        - the initial size of the collection. If the size is less than 2,
	 *        no collection will be created until more elements than 1 are
	 *        added.
	 */
	protected OptimizedHashSet(int size) {
		if (size > 1) {
			elements = initializeCollection(size);
		}
	}

	/**
	 * Constructs a new <tt>OptimizedHashSet</tt> instance and initialize it
	 * with the elements from the give collection
	 * 
	 * @param c
	 *        the collection whose elements are to be placed into this set.
	 */
	protected OptimizedHashSet(Collection<? extends K> c) {
		if (c.isEmpty()) {
			return;
		}

		if (c.size() == 1) {
			// A single element is stored as is, without creating a collection.
			elements = (K) c.iterator().next();
			return;
		}

		Collection<K> set = initializeCollection(c.size());
		set.addAll(c);
		elements = set;
	}

	/**
	 * Adds the specified element to this set if it is not already present. More
	 * formally, adds the specified element <tt>e</tt> to this set if this set
	 * contains no element <tt>e2</tt> such that <tt>(e==null &nbsp;?&nbsp; e2==null &nbsp;:&nbsp; e.equals(e2))</tt>.
	 * If this set already contains the element, the call leaves the set
	 * unchanged and returns <tt>false</tt>.
	 * 
	 * @param e
	 *        the element to be added to this set
	 */
	@SuppressWarnings("unchecked")
	public final boolean add(K e) {
		if (elements == null) {
			elements = e;
			return true;
		}

		// When the storage is a Set, the set's own add decides whether the element is a duplicate.
		if (elements instanceof Set) {
			return ((Set<K>) elements).add(e);
		}

		// The single stored element's equals is used, so adding to a one-element set compares
		// against it directly.
		if (((K) elements).equals(e))
			return false;

		// Going from one element to two creates a collection and puts the old element first, then
		// the new one.
		Collection<K> col = initializeCollection(3);
		col.add((K) elements);
		col.add(e);
		elements = col;
		return true;
	}

	/**
	 * Creates the internal set used to store elements. Sub-classes can override
	 * this method if a different version of the set is needed
	 * 
	 * @return a new {@link DVTHashSet}
	 */
	@Override
	Collection<K> initializeCollection(int size) {
		return new DVTHashSet<K>(size);
	}

	/**
	 * Returns the element from the container, that is equal to the given
	 * argument.
	 * 
	 * @param e
	 *        - an equivalent element to the one that is to be returned
	 */
	@SuppressWarnings("unchecked")
	public final K get(K e) {
		if (elements == null) {
			return null;
		}

		// Only an ExtendedSet lookup returns the stored instance; a collection of any other type
		// falls through to the single-element comparison.
		if (elements instanceof ExtendedSet) {
			return ((ExtendedSet<K>) elements).get(e);
		}

		if (((K) elements).equals(e)) {
			return (K) elements;
		}

		return null;
	}

}
