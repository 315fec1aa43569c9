/*
 * Stores typed values under string-named keys in a hash map, so reads and writes go through Key
 * objects while the map itself holds plain Objects. The static of() factory builds an instance
 * from alternating key and value arguments, and toString lists entries sorted by key name.
 */
package ro.evvono.dvt.draw.obj.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DProperties {

	/**
	 * Shared instance whose get always returns null and whose put and remove do nothing, so it
	 * stays empty however callers use it.
	 */
	public static final DProperties EMPTY = new DProperties() {

		@Override
		public <T> T get(Key<T> key) {
			return null;
		}

		@Override
		public <T> void remove(Key<T> key) {
			
		}

		@Override
		public <T> void put(Key<T> key, T value) {
			
		}
		
		
	};
	
	/**
	 * Identity is the name only: two separate Key instances with the same name read and write the
	 * same map entry.
	 */
	public static class Key<T> {
		private final String name;
		
		public Key(final String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
	}
	
	/**
	 * Values of any type sit under the key's name; no type is checked on put.
	 */
	private final Map<String, Object> map = new HashMap<>();
	
	public <T> T get(final Key<T> key) {
		// Unchecked cast, so a value stored under the same name with another type fails with
		// ClassCastException where the caller uses the result.
		return (T) map.get(key.name);
	}
	
	public <T> void remove(final Key<T> key) {
		map.remove(key.name);
	}
	
	public <T> void put(final Key<T> key, final T value) {
		map.put(key.name, value);
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// Copying the keys into a TreeSet sorts them alphabetically, giving a stable output order.
		final Set<String> keys = new TreeSet<>(map.keySet());
		
		for(final String key : keys) {
			final Object value = map.get(key);
			builder.append(key).append(" = ").append(value.toString()).append('\n');
		}
		return builder.toString();
	}
	
	/**
	 * For example, of(k1, 5, k2, "a") puts two entries; null or no arguments give an empty
	 * instance, an odd count throws, and a repeated key keeps the later value.
	 */
	public static DProperties of(final Object... keyValuePairs) {
		final DProperties p = new DProperties();
		
		if(keyValuePairs == null || keyValuePairs.length == 0) {
			return p;
		}
		
		if((keyValuePairs.length % 2) != 0) {
			throw new IllegalArgumentException("Expecting even number of arguments!");
		}
		
		for(int i = 0; i < keyValuePairs.length / 2; ++i) {
			final Key<Object> key;
			final Object value;
			
			if(keyValuePairs[i * 2] instanceof Key) {
				key = (Key<Object>)keyValuePairs[i * 2];
			} else {
				throw new IllegalArgumentException("Expecting a key as " + (i * 2) + " argument!");
			}
			
			value = keyValuePairs[i * 2 + 1]; 
			
			p.put(key, value);
		}
		
		return p;
	}
	
}
