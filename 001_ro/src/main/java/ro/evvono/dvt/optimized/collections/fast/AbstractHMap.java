package ro.evvono.dvt.optimized.collections.fast;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * Hash map with chained buckets whose nodes are made by overridable factories, so subclasses can
 * store entries in their own node classes (for instance nodes that take the key from the value,
 * or set nodes holding one element). Keys are looked up through {@link #hash(Object)}, which
 * subclasses may also replace. Buckets stay chained lists; the tree node factories give the node
 * class used where a bucket is kept as a tree.
 */
public abstract class AbstractHMap<K, V> extends AbstractMap<K, V> implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	static final int DEFAULT_INITIAL_CAPACITY = 16;
	/**
	 * Largest table length. Every length must be a power of two, because buckets are chosen with
	 * the mask hash & (length - 1).
	 */
	static final int MAXIMUM_CAPACITY = 1 << 30;
	static final float LOAD_FACTOR = 0.75f;

	/**
	 * Plain bucket entry. The key given at construction is the one lookups compare against;
	 * getKey and getValue may be overridden to report something else.
	 */
	public static class Node<K, V> implements Map.Entry<K, V> {
		final int hash;
		final K key;
		V value;
		Node<K, V> next;

		Node(int hash, K key, V value, Node<K, V> next) {
			this.hash = hash;
			this.key = key;
			this.value = value;
			this.next = next;
		}

		public K getKey() {
			return key;
		}

		public V getValue() {
			return value;
		}

		public V setValue(V newValue) {
			V oldValue = value;
			value = newValue;
			return oldValue;
		}

		public String toString() {
			return getKey() + "=" + getValue();
		}

		public int hashCode() {
			// Follows the Map.Entry contract through getKey and getValue, so nodes that override
			// them are hashed and compared by what they report.
			return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
		}

		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				return Objects.equals(getKey(), e.getKey()) && Objects.equals(getValue(), e.getValue());
			}
			return false;
		}
	}

	/**
	 * Entry of a bucket kept as a tree; it also carries the insertion-order links, so it can take
	 * the place of a linked entry.
	 */
	public static class TreeNode<K, V> extends AbstractLHMap.Entry<K, V> {
		TreeNode(int hash, K key, V value, Node<K, V> next) {
			super(hash, key, value, next);
		}
	}

	transient Node<K, V>[] table;
	transient int size;
	transient int modCount;
	int threshold;

	public AbstractHMap() {
		this(DEFAULT_INITIAL_CAPACITY);
	}

	public AbstractHMap(int initialCapacity) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal initial capacity: " + initialCapacity);
		// Until the first resize, threshold holds the table length to allocate: 13 becomes 16, 0
		// becomes 1.
		threshold = tableSizeFor(Math.min(initialCapacity, MAXIMUM_CAPACITY));
	}

	public AbstractHMap(Map<? extends K, ? extends V> m) {
		// Sized so the entries fit without a resize: 100 entries give 134, which becomes a table
		// of 256 with threshold 192.
		this(Math.max((int) (m.size() / LOAD_FACTOR) + 1, DEFAULT_INITIAL_CAPACITY));
		for (Map.Entry<? extends K, ? extends V> e : m.entrySet())
			putVal(hash(e.getKey()), e.getKey(), e.getValue(), false, false);
	}

	/**
	 * Smallest power of two not below cap; 1 for a cap of zero or less.
	 */
	static int tableSizeFor(int cap) {
		int n = 1;
		while (n < cap)
			n <<= 1;
		return n;
	}

	/**
	 * Spreads the higher bits of the key's hash code over the lower ones; null hashes to 0.
	 */
	public int hash(Object key) {
		int h;
		// Indexes use only the low bits, so the high half is folded in; without it, keys whose
		// hashes differ only above bit 16 would share a bucket in any table smaller than 65536.
		return (key == null) ? 0 : (h = key.hashCode()) ^ (h >>> 16);
	}

	// ------------------------------------------------------------ node factories and hooks

	Node<K, V> newNode(int hash, K key, V value, Node<K, V> next) {
		return new Node<K, V>(hash, key, value, next);
	}

	Node<K, V> replacementNode(Node<K, V> p, Node<K, V> next) {
		return new Node<K, V>(p.hash, p.key, p.getValue(), next);
	}

	TreeNode<K, V> newTreeNode(int hash, K key, V value, Node<K, V> next) {
		return new TreeNode<K, V>(hash, key, value, next);
	}

	TreeNode<K, V> replacementTreeNode(Node<K, V> p, Node<K, V> next) {
		return new TreeNode<K, V>(p.hash, p.key, p.getValue(), next);
	}

	/**
	 * Hooks for subclasses, run after putVal finds an existing entry, after a new entry is added,
	 * and after one is unlinked; they do nothing here.
	 */
	void afterNodeAccess(Node<K, V> p) {
	}

	void afterNodeInsertion(boolean evict) {
	}

	void afterNodeRemoval(Node<K, V> p) {
	}

	/**
	 * Returns the map to its freshly built state with the default capacity; clone and readObject
	 * use it to drop state carried over from elsewhere.
	 */
	void reinitialize() {
		table = null;
		size = 0;
		modCount = 0;
		threshold = DEFAULT_INITIAL_CAPACITY;
	}

	// ------------------------------------------------------------ core operations

	@SuppressWarnings("unchecked")
	final Node<K, V>[] resize() {
		Node<K, V>[] oldTab = table;
		int oldCap = (oldTab == null) ? 0 : oldTab.length;
		int newCap;
		// With no table yet, threshold carries the requested length.
		if (oldCap == 0)
			newCap = threshold > 0 ? threshold : DEFAULT_INITIAL_CAPACITY;
		else if (oldCap >= MAXIMUM_CAPACITY)
			newCap = oldCap;
		else
			newCap = oldCap << 1;
		// Next growth point at 75%: a table of 16 grows when an insert finds 12 entries already
		// there. At the maximum length the map stops growing.
		threshold = newCap >= MAXIMUM_CAPACITY ? Integer.MAX_VALUE : (int) (newCap * LOAD_FACTOR);
		if (newCap == oldCap)
			return oldTab;
		Node<K, V>[] newTab = (Node<K, V>[]) new Node[newCap];
		table = newTab;
		if (oldTab != null) {
			for (Node<K, V> e : oldTab) {
				while (e != null) {
					Node<K, V> next = e.next;
					// Lengths are powers of two, so the new index is the old one plus one more
					// hash bit. Chains are rebuilt by pushing at the head, which reverses the
					// order inside a bucket; nothing may depend on that order.
					int idx = e.hash & (newCap - 1);
					e.next = newTab[idx];
					newTab[idx] = e;
					e = next;
				}
			}
		}
		return newTab;
	}

	final Node<K, V> getNode(Object key) {
		Node<K, V>[] tab = table;
		if (tab == null)
			return null;
		int h = hash(key);
		for (Node<K, V> e = tab[h & (tab.length - 1)]; e != null; e = e.next) {
			// Matches the stored key field, not getKey(), so a node that reports another key is
			// still found by the key it was made with.
			if (e.hash == h && (e.key == key || (key != null && key.equals(e.key))))
				return e;
		}
		return null;
	}

	final V putVal(int hash, K key, V value, boolean onlyIfAbsent, boolean evict) {
		Node<K, V>[] tab = table;
		// The check runs before the lookup, so replacing the value of an existing key can also
		// grow the table.
		if (tab == null || size >= threshold)
			tab = resize();
		int idx = hash & (tab.length - 1);
		for (Node<K, V> e = tab[idx]; e != null; e = e.next) {
			if (e.hash == hash && (e.key == key || (key != null && key.equals(e.key)))) {
				V oldValue = e.getValue();
				// With onlyIfAbsent a null value counts as absent and is overwritten.
				if (!onlyIfAbsent || oldValue == null)
					e.setValue(value);
				afterNodeAccess(e);
				return oldValue;
			}
		}
		// New nodes go to the head of their bucket; a subclass factory may also record the node
		// elsewhere, such as in an insertion list.
		tab[idx] = newNode(hash, key, value, tab[idx]);
		++modCount;
		++size;
		afterNodeInsertion(evict);
		return null;
	}

	/**
	 * Unlinks the node of the key; with matchValue set only if its value equals the given one.
	 */
	final Node<K, V> removeNode(int hash, Object key, Object value, boolean matchValue, boolean movable) {
		Node<K, V>[] tab = table;
		if (tab == null)
			return null;
		int idx = hash & (tab.length - 1);
		Node<K, V> prev = null;
		for (Node<K, V> e = tab[idx]; e != null; prev = e, e = e.next) {
			if (e.hash == hash && (e.key == key || (key != null && key.equals(e.key)))) {
				// A value mismatch leaves the entry in place and reports no removal.
				if (matchValue && !Objects.equals(e.getValue(), value))
					return null;
				if (prev == null)
					tab[idx] = e.next;
				else
					prev.next = e.next;
				++modCount;
				--size;
				afterNodeRemoval(e);
				return e;
			}
		}
		return null;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public V get(Object key) {
		Node<K, V> e = getNode(key);
		return e == null ? null : e.getValue();
	}

	@Override
	public boolean containsKey(Object key) {
		return getNode(key) != null;
	}

	@Override
	public boolean containsValue(Object value) {
		Iterator<Node<K, V>> it = nodeIterator();
		while (it.hasNext()) {
			if (Objects.equals(it.next().getValue(), value))
				return true;
		}
		return false;
	}

	@Override
	public V put(K key, V value) {
		return putVal(hash(key), key, value, false, true);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		for (Map.Entry<? extends K, ? extends V> e : m.entrySet())
			put(e.getKey(), e.getValue());
	}

	@Override
	public V remove(Object key) {
		Node<K, V> e = removeNode(hash(key), key, null, false, true);
		return e == null ? null : e.getValue();
	}

	@Override
	public void clear() {
		// The table keeps its length; only the buckets are emptied.
		if (table != null && size > 0) {
			++modCount;
			size = 0;
			for (int i = 0; i < table.length; ++i)
				table[i] = null;
		}
	}

	// ------------------------------------------------------------ iteration

	/**
	 * Iterates the nodes bucket by bucket; linked subclasses iterate in insertion order.
	 */
	Iterator<Node<K, V>> nodeIterator() {
		return new HashIterator();
	}

	final class HashIterator implements Iterator<Node<K, V>> {
		Node<K, V> next;
		Node<K, V> current;
		int expectedModCount = modCount;
		int index;

		HashIterator() {
			Node<K, V>[] t = table;
			if (t != null && size > 0)
				advance(t);
		}

		private void advance(Node<K, V>[] t) {
			// Skips empty buckets; index already points past the bucket just taken.
			while (index < t.length && (next = t[index++]) == null)
				;
		}

		public boolean hasNext() {
			return next != null;
		}

		public Node<K, V> next() {
			if (modCount != expectedModCount)
				throw new ConcurrentModificationException();
			Node<K, V> e = next;
			if (e == null)
				throw new NoSuchElementException();
			current = e;
			next = e.next;
			// At the end of a chain, iteration carries on with the remaining buckets.
			if (next == null && table != null)
				advance(table);
			return e;
		}

		public void remove() {
			Node<K, V> p = current;
			if (p == null)
				throw new IllegalStateException();
			if (modCount != expectedModCount)
				throw new ConcurrentModificationException();
			current = null;
			// Removal goes by the node's stored hash and key; resyncing expectedModCount lets this
			// iterator carry on while other iterators fail fast.
			removeNode(p.hash, p.key, null, false, false);
			expectedModCount = modCount;
		}
	}

	@Override
	public Set<K> keySet() {
		return new AbstractSet<K>() {
			public Iterator<K> iterator() {
				final Iterator<Node<K, V>> it = nodeIterator();
				return new Iterator<K>() {
					public boolean hasNext() {
						return it.hasNext();
					}

					public K next() {
						return it.next().getKey();
					}

					public void remove() {
						it.remove();
					}
				};
			}

			public int size() {
				return size;
			}

			public boolean contains(Object o) {
				return containsKey(o);
			}

			public boolean remove(Object o) {
				return removeNode(hash(o), o, null, false, true) != null;
			}

			public void clear() {
				AbstractHMap.this.clear();
			}
		};
	}

	@Override
	public Collection<V> values() {
		return new AbstractCollection<V>() {
			public Iterator<V> iterator() {
				final Iterator<Node<K, V>> it = nodeIterator();
				return new Iterator<V>() {
					public boolean hasNext() {
						return it.hasNext();
					}

					public V next() {
						return it.next().getValue();
					}

					public void remove() {
						it.remove();
					}
				};
			}

			public int size() {
				return size;
			}

			public void clear() {
				AbstractHMap.this.clear();
			}
		};
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {
			public Iterator<Map.Entry<K, V>> iterator() {
				final Iterator<Node<K, V>> it = nodeIterator();
				return new Iterator<Map.Entry<K, V>>() {
					public boolean hasNext() {
						return it.hasNext();
					}

					public Map.Entry<K, V> next() {
						return it.next();
					}

					public void remove() {
						it.remove();
					}
				};
			}

			public int size() {
				return size;
			}

			public void clear() {
				AbstractHMap.this.clear();
			}
		};
	}

	// ------------------------------------------------------------ copying and serialization

	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		AbstractHMap<K, V> result;
		try {
			result = (AbstractHMap<K, V>) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
		// super.clone copies the table reference; reinitializing first gives the copy its own
		// nodes instead of sharing the source's chains.
		result.reinitialize();
		Iterator<Node<K, V>> it = nodeIterator();
		while (it.hasNext()) {
			Node<K, V> e = it.next();
			result.putVal(e.hash, e.key, e.getValue(), false, false);
		}
		return result;
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		// The table is transient, so the size is written first, then the stored key and value of
		// each entry in iteration order; readObject reads back exactly that many pairs.
		s.writeInt(size);
		Iterator<Node<K, V>> it = nodeIterator();
		while (it.hasNext()) {
			Node<K, V> e = it.next();
			s.writeObject(e.key);
			s.writeObject(e.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		reinitialize();
		int mappings = s.readInt();
		if (mappings < 0)
			throw new java.io.InvalidObjectException("Illegal mappings count: " + mappings);
		// Presized like the map constructor: 100 mappings give a table of 256.
		threshold = tableSizeFor(Math.max((int) (mappings / LOAD_FACTOR) + 1, DEFAULT_INITIAL_CAPACITY));
		for (int i = 0; i < mappings; i++) {
			K key = (K) s.readObject();
			V value = (V) s.readObject();
			putVal(hash(key), key, value, false, false);
		}
	}
}
