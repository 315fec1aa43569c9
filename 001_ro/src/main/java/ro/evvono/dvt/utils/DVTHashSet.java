package ro.evvono.dvt.utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import ro.evvono.dvt.optimized.collections.ExtendedSet;

/**
 * Hash set built on chained buckets, where each Entry's value is its own key. The bucket is (hash
 * & 0x7FFFFFFF) % table.length. Keys must be non-null, since hash() calls key.hashCode().
 */
public class DVTHashSet<K> implements Serializable, Cloneable, ExtendedSet<K> {
	private static final long serialVersionUID = 53637291017L;

	/**
	 * The hash table data.
	 */
	private transient Entry<?>[] table;

	/**
	 * The total number of entries in the set.
	 */
	private transient int size;

	/**
	 * The table is rehashed when its size reaches this threshold. (The value
	 * of this field is (int)(capacity * loadFactor).)
	 * 
	 * @serial
	 */
	private int threshold;

	/**
	 * The load factor for the hashtable.
	 * 
	 * @serial
	 */
	private float loadFactor;

	/**
	 * View of the set's entries.
	 */
	private final class EntrySet extends AbstractSet {
		public final Iterator<Map.Entry<K, K>> iterator() {
			return newIterator(ENTRIES);
		}

		/**
		 * AbstractSet.add throws UnsupportedOperationException, so entries can never be added
		 * through this view.
		 */
		public final boolean addEntry(final Map.Entry<K, K> e) {
			return super.add(e);
		}

		public final boolean contains(final Object o) {
			if (!(o instanceof Map.Entry))
				return false;
			final Map.Entry<?, ?> entry = (Map.Entry)o;
			final Object key = entry.getKey();
			final Entry<?>[] tab = table;
			final int hash = hash(key);
			// Masking the sign bit keeps the index non-negative for negative hash codes. For
			// example, hash -5 becomes 2147483643, which is bucket 8 of 11.
			final int index = (hash & 0x7FFFFFFF) % tab.length;

			for (Entry<?> e = tab[index]; e != null; e = e.next)
				if (e.hash == hash && e.equals(entry))
					return true;
			return false;
		}

		public final boolean remove(final Object o) {
			if (!(o instanceof Map.Entry))
				return false;
			final Map.Entry<?, ?> entry = (Map.Entry)o;
			final Object key = entry.getKey();
			final Entry<?>[] tab = table;
			final int hash = hash(key);
			final int index = (hash & 0x7FFFFFFF) % tab.length;

			for (Entry<?> e = tab[index], prev = null; e != null; prev = e, e = e.next) {
				if (e.hash == hash && e.equals(entry)) {
					modCount++;
					if (prev != null)
						prev.next = (Entry)e.next;
					else {
						tab[index] = e.next;
					}

					size--;
					return true;
				}
			}
			return false;
		}

		public final int size() {
			return size;
		}

		public final void clear() {
			DVTHashSet.this.clear();
		}

		@Override
		public boolean add(Object e) {
			return this.addEntry((Map.Entry<K, K>)e);
		}
	}

	/**
	 * The number of times this set has been structurally modified.
	 * Structural modifications are those that change the number of entries in
	 * the set or otherwise modify its internal structure (e.g.,
	 * rehash). This field is used to make iterators of the set
	 * fail-fast. (See ConcurrentModificationException).
	 */
	private transient int modCount = 0;

	/**
	 * The maximum size of array to allocate.
	 */
	private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

	/**
	 * Constructs a new, empty set with the specified initial
	 * capacity and the specified load factor.
	 * 
	 * @param initialCapacity the initial capacity of the set
	 * @param loadFactor the load factor of the set
	 * @throws IllegalArgumentException if the initial capacity is less
	 * than zero, or if the load factor is nonpositive
	 */
	public DVTHashSet(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException(
					"Illegal Capacity: " + initialCapacity);
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			throw new IllegalArgumentException("Illegal Load: " + loadFactor);

		// The bucket index is taken modulo table.length, so a zero-length table would divide by
		// zero.
		if (initialCapacity == 0)
			initialCapacity = 1;
		this.loadFactor = loadFactor;
		table = new Entry<?>[initialCapacity];
		// With the defaults, 11 * 0.75 = 8.25 gives 8, so the ninth add triggers a rehash.
		threshold = (int)Math.min(initialCapacity * loadFactor,
				MAX_ARRAY_SIZE + 1);
	}

