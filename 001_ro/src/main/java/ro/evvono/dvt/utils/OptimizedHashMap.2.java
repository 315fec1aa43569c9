package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An optimized alternative to {@link HashMap} that saves memory when a very low
 * number of entries is stored in the map. The memory is saved by sacrificing
 * access speed when the number of stored elements is very low.
 * 
 * The class can be used for maps that usually contain 1 element, but may
 * possibly contain more.
 * 
 */
public class OptimizedHashMap<K, V> implements Serializable, Map<K, V> {

	/**
	 * Iterator over the single stored entry; pending is true until next() has been called once, so
	 * it yields at most one value.
	 */
	@SuppressWarnings("unchecked")
	private abstract class OneValueIterator<T> implements Iterator<T> {
		boolean pending = true;

		public final boolean hasNext() {
			if (!pending) {
				return false;
			}

			// An empty map has nothing to yield even before next() is called.
			if (elements != null) {
				return true;
			}

			return false;
		}

		abstract T nextValue();

		public final void remove() {
			// Removing through the iterator empties the whole map, since a single-entry map holds
			// only this one entry.
			elements = null;
		}

		public final T next() {
			pending = false;
			return nextValue();
		}
	}

	/**
	 * Set view over the single stored entry; it reads the map's elements field, so it follows
	 * later changes to the map.
	 */
	@SuppressWarnings("unchecked")
	private abstract class OneElementSet<T> implements Set<T> {
		abstract T element();

		public int size() {
			if (elements == null) {
				return 0;
			}

			return 1;
		}

		public boolean isEmpty() {
			if (elements == null) {
				return true;
			}

			return false;
		}

		public boolean contains(Object o) {
			if (elements == null) {
				return false;
			}

			if (element().equals(o)) {
				return true;
			}

			return false;
		}

		public Iterator<T> iterator() {
			return new OneValueIterator<T>() {
				@Override
				T nextValue() {
					return element();
				}
			};
		}

		public Object[] toArray() {
			return new Object[] {element()};
		}

		/**
		 * Writes the element into slot 0 of the given array and returns that same array.
		 */
		public <E> E[] toArray(E[] a) {
			a[0] = (E) element();
			return a;
		}

		public boolean add(T e) {
			throw new NotImplemented("Method 'add(Collection c))' is not implemented");
		}

		public boolean remove(Object o) {
			// Clearing elements removes the only mapping from the owning map.
			if (element().equals(o)) {
				elements = null;
				return true;
			}

			return false;
		}

		public boolean containsAll(Collection<?> c) {
			throw new NotImplemented("Method 'containsAll(Collection c))' is not implemented");
		}

		public boolean addAll(Collection<? extends T> c) {
			throw new NotImplemented("Method 'addAll(Collection c))' is not implemented");
		}

		public boolean removeAll(Collection<?> c) {
			throw new NotImplemented("Method 'removeAll(Collection c))' is not implemented");
		}

		public boolean retainAll(Collection<?> c) {
			throw new NotImplemented("Method 'retainAll(Collection c))' is not implemented");
		}

		public void clear() {
			elements = null;
		}
	}

	/**
	 * Internal entry representation
	 * 
	 * 
	 */
	class Entry implements Serializable, Map.Entry<K, V> {
		/**
		 * Serialization identifier
		 */
		private static final long serialVersionUID = 1L;

		private final K key;
		private V value;

