/*
 * Map-backed cache whose entries expire after a period without reads. Each successful get
 * refreshes the entry's last-access time, and an expired entry is removed when it is next read.
 */
package ro.evvono.dvt.ai.tools.pagination;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PaginationCache<K, V> {

	private static class CacheEntry<V> {
		final V value;
		/**
		 * Volatile, so a touch made on one thread is seen by readers on other threads.
		 */
		volatile Instant lastAccess;

		CacheEntry(V value) {
			this.value = value;
			this.lastAccess = Instant.now();
		}

		void touch() {
			this.lastAccess = Instant.now();
		}
	}

	private final Map<K, CacheEntry<V>> cache = new ConcurrentHashMap<>();
	private final long inactivityTimeoutMillis;

	public PaginationCache(long inactivityTimeoutSeconds) {
		this.inactivityTimeoutMillis = inactivityTimeoutSeconds * 1_000;
	}

	public void put(K key, V value) {
		cache.put(key, new CacheEntry<>(value));
	}

	public V get(K key) throws CacheException {
		CacheEntry<V> entry = cache.get(key);
		if (entry == null) {
			throw new CacheMissException("No cache entry found for key: " + key);
		}

		long idleMillis = Instant.now().toEpochMilli() - entry.lastAccess.toEpochMilli();
		// An entry counts as expired once its idle time reaches the timeout exactly, so a zero
		// timeout makes every get throw.
		if (idleMillis >= inactivityTimeoutMillis) {
			cache.remove(key);
			throw new CacheExpireException("Cache entry expired for key: " + key);
		} else {
			entry.touch();
			return entry.value;
		}
	}

	public void invalidate() {
		cache.clear();
	}
}