	public DVTHashSet(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	public DVTHashSet() {
		this(11, 0.75f);
	}

	@Override
	public final int size() {
		return size;
	}

	@Override
	public final boolean isEmpty() {
		return size == 0;
	}

	@Override
	public boolean contains(final Object key) {
		final Entry<?>[] tab = table;
		final int hash = hash(key);
		final int index = (hash & 0x7FFFFFFF) % tab.length;

		for (Entry<?> e = tab[index]; e != null; e = e.next)
			if ((e.hash == hash) && e.key.equals(key))
				return true;
		return false;
	}

	/**
	 * Return the hashCode() value for the key argument.
	 * 
	 * @param key key to compute the hashCode() value for
	 * 
	 * @return the computed hashCode() value
	 */
	public int hash(final Object key) {
		return key.hashCode();
	}

	@Override
	public final K get(Object key) {
		Entry<?>[] tab = table;
		int hash = hash(key);
		int index = (hash & 0x7FFFFFFF) % tab.length;

		for (Entry<?> e = tab[index]; e != null; e = e.next)
			if ((e.hash == hash) && e.key.equals(key))
				return (K)e.key;
		return null;
	}

	/**
	 * Rehashes the contents of the set into a new set with a larger capacity.
	 * This method is called automatically when the number of keys
	 * in the collection reaches its threshold.
	 *
	 * If current capacity is MAX_ARRAY_SIZE, capacity doesn't increase
	 * anymore and the table is left as it is.
	 */
	protected final void rehash() {
		final Entry<?>[] oldTable = table;
		final int oldCapacity = oldTable.length;
		// Below 64 buckets the table grows by half (11 becomes 16); from 64 up it becomes 2n+1 (64
		// becomes 129).
		int newCapacity = (oldCapacity < 64) ?
				(oldCapacity * 3) / 2 : (oldCapacity << 1) + 1;
		// Written as a difference so that a 2n+1 that wrapped negative still counts as too large.
		if (newCapacity - MAX_ARRAY_SIZE > 0) {
			// Threshold stays unchanged, so later adds come back here and the chains simply grow
			// longer.
			if (oldCapacity == MAX_ARRAY_SIZE)
				// Keep running with MAX_ARRAY_SIZE buckets
				return;
			newCapacity = MAX_ARRAY_SIZE;
		}

		final Entry<?>[] newTable = new Entry<?>[newCapacity];

		// Every entry changes bucket, so open iterators must fail on their next step.
		modCount++;
		threshold = (int)Math.min(newCapacity * loadFactor,
				MAX_ARRAY_SIZE + 1);
		table = newTable;

		// Entries are relinked, not copied, so each chain's order is reversed in its new bucket.
		for (int i = oldCapacity; i-- > 0;) {
			for (Entry<?> old = oldTable[i]; old != null;) {
				final Entry<K> e = (Entry<K>)old;
				old = old.next;

				// Uses the cached hash; hash() is not called again during a rehash.
				final int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = (Entry<K>)newTable[index];
				newTable[index] = e;
			}
		}
	}

	private final void addEntry(final int hash, final K key, final int index) {
		modCount++;

		Entry<?>[] tab = table;
		// The rehash runs before the new entry is linked in, so the index the caller computed is
		// stale and must be recomputed.
		if (size >= threshold) {
			// Rehash the set
			rehash();

			tab = table;
			final int rehashHash = hash(key);
			final int rehashIndex = (rehashHash & 0x7FFFFFFF) % tab.length;

			@SuppressWarnings("unchecked")
			final// setting up the entry
			Entry<K> e = (Entry<K>)tab[rehashIndex];

			tab[rehashIndex] = new Entry<K>(rehashHash, key, e);
		}
		else {
			final// setting up the entry
			Entry<K> e = (Entry<K>)tab[index];

			tab[index] = new Entry<K>(hash, key, e);
		}

		size++;
	}

	@Override
	public final boolean add(final K key) {
		final Entry<?>[] tab = table;
		final int hash = hash(key);
		final int index = (hash & 0x7FFFFFFF) % tab.length;

		// A duplicate leaves the set and modCount untouched.
		for (Entry<?> e = tab[index]; e != null; e = e.next)
			if ((e.hash == hash) && e.key.equals(key))
				return false;

		// Creates the new entry.
		addEntry(hash, key, index);
		return true;
	}

	/**
	 * Add an element into set if it's absent. If element is already present,
	 * this set is not modified and the existing element is returned.
	 * 
	 * @param key element to add
	 * 
	 * @return element added into set or existing element if it's already present
	 */
	public final K addIfAbsent(final K key) {
		final Entry<?>[] tab = table;
		final int hash = hash(key);
		final int index = (hash & 0x7FFFFFFF) % tab.length;

		// Returns the stored instance, so callers can fold equal keys onto one shared object.
		for (Entry<?> e = tab[index]; e != null; e = e.next)
			if ((e.hash == hash) && e.key.equals(key))
				return (K)e.key;

		// Creates the new entry.
		addEntry(hash, key, index);
		return key;
	}

	/**
	 * Add an element into set with the assumption that it's called when it's known
	 * that the element doesn't exist in set. No check will be performed to see if
	 * element already exist in set. It's faster because on cases when it's known
	 * the element doesn't exist already, no check will be done, but any call to
	 * this method when element already exist into set will produce an inconsistent
	 * set.
	 * 
	 * @param key element to add
	 */
	public final void addNoExistCheck(final K key) {
		// Without the lookup, adding a key twice counts it twice in size, and remove() then
		// unlinks only one copy.
		final Entry<?>[] tab = table;
		final int hash = hash(key);
		final int index = (hash & 0x7FFFFFFF) % tab.length;

		// Creates the new entry.
		addEntry(hash, key, index);
	}

	@Override
	public final boolean remove(final Object key) {
		final Entry<?>[] tab = table;
		final int hash = hash(key);
		final int index = (hash & 0x7FFFFFFF) % tab.length;

		for (Entry<?> e = tab[index], prev = null; e != null; prev = e, e = e.next) {
			if ((e.hash == hash) && e.key.equals(key)) {
				modCount++;
				if (prev != null)
					prev.next = (Entry)e.next;
				else {
					tab[index] = e.next;
				}

				size--;
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean addAll(final Collection<? extends K> c) {
		for (final K key : c) {
			add(key);
		}
		return true;
	}

	@Override
	public final void clear() {
		final Entry<?>[] tab = table;
		modCount++;
		// Capacity is kept; clearing never shrinks the table.
		for (int index = tab.length; --index >= 0;)
			tab[index] = null;
		size = 0;
	}

	@Override
	public final Object clone() {
		try {
			@SuppressWarnings("unchecked")
			final DVTHashSet<K> t = (DVTHashSet<K>)super.clone();
			// Each chain is copied by Entry.clone, which recurses once per chain link; keys are
			// shared, not copied.
			t.table = new Entry<?>[table.length];
			for (int i = table.length; i-- > 0;) {
				t.table[i] = (table[i] != null) ? (Entry<?>)table[i].clone() : null;
			}
			// The cached EntrySet is an inner object bound to the source set, and super.clone
			// copied that reference.
			t.entries = null;
			t.modCount = 0;
			return t;
		} catch (final CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			throw new InternalError(e);
		}
	}

	@Override
	public String toString() {
		final int max = size() - 1;
		if (max == -1)
			return "{}";

		final StringBuilder sb = new StringBuilder();
		final Iterator<Map.Entry<K, K>> it = entrySet().iterator();

		sb.append('{');
		for (int i = 0;; i++) {
			final Object key = it.next().getKey();
			// Guards against endless recursion when the set contains itself.
			sb.append((key == this) ? "(this Set)" : key.toString());
			if (i == max)
				return sb.append('}').toString();
			sb.append(", ");
		}
	}

	private static final int KEYS = 0;
	private static final int ENTRIES = 1;

	/**
	 * An empty set gets an iterator that holds no reference to this table.
	 */
	private final <T> Iterator<T> newIterator(final int type) {
		if (size == 0) {
			return Collections.emptyIterator();
		}
		else {
			// The Enumerator snapshots the current table; a later rehash is caught by the modCount
			// check in next().
			return new Enumerator<T>(type, true);
		}
	}

	// views
	private transient volatile Set<Map.Entry<K, K>> entries;

	private Set<Map.Entry<K, K>> entrySet() {
		if (entries == null)
			entries = new EntrySet();
		return entries;
	}

	public final boolean equals(final Object o) {
		if (o == this)
			return true;
		// Only DVTHashSet instances can compare equal; any other Set gives false.
		if (!(o instanceof DVTHashSet))
			return false;
		final DVTHashSet<?> t = (DVTHashSet<?>)o;
		if (t.size() != size())
			return false;
		try {
			for (final Iterator<Map.Entry<K, K>> i = entrySet().iterator(); i.hasNext();) {
				final Object key = i.next().getKey();
				if (t.get(key) == null && !t.contains(key)) {
					return false;
				}
			}
		} catch (final ClassCastException unused) {
			return false;
		} catch (final NullPointerException unused) {
			return false;
		}

		return true;
	}

	/**
	 * Sums the cached key hashes, so the result does not depend on bucket order.
	 */
	public final int hashCode() {
		// a negative load factor marks a hashCode computation in progress

		int h = 0;
		if (size == 0 || loadFactor < 0)
			return h; // Return zero

		// A nested call on a set that contains itself sees the negative load factor and counts as
		// zero instead of recursing.
		loadFactor = -loadFactor; // Mark hashCode computation in progress
		final Entry<?>[] tab = table;
		final Entry<?>[] ttab = tab;
		for (int i = 0, n = ttab.length; i < n; i++)
			for (Entry<?> entry = ttab[i]; entry != null; entry = entry.next)
				h += entry.hashCode();
		loadFactor = -loadFactor; // Mark hashCode computation complete

		return h;
	}

	/**
	 * Iterator over the set, used for both keys and entries; the field
	 * 'type' decides what is returned.
	 */
	private final class Enumerator<T> implements Enumeration<T>, Iterator<T> {
		final Entry<?>[] table = DVTHashSet.this.table;

		/**
		 * Bucket index from which the scan for the next entry continues.
		 */
		int index = table.length;

		Entry<?> current;

		/**
		 * The most recently returned entry or null if next or nextElement
		 * hasn't been called yet.
		 */
		Entry<?> lastReturned;

		/**
		 * Indicates whether this Enumerator returns keys or entries
		 * (KEYS or ENTRIES).
		 */
		final int type;

		/**
		 * Indicates that iterator can be used to remove elements
		 */
		boolean canRemove;

		/**
		 * The modCount value that we believe represents the set's modCount value.
		 */
		protected int expectedModCount = modCount;

		Enumerator(final int type, final boolean remove) {
			this.type = type;
			this.canRemove = remove;
		}

		@Override
		public final boolean hasMoreElements() {
			Entry<?> e = current;
			int i = index;
			final Entry<?>[] t = table;

			// Caches the found entry in current, so repeated hasNext calls do not skip elements.
			while (e == null && i > 0)
				e = t[--i];
			current = e;
			index = i;
			return e != null;
		}

		@Override
		public final T nextElement() {
			Entry<?> et = current;
			int i = index;
			final Entry<?>[] t = table;

			while (et == null && i > 0)
				et = t[--i];
			current = et;
			index = i;
			if (current != null) {
				Entry<?> e = lastReturned = current;
				current = e.next;
				return (T)((type == KEYS) ? e.key : e);
			}
			throw new NoSuchElementException("Hashtable Enumerator");
		}

		// iterator methods

		@Override
		public final boolean hasNext() {
			return hasMoreElements();
		}

		@Override
		public final T next() {
			// Only next() checks modCount; hasNext() never throws.
			if (modCount != expectedModCount)
				throw new ConcurrentModificationException();
			return nextElement();
		}

		@Override
		public final void remove() {
			if (!canRemove)
				throw new UnsupportedOperationException();
			if (lastReturned == null)
				throw new IllegalStateException("Hashtable Enumerator");
			if (modCount != expectedModCount)
				throw new ConcurrentModificationException();

			Entry<?>[] tab = DVTHashSet.this.table;
			// The bucket is recomputed against the live table, and the entry is then found by
			// identity.
			int index = (lastReturned.hash & 0x7FFFFFFF) % tab.length;

			for (Entry<?> e = tab[index], prev = null; e != null; prev = e, e = e.next) {
				if (e == lastReturned) {
					modCount++;
					// Keeps this iterator valid after a removal made through it.
					++expectedModCount;
					if (prev == null)
						tab[index] = e.next;
					else {
						prev.next = (Entry)e.next;
					}

					size--;
					lastReturned = null;
					return;
				}
			}
			// Reached when lastReturned is no longer linked in the table.
			throw new ConcurrentModificationException();
		}
	}

	@Override
	public final Iterator<K> iterator() {
		return newIterator(KEYS);
	}

	@Override
	public final Object[] toArray() {
		final Object[] array = new Object[size()];
		int index = 0;
		for (final Iterator<K> it = iterator(); it.hasNext();) {
			array[index++] = it.next();
		}
		return array;
	}

	@Override
	public final <T> T[] toArray(final T[] a) {
		final int n = size();
		final T[] r = (a.length >= n) ? a : Arrays.copyOf(a, n);
		int index = 0;
		for (final Iterator<K> it = iterator(); it.hasNext();) {
			r[index++] = (T)it.next();
		}
		if (r.length > n)
			r[n] = null;
		return r;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		throw new RuntimeException("Not supported");
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new RuntimeException("Not supported");
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new RuntimeException("Not supported");
	}

	/**
	 * Entry type for this set
	 */
	private static final class Entry<K> implements Map.Entry<K, K> {
		/**
		 * The hash is cached for improved performance.
		 */
		final int hash;
		/**
		 * Also the entry's value, since getValue returns it.
		 */
		final K key;

		Entry<K> next;

		protected Entry(final int hash, final K key, final Entry<K> next) {
			this.hash = hash;
			this.key = key;
			this.next = next;
		}

		protected final Object clone() {
			// Recursion depth equals the remaining chain length.
			return new Entry<K>(hash, key, next == null ? null : (Entry<K>)next
					.clone());
		}

		// Map.Entry Ops

		public final K getKey() {
			return key;
		}

		/**
		 * Get the value of this entry. Note that for entries of a
		 * {@link DVTHashSet} this will always return the same value as returned
		 * by {@link #getKey()}.
		 */
		@Override
		public final K getValue() {
			return key;
		}

		/**
		 * Always returns null since a set does not have values.
		 */
		@Override
		public final K setValue(K value) {
			return null;
		}

		public final boolean equals(Object o) {
			if (!(o instanceof Map.Entry))
				return false;
			Map.Entry<?, ?> e = (Map.Entry<?, ?>)o;
			// The value is ignored because it is always the key.
			return (key == null ? e.getKey() == null : key.equals(e.getKey()));
		}

		public final int hashCode() {
			// Equals key.hashCode(), which is what makes the set's hashCode a sum of key hashes.
			return hash;
		}

		/**
		 * Return the string representation of this entry.
		 */
		public String toString() {
			return key.toString();
		}
	}

	/**
	 * Save the state of the set to a stream (i.e., serialize it).
	 *
	 * @serialData The <i>capacity</i> of the set (the length of the
	 *		bucket array) is emitted (int), followed by the number of
	 *		elements in the set (int), followed by each key (Object).
	 */
	private void writeObject(final java.io.ObjectOutputStream s)
			throws IOException {
		// Write out threshold and load factor
		s.defaultWriteObject();

		// Write out capacity
		s.writeInt(table.length);

		// Write out number of elements
		s.writeInt(size);

		// Write out keys
		// we need to reverse the elements to their serialize form
		Entry<?> savedEntry = null;
		// Pushing onto savedEntry reverses scan order; the hash 0 is never read, since the list
		// only carries keys.
		for (int index = 0; index < table.length; index++) {
			final Entry<?> bucketEntry = table[index];
			for (Entry<?> e = bucketEntry; e != null; e = e.next) {
				savedEntry = new Entry<K>(0, (K)e.key, (Entry<K>)savedEntry);
			}
		}

		// Keys go out last bucket first, each chain tail first.
		while (savedEntry != null) {
			final Entry<?> e = savedEntry;
			savedEntry = savedEntry.next;
			s.writeObject(e.key);
		}
	}

	/**
	 * Reconstitute the set from a stream (i.e., deserialize it).
	 */
	@SuppressWarnings("unchecked")
	private void readObject(final java.io.ObjectInputStream s)
			throws IOException, ClassNotFoundException {
		// Read in the threshold and loadfactor
		s.defaultReadObject();

		// Validates the deserialized load factor before it is used as a divisor.
		if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
			throw new StreamCorruptedException("Illegal Load: "
					+ loadFactor);
		}

		// Read the original length of the array and number of elements
		final int origlength = s.readInt();
		final int elements = s.readInt();

		// Compute new size with a bit of room 5% to grow but
		// no larger than the original size. Make the length
		// odd if it's large enough, this helps distribute the entries.
		// Guard against the length ending up zero, that's not valid.
		if (elements < 0) {
			throw new StreamCorruptedException("Illegal # of Elements: "
					+ elements);
		}

		// Ensures room for at least elements / loadFactor + 1 buckets, even when the stored
		// capacity was smaller.
		final int origlength2 = Math.max(origlength, (int)(elements
				/ loadFactor)
				+ 1);

		// For 100 elements at 0.75: (100 + 5) / 0.75 = 140, plus 3 gives 143, which is odd and
		// kept. Against a stored capacity of 200 the table is 143 buckets, with threshold 107.
		int length = (int)((elements + elements / 20.0) / loadFactor) + 3;
		if (length > elements && (length & 1) == 0)
			length--;
		// The result is at least 1, since origlength2 is at least elements / loadFactor + 1.
		length = Math.min(length, origlength2);

		table = new Entry<?>[length];
		threshold = (int)Math.min(length * loadFactor, MAX_ARRAY_SIZE + 1);

		size = 0;
		// Read the keys and put them in the hashtable
		for (int i = elements; i > 0; i--) {
			final K key = (K)s.readObject();
			putDeserialized(table, key);
		}
	}

	/**
	 * Adds a key read during deserialization; a duplicate key means the
	 * stream is corrupted.
	 */
	private final void putDeserialized(Entry<?>[] tab, final K key)
			throws StreamCorruptedException {
		// Makes sure the key is not already in the hashtable.
		final int hash = hash(key);
		final int index = (hash & 0x7FFFFFFF) % tab.length;
		for (Entry<?> e = tab[index]; e != null; e = e.next) {
			if ((e.hash == hash) && e.key.equals(key)) {
				// Two equal keys can only come from a malformed stream.
				throw new StreamCorruptedException();
			}
		}

		@SuppressWarnings("unchecked")
		Entry<K> e = (Entry<K>)tab[index];
		tab[index] = new Entry<K>(hash, key, e);

		size++;
	}

	@Override
	public final void forEach(final Consumer<? super K> action) {
		final Entry<?>[] tab;
		Objects.requireNonNull(action);     // explicit check required in case
		// table is empty.
		final int expectedModCount = modCount;

		tab = table;
		// Visits buckets in ascending order, the reverse of the iterator's order.
		for (final Entry<?> entry : tab) {
			Entry<?> next = entry;
			while (next != null) {
				action.accept((K)next.key);
				next = next.next;

				// Checked after each call, so the action that made the change has already run.
				if (expectedModCount != modCount) {
					throw new ConcurrentModificationException();
				}
			}
		}
	}
}
