package ro.evvono.dvt.utils;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class implements a LinkedHashset which can do O(1) contains operation.
 *
 * @param <E>
 *            the type of the elements
 */
public class IndexedLinkedHashSet<E> implements Iterable<E> {
	/**
	 * Maps each element to its list node, so contains and remove need no list walk while the
	 * linked list keeps insertion order.
	 */
	private final HashMap<E, Entry<E>> entries;

	private static final class Entry<E> {
		final E value;
		Entry<E> previous, next;

		Entry(E value) {
			this.value = value;
		}
	}

	/**
	 * Sentinel of a circular doubly linked list: header.next is the first element and
	 * header.previous the last. An empty set has both pointing at header itself. Its null value is
	 * never returned.
	 */
	private final Entry<E> header = new Entry<E>(null);
	private int size;
	private int modCount;

	/**
	 * Constructs a new, empty set; the backing {@code HashMap} instance has
	 * default capacity and load factor.
	 */
	public IndexedLinkedHashSet() {
		entries = new HashMap<E, Entry<E>>();
		resetHeader();
	}

	/**
	 * Constructs a new, empty linked hash set with the specified intitial
	 * capacity and load factor.
	 * 
	 * @param initialCapacity
	 *            Initial size of this set's {@code HashMap} instance.
	 * @param loadFactor
	 *            Load factor of this set's {@code HashMap} instance
	 */
	public IndexedLinkedHashSet(int initialCapacity, float loadFactor) {
		entries = new HashMap<E, Entry<E>>(initialCapacity, loadFactor);
		resetHeader();
	}

	private void resetHeader() {
		// Self-linking is required before any insert, because linkBefore dereferences
		// existingEntry.previous.
		header.previous = header.next = header;
	}

	/**
	 * Returns the number of elements in this Set (its cardinality).
	 * 
	 * @return the number of elements in this {@code IndexedLinkedHashSet}.
	 */
	public int size() {
		return size;
	}

	/**
	 * Returns whether this Set is empty.
	 * 
	 * @return {@code true} if this Set has no elements, {@code false} otherwise.
	 * @see #size()
	 */
	public boolean isEmpty() {
		if (size == 0) {
			return true;
		}
		return false;
	}


	/**
	 * Checks whether the given Object is in this Set.
	 * 
	 * @param object
	 *            the object to look for.
	 * @return {@code true} if object is an element of this {@code IndexedLinkedHashSet},
	 *         {@code false} otherwise.
	 */
	public boolean contains(E object) {
		return entries.containsKey(object);
	}

	/**
	 * Adds the specified object to this Set.
	 * 
	 * @param e
	 *            the object to add.
	 * @return {@code true} if the object was added, {@code false} if it was already in this
	 *         {@code IndexedLinkedHashSet}.
	 */
	public boolean add(E e) {
		// A duplicate is rejected and keeps its original position; re-adding does not move it.
		if (entries.containsKey(e)) {
			return false;
		}
		final Entry<E> entry = new Entry<E>(e);
		entries.put(e, entry);
		// Inserting before the sentinel appends at the tail.
		linkBefore(entry, header);
		size++;
		modCount++;
		return true;
	}

	/**
	 * Adds the specified object to the front of this Set.
	 * 
	 * @param e
	 *            the object to add.
	 * @return {@code true} if this Set is modified, {@code false} otherwise.
	 */
	public boolean addFirst(E e) {
		if (entries.containsKey(e)) {
			return false;
		}
		final Entry<E> entry = new Entry<E>(e);
		entries.put(e, entry);
		// Inserting before the current first node puts it at the head; on an empty set header.next
		// is header, so this is the same as an append.
		linkBefore(entry, header.next);
		size++;
		modCount++;
		return true;
	}

	/**
	 * Returns the first element of this Set.
	 * 
	 * @return the first element of this {@code IndexedLinkedHashSet}.
	 * @throws NoSuchElementException
	 *             if this {@code IndexedLinkedHashSet} is empty.
	 */
	public E getFirst() {
		if (size == 0) {
			throw new NoSuchElementException();
		}
		return header.next.value;
	}

	/**
	 * Removes the first element of this Set.
	 * 
	 * @return the first element of this {@code IndexedLinkedHashSet}.
	 * @throws NoSuchElementException
	 *             if this {@code IndexedLinkedHashSet} is empty.
	 */
	public E removeFirst() {
		if (size == 0) {
			throw new NoSuchElementException();
		}
		Entry<E> first = header.next;
		unlink(first);
		// Unlinking only clears the node's links, so first.value is still readable for the map
		// removal and the return.
		entries.remove(first.value);
		size--;
		modCount++;
		return first.value;
	}

	/**
	 * Removes the specified object from this Set.
	 * 
	 * @param object
	 *            the object to remove.
	 * @return {@code true} if the object was removed, {@code false} otherwise.
	 */
	public boolean remove2(E object) {
		Entry<E> entry = entries.remove(object);
		if (entry == null) {
			return false;
		}
		unlink(entry);
		size--;
		modCount++;
		return true;
	}

	/**
	 * Removes all elements from this Set, leaving it empty.
	 * 
	 * @see #isEmpty()
	 * @see #size()
	 */
	public void clear() {
		entries.clear();
		// Nodes are not unlinked one by one here, so the sentinel must be re-linked to itself to
		// drop the whole chain.
		resetHeader();
		size = 0;
		modCount++;
	}

	private static <E> void linkBefore(Entry<E> entry, Entry<E> existingEntry) {
		entry.next = existingEntry;
		entry.previous = existingEntry.previous;
		existingEntry.previous.next = entry;
		existingEntry.previous = entry;
	}

	private static <E> void unlink(Entry<E> entry) {
		entry.previous.next = entry.next;
		entry.next.previous = entry.previous;
		// The removed node's links are cleared. An iterator never depends on them, because next()
		// has already moved past the node it may later remove.
		entry.next = entry.previous = null;
	}

	@Override
	public Iterator<E> iterator() {
		return new Iterator<E>() {
			private Entry<E> nextEntry = header.next;
			private Entry<E> lastReturned;

			// Snapshot of modCount. A change made outside this iterator makes next() and remove()
			// throw; hasNext() does not check it.
			private int expectedModCount = modCount;

			@Override
			public boolean hasNext() {
				if (nextEntry != header) {
					return true;
				}
				return false;
			}

			@Override
			public E next() {
				if (modCount != expectedModCount) {
					throw new ConcurrentModificationException();
				}
				if (nextEntry == header) {
					throw new NoSuchElementException();
				}
				E result = (lastReturned = nextEntry).value;
				// Advancing before returning lets remove() unlink lastReturned without touching
				// nextEntry.
				nextEntry = nextEntry.next;
				return result;
			}

			@Override
			public void remove() {
				if (lastReturned == null) {
					throw new IllegalStateException();
				}
				if (modCount != expectedModCount) {
					throw new ConcurrentModificationException();
				}
				entries.remove(lastReturned.value);
				unlink(lastReturned);
				size--;
				modCount++;
				// Resyncing keeps a removal made through this iterator from tripping the
				// concurrent-modification check.
				expectedModCount = modCount;
				// Cleared so that a second remove() without an intervening next() throws
				// IllegalStateException.
				lastReturned = null;
			}
		};
	}
}
