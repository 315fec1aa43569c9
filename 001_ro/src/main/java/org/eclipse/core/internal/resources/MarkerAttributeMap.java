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
	protected Object[] entries = null;
	protected int count = 0;
	protected static final int INITIAL_CAPACITY = 16;
	protected static final int GROWTH_STEP = 10;
	private static final Object[] EMPTY_ENTRIES = new Object[0];

	public MarkerAttributeMap() {
		this(INITIAL_CAPACITY);
	}

	public MarkerAttributeMap(int newCapacity) {
		// Each entry takes two slots; a capacity of 0 or less shares the empty array.
		entries = newCapacity > 0 ? new Object[newCapacity * 2] : EMPTY_ENTRIES;
	}

	public MarkerAttributeMap(Map<String, ? extends V> map) {
		this(map.size());
		putAll(map);
	}

	@Override
	public void clear() {
		count = 0;
		// Drops the array instead of nulling it; the next put grows it from zero length.
		entries = EMPTY_ENTRIES;
	}

	@Override
	public boolean containsKey(Object key) {
		if (count == 0)
			return false;
		// A non-String key throws ClassCastException; a null key throws NullPointerException.
		String string = ((String) key).intern();
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] == string)
				return true;
		return false;
	}

	@Override
	public boolean containsValue(Object value) {
		if (count == 0)
			return false;
		for (int i = 1; i < entries.length; i = i + 2)
			if (entries[i] != null && entries[i].equals(value))
				return true;
		return false;
	}

	@Override
	public Set<Map.Entry<String, V>> entrySet() {
		return toHashMap().entrySet();
	}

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

	@Override
	@SuppressWarnings("unchecked")
	public V get(Object key) {
		if (count == 0)
			return null;
		// Intern given key, then compare identity. Avoids using equals method.
		String string = ((String) key).intern();
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] == string)
				return (V) entries[i + 1];
		return null;
	}

	protected void grow() {
		// Grows by 10 slots, which is 5 pairs; for example, 32 slots become 42.
		Object[] newEntries = new Object[entries.length + GROWTH_STEP];
		System.arraycopy(entries, 0, newEntries, 0, entries.length);
		entries = newEntries;
	}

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

	@Override
	public boolean isEmpty() {
		if (count == 0)
			return true;
		return false;
	}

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
			grow();
		// With no entries the array holds no keys, so slot 0 is free even if it used to hold
		// something.
		if (count == 0) {
			entries[0] = key;
			entries[1] = v;
			count++;
			return null;
		}
		// Replace an existing key before looking for a gap, so a key never appears twice.
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] == key) {
				Object oldValue = entries[i + 1];
				entries[i + 1] = v;
				return (V) oldValue;
			}
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] == null) {
				entries[i] = key;
				entries[i + 1] = v;
				count++;
				return null;
			}
		return null;
	}

	@Override
	public void putAll(Map<? extends String, ? extends V> table) {
		for (Map.Entry<?, ?> entry : table.entrySet()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, V> e = (Map.Entry<String, V>) entry;
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public V remove(Object key) {
		if (count == 0)
			return null;
		// Intern given key, then compare identity. Avoids using equals method.
		String string = ((String) key).intern();
		for (int i = 0; i < entries.length; i = i + 2)
			if (entries[i] == string) {
				entries[i] = null;
				Object oldValue = entries[i + 1];
				entries[i + 1] = null;
				count--;
				return (V) oldValue;
			}
		return null;
	}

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