		/**
		 * Construct a new {@link Entry} from the give parameters.
		 * 
		 * @param key
		 *            - the entry key
		 * @param value
		 *            - the entry value
		 */
		public Entry(K key, V value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * Construct a new {@link Entry} that copies the key and the value from
		 * the give parameter.
		 * 
		 * @param e
		 *            - the map entry that is used as the prototype for the new
		 *            entry
		 */
		public Entry(Map.Entry<K, V> e) {
			this.key = e.getKey();
			this.value = e.getValue();
		}

		public K getKey() {
			return key;
		}

		public V getValue() {
			return value;
		}

		public V setValue(V value) {
			this.value = value;
			return null;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("[").append(key).append(", ").append(value).append("]");
			return sb.toString();
		}

		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@SuppressWarnings("unchecked")
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			OptimizedHashMap.Entry other = (OptimizedHashMap.Entry) obj;
			if (key == null) {
				if (other.key != null)
					return false;
			} else if (!key.equals(other.key))
				return false;
			if (value == null) {
				if (other.value != null)
					return false;
			} else if (!value.equals(other.value))
				return false;
			return true;
		}
	}

	/**
	 * Serialization identifier
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds null when the map is empty, an Entry when it has exactly one mapping, and a Map
	 * created by internalCreateMap when it has two or more.
	 */
	private Object elements;

	/**
	 * Returns the number of key-value mappings in this map.
	 * 
	 * @return the number of key-value mappings in this map
	 * @see java.util.Map#size()
	 */
	public final int size() {
		if (elements == null) {
			return 0;
		}

		if (elements instanceof Map) {
			return ((Map<?, ?>) elements).size();
		}

		return 1;
	}

	/**
	 * @see java.util.Map#isEmpty()
	 */
	public final boolean isEmpty() {
		if (elements == null) {
			return true;
		}

		if (elements instanceof Map) {
			return ((Map<?, ?>) elements).isEmpty();
		}

		return false;
	}

	static class NotImplemented extends RuntimeException {
		/**
		 * Serialization identifier
		 */
		private static final long serialVersionUID = 1L;

		public NotImplemented(String comment) {
			super(comment);
		}
	}

	/**
	 * Removes all of the mappings from this map. The map will be empty after
	 * this call returns.
	 * 
	 * @see java.util.Map#clear()
	 */
	public final void clear() {
		// The inner map is cleared before it is dropped, so any view obtained from it earlier also
		// sees an empty map.
		if (elements instanceof Map) {
			((Map<?, ?>) elements).clear();
		}

		elements = null;
	}

	/**
	 * Creates the internal map used to store elements. Sub-classes can override
	 * this method if a different version of the map is needed
	 * 
	 * @return a new {@link HashMap}
	 */
	Map<K, V> internalCreateMap(int size) {
		return new HashMap<K, V>(size);
	}

	/**
	 * @see java.util.Map#toString()
	 */
	@SuppressWarnings("unchecked")
	public String toString() {
		if (elements == null) {
			return "[]";
		}

		if (elements instanceof Map) {
			return ((Map<K, V>) elements).toString();
		}

		return elements.toString();
	}

	public final int hashCode() {
		if (elements == null) {
			// An empty map hashes to 1, while an empty inner map or Entry hashes by its own rules.
			return 1;
		}

		if (elements instanceof Map) {
			return ((Map<?, ?>) elements).hashCode();
		}

		return elements.hashCode();
	}

