/*
 * Insertion-ordered map from a key to one or more values that stores a lone value without
 * allocating a list. Lookups return read-only lists, and an absent key gives an empty list rather
 * than null.
 */
package ro.evvono.dvt.patcher;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultiMap<K, V>
	{

	private static final class Value<W>
		{
		private W fSingleValue;

		private List<W> fMultiValue;

		public Value(W value)
			{
			this.fSingleValue = value;
			}

		public void add(W value)
			{
			// Only the first add copies fSingleValue into the list; it is cleared afterwards.
			if (this.fMultiValue == null)
				{
				this.fMultiValue = new LinkedList<>();
				this.fMultiValue.add(this.fSingleValue);
				}
			this.fMultiValue.add(value);
			this.fSingleValue = null;
			}

		public List<W> get()
			{
			if (this.fMultiValue != null)
				{
				// The returned view reflects later adds to the same key.
				return Collections.unmodifiableList(this.fMultiValue);
				}
			return Collections.singletonList(this.fSingleValue);
			}
		}

	/**
	 * LinkedHashMap keeps keys in the order of their first put.
	 */
	private final Map<K, Value<V>> fMap = new LinkedHashMap<>();

	public void put(K key, V value)
		{
		Value<V> existingObject = this.fMap.get(key);
		if (existingObject == null)
			{
			this.fMap.put(key, new Value<>(value));
			}
		else
			{
			existingObject.add(value);
			}
		}

	public List<V> get(K key)
		{
		Value<V> result = this.fMap.get(key);
		if (result != null)
			{
			return result.get();
			}
		else
			{
			return Collections.emptyList();
			}
		}

	public boolean isEmpty()
		{
		return this.fMap.isEmpty();
		}
	}
