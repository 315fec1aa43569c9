package org.eclipse.core.internal.resources;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.utils.IStringPoolParticipant;

/**
 * Keys and values sit side by side in one array: key at even index i, value at i + 1. A removed
 * pair leaves a null gap that put fills later. Keys are interned so lookups compare by identity.
 */
public class MarkerAttributeMap<V> implements Map<String, V>, IStringPoolParticipant {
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

	private static final Object[] EMPTY_ENTRIES = new Object[0];

	/**
	 * Construct an empty map with default capacity
	 */
	public MarkerAttributeMap() {
		this(INITIAL_CAPACITY);
	}

	/**
	 * Construct a map with the specified capacity
	 * @param newCapacity the map capacity.
	 */
	public MarkerAttributeMap(int newCapacity) {
		// Each entry takes two slots; a capacity of 0 or less shares the empty array.
		entries = newCapacity > 0 ? new Object[newCapacity * 2] : EMPTY_ENTRIES;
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
		// Drops the array instead of nulling it; the next put grows it from zero length.
		entries = EMPTY_ENTRIES;
	}

	/**
	 * @see Map#containsKey(Object)
	 */
	@Override
	public boolean containsKey(Object key) {
		if (count == 0)
			return false; // optimized case
		// A non-String key throws ClassCastException; a null key throws NullPointerException.
		String string = ((String) key).intern();
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] == string)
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
		for (int i = 1; i < entries.length; i = i + 2)
			if (entries[i] != null && entries[i].equals(value))
				return true;
		return false;
	}

	/**
	 * @see Map#entrySet()
	 */
	@Override
	public Set<Map.Entry<String, V>> entrySet() {
		// entrySet, keySet and values return copies; changes to them do not reach this map.
		return toHashMap().entrySet();
	}

	/**
	 * @see Map#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Map))
			return false;
		@SuppressWarnings("unchecked")
		Map<String, V> other = (Map<String, V>) obj;
		if (count != other.size())
			return false;
		if (count == 0)
			return true;
		if (!keySet().equals(other.keySet()))
			return false;
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] != null && !(entries[i + 1]).equals(other.get(entries[i])))
				return false;
		return true;
	}

	/**
	 * @see Map#get(Object)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public V get(Object key) {
		if (count == 0)
			return null; // optimized case
		// Intern given key, then compare identity. Avoids using equals method.
		String string = ((String) key).intern();
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] == string)
				return (V) entries[i + 1];
		return null;
	}

	/**
	 * Enlarges the entries array by GROWTH_STEP slots.
	 */
	protected void grow() {
		// Grows by 10 slots, which is 5 pairs; for example, 32 slots become 42.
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
			return hashCode;
		// Sums key hashes only, unlike the usual Map hash that also mixes in values.
		for (int i = 0; i < entries.length; i = i + 2)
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
			return true;
		return false;
	}

	/**
	 * @see Map#keySet()
	 */
	@Override
	public Set<String> keySet() {
		Set<String> keys = new HashSet<>(size());
		if (count == 0)
			return keys;
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] != null)
				keys.add((String) entries[i]);
		return keys;
	}

	/**
	 * @see Map#put(Object, Object)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public V put(String k, V v) {
		if (k == null)
			throw new NullPointerException();
		// Storing null means removal, so the array never holds a null value for a present key.
		if (v == null)
			return remove(k);
		// Intern given key, then compare identity. Avoids using equals method.
		String key = k.intern();
		// When every pair is taken, grow first so the free-slot search below finds room.
		if (entries.length <= count * 2)
			grow(); // grow array.
		// With no entries the array holds no keys, so slot 0 is free even if it used to hold
		// something.
		if (count == 0) {
			entries[0] = key;
			entries[1] = v;
			count++;
			return null;
		}
		// Replace an existing key before looking for a gap, so a key never appears twice.
		// attempt to replace an existent entry and we stop if we find one. We should never
		// have more than one entry with the same key
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] == key) {
				Object oldValue = entries[i + 1];
				entries[i + 1] = v;
				return (V) oldValue;
			}
		// Can not replace old entry. Need to scan the array util we find
		// an empty entry and we stop when we find one.
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] == null) {
				entries[i] = key;
				entries[i + 1] = v;
				count++;
				return null;
			}
		return null;
	}

	/**
	 * @see Map#putAll(Map)
	 */
	@Override
	public void putAll(Map<? extends String, ? extends V> table) {
		for (Map.Entry<?, ?> entry : table.entrySet()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, V> e = (Map.Entry<String, V>) entry;
			put(e.getKey(), e.getValue());
		}
	}

	/**
	 * @see Map#remove(Object)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public V remove(Object key) {
		if (count == 0)
			return null; // optimized case
		// Intern given key, then compare identity. Avoids using equals method.
		String string = ((String) key).intern();
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] == string) {
				// Observe that we do not compact removed elements.
				entries[i] = null;
				Object oldValue = entries[i + 1];
				entries[i + 1] = null;
				count--;
				return (V) oldValue;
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
			return map;
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] != null) {
				@SuppressWarnings("unchecked")
				V value = (V) entries[i + 1];
				map.put((String) entries[i], value);
			}
		return map;
	}

	/**
	 * @see Map#values()
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<V> values() {
		// Duplicate values collapse because a Set is returned.
		Set<V> values = new HashSet<>(size());
		if (count == 0)
			return values;
		for (int i = 1; i < entries.length; i = i + 2)
			if (entries[i] != null)
				values.add((V) entries[i]);
		return values;
	}
}
