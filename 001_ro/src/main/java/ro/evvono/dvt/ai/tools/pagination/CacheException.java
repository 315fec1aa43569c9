package ro.evvono.dvt.ai.tools.pagination;

/**
 * Base exception type used when a cache entry cannot be returned normally.
 * <p>
 * This abstraction groups together the paginated result cache failure cases so
 * callers can handle them uniformly while still distinguishing between the more
 * specific situations such as cache misses and expired entries.
 */
public abstract class CacheException extends RuntimeException {
    /**
     * Bumped by hand; Java serialization compares it, so a change breaks reading instances written
     * by the older class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a cache exception with the given detail message.
     *
     * @param message human-readable explanation of the cache failure
     */
    protected CacheException(String message) {
        // Subclasses only forward a message; the exception type alone tells a miss from an expiry.
        super(message);
    }
}
