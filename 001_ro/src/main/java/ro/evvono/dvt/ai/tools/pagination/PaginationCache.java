package ro.evvono.dvt.ai.tools.pagination;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lightweight concurrent cache backing paginated tool responses.
 * <p>
 * The cache stores computed result lists together with the timestamp of the
 * most recent access. Entries expire when their TTL is exceeded and cache
 * misses or expirations are signaled through dedicated runtime exceptions so
 * callers can recompute data and populate the cache on demand.
 *
 * @param <K> cache key type
 * @param <V> cached value type
 */
class PaginationCache<K, V> {
    private final Map<K, CacheEntry<V>> entries = new ConcurrentHashMap<>();
    private final long ttlMillis;

    /**
     * Creates a cache whose entries expire after the provided TTL.
     *
     * @param ttlSeconds entry time-to-live in seconds
     */
    public PaginationCache(long ttlSeconds) {
        // Stored in milliseconds to match the epoch-millisecond comparison in get.
        this.ttlMillis = ttlSeconds * 1000L;
    }

    /**
     * The timestamp is volatile because get may refresh it from several threads without locking.
     */
    private static class CacheEntry<V> {
        final V value;
        volatile Instant timestamp;

        CacheEntry(V value) {
            this.value = value;
            this.timestamp = Instant.now();
        }

        void touch() {
            this.timestamp = Instant.now();
        }
    }

    /**
     * Stores or replaces a cached value for the given key.
     *
     * @param key cache key
     * @param value cached value to store
     */
    public void put(K key, V value) {
        entries.put(key, new CacheEntry<>(value));
    }

    /**
     * Returns the cached value for the given key and refreshes its timestamp.
     *
     * @param key cache key to look up
     * @return the cached value for the key
     * @throws CacheException if the key is missing or the cached entry has expired
     */
    public V get(K key) throws CacheException {
        CacheEntry<V> entry = entries.get(key);
        if (entry == null) {
            throw new CacheMissException("No cache entry found for key: " + key);
        }
        // The age is measured from the last access, not from creation; an entry exactly ttlMillis
        // old counts as expired, and a TTL of 0 expires every entry.
        if (Instant.now().toEpochMilli() - entry.timestamp.toEpochMilli() >= ttlMillis) {
            // Removing the entry here means the next get reports a miss rather than an expiry.
            entries.remove(key);
            throw new CacheExpireException("Cache entry expired for key: " + key);
        }
        entry.touch();
        return entry.value;
    }

    /**
     * Removes all cached entries.
     */
    public void clear() {
        entries.clear();
    }
}
