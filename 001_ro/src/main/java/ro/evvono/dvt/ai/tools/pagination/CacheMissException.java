package ro.evvono.dvt.ai.tools.pagination;

/**
 * Exception indicating that a cache lookup did not find an entry for the
 * requested key.
 * <p>
 * This exception is intended for normal cache control flow where the absence of
 * a key is expected and the caller wants to compute and store the value.
 */
public class CacheMissException extends CacheException {
    /**
     * Kept at 1 as in the parent; Java serialization rejects instances whose value differs.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new miss exception with the supplied detail message.
     *
     * @param string explanation describing which cache key was missing
     */
    public CacheMissException(String string) {
        // Thrown by PaginationCache.get when no entry exists; PaginatedResultStore catches it and
        // calls its fetcher.
        super(string);
    }
}