	@SuppressWarnings("unchecked")
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof OptimizedHashMap)) {
			return false;
		}

		Object a = elements;
		Object b = ((OptimizedHashMap<K, V>) obj).elements;
		if (a == null) {
			if (b == null)
				return true;
			return false;
		}

		if (b == null)
			return false;

		// Both sides must use the same form; a one-entry map and a Map holding the same mapping do
		// not compare equal here.
		if (a instanceof Map && b instanceof Map)
			return a.equals(b);

		if (a instanceof OptimizedHashMap.Entry && b instanceof OptimizedHashMap.Entry)
			return a.equals(b);

		return false;
	}

	/**
	 * Returns <tt>true</tt> if this map contains a mapping for the specified
	 * key.
	 * 
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public final boolean containsKey(Object key) {
		if (elements == null) {
			return false;
		}

		if (elements instanceof Map) {
			return ((Map<K, V>) elements).containsKey(key);
		}

		// The single-entry form calls equals on the stored key, so a null key reaching this point
		// throws a NullPointerException.
		if (((Entry) elements).key.equals(key)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns <tt>true</tt> if this map maps one or more keys to the specified
	 * value.
	 * 
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public final boolean containsValue(Object value) {
		if (elements == null) {
			return false;
		}

		if (elements instanceof Map) {
			return ((Map<K, V>) elements).containsValue(value);
		}

		// The stored value's equals is used, so a null value throws a NullPointerException here.
		if (((Entry) elements).value.equals(value)) {
			return true;
		}

		return false;
	}

	/**
	 * @see java.util.Map#get(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public final V get(Object key) {
		if (elements == null) {
			return null;
		}

		if (elements instanceof Map) {
			return ((Map<K, V>) elements).get(key);
		}

		if (((Entry) elements).key.equals(key)) {
			return ((Entry) elements).value;
		}

		return null;
	}

	/**
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public final V put(K key, V value) {
		if (elements == null) {
			elements = new Entry(key, value);
			return null;
		}

		if (elements instanceof Map) {
			return ((Map<K, V>) elements).put(key, value);
		}

		if (((Entry) elements).key.equals(key)) {
			Object oldValue = ((Entry) elements).value;
			((Entry) elements).value = value;
			return (V) oldValue;
		} else {
			// A second distinct key switches the storage from an Entry to a Map. For example,
			// put("a",1) then put("b",2) leaves a map of capacity 4 holding both entries, and the
			// call returns null.
			Map<K, V> map = internalCreateMap(4);
			map.put(((Entry) elements).key, ((Entry) elements).value);
			elements = map;
			return map.put(key, value);
		}
	}

	/**
	 * Removes the mapping for the specified key from this map if present.
	 * 
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public final V remove(Object key) {
		if (elements == null) {
			return null;
		}

		Object ret;
		if (elements instanceof Map) {
			ret = ((Map<?, ?>) elements).remove(key);
			// When one entry remains, the storage goes back to a single Entry; a map emptied down
			// to zero stays as an empty Map.
			if (((Map<?, ?>) elements).size() == 1) {
				elements = new Entry((Map.Entry<K, V>) ((Map<?, ?>) elements).entrySet().iterator().next());
			}
			return (V) ret;
		}

		if (((Entry) elements).key.equals(key)) {
			ret = ((Entry) elements).value;
			elements = null;
			return (V) ret;
		} else {
			return null;
		}
	}

	/**
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(Map<? extends K, ? extends V> map) {
		for (java.util.Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	public Set<K> keySet() {
		// The storage is read once, so the returned single-element view keeps the entry that
		// existed at this call.
		final Object a = elements;
		if (a == null) {
			return (Set<K>) Collections.EMPTY_SET;
		}

		if (a instanceof Map) {
			return ((Map<K, ?>) elements).keySet();
		} else {
			return new OneElementSet<K>() {
				@Override
				K element() {
					return ((Entry) a).key;
				}
			};
		}
	}

	@SuppressWarnings("unchecked")
	public Set<Map.Entry<K, V>> entrySet() {
		final Object a = elements;
		if (a == null) {
			return (Set<Map.Entry<K, V>>) Collections.EMPTY_SET;
		}

		if (a instanceof Map) {
			return ((Map<K, V>) elements).entrySet();
		} else {
			return new OneElementSet<Map.Entry<K, V>>() {
				@SuppressWarnings("unchecked")
				Map.Entry<K, V> entry() {
					return (Map.Entry<K, V>) a;
				}

				@Override
				Map.Entry<K, V> element() {
					return entry();
				}
			};
		}
	}

	@SuppressWarnings("unchecked")
	public Collection<V> values() {
		final Object a = elements;
		if (a == null) {
			return (Collection<V>) Collections.EMPTY_LIST;
		}

		if (a instanceof Map) {
			return (Collection<V>) ((Map<K, V>) elements).values();
		} else {
			return new OneElementSet<V>() {
				@Override
				V element() {
					return ((Entry) a).value;
				}
			};
		}
	}
}
