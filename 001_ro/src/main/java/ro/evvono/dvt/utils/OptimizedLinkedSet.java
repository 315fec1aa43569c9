package ro.evvono.dvt.utils;

import java.util.Collection;

import ro.evvono.dvt.optimized.collections.fast.LinkedHSet;

/**
 * A variant of OptimizedHashSet whose internal collection is a LinkedHSet; every constructor goes
 * through the parent class, so the single-element rules stay the same.
 */
public class OptimizedLinkedSet<K> extends OptimizedHashSet<K> {

	/**
	 * Serialization identifier
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Construct the set.
	 */
	protected OptimizedLinkedSet() {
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
	protected OptimizedLinkedSet(int size) {
		super(size);
	}

	/**
	 * Constructs a new <tt>OptimizedLinkedSet</tt> instance and initialize
	 * it with the elements from the give collection
	 * 
	 * @param c
	 *        the collection whose elements are to be placed into this set.
	 */
	protected OptimizedLinkedSet(Collection<? extends K> c) {
		super(c);
	}

	/**
	 * Creates the internal set used to store elements.
	 * 
	 * @return a new {@link LinkedHSet}
	 */
	@Override
	final Collection<K> initializeCollection(int size) {
		// This is used when the set grows to two elements and by the sized and copying
		// constructors.
		return new LinkedHSet<K>(size);
	}

}
