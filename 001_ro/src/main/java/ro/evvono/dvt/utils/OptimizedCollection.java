/*
 * Stores a collection's contents without allocating a backing collection while it holds at most
 * one element. The field elements is read three ways throughout: null means empty, a Collection
 * means two or more elements, and any other object is the single element itself. add and addAll
 * promote a single element into a collection obtained from the subclass's initializeCollection.
 * remove demotes the collection back to a direct element once one is left. Bulk containsAll,
 * removeAll and retainAll throw NotImplemented.
 */
package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * A collection that keeps a single element directly and switches to a backing
 * collection only when it holds more than one element.
 *
 * @param <K> the element type
 */
public abstract class OptimizedCollection<K> implements Serializable,
		Collection<K> {
	private static final long serialVersionUID = 1L;
	protected Object elements = null;

	@Override
	public final int size() {
		if (elements == null) {
			return 0;
		}
		if (elements instanceof Collection<?>) {
			return ((Collection<?>) elements).size();
		}
		return 1;
	}

	@Override
	public final boolean isEmpty() {
		if (elements == null) {
			return true;
		}
		if (elements instanceof Collection<?>) {
			return ((Collection<?>) elements).isEmpty();
		}
		return false;
	}

	@Override
	public final boolean contains(Object o) {
		if (elements == null) {
			return false;
		}
		if (elements instanceof Collection<?>) {
			return ((Collection<?>) elements).contains(o);
		}
		if (elements.equals(o)) {
			return true;
		}
		return false;
	}

	/**
	 * Yields the direct element at most once: pending turns false after next, and hasNext is false
	 * when elements is null, so an empty collection iterates nothing.
	 */
	protected class OneValueIterator implements Iterator<K> {
		protected boolean pending;

		public OneValueIterator() {
			pending = true;
		}

		@Override
		public boolean hasNext() {
			if (!pending) {
				return false;
			}
			if (elements != null) {
				return true;
			}
			return false;
		}

		@Override
		public K next() {
			pending = false;
			return (K) elements;
		}

		@Override
		public void remove() {
			// Removing through this iterator empties the collection, since its one element was the
			// only one held.
			elements = null;
		}

	}

	@Override
	public final Iterator<K> iterator() {
		if (elements == null) {
			return new OneValueIterator();
		}
		if (elements instanceof Collection<?>) {
			return ((Collection<K>) elements).iterator();
		}
		return new OneValueIterator();
	}

	@Override
	public final Object[] toArray() {
		if (elements == null) {
			return new Object[] {};
		}
		if (elements instanceof Collection<?>) {
			return ((Collection<?>) elements).toArray();
		}
		return new Object[] { elements };
	}

	@Override
	public final <T> T[] toArray(T[] ts) {
		if (elements == null) {
			return ts;
		}
		if (elements instanceof Collection<?>) {
			return ((Collection<K>) elements).toArray(ts);
		}
		// Uses a new array of the same type when ts is too short to hold the element.
		if (ts.length < 1) {
			ts = Arrays.copyOf(ts, 1);
		}
		ts[0] = (T) elements;
		return ts;
	}

	@Override
	public boolean add(K k) {
		if (elements == null) {
			elements = k;
			return true;
		}
		if (elements instanceof Collection<?>) {
			return ((Collection<K>) elements).add(k);
		}
		// A second element promotes the direct value to a backing collection of initial size 3,
		// with the old element ahead of the new one.
		Collection<K> c = initializeCollection(3);
		c.add((K) elements);
		c.add(k);
		elements = c;
		return true;
	}

	/**
	 * Subclasses supply the backing collection; size is a capacity hint, 3 from add and at least 4
	 * from addAll.
	 */
	abstract Collection<K> initializeCollection(int size);

	@Override
	public final boolean remove(Object o) {

		if (elements == null) {
			return false;
		}

		if (elements instanceof Collection<?>) {
			boolean found = ((Collection<?>) elements).remove(o);
			// Dropping to one element demotes the collection; for example, removing a from [a, b]
			// leaves elements holding b directly.
			if (found && ((Collection<?>) elements).size() == 1) {
				elements = ((Collection<?>) elements).iterator().next();
			}
			return found;
		}

		if (elements.equals(o)) {
			elements = null;
			return true;
		}

		return false;
	}

	static class NotImplemented extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public NotImplemented(String string) {
			super(string);
		}
	}

	public boolean containsAll(Collection<?> c) {
		throw new NotImplemented(
				"Method 'containsAll(Collection c))' is not implemented");
	}

	public final boolean addAll(Collection<? extends K> c) {
		if (elements == null) {
			if (c.isEmpty()) {
				return true;
			}
			if (c.size() == 1) {
				elements = c.iterator().next();
				return true;
			}
			// Capacity is c's size plus one, at least 4; three incoming elements give max(4, 4) =
			// 4.
			Collection<K> add = initializeCollection(Math.max(c.size() + 1, 4));
			add.addAll((Collection<K>) c);
			// The backing collection can end with one element if it drops duplicates, such as [x,
			// x] into a set; that element is then stored directly.
			if (add.size() == 1) {
				elements = add.iterator().next();
				return true;
			}
			elements = add;
			return true;
		}

		if (elements instanceof Collection<?>) {
			return ((Collection<K>) elements).addAll(c);
		}

		// The existing element goes in first, so it stays ahead of c's elements in iteration
		// order.
		Collection<K> add = initializeCollection(Math.max(c.size() + 2, 4));
		add.add((K) elements);
		add.addAll((Collection<K>) c);
		if (add.size() == 1) {
			elements = add.iterator().next();
			return true;
		}
		elements = add;
		return true;
	}

	public boolean removeAll(Collection<?> c) {
		throw new NotImplemented(
				"Method 'removeAll(Collection c)' is not implemented");
	}

	public boolean retainAll(Collection<?> c) {
		throw new NotImplemented(
				"Method 'retainAll(Collection c)' is not implemented");
	}

	@Override
	public final void clear() {
		if (elements instanceof Collection<?>) {
			((Collection<?>) elements).clear();
		}
		elements = null;
	}

	@Override
	public final int hashCode() {
		if (elements == null) {
			// An empty collection hashes to 1, and a single element hashes as that element.
			return 1;
		}
		if (elements instanceof Collection<?>) {
			return ((Collection<?>) elements).hashCode();
		}
		return elements.hashCode();
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof Collection<?>)) {
			return false;
		}
		// Matches only a Collection of equal size whose elements are pairwise equal in iteration
		// order, nulls matching nulls.
		int siz = size();
		if (siz != ((Collection<?>) o).size()) {
			return false;
		}
		if (siz > 0) {
			Iterator<? extends K> e1 = iterator();
			Iterator<K> e2 = (Iterator<K>) ((Collection<?>) o).iterator();
			while (e1.hasNext()) {
				K o1 = e1.next();
				Object o2 = e2.next();
				if (!(o1 == null ? o2 == null : o1.equals(o2)))
					return false;
			}
		}
		return true;
	}

	public void deepClean() {
		if (elements == null) {
			return;
		}
		if (elements instanceof Collection<?>) {
			// Elements that are IDVTListElement are deep-cleaned before the collection is cleared;
			// any exception ends the walk silently, and elements is still set to null.
			try {
				for (Object o : (Collection<?>) elements) {
					if (o instanceof IDVTListElement) {
						((IDVTListElement) o).deepClean();
					}
				}
				((Collection<?>) elements).clear();
			} catch (Exception e) {

			}
		}
		if (elements instanceof IDVTListElement) {
			((IDVTListElement) elements).deepClean();
		}
		elements = null;
	}

	@Override
	public String toString() {
		if (elements == null) {
			return "[]";
		}
		if (elements instanceof Collection<?>) {
			return ((Collection<?>) elements).toString();
		}
		return "[" + elements.toString() + "]";
	}
}
