package org.eclipse.core.internal.resources;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.utils.IStringPoolParticipant;

/**
 * Map of interned String keys to non-null values in one flat array, key at even index and value
 * after it; removed entries leave null holes.
 */
public class MarkerAttributeMap<V> implements Map<String, V>, IStringPoolParticipant
{
	// the array of entries (alternate key, value for each entry)
	protected Object[] entries = null;

	// the number of entries in the map
	protected int count = 0;

	/**
	 * The default capacity of the map.
	 */
	protected static final int INITIAL_CAPACITY = 16;

	/**
	 * Growth increment of the map.
	 */
	protected static final int GROWTH_STEP = 10;

	/**
	 * Field EMPTY_ENTRIES
	 */
	private static final Object[] EMPTY_ENTRIES = new Object[0];

	/**
	 * Construct an empty map with default capacity
	 */
	public MarkerAttributeMap() {
		this(INITIAL_CAPACITY);
	}

	/**
	 * Construct a map with the specified capacity
	 * @param capacity the map capacity.
	 */
	public MarkerAttributeMap(int capacity) {
		// Two slots per entry, so the default 16 gives 32 slots; zero or negative capacity shares
		// the empty array until the first put grows it.
		entries = capacity > 0 ? new Object[capacity * 2] : EMPTY_ENTRIES;
	}

	/**
	 * Construct a map with the specified map elements
	 * @param map Map the map elements.
	 */
	public MarkerAttributeMap(Map<String, ? extends V> map) {
		this(map.size());
		putAll(map);
	}

	/**
	 * @see Map#clear()
	 */
	@Override
	public void clear() {
		count = 0;
		entries = EMPTY_ENTRIES;
	}

	/**
	 * @see Map#containsKey(Object)
	 */
	@Override
	public boolean containsKey(Object key) {
		if (count == 0)
			return false; // optimized case
		// Keys are compared by identity after interning; a non-String key throws
		// ClassCastException and null throws NullPointerException.
		String stringKey = ((String) key).intern();
		for (int i = 0; i < entries.length; i += 2)
			if (entries[i] == stringKey)
				return true;
		return false;
	}

	/**
	 * @see Map#containsValue(Object)
	 */
	@Override
	public boolean containsValue(Object value) {
		if (count == 0)
			return false; // optimized case
		for (int i = 1; i < entries.length; i += 2)
			if (entries[i] != null && entries[i].equals(value))
				return true;
		return false;
	}

	/**
	 * @see Map#entrySet()
	 */
	@Override
	public Set<Entry<String, V>> entrySet() {
		// entrySet, keySet and values return copies; changes to them do not reach this map.
		return toHashMap().entrySet();
	}

	/**
	 * @see Map#equals(Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Map))
			return false;
		Map<?, ?> map = (Map<?, ?>) o;
		if (count != map.size())
			return false;
		if (count == 0)
			return true;
		if (!keySet().equals(map.keySet()))
			return false;
		for (int i = 0; i < entries.length; i += 2)
			if (entries[i] != null && !entries[i + 1].equals(map.get(entries[i])))
				return false;
		return true;
	}

	/**
	 * @see Map#get(Object)
	 */
	@Override
	public V get(Object key) {
		if (count == 0)
			return null; // optimized case
		String stringKey = ((String) key).intern();
		for (int i = 0; i < entries.length; i += 2)
			if (entries[i] == stringKey)
				return (V) entries[i + 1];
		return null;
	}

	/**
	 * Enlarges the entries array by GROWTH_STEP slots.
	 */
	protected void grow() {
		// Adds 10 slots, room for 5 more entries; e.g. 32 slots full at count 16 become 42.
		Object[] newEntries = new Object[entries.length + GROWTH_STEP];
		System.arraycopy(entries, 0, newEntries, 0, entries.length);
		entries = newEntries;
	}

	/**
	 * @see Map#hashCode()
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (count == 0)
			return hashCode; // optimized case
		for (int i = 0; i < entries.length; i += 2)
			if (entries[i] != null)
				hashCode += entries[i].hashCode();
		return hashCode;
	}

	/**
	 * @see Map#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		if (count == 0)
			return true; // optimized case
		return false;
	}

	/**
	 * @see Map#keySet()
	 */
	@Override
	public Set<String> keySet() {
		Set<String> s = new HashSet<>(size());
		if (count == 0)
			return s; // optimized case
		for (int i = 0; i < entries.length; i += 2)
			if (entries[i] != null)
				s.add((String) entries[i]);
		return s;
	}

	/**
	 * @see Map#put(Object, Object)
	 */
	@Override
	public V put(String key, V value) {
		if (key == null)
			throw new NullPointerException();

		// A null value removes the key, so the map never stores null values.
		if (value == null) {
			return remove(key);
		}

		String stringKey = key.intern();
		// Checked before looking for the key, so even a replacement may grow the array; afterwards
		// a free key slot always exists.
		if (entries.length <= count * 2) {
			// grow array.
			grow();
		}

		// With count 0 every slot is null, since remove clears both halves of an entry, so slot 0
		// is free.
		if (count == 0) {
			entries[0] = stringKey;
			entries[1] = value;
			++count;
			return null;
		}

		// attempt to replace an existent entry and we stop if we find one. We should never
		// have more than one entry with the same key
		for (int i = 0; i < entries.length; i += 2)
			if (entries[i] == stringKey) {
				Object cur = entries[i + 1];
				entries[i + 1] = value;
				return (V) cur;
			}

		// Can not replace old entry. Need to scan the array util we find
		// an empty entry and we stop when we find one.
		for (int i = 0; i < entries.length; i += 2) {
			// The replace scan must run before this one; filling an earlier hole first would
			// create a duplicate key.
			if (entries[i] == null) {
				entries[i] = stringKey;
				entries[i + 1] = value;
				++count;
				return null;
			}
		}
		return null;
	}

	/**
	 * @see Map#putAll(Map)
	 */
	@Override
	public void putAll(Map<? extends String, ? extends V> map) {
		Iterator<? extends Entry<? extends String, ? extends V>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Entry<? extends String, ? extends V> entry = it.next();
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * @see Map#remove(Object)
	 */
	@Override
	public V remove(Object key) {
		if (count == 0)
			return null; // optimized case
		String stringKey = ((String) key).intern();
		for (int i = 0; i < entries.length; i += 2)
			if (entries[i] == stringKey) {
				// Observe that we do not compact removed elements.
				entries[i] = null;
				Object value = entries[i + 1];
				entries[i + 1] = null;
				--count;
				return (V) value;
			}
		return null;
	}

	/**
	 * @see Map#size()
	 */
	@Override
	public int size() {
		return count;
	}

	private HashMap<String, V> toHashMap() {
		HashMap<String, V> map = new HashMap<>(size());
		if (count == 0)
			return map; // optimized case
		for (int i = 0; i < entries.length; i += 2) {
			if (entries[i] != null)
				map.put((String) entries[i], (V) entries[i + 1]);
		}
		return map;
	}

	/**
	 * @see Map#values()
	 */
	@Override
	public Collection<V> values() {
		// Collected into a Set, so equal values under different keys appear once.
		Set<V> s = new HashSet<>(size());
		if (count == 0)
			return s; // optimized case
		for (int i = 1; i < entries.length; i += 2)
			if (entries[i] != null)
				s.add((V) entries[i]);
		return s;
	}

}
