package ro.evvono.dvt.ai.tools.pagination;

/**
 * Exception indicating that a cached pagination entry existed but has expired.
 * <p>
 * Paginated result handling uses this to distinguish a stale cache entry from a
 * missing entry, allowing the calling code to recompute and repopulate the
 * cache automatically.
 */
public class CacheExpireException extends CacheException {
    /**
     * Kept at 1 as in the parent; Java serialization rejects instances whose value differs.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new expiration exception with the supplied detail message.
     *
     * @param string explanation describing which cache entry expired
     */
    public CacheExpireException(String string) {
        // Thrown by PaginationCache.get only after the stale entry has been removed, so a
        // following put starts fresh.
        super(string);
    }
}
