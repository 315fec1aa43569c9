package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A mutable key/value pair. Equality and hash use both members, so pairs can be used as map keys.
 */
public class DVTPair<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private K key;
	private V value;

	public DVTPair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public static <K, V> DVTPair<K, V> of(K key, V value) {
		return new DVTPair<K, V>(key, value);
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public void setValue(V value) {
		this.value = value;
	}

	/**
	 * Gives a map holding the key under keyName and the value under valueName, in that order.
	 */
	public static <T> Map<String, T> toLinkedMap(DVTPair<? extends T, ? extends T> pair, String keyName, String valueName) {
		Map<String, T> map = new LinkedHashMap<String, T>();
		// If keyName equals valueName, the value overwrites the key and the map holds one entry.
		map.put(keyName, pair.getKey());
		map.put(valueName, pair.getValue());
		return map;
	}

	/**
	 * Reverse of {@link #toLinkedMap}: the pair of the values stored under keyName and valueName.
	 */
	public static <T> DVTPair<T, T> fromMap(Map<String, T> map, String keyName, String valueName) {
		// A name missing from the map gives a null member.
		return new DVTPair<T, T>(map.get(keyName), map.get(valueName));
	}

	@Override
	public int hashCode() {
		// The pair is mutable, so changing a member while the pair is a hash map key changes its
		// hash and loses the entry.
		return Objects.hash(key, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof admits subclasses, so a Pair and a DVTPair with equal members are equal.
		if (!(obj instanceof DVTPair))
			return false;
		DVTPair<?, ?> other = (DVTPair<?, ?>) obj;
		return Objects.equals(key, other.key) && Objects.equals(value, other.value);
	}

	@Override
	public String toString() {
		return "(" + key + ", " + value + ")";
	}
}
