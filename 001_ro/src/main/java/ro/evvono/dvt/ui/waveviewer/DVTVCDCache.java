package ro.evvono.dvt.ui.waveviewer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Caches VCD data for the wave viewer, keeping at most 1000 keys;
 * the eldest entry is dropped once that size is exceeded.
 * 
 */
public class DVTVCDCache {

	/**
	 * Keys stay in insertion order, and a put to an existing key does not move it. When the 1001st
	 * distinct key goes in, the size reaches 1001 and the first-inserted key is dropped, leaving
	 * 1000.
	 */
	private Map<Long, LinkedHashMap<String, String>> cache = new LinkedHashMap<Long, LinkedHashMap<String, String>>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, LinkedHashMap<String, String>> eldest) {
			if (this.size() > 1000) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Put data to cache
	 */
	public void put(Long key, String name, String value) {
		// A key seen before gets name added or replaced in its existing map. A new key gets a
		// fresh map holding this one entry.
		LinkedHashMap<String, String> linkedHashMap = cache.get(key);
		if (linkedHashMap != null) {
			linkedHashMap.put(name, value);
		} else {
			linkedHashMap = new LinkedHashMap<String, String>();
			linkedHashMap.put(name, value);
			cache.put(key, linkedHashMap);
		}
	}

	/**
	 * Get data from cache
	 * @param key
	 * @return LinkedHashMap with name and values
	 */
	public LinkedHashMap<String, String> get(Long key) {
		// Returns null for a missing or evicted key. Otherwise it returns the live inner map, so a
		// caller's edits change the cache.
		return cache.get(key);
	}

	/**
	 * clear whole cache
	 */
	public void clear() {
		// Inner maps are emptied first, so maps a caller got earlier from get also end up empty.
		for (Map.Entry<Long, LinkedHashMap<String, String>> entry : cache.entrySet()) {
			LinkedHashMap<String, String> linkedHashMap = entry.getValue();
			if (linkedHashMap != null) {
				linkedHashMap.clear();
			}
		}
		cache.clear();
	}

	/**
	 * Returns the underlying cache map.
	 */
	public Map<Long, LinkedHashMap<String, String>> getCache() {
		// Exposes the live map; inserts made through it are subject to the same 1000-key limit.
		return cache;
	}
}
